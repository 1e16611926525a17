/*
 * Shows one talk with its comment thread and an input box for posting new comments. onCreate
 * builds a CaseDetailPresenter, reads the talk id from the launching intent, and stacks a header,
 * the comments and a loading footer into one CompositeAdapter. It then starts an async database
 * lookup for the talk and restores a saved draft into the input. The presenter drives the screen
 * through the TalkView2 methods, which here map to small widget updates. Replies written in
 * CommentActivity return through onActivityResult under request code 8211 and are added to or
 * replaced in the list. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * opens downloaded PDFs.
 */
package com.rentavik.clinical.ui.activities.talk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.SearchAdapter;
import com.rentavik.clinical.adapter.element.ElementHeaderAdapter;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.table.TalkLookupTask;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.clinical.media.IntentFactory;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.CommentActivity;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activity.IntentHandler;
import com.rentavik.clinical.ui.adapter.AnswerListAdapter;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.MessageDialog;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.clinical.util.broadcast.BroadcastHelper;
import com.rentavik.pedrounds.R;

import java.io.File;
import java.util.ArrayList;

public class TalkDetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, TalkView2 {

    /**
     * Set once reloadTopics has auto-scrolled the list, and saved and restored across recreation.
     * As a result that scroll runs at most once per screen, even after rotation.
     */
    private boolean hasScrolled;
    private RecyclerView commentList;
    private RoundsEditText commentInput;
    private ElementHeaderAdapter talkHeaderAdapter;

    private AnswerListAdapter commentAdapter;
    private CircleImageView commenterImage;
    private ImageButton sendButton;
    private SearchAdapter loadingAdapter;
    private CompositeAdapter mergeAdapter;
    private CaseDetailPresenter presenter;

