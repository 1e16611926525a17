/*
 * Shows one calculator chapter as an in-app web page, with share and favourite buttons in a bottom
 * bar. onCreate starts a TalkFetchTask for the id in the intent. If that task yields no chapter,
 * the activity asks the data store for it with a SettingsResponse carrying the same id. Whichever
 * chapter arrives must be of the full-HTML type; otherwise the screen shows a toast and closes.
 * For a valid chapter it applies the title, loads the HTML, wires both buttons and reveals the
 * bottom bar. The short share link, once created, is kept in shareLink and reused by later share
 * clicks.
 */
package com.rentavik.clinical.ui.activities.pharma;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.viewlog.ContentViewLog;
import com.rentavik.clinical.database.loaders.ResultListener;
import com.rentavik.clinical.database.loaders.tasks.TalkFetchTask;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.network.response.SettingsResponse;
import com.rentavik.clinical.ui.activities.web.InternalWebActivity;
import com.rentavik.clinical.ui.dialog.progress.LoadingDialog;
import com.rentavik.clinical.util.ShareUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

public class CalculatorActivity extends InternalWebActivity {
    private View suggestEditButton;
    View bottomBar, shareButton, favoriteButton;
    /**
     * shareLink stays null until a short link is created without error, and calculatorId is read
     * from the intent in onCreate.
     */
    String shareLink, calculatorId;

    /**
     * The id is stored under "extra_id", the key onCreate reads it back from.
     */
    public static Intent createIntent(Context context, String id) {
        Intent intent = new Intent(context, CalculatorActivity.class);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_web_type", 3);
        return intent;
    }

