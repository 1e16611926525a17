/*
 * Shows one drug monograph inside a PharmaTabActivity tab as a recycler list: a jump-links row
 * followed by the monograph content card, joined in a composite adapter. The monograph comes from
 * the arguments. If it is absent, it is fetched by id from the application data store, and the
 * content card is then rebound; binding the card starts a background body load that reports
 * through SectionsResultCallback. When the content holder calls onSectionsEmpty, the loading
 * overlay is released and any pending scroll target is applied. The share and favorite actions, a
 * local scroll broadcast and saved-state restore all work on the shared pocFile, fileId,
 * scrollToId and shareUrl fields. The host must be a PharmaTabActivity, because the loading calls
 * cast to it.
 */
package com.rentavik.clinical.ui.pharma;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.model2.ContentFlags;
import com.rentavik.clinical.constants.BroadcastActions;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.article.Reference;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.ui.activities.LibraryCommentsActivity;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.adapter.AnswerListAdapter;
import com.rentavik.clinical.ui.adapter.CardAdapter;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.customviews.CustomeLayoutManager;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.viewholder.JumpLinksViewHolder;
import com.rentavik.clinical.ui.viewholder.ReferenceClickListener;
import com.rentavik.clinical.ui.viewholder.PocViewHolder;
import com.rentavik.clinical.ui.viewholder.SectionsResultCallback;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.clinical.util.ShareUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

public class PharmaInfoFragment extends androidx.fragment.app.Fragment implements PocViewHolder.SectionsEmptyListener {

    private static final String TAG = PharmaInfoFragment.class.getSimpleName();
    /**
     * The monograph shown. Both bind listeners and the action handlers read it; it is replaced by
     * the data store result or by saved state, and it may still be null while a fetch is pending.
     */
    Monograph pocFile;
    private String fileId;
    /**
     * View id, as a decimal string, of the element to scroll to once content is ready; it is
     * parsed in scrollToTag.
     */
    private String scrollToId;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private View favoriteButton;

    CardAdapter contentAdapter;
    private SingleItemAdapter jumpToAdapter;
    private CompositeAdapter concatAdapter;
    /**
     * Short share link cached after the first successful link creation, so later shares skip link
     * generation; it is carried across recreation through saved state.
     */
    String shareUrl;
    /**
     * commentsLoaded is only written to and read from saved state; contentsLoaded becomes true in
     * onSectionsEmpty.
     */
    private boolean commentsLoaded = false;
    private boolean contentsLoaded = false;
    /**
     * Context kept from onAttach; used for the missing-id message and for the share text.
     */
    private Context context;

    public PharmaInfoFragment() {
    }

