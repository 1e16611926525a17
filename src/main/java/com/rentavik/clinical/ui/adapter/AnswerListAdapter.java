/*
 * Shows a thread of answers and their replies in a RecyclerView using two lists: rootItems holds
 * only top-level answers, and the inherited items list is the flattened row order, with each root
 * followed by up to collapsedReplyCount of its children. Binding stores each row's position as a
 * tag on userNameText. Every click listener climbs from the tapped view to the view tagged with
 * its CommentViewHolder, reads that position back and fetches the node. Deletions and vote changes
 * go to the application's data store: a deletion rebuilds both lists from rootItems through
 * addItems, and a failed vote is rolled back on the node. Reply taps and deletions are reported to
 * the optional replyListener and deleteListener.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.FeedResponse;
import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.ui.viewholder.BaseCommentViewHolder;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.clinical.ui.viewholder.CommentViewHolder;
import com.rentavik.clinical.ui.viewholder.ReplyMentionSpan;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public final class AnswerListAdapter extends ItemListAdapter<BaseViewHolder, ThreadNode> {
    Context context;
    ArrayList<ThreadNode> rootItems;
    public OnReplyActionListener replyListener;
    public OnAnswerDeletedListener deleteListener;
    /**
     * When true, row 0 gets a zero top margin even if it is a root answer; every other root row
     * gets 9dp.
     */
    public boolean showHeader;
    /**
     * Maximum replies listed under each root when the list is built; -1 means no cap. For example,
     * with 2 and a root holding 5 children, only the first 2 child rows are added, and the last of
     * them shows 3 more replies.
     */
    public int collapsedReplyCount = -1;
    /**
     * Display mode fixed at construction; 3 hides the thank count and reply control on every fully
     * bound row, and other values show both.
     */
    private final int mode;
    private ImageLoader imageLoader;
    /**
     * User id of the session at construction; rows whose node.avatar matches it, and that are not
     * selected, show the delete options icon.
     */
    private String currentUserId;
    private ProfileRepository prefs;
    /**
     * Shared thank-sound player, created on the first vote and set back to null by its completion
     * listener after release.
     */
    MediaPlayer mediaPlayer;

    /**
     * Options-icon listener: it finds the row, offers a single Delete item, then asks for
     * confirmation before sending the deletion to the data store and updating the lists.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            CommentViewHolder commentViewHolder = null;
            View parent = v;
            // Climbs at most 15 levels looking for the view tagged with the CommentViewHolder,
            // because the tapped icon may be nested anywhere inside the row.
            int attempts = 0;
            while (attempts++ < 15) {
                Object tag = parent.getTag();

                if (tag instanceof CommentViewHolder) {
                    commentViewHolder = (CommentViewHolder) tag;
                    break;
                }

                parent = (View) parent.getParent();
            }

            if (commentViewHolder != null) {
                // The position comes from the tag bindItemView put on userNameText; it is captured
                // now and used to look up the node when the menu item is chosen.
                final int position = (int) commentViewHolder.userNameText.getTag();
                PopupMenu popup = new PopupMenu(context, v);
                popup.getMenu().add("Delete");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        final ThreadNode node = getItem(position);

                        Analytics analytics = Analytics.instance;
                        // Leaf nodes are replies, so the action gets a Sub detail; root answers
                        // get none.
                        analytics.action = ActionName.comment.withDetail(node.leaf ? "Sub" : null);
                        analytics.screen = ScreenName.delete;
                        analytics.setEvent(EventName.tapped);

                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);

                        alertDialogBuilder.setTitle("Are you sure?");
                        alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics confirmAnalytics = Analytics.instance;
                                confirmAnalytics.action = ActionName.comment.withDetail(node.leaf ? "Sub" : null);
                                confirmAnalytics.screen = ScreenName.delete.withDetail("Confirmation box");
                                confirmAnalytics.setEvent(EventName.tapped);

                                TalkResponse response = new TalkResponse();
                                // The request carries only the node key.
                                response.contentId = node.key;
                                DailyRoundApplication.getInstance().getDataStore().update(response,
                                        new ResultCallback() {
                                            @Override
                                            public void onResult(Object o) {
                                                TalkResponse result = (TalkResponse) o;

                                                // An error code of 400 shows the returned message
                                                // and leaves both lists untouched; any other result
                                                // is handled as a completed deletion.
                                                if (result.errorCode == 400) {
                                                    Toast.makeText(context, result.errorMessage, Toast.LENGTH_SHORT).show();
                                                    return;
                                                }

                                                // A reply is removed from its root's children and
                                                // the root is re-inserted in place, which
                                                // regenerates all flattened rows from the children
                                                // lists.
                                                if (node.leaf) {
                                                    final ThreadNode parent = findParent(node);
                                                    parent.children.remove(node);
                                                    replaceItem(parent);
                                                } else {
                                                    // A root answer is dropped by copying rootItems
                                                    // without it, clearing both lists and re-adding the
                                                    // copy as a fresh batch of roots; the copy is needed
                                                    // because addItems appends into rootItems.
                                                    final ArrayList<ThreadNode> nodesList = new ArrayList<ThreadNode>(rootItems);
                                                    nodesList.remove(node);
                                                    items.clear();
                                                    rootItems.clear();
                                                    addItems(nodesList, null);
                                                }
                                                // The listener hears about the deletion only after
                                                // the lists have been rebuilt.
                                                if (deleteListener != null) {
                                                    deleteListener.onAnswerDeleted(node);
                                                }
                                            }
                                        });
                            }
                        });
                        alertDialogBuilder.setNegativeButton("Cancel", null);
                        alertDialogBuilder.show();

                        return true;
                    }
                });

                popup.show();
            }
        }
    };

    /**
     * Counts top-level answers only, unlike getItemCount, which also counts reply rows; returns 0
     * before any items are added.
     */
    public int getRootCount() {
        return rootItems == null ? 0 : rootItems.size();
    }

    /**
     * Rebuilds the whole flattened list with replaceNode kept at its root index. The lookup uses
     * ThreadNode equality, and a node not found among the roots leaves everything unchanged.
     */
    public void replaceItem(ThreadNode replaceNode) {
        final ArrayList<ThreadNode> nodesList = new ArrayList<ThreadNode>(rootItems);
        int position = nodesList.indexOf(replaceNode);
        if (position != -1) {
            rootItems.clear();
            // Both lists must be emptied before re-adding, since insertItems appends to them.
            items.clear();
            nodesList.remove(position);
            nodesList.add(position, replaceNode);
            addItems(nodesList, null);
        }
    }

    /**
     * The single-argument form from ItemListAdapter is blocked; callers must use the form that
     * takes a parent id.
     */
    @Override
    public void addItems(List<ThreadNode> newItems) {
        throw new IllegalAccessError("Not implemented use addData");
    }

    public void addItems(ArrayList<ThreadNode> newItems, String parent) {
        insertItems(newItems, parent);
    }

    /**
     * Wraps one node in a list. With a non-null parent it is added as a reply to that root; with
     * null it becomes a new root at the end.
     */
    public void addItem(ThreadNode item, String parent) {
        ArrayList<ThreadNode> items = new ArrayList<ThreadNode>(1);
        items.add(item);
        addItems(items, parent);
    }

    private void insertItems(ArrayList<ThreadNode> newItems, String parent) {
        // rootItems is recreated together with items whenever items is null and a batch arrives.
        if (newItems != null && items == null) {
            rootItems = new ArrayList<ThreadNode>();
            items = new ArrayList<ThreadNode>();
        }
        if (items != null && newItems != null) {
            // A single node with a parent id is a new reply. The parent is found through a probe
            // ThreadNode built from the id and must already be a row; otherwise indexOf returns -1
            // and items.get throws.
            if (newItems.size() == 1 && parent != null) {
                ThreadNode item = newItems.get(0);
                ThreadNode parentNode = new ThreadNode(parent, false, null);
                int position = items.indexOf(parentNode);
                parentNode = items.get(position);
                parentNode.children.add(item);
                // The reply goes after the parent's run of leaf rows. For items [A, a1, a2, B] and
                // a new reply under A, position is 0 and insertAt moves past a1 and a2 to 3,
                // giving [A, a1, a2, new, B]. This insert is not limited by collapsedReplyCount.
                int insertAt = position + 1;
                while (insertAt < items.size() && items.get(insertAt).leaf) {
                    insertAt++;
                }
                items.add(insertAt, item);
            } else {
                // Batches, and a single node with no parent, are roots, so a parent id here is
                // rejected with IllegalAccessError.
                if (parent != null) {
                    throw new IllegalAccessError("parent id should be null");
                }
                for (int i = 0; i < newItems.size(); i++) {
                    ThreadNode newNode = newItems.get(i);
                    items.add(newNode);
                    rootItems.add(newNode);
                    int childCount;
                    // Child rows are capped at collapsedReplyCount when it is set; the full
                    // children list stays on the node.
                    if (collapsedReplyCount != -1) {
                        childCount = newNode.childCount() > collapsedReplyCount ? collapsedReplyCount : newNode.childCount();
                    } else {
                        childCount = newNode.childCount();
                    }
                    for (int j = 0; j < childCount; j++) {
                        final ThreadNode child = newNode.children.get(j);
                        items.add(child);
                    }
                }
            }
            // A full refresh follows every insert, whichever branch ran.
            notifyDataSetChanged();
        }
    }

    /**
     * Runs once per holder: the name, specialty and avatar views all open the author's profile
     * through viewRepliesClickListener.
     */
    @Override
    protected void initViewHolder(BaseViewHolder holder) {
        BaseCommentViewHolder commentHolder = (BaseCommentViewHolder) holder;
        if (commentHolder instanceof CommentViewHolder) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) commentHolder;
            commentViewHolder.userNameText.setOnClickListener(viewRepliesClickListener);
            TypefaceProvider.getInstance(commentViewHolder.userNameText.getContext());
            commentViewHolder.userNameText.setTypeface(TypefaceProvider.getDefaultTypefaceAlt2());
            commentViewHolder.specialityText.setOnClickListener(viewRepliesClickListener);
            commentViewHolder.avatarImage.setOnClickListener(viewRepliesClickListener);
        }
    }


    /**
     * Nodes flagged visible are bound by the holder itself. Every other node gets the full comment
     * row bound here, which requires a CommentViewHolder.
     */
    @Override
    protected void bindItemView(BaseViewHolder holder, int position) {
        BaseCommentViewHolder commentHolder = (BaseCommentViewHolder) holder;
        final ThreadNode node = getItem(position);
        if (node.visible) {
            commentHolder.bind(node);
        } else {
            CommentViewHolder viewHolder = (CommentViewHolder) commentHolder;
            viewHolder.replyText.setOnClickListener(replyClickListener);
            viewHolder.moreRepliesText.setOnClickListener(replyClickListener);
            // Every click listener reads this tag to map a tapped row back to its item, so the tag
            // must be refreshed on each bind.
            viewHolder.userNameText.setTag(position);
            // getItem returns null past the last row, so the final row sees nextNode as null.
            ThreadNode nextNode = getItem(position + 1);
            int childCount = node.childCount();
            // True for the last reply row under a root, which is a leaf whose next row is a root
            // or absent; only that row can show the more-replies control.
            boolean isLastOfSet = node.leaf && (nextNode == null || !nextNode.leaf);

            viewHolder.replyText.setVisibility(!node.leaf ? View.VISIBLE : View.GONE);

            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();

            // Root rows get a 9dp top gap, except row 0 when showHeader is set; reply rows sit
            // flush at 0.
            if ((!showHeader || position != 0) && !node.leaf) {
                p.topMargin = UiHelper.getInstance().dpToPx(9);
            } else {
                p.topMargin = 0;
            }

            if (isLastOfSet) {

                // The root is looked up in rootItems, and the total reply count is taken from it.
                ThreadNode parent = findParent(node);

                if (parent != null) {
                    int maxReplies = parent.childCount();
                    // With a cap of 2 and 5 replies, 3 are reported as more. With no cap, or with
                    // no more replies than the cap, the control is hidden.
                    if (this.collapsedReplyCount != -1 && this.collapsedReplyCount < maxReplies) {
                        int remainingReplies = maxReplies - this.collapsedReplyCount;
                        viewHolder.updateMoreReplies(remainingReplies, true);
                    } else {
                        viewHolder.updateMoreReplies(0, false);
                    }
                }
            } else {
                viewHolder.updateMoreReplies(0, false);
            }

            // The profile is keyed by node.avatar; with no profile returned, the name, specialty
            // and avatar views keep what they showed before.
            UserProfile answeredBy = prefs.getProfile(node.avatar);
            if (answeredBy != null) {
                // display user info
                viewHolder.userNameText.setText(TextFormatter.getDisplayName(answeredBy));

                // The specialty line shows only for a designation that is set and not among the
                // listed specialties.
                if (!TextUtils.isEmpty(answeredBy.designation) && !AppUtils.getInstance().isSpecialtyListed(answeredBy.designation)) {
                    viewHolder.specialityText.setVisibility(View.VISIBLE);
                    String title = answeredBy.getDisplayTitle();
                    // Titles under 35 characters are kept whole; longer ones are cut to 32
                    // characters plus an ellipsis, so a 40-character title shows as 35.
                    String text = title.substring(0, title.length() < 35? title.length(): 32);
                    text = text.length() != title.length()? text +"..." : text;
                    viewHolder.specialityText.setText(text);
                } else {
                    viewHolder.specialityText.setVisibility(View.GONE);
                }

                viewHolder.setBadgeVisibility(answeredBy.expertiseIds);
                ImageHelper.loadUserAvatar((RoundsRequestManager) Glide.with(commentHolder.itemView.getContext()),
                        answeredBy.username, answeredBy.headline, answeredBy.organization,
                        viewHolder.avatarImage);
            }

            viewHolder.optionsImage.setOnClickListener(deleteClickListener);
            // node.author holds the comment body shown in commentText.
            String content = node.author;

            viewHolder.commentLayout.setTag(node);

            if (android.text.TextUtils.isEmpty(content)) {
                viewHolder.commentText.setText(null);
            } else if (content.startsWith("@")) {
                int limit = content.indexOf(":");
                if (limit >= 0 && limit < 30) {
                    String replyTo = TextFormatter.capitalizeWords(content.substring(1, limit));
                    String replyText = content.substring(limit + 1).trim();
                    SpannableStringBuilder builder = new SpannableStringBuilder(replyTo);
                    builder.setSpan(new ReplyMentionSpan(viewHolder, replyTo, node), 0, builder.length(), 0);
                    builder.append(": ");
                    builder.append(replyText);
                    viewHolder.commentText.setText(builder);
                    // The movement method lets the ReplyMentionSpan respond to taps.
                    viewHolder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    viewHolder.commentText.setText(content);
                }
            } else {
                viewHolder.commentText.setText(content);
            }

            // Selected nodes show the verified tag, naming the author when a profile was found;
            // the string resource is parsed as HTML.
            if (node.selected) {
                viewHolder.verifiedText.setVisibility(View.VISIBLE);
                String string;
                if (answeredBy != null) {
                    String name = TextFormatter.getDisplayName(answeredBy);
                    string = viewHolder.itemView.getContext().getString(R.string.verified_answer_tag_with_name, name);
                } else {
                    string = viewHolder.itemView.getContext().getString(R.string.verified_answer_tag);
                }
                viewHolder.verifiedText.setText(Html.fromHtml(string));
            } else {
                viewHolder.verifiedText.setVisibility(View.GONE);
            }


            // The reply label includes the formatted child count once the node has any replies.
            if (node.childCount() == 0) {
                viewHolder.replyText.setText(viewHolder.itemView.getContext().getString(R.string.reply_text));
            } else {
                String formatCount = TextFormatter.formatCount(node.childCount());
                viewHolder.replyText.setText(viewHolder.itemView.getContext().getString(R.string.reply_text_with_count, formatCount));
            }

            // registers onThankListener
            viewHolder.bindThanks(node, voteClickListener);

            // The delete icon shows only on the current user's own comments that are not selected.
            if (currentUserId.equals(node.avatar) && !node.selected) {
                viewHolder.optionsImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.optionsImage.setVisibility(View.GONE);
            }

            // Mode 3 hides the thanks and reply controls and other modes show both; this overrides
            // the leaf-based replyText visibility set earlier in this bind.
            if (mode == 3) {
                viewHolder.thankCountText.setVisibility(View.GONE);
                viewHolder.replyText.setVisibility(View.GONE);

            } else {
                viewHolder.thankCountText.setVisibility(View.VISIBLE);
                viewHolder.replyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the profile of the tapped row's author, using node.avatar as the user id.
     */
    View.OnClickListener viewRepliesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentViewHolder commentViewHolder = null;
            View parent = v;
            int attempts = 0;
            while (attempts++ < 15) {
                Object tag = parent.getTag();

                if (tag instanceof CommentViewHolder) {
                    commentViewHolder = (CommentViewHolder) tag;
                    break;
                }

                parent = (View) parent.getParent();
            }

            if (commentViewHolder != null) {
                final int position = (int) commentViewHolder.userNameText.getTag();
                final ThreadNode node = getItem(position);
                Intent intent = SingleFragmentActivity.createProfileIntent(context, node.avatar);
                context.startActivity(intent);
            }
        }
    };

    /**
     * Receives reply taps from replyClickListener, with the row's root node, the author's display
     * name and the row position.
     */
    public interface OnReplyActionListener {
        void onReplyAction(boolean root,
                           final ThreadNode node,
                           String replyId,
                           final int position);
    }

    /**
     * Row listener for the reply controls that hands the tapped row's node to onReplyClicked. The
     * row is found from the tapped view up to the view tagged with its CommentViewHolder.
     */
    public abstract class ReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            View parent = v;
            int attempts = 0;
            while (parent != null && attempts++ < 15) {
                Object tag = parent.getTag();
                if (tag instanceof CommentViewHolder) {
                    int position = (int) ((CommentViewHolder) tag).userNameText.getTag();
                    onReplyClicked(getItem(position));
                    return;
                }
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            }
        }

        public abstract void onReplyClicked(ThreadNode item);
    }

    public interface OnAnswerDeletedListener {
        void onAnswerDeleted(final ThreadNode node);
    }

    /**
     * Attached to replyText and moreRepliesText. It resolves the row's root with findParent and
     * hands it to replyListener, and does nothing when no listener is set.
     */
    public View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            CommentViewHolder commentViewHolder = null;
            View parent = v;
            int attempts = 0;
            while (attempts++ < 15) {
                Object tag = parent.getTag();

                if (tag instanceof CommentViewHolder) {
                    commentViewHolder = (CommentViewHolder) tag;
                    break;
                }

                parent = (View) parent.getParent();
            }

            if (commentViewHolder != null && replyListener != null) {
                final int position = (int) commentViewHolder.userNameText.getTag();
                final ThreadNode node = getItem(position);
                ThreadNode root = findParent(node);
                // The flag is false only for a tap on the more-replies control and true for the
                // reply control.
                boolean childReply = !(v == commentViewHolder.moreRepliesText);
                // The replyId argument is the display name currently shown in userNameText.
                replyListener.onReplyAction(childReply, root, commentViewHolder.userNameText.getText().toString(),
                        position);
            }
        }
    };

    /**
     * The context's application must be a DailyRoundApplication with a current session, since its
     * user id is read here and compared on every bind.
     */
    public AnswerListAdapter(Context context, final int mode){
        super(context);
        this.context = context;
        this.mode = mode;
        this.imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is initialised with default settings for this context.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.currentUserId = ((DailyRoundApplication) this.context.getApplicationContext()).getCurrentSession().userId;
        this.prefs = ProfileRepository.getInstance(context);
    }

    /**
     * Uses three view types: one for visible nodes bound by the holder, and for the rest a base
     * type with 2 added for leaf rows, so roots and replies get different types.
     */
    @Override
    public int getItemViewType(int position) {
        ThreadNode item = getItem(position);
        if (item.visible) {
            return 5540;
        }

        int layoutType = 5050;
        if (item.leaf) {
            layoutType += 2;
        }

        return layoutType;
    }

    /**
     * Builds a probe node from node.name, or from node.key when name is null, and returns the
     * equal root, so a node without a name resolves to itself. A match must exist, or
     * rootItems.get(-1) throws.
     */
    public ThreadNode findParent(ThreadNode node) {
        ThreadNode parentNode = new ThreadNode(node.name == null ? node.key : node.name, false, null);
        int position = rootItems.indexOf(parentNode);
        return rootItems.get(position);
    }

    /**
     * Linear scan of the flattened rows comparing keys; returns -1 for a null node or when nothing
     * matches.
     */
    public int indexOfItem(ThreadNode node) {
        if (node != null) {
            for (int i = 0; i < getItemCount(); i++) {
                ThreadNode item = getItem(i);
                if (TextFormatter.equalsNonNull(item.key, node.key)) {
                    return i;
                }
            }
        }
        return -1;
    }



    /**
     * Handles thank and unthank taps: the vote is applied and shown at once, then sent to the data
     * store and rolled back if the store reports failure.
     */
    View.OnClickListener voteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            CommentViewHolder tempViewHolder = null;
            View parent = v;
            int attempts = 0;
            while (attempts++ < 15) {
                Object tag = parent.getTag();

                if (tag instanceof CommentViewHolder) {
                    tempViewHolder = (CommentViewHolder) tag;
                    break;
                }

                parent = (View) parent.getParent();
            }


            if (tempViewHolder != null) {
                final CommentViewHolder holder = tempViewHolder;

                final int position = (int) holder.userNameText.getTag();
                final ThreadNode answer = getItem(position);

                final int previousVote = answer.getVote();
                // A thank tap gives 1 and the other control gives -1, and a repeat of the current
                // vote clears it: previous 1 plus a thank tap gives 0, and previous -1 plus a
                // thank tap gives 1.
                int newVote = (v == holder.thankCountText) ? 1 : -1;
                // unlike if the previous vote and the new vote are the same.
                newVote = (previousVote == newVote) ? 0 : newVote;
                answer.applyVote(newVote);

                // One player is created lazily and released when its sound completes.
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(context, R.raw.thank_sound);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            // The field is cleared only if it still refers to this player, so a
                            // newer player is kept.
                            if (mediaPlayer == mp) {
                                mediaPlayer = null;
                            }
                        }
                    });
                }
                // Every vote tap plays the sound, including taps that clear a vote.
                mediaPlayer.start();

                // Rebinding only this holder's thanks views shows the new vote without a full
                // refresh.
                holder.bindThanks(answer, voteClickListener);
                final int set = newVote;

                // FeedResponse fields carry the vote: commentId is the key, currentPage the score,
                // and pages the new vote.
                FeedResponse nullJsonResponse = new FeedResponse();
                nullJsonResponse.commentId = answer.key;
                nullJsonResponse.currentPage = answer.score;
                nullJsonResponse.pages = set;
                DailyRoundApplication.getInstance().getDataStore()
                        .fetch(nullJsonResponse,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(Object o) {
                                        FeedResponse result = (FeedResponse) o;
                                        // Restores the vote on the node captured at tap time.
                                        ThreadNode threadNode = answer;
                                        // On failure the previous vote goes back on the node and
                                        // all rows are refreshed; success needs no further change.
                                        if (!result.success) {
                                            threadNode.applyVote(previousVote);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
            }
        }
    };

    /**
     * Base for row listeners that resolve the tapped row's node and pass it to onItemClicked; a
     * tap outside any tagged row is ignored.
     */
    public abstract class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CommentViewHolder commentViewHolder = null;
            View parent = v;
            int attempts = 0;
            while (attempts++ < 15) {
                Object tag = parent.getTag();

                if (tag instanceof CommentViewHolder) {
                    commentViewHolder = (CommentViewHolder) tag;
                    break;
                }

                parent = (View) parent.getParent();
            }
            if (commentViewHolder != null) {
                final int position = (int) commentViewHolder.userNameText.getTag();
                ThreadNode node = getItem(position);
                onItemClicked(node);
            }
        }

        public abstract void onItemClicked(ThreadNode node);
    }
}
