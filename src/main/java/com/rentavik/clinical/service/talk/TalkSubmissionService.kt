/*
 * Runs a case submission as an Android service, with the presenter reporting progress back through
 * the CaseSubmitView callbacks. createIntent puts a Keywords value in the "extra_talk" extra, and
 * onStartCommand reads it back and passes it to the presenter. Every callback configures the
 * shared NotificationHelper through its setters before building, then posts under notification id
 * 10. Because they all use id 10, each progress, success or failure notification replaces the
 * previous one.
 */
package com.rentavik.clinical.service.talk

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.rentavik.clinical.data.DataRepository
import com.rentavik.clinical.kt.base.BaseService
import com.rentavik.clinical.kt.service.imageupload.ImageUploadService
import com.rentavik.clinical.kt.util.NotificationHelper
import com.rentavik.clinical.kt.util.ServiceIntents
import com.rentavik.clinical.model2.Keywords

class TalkSubmissionService : BaseService(), CaseSubmitView {

    companion object {

        @JvmStatic
        fun createIntent(context: Context, keywords: Keywords?): Intent {
            val intent = Intent(context, TalkSubmissionService::class.java)
            intent.putExtra("extra_talk", keywords)
            return intent
        }
    }

    private lateinit var presenter: CaseSubmitPresenter
    private lateinit var notificationManager: NotificationManager

    override fun onCreate() {
        super.onCreate()
        // The presenter receives this service as its view, so its results come back through the
        // override methods below.
        presenter = CaseSubmitPresenterImpl(DataRepository.getInstance().roundsAPI, this)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent submits nothing; START_NOT_STICKY means a killed service is not restarted
        // with a null intent.
        intent?.let {
            val keywords = it.getSerializableExtra("extra_talk") as Keywords?
            presenter.submitCase(keywords)
        }
        return START_NOT_STICKY
    }

    /**
     * Shows an ongoing notification and promotes the service to the foreground under id 10, the
     * same id that later calls overwrite.
     */
    override fun showMessage(title: String, description: String) {
        NotificationHelper.setTitle(title)
        NotificationHelper.setShowProgress(false)
        NotificationHelper.setError(false)
        NotificationHelper.setMessage(description)
        NotificationHelper.setChannelId("_case_submit")
        NotificationHelper.resetRequestCode()
        NotificationHelper.setOngoing(true)
        startForeground(10,
                NotificationHelper.buildNotification(this).build())
    }

    /**
     * Errors are handed to ImageUploadService as a foreground start carrying the title and
     * message, rather than shown here.
     */
    override fun showError(title: String?, message: String?) {
        ServiceIntents.startForegroundCompat(this, ImageUploadService.createIntent(this, title, message))
    }

    override fun setLoading(loading: Boolean) {
        // The flag is passed straight to stopForeground as its remove argument, so true also
        // removes the foreground notification.
        stopForeground(loading)
    }

    /**
     * This notification is not ongoing, so it stays and can be dismissed after the service leaves
     * the foreground.
     */
    override fun showSuccess(title: String, description: String) {
        NotificationHelper.setTitle(title)
        NotificationHelper.setMessage(description)
        NotificationHelper.setError(false)
        NotificationHelper.setShowProgress(false)
        NotificationHelper.setChannelId("_case_submit")
        NotificationHelper.resetRequestCode()
        NotificationHelper.setOngoing(false)
        val builder = NotificationHelper.buildNotification(this)
        notificationManager.notify(10, builder.build())
    }

    override fun showStatus(message: String?, keywords: Keywords?) {
        // Tapping Retry starts this service again with the same keywords through a foreground
        // pending intent.
        val pendingIntent = ServiceIntents.getForegroundPendingIntent(this, createIntent(this, keywords))
        NotificationHelper.setTitle("Case Submission Failed")
        NotificationHelper.setMessage(message)
        NotificationHelper.setError(true)
        NotificationHelper.setShowProgress(false)
        NotificationHelper.setChannelId("_case_submit")
        NotificationHelper.setOngoing(false)
        NotificationHelper.resetRequestCode()
        val builder = NotificationHelper.buildNotification(this)
                .addAction(-1, "Retry", pendingIntent)
        notificationManager.notify(10, builder.build())
    }
}
