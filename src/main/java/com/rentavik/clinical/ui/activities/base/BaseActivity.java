/*
 * Base activity that the app's screens extend, supplying the BaseView operations: toasts, a
 * progress dialog, a reusable no-network dialog, keyboard toggling and toolbar setup. onCreate
 * reads the launch intent's extras once, and those flags later steer back and up navigation and
 * whether enter transitions are postponed. It also creates a TypefaceProvider and a Handler, which
 * BaseFragment reads through package access when it attaches. Subclasses opt into the right-slide
 * launch animation by overriding useTransition, and onDestroy dismisses dialogs that are still
 * showing.
 */
package com.rentavik.clinical.ui.activities.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.assist.NoNetworkClickListener;
import com.rentavik.clinical.ui.customviews.MessageDialog;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, BaseView {
    /**
     * Uses the simple name of the runtime subclass, not of BaseActivity, so each screen logs under
     * its own tag.
     */
    public final String logTag = getClass().getSimpleName();
    public Toolbar toolbar;
    public Dialog alertDialog;
    /**
     * BaseFragment.onAttach reads this field and handler directly, so attached fragments share
     * these instances.
     */
    TypefaceProvider session;
    Handler handler;
    /**
     * Set once in onCreate from the launch intent; it decides whether back and up lead to
     * HomeActivity.
     */
    private boolean startedFromNotification;
    /**
     * True only when the launch intent carried has_transition; it gates postponing and starting
     * the enter transition.
     */
    private boolean hasTransition;
    private ProgressDialog progressDialog;
    /**
     * Holds the most recent toast; both toast methods cancel it before showing a new one.
     */
    private Toast toast;
    private Dialog noNetworkDialog;

    /**
     * Stores the title under the app_title extra and returns the same intent, so the call can be
     * chained into a launch.
     */
    public static Intent withAppTitle(Intent intent, String appTitle) {
        intent.putExtra("app_title", appTitle);
        return intent;
    }

    /**
     * Does nothing until a support action bar exists, for example before setupToolbar has run.
     */
    public void applyTitle(String appTitle) {
        androidx.appcompat.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(appTitle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.errorTagged(getClass().getSimpleName(), "trigger()");
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which equalsIgnoreCase rejects, so the flag is false unless
        // the value is notification in any letter case.
        startedFromNotification = "notification".equalsIgnoreCase(getIntent().
                getStringExtra("started_from"));
        hasTransition = getIntent().getBooleanExtra("has_transition", false);
        session = TypefaceProvider.getInstance(this);
        // Created on the thread running onCreate, the main thread, so work posted to it runs
        // there.
        handler = new Handler();
    }

    public final void dismissDialogs() {
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        if (noNetworkDialog != null && noNetworkDialog.isShowing())
            noNetworkDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        AppLogger.errorTagged(getClass().getSimpleName(), "onDestroy()");
        // Dialogs are dismissed before super.onDestroy so that none stays attached to the
        // destroyed window.
        dismissDialogs();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From a notification, back opens HomeActivity only when the current session exists and
        // has a token. Otherwise the screen closes.
        if (startedFromNotification) {
            UserSessionManager sessionManager = ((DailyRoundApplication) getApplicationContext()).getCurrentSession();
            if (sessionManager != null && sessionManager.hasToken()) {
                if (startedFromNotification) {
                    navigateHome();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            // The slide animation is applied after finish, so it governs this screen's exit.
            finish();
            if (useTransition()) {
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Below API 18 the condensed title is replaced with its plain String form before the item
        // is handled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                item.getTitleCondensed() != null) {
            item.setTitleCondensed(item.getTitleCondensed().toString());
        }
        int id = item.getItemId();
        // The toolbar's up button mirrors back: from a notification it goes to HomeActivity,
        // otherwise it just closes, and either way the event is consumed.
        if (id == android.R.id.home) {
            if (startedFromNotification) {
                navigateHome();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void navigateHome() {
        try {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            // REORDER_TO_FRONT brings an existing HomeActivity instance forward instead of
            // stacking a new one.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // This call resolves to the startActivity override below, which also applies the
            // animation when useTransition is true.
            startActivity(homeIntent);
            if (useTransition()) {
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // The animation override is applied after the launch. Subclasses turn it on through
        // useTransition.
        super.startActivity(intent);
        if (useTransition()) {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Follows the same post-launch animation rule as startActivity.
        super.startActivityForResult(intent, requestCode);
        if (useTransition()) {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    /**
     * Returns false by default; subclasses return true to get the slide animation on launches and
     * on back.
     */
    public boolean useTransition() {
        return false;
    }

    @Override
    public final void postponeTransition() {
        // Acts only on API 22 and up, and only when the launch asked for a transition. Each
        // postpone needs a matching startTransition once the shared views are ready, or the
        // entering screen keeps waiting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && hasTransition) {
            postponeEnterTransition();
        }
    }

    @Override
    public final void startTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && hasTransition) {
            startPostponedEnterTransition();
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onContentReady() {
    }

    /**
     * The dialog is built once and reused. Later calls replace the dismiss listener and the
     * retry buttons' listener with the one passed in.
     */
    public final void showNoNetworkDialog(final DialogHelper.RetryListener listener) {
        if (noNetworkDialog == null) {
            noNetworkDialog = new Dialog(this, R.style.MaterialDialogSheet);
            noNetworkDialog.setContentView(R.layout.layout_no_internet_dialog);
            // Cancelable, so back dismisses the dialog, which also reaches the listener through
            // the dismiss listener set below.
            noNetworkDialog.setCancelable(true);
            View mobileNetworkButton = noNetworkDialog.
                    findViewById(R.id.dialog_no_network_mobile_network_button);
            View wifiNetworkButton = noNetworkDialog.
                    findViewById(R.id.dialog_no_network_wifi_button);
            // The layout's action button must be a RoundsTextView or this cast throws; its Retry
            // label is set only on this first build.
            TextView actionButton = (RoundsTextView) noNetworkDialog.
                    findViewById(R.id.dialog_no_network_action_button);
            NoNetworkClickListener retryClickListener =
                    new NoNetworkClickListener(noNetworkDialog, listener);
            mobileNetworkButton.setOnClickListener(retryClickListener);
            wifiNetworkButton.setOnClickListener(retryClickListener);
            actionButton.setOnClickListener(retryClickListener);
            actionButton.setText(R.string.retry);
            // The RetryListener also serves as the dismiss listener, so its type must implement
            // DialogInterface.OnDismissListener.
            noNetworkDialog.setOnDismissListener(listener);
        } else {
            // On the reuse path the views already exist, so only fresh click and dismiss listeners
            // bound to the new RetryListener are installed.
            NoNetworkClickListener retryClickListener =
                    new NoNetworkClickListener(noNetworkDialog, listener);
            noNetworkDialog.findViewById(R.id.dialog_no_network_mobile_network_button)
                    .setOnClickListener(retryClickListener);
            noNetworkDialog.findViewById(R.id.dialog_no_network_wifi_button)
                    .setOnClickListener(retryClickListener);
            noNetworkDialog.findViewById(R.id.dialog_no_network_action_button)
                    .setOnClickListener(retryClickListener);
            noNetworkDialog.setOnDismissListener(listener);
        }
        noNetworkDialog.show();
    }

    @Override
    public void showShortToast(String message) {
        // Cancelling the previous toast keeps rapid calls from queueing, so only the newest
        // message shows.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void showLongToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public final void resetSession() {
        // Hides the soft keyboard for this activity; initSession below is the counterpart that
        // shows it.
        UiHelper.getInstance().hideKeyboard(this);
    }

    public final void initSession() {
        UiHelper.getInstance().showKeyboard(this);
    }

    @Override
    public final void hideProgress() {
        // Skipped while the activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final boolean supportsTransitions() {
        // Uses the same API 22 threshold that postponeTransition and startTransition check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public final void finishScreen() {
        finish();
    }

    @Override
    public final void showProgress(String title) {
        // Dismisses any current progress dialog first, so the field tracks only one. No dialog is
        // shown while finishing, and the text appears as the message with no title.
        hideProgress();
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(this, null, title);
        }
    }

    @Override
    public final void showMessageDialog(String message) {
        // Builds a new dialog on each call; it is not kept, so onDestroy does not dismiss it.
        new MessageDialog(this, message).show();
    }

    public final void initToolbar(String title) {
        // Order matters: the title takes effect only once setupToolbar has installed an action
        // bar.
        setupToolbar();
        setActionBarTitle(title);
    }

    public final void setupToolbar() {
        // Requires the current content view to contain R.id.toolbar, so call it after
        // setContentView.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void setActionBarTitle(String title) {
        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setTitle(title);
        }
    }

    public static DailyRoundApplication getApp() {
        // Static, so it works without an activity instance.
        return DailyRoundApplication.getInstance();
    }

    @Override
    public void onStop() {
        AppLogger.errorTagged(getClass().getSimpleName(), "onStop()");
        super.onStop();
    }

    @Override
    public void onClick(View v) {

    }
}