    /**
     * Handles "open_pdf" broadcasts whose extras carry a file path under "pdf". It tries a PDF
     * viewer intent first. If no app takes it, it falls back to ACTION_VIEW on the path parsed as
     * a Uri. If that also fails, it shows a toast naming the path. A missing bundle or path gives
     * the download-failed toast instead.
     */
    private BroadcastHelper.ExtrasReceiver pdfOpenListener = new BroadcastHelper.ExtrasReceiver() {
        @Override public final void handleExtras(Bundle arg0) {
            String filePath;
            if (arg0 == null || (filePath = arg0.getString("pdf"))==null) {
                showLongToast(getString(R.string.toast_rounds_download_failed));
                return;
            }
            try {
                startActivity(IntentFactory.createPdfViewIntent(TalkDetailActivity.this, new File(filePath)));
                // Returning here skips the generic fallback once a viewer has started.
                return;
            } catch (ActivityNotFoundException e) {}
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse(filePath)).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e2) {
                showLongToast(getString(R.string.toast_rounds_pdf_reader_unavailable, filePath));
            }
        }
    };
    /**
     * Each onLoadMore asks the presenter for the next batch. The enabled flag is switched on by
     * dismissDialog and off by disableInfiniteScroll.
     */
    private EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override public void onLoadMore() {
            presenter.fetchCaseDetails();
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_detail);

        // The profile is read from the current session once, at creation.
        presenter = new CaseDetailPresenter(this,
                DailyRoundApplication.getInstance().getDatabase(),
                DailyRoundApplication.getInstance().getDataStore(),
                DailyRoundApplication.getInstance().getUserRepository(),
                Analytics.instance, DailyRoundApplication.getInstance().getCurrentSession().getProfile());
        if (getIntent() != null) {
            presenter.contentId = getIntent().getStringExtra("talk_id");
            // Defaults to false when the extra is absent.
            presenter.shouldRefresh = getIntent().getBooleanExtra("tapped_comment", false);
            presenter.view.postponeTransition();
            // Here navigateHome shows a toast and calls finish(). finish() does not end onCreate,
            // so the setup below still runs. The lookup at the end is skipped when contentId is
            // null.
            if (TextUtils.isEmpty(presenter.contentId)) presenter.view.navigateHome();
        }

        setupToolbar();
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commentList = (RecyclerView) findViewById(R.id.rlTalkDetails);
        commentList.setLayoutManager(new LinearLayoutManager(this));

        mergeAdapter = new CompositeAdapter(new RoundsViewHolderFactory(this));
        commentAdapter = new AnswerListAdapter(this, 1);
        loadingAdapter = new SearchAdapter(this);
        talkHeaderAdapter = new ElementHeaderAdapter(this);
        talkHeaderAdapter.host = new IntentHandler(){
            @Override public void onIntentReady(Intent intent) {
                startActivity(intent);
            }
        };

        commentAdapter.collapsedReplyCount = 3;
        commenterImage = (CircleImageView) findViewById(R.id.ivCommenterImage);
        commentInput = (RoundsEditText) findViewById(R.id.etNewComment);
        sendButton = (ImageButton) findViewById(R.id.btnSendComment);

        // The order of the adapters sets the row order: talk header first, then comments, then the
        // loading footer last.
        mergeAdapter.addAdapter(talkHeaderAdapter);
        mergeAdapter.addAdapter(commentAdapter);
        mergeAdapter.addAdapter(loadingAdapter);
        commentList.setAdapter(mergeAdapter);

        // Paging stays off until dismissDialog() turns it on. disableInfiniteScroll() turns it off
        // again while a comment is being sent.
        scrollListener.enabled = false;
        commentList.addOnScrollListener(scrollListener);
        commentInput.setOnFocusChangeListener(this);
        commentInput.addTextChangedListener(this);
        commentList.addOnScrollListener(scrollListener);
        sendButton.setOnClickListener(this);

        // The talk is loaded off the main thread by TalkLookupTask and delivered to the
        // presenter's detailCallback. The load is skipped when either the callback or the id is
        // null.
        String contentId = presenter.contentId;
        ResultCallback<Talk> detailCallback = presenter.detailCallback;
        if (detailCallback != null && contentId != null) {
            new TalkLookupTask(presenter.database, detailCallback).execute(new String[]{contentId});
        }
        // Drafts are keyed by talk id plus the selected topic's key, or null when no topic is
        // selected. onPause stores under the same pair, so a draft typed before leaving is found
        // here. The first match's author field is then put back into the input through
        // showSearchText.
        presenter.topics = presenter.tracker.findItems(presenter.contentId,
                presenter.selectedTopic == null ? null : presenter.selectedTopic.key);
        if (presenter.topics != null && !presenter.topics.isEmpty())
            presenter.view.showSearchText(presenter.topics.get(0).author);

        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // activity.
        BroadcastHelper.registerReceiver(this, "open_pdf", pdfOpenListener);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Written before super so the flag is saved together with the view state.
        outState.putBoolean("has_scrolled", hasScrolled);
        super.onSaveInstanceState(outState);
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            hasScrolled = savedInstanceState.getBoolean("has_scrolled");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public void onResume() {
        talkHeaderAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent commentIntent) {
        // 8211 is the request code that showTopicDetails uses to launch CommentActivity, and
        // resultCode is not checked. A root comment is appended with no parent and the list
        // scrolls to the end. Any other comment replaces its existing entry. Exceptions are
        // printed and swallowed, so a bad result does not crash the screen.
        if (requestCode == 8211 && commentIntent != null) {
            ThreadNode comment = (ThreadNode) commentIntent
                    .getSerializableExtra("extra_parent_comment");
            boolean isRootComment = commentIntent.getBooleanExtra("extra_is_root_comment", false);
            if (comment != null) try {
                if (isRootComment) {
                    presenter.view.showRecord(comment, null);
                    presenter.view.showTopicContent();
                } else
                    presenter.view.showTopic(comment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, commentIntent);
    }

    @Override public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        BroadcastHelper.unregisterReceiver(this, pdfOpenListener);
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
        String draft = commentInput.getText().toString();
        // Only non-empty input is passed to updateValue.
        if (!TextUtils.isEmpty(draft))
            presenter.tracker.updateValue(presenter.contentId,
                    presenter.selectedTopic == null ? null : presenter.selectedTopic.key, draft);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSendComment) {
            String message = commentInput.getText().toString();
            // When the application reports it is not enabled, hideEmptyState is called; in this
            // class that shows an I/O error dialog, and nothing is sent.
            if (!DailyRoundApplication.getInstance().isEnabled()) {
                presenter.view.hideEmptyState();
                return;
            }

            if (TextUtils.isEmpty(message)) {
                presenter.view.showEmptyState();
                return;
            }

            String contentId = presenter.contentId;
            // Any earlier progress indicator is hidden before "Sending" is shown, so only one is
            // visible at a time.
            presenter.view.hideProgress();
            presenter.view.showProgress("Sending");
            // Paging is paused while the reply is in flight.
            presenter.view.disableInfiniteScroll();
            // The reply request reuses TalkResponse fields. nextCursor carries the talk id,
            // previousCursor carries the message text, and likeCount is set to 1.
            // ReplyPostCallback receives the outcome.
            TalkResponse responses = new TalkResponse();
            responses.nextCursor = contentId;
            responses.previousCursor = message;
            responses.likeCount = 1;
            presenter.api.fetch(responses, new CaseDetailPresenter.ReplyPostCallback(presenter));
            // The input is cleared and collapsed as soon as the request is queued, before any
            // response arrives.
            presenter.view.hideRetry();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button resets the session and closes the screen. The switch then falls
                // through to super, whose result is returned.
                presenter.view.resetSession();
                presenter.view.finishScreen();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public final void hideEmptyState() {
        new MessageDialog(this, getResources().getString(R.string.io_error)).show();
    }

    @Override public final void showEmptyState() {
        new MessageDialog(this,
                getResources().getString(R.string.please_enter_comment_text)).show();
    }

    /**
     * Resets the input to empty, one line and vertically centred text. Turning touch focus back on
     * leaves the field tappable again after its focus is cleared.
     */
    @Override public final void hideRetry() {
        commentInput.setText("");
        commentInput.setLines(1);
        commentInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        commentInput.setFocusable(false);
        commentInput.setFocusableInTouchMode(true);
    }

    @Override public final void showRetry() {
        showProgress(getString(R.string.sending_text));
    }

    @Override public final void navigateHome() {
        showLongToast(getString(R.string.toast_invalid_talk_reference));
        finish();
    }

    /**
     * Logged at error level under the tag "LINES" each time the height changes.
     */
    @Override public final void showCount(int lines) {
        AppLogger.errorTagged("LINES", String.valueOf(lines));
        commentInput.setLines(lines);
    }

    @Override public final void hideContent() {
        commentInput.setGravity(Gravity.TOP | Gravity.LEFT);
    }

    @Override public final void showContent() {
        commentInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * Gaining focus grows the box to 4 lines with text at the top. Losing focus shrinks it back to
     * 1 line, centred.
     */
    @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            presenter.view.showCount(4);
            presenter.view.hideContent();
        } else {
            presenter.view.showCount(1);
            presenter.view.showContent();
        }
    }

    /**
     * The send button shows only while there is text. Typing "a" makes it VISIBLE; clearing the
     * box sets it to GONE.
     */
    @Override public void afterTextChanged(Editable s) {
        if (s.length() > 0) presenter.view.hideLoading();
        else presenter.view.showLoading();
    }

    @Override public final void hideLoading() {
        sendButton.setVisibility(View.VISIBLE);
    }

    @Override public final void showLoading() {
        sendButton.setVisibility(View.GONE);
    }

    @Override public final void disableInfiniteScroll() {
        scrollListener.enabled = false;
    }

    @Override public final void showLoadingFooter() {
        loadingAdapter.refresh();
    }

    @Override public final int getTalkType() {
        // Returns the number of root comments currently held by the comment adapter.
        return commentAdapter.getRootCount();
    }

    @Override public final void showSessionExpired() {
        loadingAdapter.setItemsShown(false);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public final void dismissDialog() {
        // Turns paging back on; it stays off from onCreate until this is called.
        scrollListener.enabled = true;
    }

    @Override public final String onScreenSelected(TalkResponse item) {
        return item.getErrorMessage(this);
    }

    @Override public final void showMessage(String message) {
        loadingAdapter.setQuery(message);
    }

    @Override public final void showTopics(ArrayList<ThreadNode> battleships) {
        commentAdapter.addItems(battleships, null);
    }

    @Override public final void showRecord(ThreadNode comment, String parentId) {
        commentAdapter.addItem(comment, parentId);
    }

    @Override public final void showTopic(ThreadNode childComment) {
        commentAdapter.replaceItem(childComment);
    }

    @Override public final void showEmptyState2() {
        showShortToast(getString(R.string.toast_invalid_talk_reference));
        finish();
    }

    @Override public final void showDownloadError() {
        showShortToast(getString(R.string.toast_rounds_download_failed));
        finish();
    }

    @Override public final void showNoConnection() {
        // On retry the case is downloaded again unless the activity is already finishing.
        // Dismissing the dialog closes the screen.
        showNoNetworkDialog(new DialogHelper.RetryListener() {
            @Override public void onRetry() {
                if (!isFinishing()) presenter.downloadCase();
            }

            @Override public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override public final void showSearchText(String searchQuery) {
        commentInput.setText(searchQuery);
    }

    @Override public final void setTitle(String caseTitle) {
        setActionBarTitle(caseTitle);
    }

    @Override public final void reloadTopics() {
        // The scroll runs 400 ms later, once the list has had time to lay out. hasScrolled limits
        // it to the first call.
        commentList.postDelayed(new Runnable() {
            @Override public void run() {
                if (!hasScrolled) {
                    UiHelper.getInstance().scrollToShareView(commentList);
                    hasScrolled = true;
                }
            }
        }, 400);
    }

    @Override public final void showTopicContent() {
        commentList.smoothScrollToPosition(commentAdapter.getItemCount());
    }

    @Override public final void showCaseDetails(Talk rounds) {
        // The header adapter takes the loaded talk and is redrawn.
        talkHeaderAdapter.element = rounds;
        talkHeaderAdapter.notifyDataSetChanged();
    }

    @Override public final void showCaseHeader(final String heading, final String title) {
        // Clears the thread and installs a reply listener that holds on to heading and title. A
        // tap stores the item in presenter.selectedTopic, which also keys draft storage, and then
        // opens the comment screen.
        commentAdapter.clear();
        commentAdapter.replyListener =
                new AnswerListAdapter.OnReplyActionListener() {
                    @Override public void onReplyAction(boolean isReply, ThreadNode item,
                            String subject, int position) {
                        presenter.selectedTopic = item;
                        presenter.view.showTopicDetails(item, heading, title, isReply, "talk",
                                subject, position);
                    }
                };
    }

    @Override public final void showTopicDetails(String imageUrl, String firstName, String userId) {
        // Glide rejects loads started for a destroyed activity, so the avatar load is skipped once
        // the screen is going away.
        if (isDestroyed() || isFinishing()) return;
        ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(this), imageUrl, firstName, userId,
                commenterImage);
    }

    @Override
    public final void showTopicDetails(ThreadNode item, String heading, String title,
            boolean isReply, String source, String subjectName, int position) {
        Intent detailIntent = CommentActivity.createIntent(this, source, heading, isReply, item);
        detailIntent.putExtra("title", title);
        detailIntent.putExtra("reply_to", subjectName);
        detailIntent.putExtra("position_of_reply", position);
        // The result comes back to onActivityResult, which matches this same code, 8211.
        startActivityForResult(detailIntent, 8211);
    }

    public static Intent createIntent(Context context, String caseId, String caseTitle) {
        // A plain open, not from a comment tap, so tapped_comment is false.
        return createIntentWithTapped(context, caseId, false, caseTitle);
    }

    public static Intent createIntentWithTapped(Context context, String caseId, boolean isCommentTap,
            String caseTitle) {
        // Extras are read back in onCreate under "talk_id" and "tapped_comment"; caseTitle is
        // passed on through withAppTitle.
        return withAppTitle(new Intent(context, TalkDetailActivity.class)
                .putExtra("talk_id", caseId)
                .putExtra("tapped_comment", isCommentTap), caseTitle);
    }

    public static Intent createIntentForTalk(Context ctx, String talkId) {
        // Opens the talk with no title and as not from a comment tap.
        return createIntentWithTapped(ctx, talkId, false, null);
    }
}
