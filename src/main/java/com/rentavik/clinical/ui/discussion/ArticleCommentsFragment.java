/*
 * Shows the comment thread for one item, named by the "file_id" argument, and lets the user post
 * top-level comments or replies. It also scrolls to and briefly highlights a comment when a local
 * broadcast names one. The list is a composite adapter with the comment adapter first and a footer
 * adapter after it. An endless scroll listener asks for more rows, offset by the current root
 * count. Loading and posting both send a TalkResponse request through the application data store,
 * and the callbacks touch views only while the fragment is added. replyComment is shared state:
 * the reply action sets it, the send handler reads it, and the post callback clears it.
 */
package com.rentavik.clinical.ui.discussion;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.SearchAdapter;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.constants.BroadcastActions;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.adapter.AnswerListAdapter;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.CustomeLayoutManager;
import com.rentavik.clinical.ui.customviews.MessageDialog;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.dialog.progress.LoadingDialog;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.clinical.ui.watchers.IntegerTextWatcher;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

public final class ArticleCommentsFragment extends BaseFragment {
    /**
     * Item whose thread is shown. It is read from the arguments in onCreateView and may be
     * replaced from saved state in onActivityCreated. It is sent as contentId when loading and as
     * the target of a top-level post.
     */
    String fileId;

    TextView statusText;
    TextView commentCountText;
    RecyclerView recyclerView;
    AnswerListAdapter commentsAdapter;
    Context context;
    /**
     * Comment being answered, or null for a top-level post. The send handler reads it twice: once
     * when sending and again when the result arrives.
     */
    ThreadNode replyComment;
    ImageView sendButton;
    EditText commentInput;
    private LinearLayoutManager layoutManager;
    /**
     * Created on the first send and reused. Its showing state keeps a second send from starting
     * while one is in flight.
     */
    ProgressDialog progressDialog;
    private LoadingDialog loadingDialog;
    private CompositeAdapter adapter;
    private SearchAdapter footerAdapter;
    private View rootView;