    /**
     * pocFile must not be null, since its monographId becomes the file id; scrollId may be null,
     * meaning no scroll after loading.
     */
    public static PharmaInfoFragment newInstance(Monograph pocFile, String scrollId) {
        PharmaInfoFragment fragment = new PharmaInfoFragment();
        Bundle args = new Bundle();
        args.putString("file_id", pocFile.monographId);
        args.putSerializable("poc_file", pocFile);
        args.putString("extra_scroll_id", scrollId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pharma_info, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new CustomeLayoutManager(getContext());
        concatAdapter = new CompositeAdapter(new RoundsViewHolderFactory(getContext()));
        contentAdapter = new CardAdapter(getContext(), this);

        jumpToAdapter = new SingleItemAdapter(getContext(), true, 4, 5380);
        // Rebuilds the jump-links row on each bind: a bold "Jump To:" label, then each inner link
        // title as a clickable span, with divider-coloured separators between them. A null or
        // empty link array hides the row; a null monograph leaves the holder as it was.
        jumpToAdapter.listener = new SingleItemAdapter.EmptyBindListener() {

            @Override
            public void bind(RecyclerView.ViewHolder holder) {
                JumpLinksViewHolder view = (JumpLinksViewHolder) holder;
                if (pocFile != null) {
                    if (pocFile.innerLinks != null && pocFile.innerLinks.length != 0) {
                        view.jumpLinksView.setVisibility(View.VISIBLE);
                        SpannableStringBuilder ssb = new SpannableStringBuilder("Jump To");
                        // The bold span covers indexes 0 to 7, exactly the seven characters of
                        // "Jump To", before the colon and line break are appended.
                        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 7, 0);
                        ssb.append(":  \n");

                        for (int jumpLinkIndex = 0; jumpLinkIndex < pocFile.innerLinks.length; jumpLinkIndex++) {
                            Reference jumplink = pocFile.innerLinks[jumpLinkIndex];
                            // A separator goes before every link except the first, so three links
                            // read "A | B | C"; its colour span starts at the length measured
                            // before appending and covers the three characters of " | ".
                            if (jumpLinkIndex != 0) {
                                int start = ssb.length();
                                ssb.append(" | ");

                                int color = androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.profile_divider);
                                ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                                ssb.setSpan(fcs, start, start + 3, 0);
                            }

                            int start = ssb.length();
                            // end is taken from the title length before the append, so the click
                            // span covers only the title; at a length of 12, a title "Dosage"
                            // spans 12 to 18.
                            int end = start + jumplink.title.length();
                            ssb.append(jumplink.title);
                            ssb.setSpan(new ReferenceClickListener(view, jumplink), start, end, 0);
                        }
                        view.jumpLinksView.setText(ssb);
                        // LinkMovementMethod is what lets the click spans receive taps.
                        view.jumpLinksView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        view.jumpLinksView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Binding the content card makes this fragment the holder's empty listener, records a
        // detail-view analytics event and starts decoding the monograph body in a background task
        // whose result goes to the holder. A null monograph leaves the card unfilled until
        // notifyDataSetChanged runs after the fetch.
        contentAdapter.listener = new SingleItemAdapter.EmptyBindListener() {

            @Override
            public void bind(RecyclerView.ViewHolder holder) {
                PocViewHolder view = (PocViewHolder) holder;
                view.emptyListener = PharmaInfoFragment.this;
                if (pocFile != null) {

                    Analytics.instance.action = ActionName.library;
                    Analytics.instance.screen = new ScreenName(pocFile.title);
                    Analytics.instance.setEvent(EventName.detailView);

                    view.bindEditors(pocFile.editors, true);

                    RoundsTextView pocTitleView = (RoundsTextView) view.itemView.findViewById(R.id.frag_poc_title);
                    pocTitleView.setText(pocFile.title);
                    new Monograph.LoadBodyTask(pocFile, new SectionsResultCallback(view, pocFile), System.nanoTime()).execute(pocFile.encryptedBody);
                }
            }
        };

        View shareButton = view.findViewById(R.id.action_share);
        favoriteButton = view.findViewById(R.id.action_favorite);
        View suggestEditButton = view.findViewById(R.id.action_suggest_edit);
        // Suggest-edit and favorite start hidden but still get the click handler, so they work if
        // shown; favorite's selected state is set in onSectionsEmpty.
        suggestEditButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(actionClickListener);
        favoriteButton.setOnClickListener(actionClickListener);
        suggestEditButton.setOnClickListener(actionClickListener);

        // The order of addition sets the row order: jump links first, then content.
        concatAdapter.addAdapter(jumpToAdapter);
        concatAdapter.addAdapter(contentAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(concatAdapter);

        ((PharmaTabActivity) getActivity()).startLoading(TAG);
        fileId = getArguments().getString("file_id");
        scrollToId = getArguments().getString("extra_scroll_id");
        pocFile = (Monograph) getArguments().getSerializable("poc_file");


        // A missing id shows a short message and finishes the host activity.
        if (fileId == null) {
            Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        // Fetches the monograph by id when none came in the arguments, and the callback rechecks
        // isAdded because the fragment may have been detached meanwhile. On success the content
        // adapter is refreshed, so its bind listener runs with the new monograph. On a null
        // result, the current network state picks between an offline message and a not-found
        // message, and the activity is closed.
        if (pocFile == null && (pocFile == null || pocFile.dirty) && isAdded()) {
            ContentFlags flags = new ContentFlags();
            flags.itemId = fileId;
            DailyRoundApplication.getInstance().getDataStore().submit(flags, new ResultCallback<Monograph>() {
                @Override
                public void onResult(Monograph result) {
                    if (isAdded()) {
                        pocFile = result;
                        if (isAdded()) {
                            final Activity activity = getActivity();
                            if (pocFile != null) {
                                contentAdapter.notifyDataSetChanged();
                            } else {
                                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                                    Toast.makeText(getContext(), "You seem to be offline. Please connect to internet to download the content", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(), "Content not found", Toast.LENGTH_LONG).show();
                                }

                                activity.finish();
                            }
                        }
                    }
                }
            });
        }

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Handles the share, favorite and suggest-edit buttons by view id.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.action_favorite:
                    // Favorite flips the saved flag on the monograph and on the button at once,
                    // then sends the new flag to the data store.
                    final ContentFlags flags = new ContentFlags();
                    final boolean saved = !pocFile.saved;
                    pocFile.saved = saved;
                    flags.itemId = pocFile.monographId;
                    flags.favourite = saved;
                    Analytics.instance.action = ActionName.pharma;
                    Analytics.instance.screen = new ScreenName(pocFile.title);
                    Analytics.instance.setEvent(saved ? EventName.favourited : EventName.unfavourited);
                    // v carries the action_favorite id here, so findViewById returns v itself.
                    final View favoriteView = v.findViewById(R.id.action_favorite);
                    favoriteView.setSelected(saved);
                    // The selection is set optimistically; the callback puts back the previous
                    // state only when result.success is false.
                    DailyRoundApplication.getInstance().getDataStore().fetch(flags, new ResultCallback<ContentFlags>() {
                        // Holds the state from before this tap, which a failed result restores to
                        // both the monograph and the button.
                        final boolean wasSaved = !saved;

                        @Override
                        public void onResult(ContentFlags result) {
                            if (!result.success) {
                                pocFile.saved = wasSaved;
                                favoriteView.setSelected(wasSaved);
                            }
                        }
                    });
                    break;
                case R.id.action_suggest_edit:
                    // Opens the library comments screen for this file with request code 8211, the
                    // same code the comments touch listener uses.
                    startActivityForResult(LibraryCommentsActivity.createIntent(getContext(), "lib_file", fileId, true, null), 8211);
                    break;
                case R.id.action_share:
                    // Share fills the payload from the current user's profile and the monograph,
                    // then either reuses the cached link or creates one.
                    final Activity act = getActivity();
                    Analytics.instance.action = ActionName.pharma;
                    Analytics.instance.screen = new ScreenName(pocFile.title);
                    Analytics.instance.setEvent(EventName.share);
                    UserProfile profile = ((DailyRoundApplication) act.getApplicationContext())
                            .getCurrentSession()
                            .getProfile();

                    final ShareUtils.ShareContent content = new ShareUtils.ShareContent();
                    content.linkTitle = "Normal";
                    content.packageName = null;
                    content.linkDescription = "Share";
                    content.contentId = pocFile.monographId;
                    content.contentType = "pharma";
                    content.userId = profile.userId;
                    content.name = TextFormatter.getDisplayName(profile);
                    content.profilePicUrl = profile.organization;
                    content.title = pocFile.title;
                    content.description = ShareUtils.getShareText(context, content.isWhatsAppTarget());
                    final String url = shareUrl;
                    // With no cached link, the overlay is shown while a short link is generated
                    // asynchronously. The callback hides the overlay, caches the link only when
                    // there was no error and otherwise shares a fixed invite link, so a failed
                    // attempt is retried on the next share.
                    if (url == null) {
                        ((PharmaTabActivity) getActivity()).showLoading(TAG);
                        io.branch.referral.Branch.BranchLinkCreateListener callback = new io.branch.referral.Branch.BranchLinkCreateListener() {
                            @Override
                            public void onLinkCreate(String url, io.branch.referral.BranchError error) {
                                if (isAdded()) {
                                    stopLoading();
                                    shareUrl = error != null ? null : url;
                                    content.extraText = shareUrl != null ? shareUrl : "http://share.example/invite";
                                    ShareUtils.shareContent(getContext(), content);
                                }
                            }
                        };
                        ShareUtils.buildBranchLinkBuilder(getContext(), content).generateShortUrl(callback);
                    } else {
                        content.extraText = url;
                        ShareUtils.shareContent(getContext(), content);
                    }
                    break;
            }
        }
    };

    /**
     * Opens the comments screen on the up event and consumes only that event; every other event
     * returns false.
     */
    private View.OnTouchListener commentsTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                startActivityForResult(LibraryCommentsActivity.createIntent(getContext(), "lib_file", fileId, true, null), 8211);
                return true;
            }
            return false;
        }
    };

    /**
     * Releases this fragment's loading reason on the host activity, so the fragment must still be
     * attached to a PharmaTabActivity.
     */
    public void stopLoading() {
        ((PharmaTabActivity) getActivity()).stopLoading(TAG);
    }

    /**
     * onActivityCreated reads back every key saved here; contents_loaded falls back to the current
     * value, and the others are applied only when present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("file_id", fileId);
        outState.putSerializable("poc_file", pocFile);
        outState.putBoolean("comments_loaded", commentsLoaded);
        outState.putString("share_url", shareUrl);
        outState.putBoolean("contents_loaded", contentsLoaded);
        outState.putString("extra_scroll_id", scrollToId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has already read the arguments, so saved values override the
        // argument values.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("comments_loaded"))
                commentsLoaded = savedInstanceState.getBoolean("comments_loaded");

            if (savedInstanceState.containsKey("poc_file"))
                pocFile = (Monograph) savedInstanceState.getSerializable("poc_file");

            if (savedInstanceState.containsKey("share_url"))
                shareUrl = savedInstanceState.getString("share_url", null);

            if (savedInstanceState.containsKey("file_id"))
                fileId = savedInstanceState.getString("file_id", fileId);

            if (savedInstanceState.containsKey("extra_scroll_id"))
                scrollToId = savedInstanceState.getString("extra_scroll_id", scrollToId);

            contentsLoaded = savedInstanceState.getBoolean("contents_loaded", contentsLoaded);
        }
        // The scroll receiver registered here is unregistered in onDestroy.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(scrollReceiver, BroadcastActions.DownloadActions.SCROLL_TO_FILTER);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Lets other components request a scroll by broadcasting the scroll filter with a "scroll_to"
     * extra holding the target view id.
     */
    private BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String scrollId = intent.getStringExtra("scroll_to");
            if (scrollId != null)
                scrollToTag(scrollId);
        }
    };

    /**
     * Called by the content holder through its emptyListener; the fragment treats this as the
     * content being ready, and the call is ignored once the fragment is detached.
     */
    @Override
    public void onSectionsEmpty(PocViewHolder holder) {
        if (!isAdded()) return;

        // Turning off change animations makes later item changes rebind in place without a change
        // animation.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator anim = (SimpleItemAnimator) itemAnimator;
            anim.setSupportsChangeAnimations(false);
        }

        stopLoading();
        contentsLoaded = true;

        favoriteButton.setSelected(pocFile.saved);
        // The scroll runs one second later and reads scrollToId at that moment, so a target
        // restored or set in the meantime is also used.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollToId != null)
                    scrollToTag(scrollToId);
            }
        }, 1000);
    }

    /**
     * Targets are matched by numeric view id within the list; an id that does not parse as an
     * integer, or is not found, is only logged.
     */
    private void scrollToTag(String id) {
        if (id == null)
            return;
        View child = null;
        try {
            int intId = Integer.parseInt(id);
            child = recyclerView.findViewById(intId);
        } catch (Exception ex) {
        }

        if (child != null) {
            // An image target is opened full screen from the source stored under the linker_id tag
            // instead of being scrolled to; without a source, nothing happens.
            if (child instanceof ImageView) {
                String src = (String) child.getTag(R.id.linker_id);
                if (src != null) {
                    Intent intent = FullScreenImageActivity.createSingleImageIntent(getContext(), src);
                    startActivity(intent);
                }
                return;
            }
            child.requestFocus();

            int[] location = new int[2];
            child.getLocationOnScreen(location);
            int y = location[1];

            int[] coordinates = new int[2];
            recyclerView.getLocationOnScreen(coordinates);

            // scroll so the target ends up about two thirds down the screen
            DisplayMetrics displayMetrics = requireContext().getResources().getDisplayMetrics();
            // The list scrolls by the target's screen y minus this shift: on a 1920 px screen the
            // shift is 1267, so a target at y 2000 scrolls down by 733 and one at y 500 scrolls up
            // by 767.
            int desiredShift = (int) (0.66f * displayMetrics.heightPixels);

            int offSet = y - desiredShift;
            recyclerView.smoothScrollBy(0, offSet);
        } else {
            AppLogger.debug("InfoFragment: Tag with " + id + " not found");
        }
    }

    @Override
    public void onDestroy() {
        // The loading reason is released and the receiver unregistered before super, while
        // getActivity and getContext are still available.
        stopLoading();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(scrollReceiver);
        super.onDestroy();
    }

    AnswerListAdapter.OnReplyActionListener replyListener = new AnswerListAdapter.OnReplyActionListener(){
        @Override
        public void onReplyAction(boolean expanded, ThreadNode reply, String anchor, int position) {

        }
    };
}
