package com.rentavik.clinical.ui.activities.home.share;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.dialog.progress.LoadingDialog;
import com.rentavik.clinical.util.ShareUtils;
import com.rentavik.clinical.util.ShareUtils2;
import com.rentavik.pedrounds.R;

/**
 * Share screen with three buttons. Each button maps to a channel name that both labels the
 * analytics event and picks the target app.
 */
public final class ShareFragment extends BaseFragment implements View.OnClickListener {

    private LoadingDialog shareDialog;
    private View whatsappButton;
    private View emailButton;
    private View otherButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        whatsappButton = view.findViewById(R.id.share_whatsapp);
        otherButton = view.findViewById(R.id.invite_other_way);
        emailButton = view.findViewById(R.id.share_email);

        whatsappButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

    }

    /**
     * Only the three share buttons are handled. Any other view id is ignored.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_whatsapp:
                shareVia("WhatsApp");
                break;
            case R.id.share_email:
                shareVia("Email");
                break;
            case R.id.invite_other_way:
                shareVia("Other");
                break;
        }
    }

    /**
     * Opens a loading dialog, records the share in analytics, then builds the share content off
     * the main thread before showing the share sheet. The sheet is not shown if the user has left
     * the screen by then.
     */
    private void shareVia(String channel) {
        shareDialog = new LoadingDialog(getActivity());
        shareDialog.show();
        String packageName = "";
        Analytics.instance.action = ActionName.appShare;
        Analytics.instance.setScreenName(channel).setEventName("Share");

        // Only WhatsApp and Email get a target package. "Other" keeps the initial value.
        switch (channel) {
            case "WhatsApp":
                packageName = "com.whatsapp";
                break;
            case "Email":
                packageName = "com.google.android.gm";
                break;
        }

        // The anonymous task can only capture effectively final locals, and packageName is
        // reassigned in the switch above.
        String finalPackageName = packageName;
        // The application context outlives the screen, which the user may leave while the content
        // is built.
        Context context = getActivity().getApplicationContext();
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return ShareUtils2.buildShareContent(context, channel, finalPackageName);
            }

            // Runs on the main thread. Once the fragment has left its activity nothing is done.
            // Otherwise the progress is hidden before the share is handed to
            // DailyRoundApplication.post.
            @Override protected void onPostExecute(Object result) {
                if (!isAdded()) return;
                Activity activity = getActivity();
                ShareUtils.ShareContent shareContent = (ShareUtils.ShareContent) result;
                shareDialog.dismiss();
                DailyRoundApplication.post(new Runnable() {
                    @Override public void run() {
                        ShareUtils.shareContent(activity, shareContent);
                    }
                });
            }
        }.execute();

    }


    @Override public void onResume() {
        super.onResume();
        Analytics.trackScreenView(getActivity(), "Share");
    }

    /**
     * Returns false for every back press. This fragment adds no back handling of its own.
     */
    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