    @Override
    public final int getLayoutResource() {
        return R.layout.activity_calculator;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen records another screen view.
        Analytics.trackScreenView(this, "calculator");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar("");
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        calculatorId = getIntent().getStringExtra("extra_id");

        //load chapter
        showProgress();
        // The progress shown just above is hidden by hideProgress2 once the HTML has loaded, or
        // the screen finishes on the error paths.
        TalkFetchTask fetchTask = new TalkFetchTask(calculatorId);
        fetchTask.listener = new ResultListener<Chapter>() {
            @Override
            public void onResult(Chapter o) {
                Chapter chapter = (Chapter) o;
                // A null chapter from the fetch task means it is not available on that path, so
                // the data store is asked for it instead.
                if (chapter == null) {
                    //load from server
                    SettingsResponse response = new SettingsResponse();
                    response.itemId = calculatorId;
                    // The result can arrive after the user has left, so the callback does nothing
                    // once the activity is finishing.
                    DailyRoundApplication.getInstance().getDataStore().submit(response, (ResultCallback<Chapter>) chapter1 -> {
                        if (!isFinishing()) {
                            if (chapter1 != null && chapter1.isFullHtmlType()) {
                                applyTitle(chapter1.title);
                                // The progress indicator stays up until the HTML load callback
                                // fires.
                                loadHtmlContent(chapter1.fullHtml, true, html -> hideProgress2());

                                shareButton.setOnClickListener(view -> {
                                    UserProfile userProfile = ((DailyRoundApplication) getApplicationContext()).getCurrentSession().getProfile();
                                    ShareUtils.ShareContent shareRequest = new ShareUtils.ShareContent();
                                    shareRequest.linkTitle = "Normal";
                                    shareRequest.packageName = null;
                                    shareRequest.linkDescription = "Share";
                                    shareRequest.contentId = chapter1.chapterId;
                                    shareRequest.contentType = "file";
                                    shareRequest.userId = userProfile.userId;
                                    shareRequest.name = TextFormatter.getDisplayName(userProfile);
                                    shareRequest.profilePicUrl = userProfile.organization;
                                    shareRequest.title = chapter1.title;
                                    shareRequest.description = ShareUtils.getShareText(CalculatorActivity.this, shareRequest.isWhatsAppTarget());

                                    // A link made by an earlier click is reused directly, with no
                                    // dialog or new request.
                                    if (shareLink != null) {
                                        shareRequest.extraText = shareLink;
                                        ShareUtils.shareContent(CalculatorActivity.this, shareRequest);

                                    } else {
                                        // An existing LoadingDialog is reused with its text
                                        // changed; any other dialog is dismissed first, so only
                                        // one dialog is on screen.
                                        if (alertDialog instanceof LoadingDialog) {
                                            ((LoadingDialog) alertDialog).textResId = R.string.initialising;

                                        } else {
                                            dismissDialogs();
                                            alertDialog = new LoadingDialog(CalculatorActivity.this);
                                        }

                                        alertDialog.show();
                                        BranchShortLinkBuilder linkBuilder = ShareUtils.buildBranchLinkBuilder(CalculatorActivity.this, shareRequest);
                                        linkBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                            @Override
                                            public void onLinkCreate(String url, BranchError error) {
                                                dismissDialogs();
                                                // On error shareLink stays null, so the next click
                                                // tries to build a link again.
                                                shareLink = error != null ? null : url;
                                                // The fallback invite URL is used only for this one
                                                // share and is never stored in shareLink.
                                                shareRequest.extraText = shareLink != null ? shareLink : "http://share.app.example/invite";
                                                ShareUtils.shareContent(CalculatorActivity.this, shareRequest);
                                            }
                                        });
                                    }
                                });

                                // The change is shown before the request. The chapter flag and the
                                // button flip at once, and both go back if the
                                // request fails.
                                favoriteButton.setOnClickListener(view -> {
                                    SettingsResponse favReq = new SettingsResponse();
                                    // The old state is kept so the failure callback can restore
                                    // the flag and the button to it.
                                    final boolean saved = chapter1.saved;
                                    // The flag is flipped before the request so favReq.favourite
                                    // carries the new state, e.g. saved=false sends
                                    // favourite=true.
                                    chapter1.saved = !saved;
                                    favReq.itemId = chapter1.chapterId;
                                    favReq.favourite = chapter1.saved;

                                    Analytics.instance.action = ActionName.library;
                                    Analytics.instance.screen = new ScreenName(chapter1.title);
                                    // The event follows the new state, so an item becoming saved
                                    // records favourited.
                                    Analytics.instance.setEvent(chapter1.saved ? EventName.favourited : EventName.unfavourited);

                                    // The button shows the new state straight away, before the
                                    // data store answers.
                                    favoriteButton.setSelected(!saved);

                                    DailyRoundApplication.getInstance().getDataStore().fetch(favReq, (ResultCallback<SettingsResponse>) result -> {
                                        if (!result.success) {
                                            // On failure both the chapter flag and the button go
                                            // back to the value captured before the click.
                                            chapter1.saved = saved;
                                            favoriteButton.setSelected(saved);
                                        }
                                    });
                                });

                                // The button's starting state matches the chapter as loaded.
                                favoriteButton.setSelected(chapter1.saved);
                                bottomBar.setVisibility(View.VISIBLE);

                            } else {
                                // A null chapter gives the content-unavailable message, and a
                                // chapter that is not full HTML gives the not-a-calculator
                                // message.
                                String msg = chapter1 == null ? getString(R.string.content_unavailable) : getString(R.string.library_not_calculator);
                                showShortToast(msg);
                                finish();
                            }
                        }
                    });

                    // Returning here keeps the code below, which handles a chapter from the fetch
                    // task, from running for the server path.
                    return;
                }

                // A chapter from the fetch task that is not full HTML is rejected in the same way
                // as one from the server.
                if (!chapter.isFullHtmlType()) {
                    showShortToast(getString(R.string.library_not_calculator));
                    finish();
                    return;
                }

                applyTitle(chapter.title);
                loadHtmlContent(chapter.fullHtml, true, html -> hideProgress2());

                // Same share flow as the server path, reading the chapter from the fetch task.
                shareButton.setOnClickListener(view -> {
                    UserProfile userProfile = ((DailyRoundApplication) getApplicationContext()).getCurrentSession().getProfile();
                    ShareUtils.ShareContent shareRequest = new ShareUtils.ShareContent();
                    shareRequest.linkTitle = "Normal";
                    shareRequest.packageName = null;
                    shareRequest.linkDescription = "Share";
                    shareRequest.contentId = chapter.chapterId;
                    shareRequest.contentType = "file";
                    shareRequest.userId = userProfile.userId;
                    shareRequest.name = TextFormatter.getDisplayName(userProfile);
                    shareRequest.profilePicUrl = userProfile.organization;
                    shareRequest.title = chapter.title;
                    shareRequest.description = ShareUtils.getShareText(CalculatorActivity.this, shareRequest.isWhatsAppTarget());

                    if (shareLink != null) {
                        shareRequest.extraText = shareLink;
                        ShareUtils.shareContent(CalculatorActivity.this, shareRequest);

                    } else {
                        if (alertDialog instanceof LoadingDialog) {
                            ((LoadingDialog) alertDialog).textResId = R.string.initialising;

                        } else {
                            dismissDialogs();
                            alertDialog = new LoadingDialog(CalculatorActivity.this);
                        }

                        alertDialog.show();
                        BranchShortLinkBuilder linkBuilder = ShareUtils.buildBranchLinkBuilder(CalculatorActivity.this, shareRequest);
                        linkBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                            @Override
                            public void onLinkCreate(String url, BranchError error) {
                                dismissDialogs();
                                // As in the server path, an error leaves shareLink null so a later
                                // click retries.
                                shareLink = error != null ? null : url;
                                shareRequest.extraText = shareLink != null ? shareLink : "http://share.app.example/invite";
                                ShareUtils.shareContent(CalculatorActivity.this, shareRequest);
                            }
                        });
                    }
                });

                favoriteButton.setOnClickListener(view -> {
                    SettingsResponse favReq = new SettingsResponse();
                    // The old state is captured so the failure callback below can set the button
                    // back.
                    final boolean saved = chapter.saved;
                    chapter.saved = !saved;
                    favReq.itemId = chapter.chapterId;
                    favReq.favourite = chapter.saved;

                    Analytics.instance.action = ActionName.library;
                    Analytics.instance.screen = new ScreenName(chapter.title);
                    Analytics.instance.setEvent(chapter.saved ? EventName.favourited : EventName.unfavourited);

                    // The button flips before the request is sent, e.g. a saved chapter shows as
                    // unselected at once.
                    favoriteButton.setSelected(!saved);

                    DailyRoundApplication.getInstance().getDataStore().fetch(favReq, (ResultCallback<SettingsResponse>) result -> {
                        if (!result.success) {
                            favoriteButton.setSelected(saved);
                        }
                    });
                });

                favoriteButton.setSelected(chapter.saved);
                bottomBar.setVisibility(View.VISIBLE);
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing on the default serial executor.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);


        //add impression
        ContentViewLog viewLog = new ContentViewLog(calculatorId);
        // An impression is saved on every onCreate, including when the activity is recreated,
        // tagged with the "lib" content type.
        viewLog.contentType = "lib";
        DailyRoundApplication.getInstance().getUserRepository().save(viewLog);

        // The bottom bar views are looked up here, and the fetch callbacks above attach listeners
        // to them and set their state.
        bottomBar = findViewById(R.id.calculator_bottom_bar);
        assert bottomBar != null;
        shareButton = bottomBar.findViewById(R.id.action_share);
        suggestEditButton = bottomBar.findViewById(R.id.action_suggest_edit);
        favoriteButton = bottomBar.findViewById(R.id.action_favorite);
        // The suggest-edit action is always hidden on this screen.
        suggestEditButton.setVisibility(View.GONE);

        //hide bottom bar
        bottomBar.setVisibility(View.GONE);
    }
}