    private boolean commentsLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(getActivity(), "Article comment");
    }


    /**
     * The offset passed on is the number of root comments already held, so with 20 top-level
     * comments loaded the next request skips 20. loadComments turns this listener off while a
     * request is running, and the result decides whether it comes back on.
     */
    private EndlessScrollListener paginationListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            int count = commentsAdapter.getRootCount();
            loadComments(count);
        }
    };

    private CircleImageView commentorPic;
    /**
     * Handles COMMENTS_UPDATED broadcasts that carry a "comment" node and an optional "username".
     * With a name, the target may be swapped for the sibling or parent whose author matches.
     * Without a name, the target is null and nothing scrolls unless indexOfItem returns a
     * non-negative position for it.
     */
    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String displayName = intent.getStringExtra("username");
            ThreadNode comment = (ThreadNode) intent.getSerializableExtra("comment");
            if (displayName != null) {
                ThreadNode parentNode = commentsAdapter.findParent(comment);
                // This is an identity check. When findParent returns the same object, the
                // broadcast comment is used unchanged. Otherwise the candidates are the parent's
                // children from last to first, then the parent itself, so later children are
                // examined first.
                if (parentNode != comment) {
                    ArrayList<ThreadNode> children = parentNode.children;
                    ArrayList<ThreadNode> items = new ArrayList<>();
                    for (int i = children.size() - 1; i >= 0; i--) {
                        items.add(children.get(i));
                    }
                    items.add(parentNode);
                    comment = findMatchingComment(displayName, items);
                }
            } else {
                comment = null;
            }
            int position = commentsAdapter.indexOfItem(comment);
            if (position >= 0) {
                final ThreadNode target = comment;
                // The view lookup is delayed 500 ms so the smooth scroll can bring the row on
                // screen. If no view is tagged with the node by then, nothing is highlighted.
                recyclerView.smoothScrollToPosition(position);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final View view = recyclerView.findViewWithTag(target);
                        if (view == null)
                            return;
                        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                view.setBackgroundColor((Integer) animation.getAnimatedValue());
                            }
                        };
                        int from = androidx.core.content.ContextCompat.getColor(getContext(), R.color.highlight_color);
                        int to = androidx.core.content.ContextCompat.getColor(getContext(), R.color.white);
                        // Fades the row background from the highlight color to white over 1500 ms,
                        // setting the color on every animation frame.
                        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
                        animator.setDuration(1500);
                        animator.addUpdateListener(updateListener);
                        animator.start();
                    }
                }, 500);

            }
        }
    };

    AnswerListAdapter.OnReplyActionListener replyListener = new AnswerListAdapter.OnReplyActionListener() {
        @Override
        public void onReplyAction(boolean isCollapsed, ThreadNode comment, String name, int expandedCount) {
            replyComment = comment;
            if (name == null && replyComment != null) {
                String key = replyComment.avatar;
                UserProfile profile = ProfileRepository.getInstance(getContext()).getProfile(key);
                if (profile != null)
                    name = TextFormatter.getDisplayName(profile);
            }
            if (name != null) {
                commentInput.setText(Html.fromHtml("<font color=#157afb>@" + TextUtils.htmlEncode(name) + ":</font> "));
                commentInput.setSelection(commentInput.getText().length());
            }
            ensureSession();
            commentInput.requestFocus();
        }
    };

    /**
     * onCreateView reads this "file_id" key from getArguments(), so the fragment must be given
     * this bundle as its arguments.
     */
    public static Bundle createArguments(String fileId) {
        Bundle args = new Bundle();
        args.putString("file_id", fileId);
        return args;
    }

    @Override
    public void onAttach(Context context) {

        // Kept for dialogs and toasts. The send handler casts it to Activity for MessageDialog.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_discussion, container, false);
        statusText = (RoundsTextView) (rootView.findViewById(R.id.text_status_of_discussion));

        commentCountText = (RoundsTextView) rootView.findViewById(R.id.comment_count_tv);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        // Pressing back while the loading dialog is up finishes the whole host activity instead of
        // only closing the dialog, but only while the fragment is added.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && isAdded()) {
                    getActivity().finish();
                    return true;
                }
                return false;

            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new CustomeLayoutManager(getContext());
        footerAdapter = new SearchAdapter(getContext());
        adapter = new CompositeAdapter(new RoundsViewHolderFactory(getContext()));
        commentsAdapter = new AnswerListAdapter(getContext(), 1);
        commentsAdapter.showHeader = true;
        commentsAdapter.replyListener = replyListener;
        // Order matters: comment rows come first and the footer row last. The footer shows load
        // errors and is hidden after a successful load.
        adapter.addAdapter(commentsAdapter);
        adapter.addAdapter(footerAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(paginationListener);
        rootView.findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
        commentInput = (EditText) rootView.findViewById(R.id.etNewComment);
        sendButton = (ImageView) rootView.findViewById(R.id.btnSendComment);
        commentorPic = (CircleImageView) rootView.findViewById(R.id.ivCommentorPic);
        UserProfile profile = AppUtils.getInstance().getUserInfo();
        // Shows the signed-in user's avatar beside the input box.
        ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(this), profile.username, profile.headline, profile.organization, commentorPic);
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override

            public void onFocusChange(View v, boolean hasFocus) {
                // The box grows to four top-aligned lines while focused and shrinks to one
                // centered line when focus leaves.
                if (hasFocus) {
                    commentInput.setLines(4);
                    commentInput.setGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    commentInput.setLines(1);
                    commentInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            }
        });
        commentInput.addTextChangedListener(new IntegerTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s) {
                // The send button is hidden whenever the text is empty.
                sendButton.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks in order: network first, then non-empty text. Each failure shows its own
                // message dialog.
                if (NetworkUtils.isNetworkAvailable(getActivity()) == true) {
                    if (commentInput.getText().toString().length() > 0) {
                        String text = commentInput.getText().toString();
                        boolean isReply = replyComment != null;
                        // A reply targets the parent comment's key. A top-level post targets the
                        // file id.
                        String label = isReply ? replyComment.key : fileId;
                        // Starts a send only when no earlier send's dialog is showing.
                        if (progressDialog == null || progressDialog.isShowing() == false) {
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage(requireContext().getResources().getString(R.string.sending_text));
                            }
                            progressDialog.show();
                            TalkResponse postData = new TalkResponse();
                            // The TalkResponse fields carry the request: nextCursor holds the
                            // target, previousCursor holds the text, and likeCount is 2 for a
                            // reply or 3 for a top-level post.
                            postData.nextCursor = label;
                            postData.previousCursor = text;
                            postData.likeCount = isReply ? 2 : 3;
                            DailyRoundApplication.getInstance().getDataStore().fetch(postData, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    TalkResponse response = (TalkResponse) result;
                                    if (isAdded()) {
                                        progressDialog.dismiss();
                                        if (response.success && response.replies != null && response.replies.size() > 0) {
                                            ThreadNode comment = response.replies.get(0);
                                            // Reads replyComment as it stands when the result
                                            // arrives. A reply is attached under that comment's
                                            // key, and a top-level comment is added with a null
                                            // parent.
                                            boolean isReply = replyComment != null;
                                            commentsAdapter.addItem(comment, isReply ? replyComment.key : null);
                                            if (!isReply)
                                                recyclerView.smoothScrollToPosition(commentsAdapter.getItemCount());
                                            int count = commentsAdapter.getRootCount();
                                            // Exactly one root comment uses the singular string.
                                            // Any other count, including 0, uses the formatted
                                            // plural string, and a count of 0 also shows the
                                            // status text.
                                            if (count == 1) {
                                                commentCountText.setText(R.string.text_library_discussion_count_1);
                                            } else {
                                                final String comment_count = TextFormatter.formatCount(commentsAdapter.getRootCount());
                                                commentCountText.setText(getString(R.string.text_library_discussion_count, comment_count));

                                            }
                                            statusText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);

                                            UiHelper.getInstance().hideKeyboard(getActivity());
                                        } else {
                                            Toast.makeText(context,
                                                    response.getErrorMessage(
                                                            context), Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        // The reply target is cleared after every result, success
                                        // or failure, so the next send is top-level unless reply
                                        // is tapped again.
                                        replyComment = null;
                                    }
                                }
                            });
                        }
                        // The input is cleared and collapsed as soon as the send is handled,
                        // without waiting for the server.
                        commentInput.setText("");
                        commentInput.setLines(1);
                        commentInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    } else {
                        new MessageDialog((Activity) context, requireContext().getResources().getString(R.string.please_enter_comment_text)).show();
                    }
                } else {
                    new MessageDialog((Activity) context, requireContext().getResources().getString(R.string.io_error)).show();

                }

            }
        });


        Bundle args = getArguments();
        fileId = args.getString("file_id");

        // The first request skips 0 rows. A null id is handled just below by a toast and finishing
        // the host activity.
        loadComments(0);

        if (fileId == null) {
            Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        ensureSession();
        commentInput.requestFocus();


        // Registered here and unregistered in onDestroy, so these two calls must stay paired.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(commentReceiver, BroadcastActions.DownloadActions.COMMENTS_UPDATED);

        return rootView;

    }

    /**
     * Uses INVISIBLE, so the loading container keeps its layout space.
     */
    public void hideLoading() {

        rootView.findViewById(R.id.loading_container).setVisibility(View.INVISIBLE);
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("file_id", fileId);
        outState.putBoolean("comments_loaded", commentsLoaded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each key is applied only when present, so missing keys leave the current values in
        // place.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("comments_loaded"))
                commentsLoaded = savedInstanceState.getBoolean("comments_loaded");
            if (savedInstanceState.containsKey("file_id"))
                fileId = savedInstanceState.getString("file_id", fileId);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy. hideLoading still needs rootView and loadingDialog.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(commentReceiver);
        hideLoading();
        super.onDestroy();
    }

    /**
     * page is the number of root comments to skip, not a page index. Pagination stays off until
     * the callback runs, so scrolling cannot send duplicate requests.
     */
    private void loadComments(int page) {
        TalkResponse postResponse = new TalkResponse();
        postResponse.skip = page;
        postResponse.contentId = fileId;
        paginationListener.enabled = false;
        DailyRoundApplication.getInstance().getDataStore().submit(postResponse, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                TalkResponse response = (TalkResponse) result;
                // If the fragment is gone, the result is dropped and pagination stays off.
                if (!isAdded())
                    return;
                hideLoading();
                // On failure the footer shows the error and pagination is turned back on, so
                // scrolling again retries the same offset.
                if (!response.success) {
                    footerAdapter.setQuery(response.getErrorMessage(context));
                    if (paginationListener != null)
                        paginationListener.enabled = true;
                } else {
                    footerAdapter.setItemsShown(false);

                    if (response.replies != null) {
                        // New rows are appended as roots with a null parent. Pagination comes back
                        // on only when replies are present, and loadMore == false then turns it
                        // off for good.
                        commentsAdapter.addItems(response.replies, null);
                        if (paginationListener != null) {
                            paginationListener.enabled = true;

                        }
                    }

                    if (response.loadMore == false) {
                        if (paginationListener != null)
                            paginationListener.enabled = false;
                    }
                    // Same count rules as after a post: singular text for exactly 1, the formatted
                    // plural string otherwise, and the status text only at 0.
                    int count = commentsAdapter.getRootCount();
                    if (count == 1) {
                        commentCountText.setText(R.string.text_library_discussion_count_1);
                    } else {
                        final String comment_count = TextFormatter.formatCount(commentsAdapter.getRootCount());
                        commentCountText.setText(getString(R.string.text_library_discussion_count, comment_count));

                    }
                    statusText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Finds the comment whose author best matches the given name: the full display name first,
     * then the first name, then a prefix of the first name.
     */
    public ThreadNode findMatchingComment(String comment, ArrayList<ThreadNode> items) {
        // Scans every candidate. A match on the full display name returns at once. Otherwise the
        // first strong match is kept and beats any weak match, whatever the order. Despite its
        // name, the comment parameter is the author name to find.
        ThreadNode fullMatch = null;
        ThreadNode subMatch = null;
        for (ThreadNode item : items) {
            String key = item.avatar;
            UserProfile profile = ProfileRepository.getInstance(getContext()).getProfile(key);
            int matchType = 0;
            // A null name or a missing profile scores -1, and the item is skipped.
            if (comment == null || profile == null) {
                matchType = -1;
            } else {
                comment = comment.trim();
                if (comment.equals(TextFormatter.getDisplayName(profile)) == false) {
                    // Uses the first word, lower-cased, when the name has a space. Scores: 1 when
                    // that word equals profile.username ignoring case, 2 when the username starts
                    // with it, -1 otherwise. For "Ann Lee", username "ann" scores 1 and "annabel"
                    // scores 2.
                    if (comment.contains(" ")) {
                        key = comment.split(" ")[0].toLowerCase();
                        if (key.equalsIgnoreCase(profile.username) == false) {
                            matchType = profile.username.toLowerCase().startsWith(key) ? 2 : -1;
                        } else {
                            matchType = 1;
                        }
                    } else {
                        // A single-word name is scored the same way against the username: 1 for an
                        // equal username ignoring case, 2 for a prefix, -1 otherwise.
                        matchType = profile.username.equalsIgnoreCase(comment) ? 1 : (profile.username.toLowerCase().startsWith(comment.toLowerCase()) ? 2 : -1);
                    }
                }
            }
            if (matchType < 0)
                continue;
            if (matchType == 0)
                return item;
            else if (matchType == 1) {
                if (fullMatch == null)
                    fullMatch = item;
            } else if (subMatch == null)
                subMatch = item;
        }
        // Example: candidates "annabel" (2) then "ann" (1) return "ann", because a strong match
        // wins over an earlier weak one. The result is null when nothing matched.
        if (fullMatch != null)
            return fullMatch;
        else if (subMatch != null)
            return subMatch;
        else
            return null;
    }


}
