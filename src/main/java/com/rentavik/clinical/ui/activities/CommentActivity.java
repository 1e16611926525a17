/*
 * Screen for writing a comment or a reply on a talk or a library file. createIntent picks a
 * subclass by content type and packs the extras; onCreate copies them into the CommentPresenter
 * that the subclass builds, reads the stored items for the thread, and builds a composite list
 * from an optional reply footer, a header from the subclass and the answer list. The send button
 * posts a TalkResponse through the presenter's sender and, on success, inserts the returned
 * comment and sets the activity result. onPause writes the current text back to the presenter's
 * repository under the same key pair that onCreate reads.
 */
package com.rentavik.clinical.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.talk.RoundsCommentActivity;
import com.rentavik.clinical.ui.activities.talk.TalkDetailActivity;
import com.rentavik.clinical.ui.adapter.AnswerListAdapter;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.adapter.StableIdAdapter;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.MessageDialog;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.ui.discussion.PointOfCareFragment;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

/**
 * Acts as its own TextWatcher, so the send button appears and disappears as the input changes, and
 * as the delete listener of the answer list.
 */
public abstract class CommentActivity extends BaseActivity implements TextWatcher,
        CommentView,
        AnswerListAdapter.OnAnswerDeletedListener {

    private RoundsEditText commentInput;
    private ImageButton sendButton;
    private RecyclerView recyclerView;
    private SingleItemAdapter replyAdapter;
    private CircleImageView commentorPic;
    private AnswerListAdapter listAdapter;
    private StableIdAdapter headerAdapter;
    private CompositeAdapter concatAdapter;

    /**
     * Null until onCreate calls createPresenter; every other callback in this class reads it, so
     * nothing may touch it before onCreate.
     */
    public CommentPresenter presenter;

    /**
     * Example: type "lib_file" gives LibraryCommentsActivity with commentFor 3, and type "talk"
     * gives RoundsCommentActivity with commentFor 1. Any other type, including null, falls through
     * to the home screen.
     */
    public static Intent createIntent(Context context, String type, String contentId,
                                      boolean focusReply, ThreadNode parentComment) {
        Class target;
        Intent intent;
        int commentFor;

        if ("lib_file".equals(type)) {
            target = LibraryCommentsActivity.class;
            commentFor = 3;
        } else if ("talk".equals(type)) {
            target = RoundsCommentActivity.class;
            commentFor = 1;
        } else {
            // The fallback intent carries none of the extras below.
            return new Intent(context, HomeActivity.class);
        }

        intent = new Intent(context, target);
        intent.putExtra("extra_parent_comment", parentComment);
        intent.putExtra("extra_content_id", contentId);
        intent.putExtra("extra_focus_reply", focusReply);
        intent.putExtra("extra_comment_for", commentFor);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Round comment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_details);

        // The presenter must exist before the extras are copied into its fields.
        presenter = createPresenter();
        Bundle arguments = getIntent().getExtras();
        // Without extras the presenter keeps Java defaults: no parent comment, focusReply false,
        // commentFor 0, position 0.
        if (arguments != null) {
            ThreadNode parentComment = (ThreadNode) arguments.getSerializable("extra_parent_comment");
            String contentId = arguments.getString("extra_content_id");
            // position_of_reply and reply_to are never set by createIntent, so they stay 0 and
            // null unless a caller adds them.
            int position = getIntent().getIntExtra("position_of_reply", 0);
            int commentFor = arguments.getInt("extra_comment_for", 1);
            String replyTo = getIntent().getStringExtra("reply_to");
            boolean focusReply = arguments.getBoolean("extra_focus_reply", true);
            boolean isOpposed = arguments.getBoolean("extra_oppob", false);

            presenter.parentComment = parentComment;
            presenter.contentId = contentId;
            presenter.commentFor = commentFor;
            presenter.focusReply = focusReply;
            presenter.replyTo = replyTo;
            presenter.position = position;
            presenter.isOpposed = isOpposed;

            // Text that was left unsent in this thread earlier
            ArrayList<ThreadNode> items = presenter.repository.findItems(
                    isRootComment() ? null : presenter.parentComment.key, presenter.contentId);
            // The author field of the first stored item becomes rootCommentId, which is appended
            // to the input further down when focusReply is set.
            if (!items.isEmpty()) {
                presenter.rootCommentId = items.get(0).author;
            }
        }

        recyclerView = findViewById(R.id.rlTalkDetails);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        commentInput = findViewById(R.id.etNewComment);
        sendButton = findViewById(R.id.btnSendComment);
        commentorPic = findViewById(R.id.ivCommentorPic);

        sendButton.setOnClickListener(this);
        commentInput.addTextChangedListener(this);
        initToolbar(getString(R.string.discussion));
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        concatAdapter = new CompositeAdapter(new RoundsViewHolderFactory(this));
        // The subclass supplies the header adapter; it may be null, and addAdapters skips it then.
        headerAdapter = navigateHome();
        listAdapter = new AnswerListAdapter(this, presenter.focusReply ? 3 : 2);

        // Tapping reply on an answer looks up its user by the avatar field. If a user is found,
        // the input is replaced with that user's display name, coloured as a tag; unknown users
        // leave the input as it is.
        listAdapter.replyClickListener = listAdapter.new ReplyClickListener() {
            @Override
            public final void onReplyClicked(ThreadNode item) {
                UserProfile user = ProfileRepository.getInstance(CommentActivity.this).findUser(item.avatar);
                if (user != null) {
                    String name = TextFormatter.getDisplayName(user);
                    setCommentText(name);
                }
            }
        };

        replyAdapter = new SingleItemAdapter(this, true, 4, 5030);
        replyAdapter.listener = new SingleItemAdapter.BindListener() {
            @Override
            public final void bind(RecyclerView.ViewHolder viewHolder) {
                // A parent comment always selects the reply message. Otherwise commentFor 3
                // selects the library message, and any other value selects the case message.
                int message = presenter.parentComment != null ? R.string.you_are_replying_comment :
                        presenter.commentFor == 3 ?
                                R.string.you_are_adding_discussion_to_lib :
                                R.string.you_are_adding_discussion_to_case;
                FooterViewHolder holder = (FooterViewHolder) viewHolder;
                holder.showState(false, holder.messageText.getResources().getString(message));
                holder.messageText.setGravity(Gravity.LEFT);
            }
        };

        listAdapter.deleteListener = this;

        // From here the setup goes through presenter.view, which createPresenter supplies, rather
        // than through the fields directly.
        presenter.view.prefillReply(presenter.parentComment);
        presenter.view.scrollToPosition(presenter.position);
        // Reply-focused mode uses a four-line input anchored to the top. It prefills the mention
        // and opens the keyboard only when replyTo is non-empty, appends rootCommentId when set,
        // and registers the reply footer before the header and the list.
        if (presenter.focusReply) {
            presenter.view.showCount(4);
            presenter.view.hideContent();
            if (!TextUtils.isEmpty(presenter.replyTo)) {
                presenter.view.setCommentText(CommentPresenter.toMention(presenter.replyTo));
                presenter.view.focusInput();
            }

            if (!TextUtils.isEmpty(presenter.rootCommentId)) {
                presenter.view.appendText(presenter.rootCommentId);
            }

            presenter.view.addReplyAdapter();
        }

        presenter.view.addAdapters();

        presenter.view.showTopicDetails(presenter.currentUser.username,
                presenter.currentUser.headline,
                presenter.currentUser.organization);

        if (presenter.parentComment != null) {
            presenter.view.setReplyHint();
        }

        // The adapter is attached only after every sub-adapter has been added to the composite.
        recyclerView.setAdapter(concatAdapter);
    }

    @Override
    public void setCommentText(String mention) {
        // SPAN_INCLUSIVE_EXCLUSIVE keeps the colour off text typed after the mention, and moving
        // the selection to the end puts the cursor there.
        int tagColor = ContextCompat.getColor(this, R.color.tag_color);
        SpannableString spanText = new SpannableString(mention);
        spanText.setSpan(new ForegroundColorSpan(tagColor), 0, mention.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        commentInput.setText(spanText);
        commentInput.setSelection(spanText.length());
    }

    /**
     * Returns the header adapter for the subclass, or null for no header.
     */
    protected abstract StableIdAdapter navigateHome();

    protected final boolean isRootComment() {
        return presenter.parentComment == null;
    }

    @Override
    public void onDestroy() {
        // Pending work in the composite adapter is cancelled before the activity is torn down.
        concatAdapter.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep the unsent text without the mention prefix
        String text = commentInput.getText().toString()
                .replace(CommentPresenter.toMention(presenter.replyTo), "");
        // Stored under (parent key, contentId) for replies and (null, contentId) for root
        // comments, the same pair findItems uses in onCreate, so the text survives leaving the
        // screen.
        presenter.repository.updateValue(isRootComment() ? null : presenter.parentComment.key, presenter.contentId, text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSendComment) {
            final CommentPresenter presenter = this.presenter;
            String content = commentInput.getText().toString();
            // When the application reports it is not enabled, the send only shows the io_error
            // dialog through hideEmptyState.
            if (DailyRoundApplication.getInstance().isEnabled()) {
                if (!TextUtils.isEmpty(content)) {
                    boolean isReply = presenter.parentComment != null;
                    String parentId = isReply ? presenter.parentComment.key : presenter.contentId;
                    // Shows the "sending" progress; the callback hides it before it checks the
                    // result.
                    presenter.view.showRetry();

                    TalkResponse request = new TalkResponse();
                    request.nextCursor = parentId;
                    request.previousCursor = content;
                    // The request fields carry the send data. Replying to a comment with key "k1"
                    // sends nextCursor "k1" and likeCount 2. A root comment on a library file
                    // sends the content id with likeCount 3.
                    request.likeCount = isReply ? 2 : presenter.commentFor;

                    presenter.sender.fetch(request, new ResultCallback() {
                        @Override
                        public final void onResult(Object o) {
                            TalkResponse result = (TalkResponse) o;
                            presenter.view.hideProgress();
                            // Success needs success and at least one reply; the first reply is
                            // taken as the inserted comment.
                            if (result.success && result.replies != null &&
                                    result.replies.size() > 0) {
                                ThreadNode inserted = result.replies.get(0);
                                Analytics tracker = presenter.tracker;
                                tracker.action = ActionName.talk;
                                tracker.screen = ScreenName.commentSuccessful;
                                tracker.setEvent(EventName.commentSuccessful);
                                boolean isRootComment = presenter.parentComment == null;
                                presenter.view.showRecord(inserted,
                                        presenter.parentComment != null ? presenter.parentComment.key : null);

                                ThreadNode answer = presenter.view.findComment(inserted);
                                presenter.view.setResultComment(answer, isRootComment);
                                // Leaving goes through the presenter, so the talk or library
                                // screen opens first only when isOpposed is set.
                                presenter.onBackPressed();
                                return;
                            }
                            // On failure the error text comes from response.getErrorMessage
                            // through onScreenSelected and is shown in a dialog.
                            presenter.view.showMessageDialog(presenter.view.onScreenSelected(result));
                        }
                    });

                    // The input is cleared as soon as the request is handed to sender, before any
                    // result arrives.
                    presenter.view.hideRetry();
                    return;
                }
                presenter.view.showEmptyState();
                return;
            }
            presenter.view.hideEmptyState();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Send-button visibility follows the current text: it is shown while any text remains and
        // hidden once the input is empty.
        if (s.length() > 0) {
            presenter.view.hideLoading();
            return;
        }
        presenter.view.showLoading();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onBackPressed() {
        // The hardware back button and a successful send share this path through the presenter.
        presenter.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow always goes through finishWithResult, whatever isOpposed holds.
        if (item.getItemId() == android.R.id.home) {
            presenter.finishWithResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void showEmptyState() {
        new MessageDialog(this, getResources().getString(R.string.please_enter_comment_text)).show();
    }

    @Override
    public final void hideEmptyState() {
        // Despite its name, this shows the io_error dialog; onClick calls it when the application
        // is not enabled.
        new MessageDialog(this, getResources().getString(R.string.io_error)).show();
    }

    @Override
    public final String onScreenSelected(TalkResponse response) {
        return response.getErrorMessage(this);
    }

    @Override
    public final void showRetry() {
        showProgress(getString(R.string.sending_text));
    }

    @Override
    public final void showRecord(ThreadNode comment, String key) {
        // key is the parent comment's key for replies and null for root comments.
        listAdapter.addItem(comment, key);
    }

    @Override
    public final void hideRetry() {
        commentInput.setText("");
    }

    @Override
    public final void openTalkDetail(String contentId) {
        // started_from is forwarded so the opened screen sees the same origin as this one.
        Intent intent = TalkDetailActivity.createIntent(CommentActivity.this, contentId, null);
        intent.putExtra("started_from",
                getIntent().getStringExtra("started_from"));
        startActivity(intent);
    }

    @Override
    public final void openLibrary(String fileId) {
        Intent intent = SingleFragmentActivity.createIntentWithArgs(
                this,
                115,
                "Library",
                PointOfCareFragment.forFile(fileId));

        intent.putExtra("started_from",
                getIntent().getStringExtra("started_from"));
        startActivity(intent);
    }

    @Override
    public final void setResultComment(ThreadNode parentComment, boolean isRootComment) {
        Intent intent = new Intent();
        // The caller receives the enclosing answer found by findComment and whether the new
        // comment was top-level.
        intent.putExtra("extra_parent_comment", parentComment);
        intent.putExtra("extra_is_root_comment", isRootComment);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public final void onAnswerDeleted(ThreadNode answer) {
        // Deleting a non-leaf answer closes the screen, while deleting a leaf leaves it open.
        if (!answer.leaf) {
            presenter.view.finishScreen();
        }
    }

    @Override
    public final void prefillReply(ThreadNode comment) {
        if (comment != null) {
            listAdapter.addItem(comment, null);
        }
    }

    @Override
    public final void showTopicDetails(String name, String specialization, String organization) {
        // Skips the avatar load when the activity is already finishing, so Glide does not start a
        // request for a closing screen.
        if (!isFinishing()) {
            ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(this),
                    name, specialization,
                    organization, commentorPic);
        }
    }

    @Override
    public final void setReplyHint() {
        commentInput.setHint(getString(R.string.add_reply));
    }

    @Override
    public final ThreadNode findComment(ThreadNode answer) {
        // Finds the list entry that holds the given answer, so the result can describe the thread
        // that now contains the new comment.
        return listAdapter.findParent(answer);
    }

    @Override
    public final void showLoading() {
        // Called when the input becomes empty, and it hides the send button.
        sendButton.setVisibility(View.GONE);
    }

    @Override
    public final void hideLoading() {
        // Called when the input has text, and it shows the send button.
        sendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void appendText(String mention) {
        // Appends to the current Editable and sets it back, so spans already in the input are
        // kept.
        commentInput.setText(commentInput.getText().append(mention));
    }

    @Override
    public final void showCount(int count) {
        // Fixes the input height to the given number of text lines.
        commentInput.setLines(count);
    }

    @Override
    public final void showContent() {
        commentInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    public final void hideContent() {
        // Top gravity suits the taller input used in reply-focused mode.
        commentInput.setGravity(Gravity.LEFT | Gravity.TOP);
    }

    @Override
    public final void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public final void addReplyAdapter() {
        // Called in onCreate only when focusReply is set.
        concatAdapter.addAdapter(replyAdapter);
    }

    @Override
    public final void focusInput() {
        UiHelper.showKeyboard(this);
        commentInput.requestFocus();
    }

    @Override
    public final void addAdapters() {
        // A null header from navigateHome is skipped, and the answer list is always added.
        if (headerAdapter != null) {
            concatAdapter.addAdapter(headerAdapter);
        }

        concatAdapter.addAdapter(listAdapter);
    }

    @Override
    public final boolean useTransition() {
        // Always returns true for every comment screen.
        return true;
    }

    /**
     * Each subclass builds the presenter and chooses its view, store, sender, tracker and current
     * user.
     */
    public abstract CommentPresenter createPresenter();
}
