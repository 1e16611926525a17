/*
 * Shows one library chapter: its title, a tappable jump list, the editor list and a RecyclerView
 * body, along with share, favourite and discuss actions. A loader first reads the chapter by file
 * id. If nothing is cached or the cached item is dirty, a network fetch is submitted and
 * PocLoadListener delivers the result. Either path stores the chapter in pocFile and calls
 * bindFile, which fills the header and refreshes the adapter; the adapter's view holder renders
 * the body and reports back through onContentLoaded. That callback hides the loading UI, marks the
 * contents as loaded and later scrolls to the requested tag, and pocFile, shareUrl and the load
 * flags are saved across recreation.
 */
package com.rentavik.clinical.ui.discussion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.viewlog.ContentViewLog;
import com.rentavik.clinical.loader.ItemLoader;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.article.Reference;
import com.rentavik.clinical.editor.Editor;
import com.rentavik.clinical.network.response.SettingsResponse;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.activities.pharma.CalculatorActivity;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.PocAdapter;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.customviews.CustomeLayoutManager;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.dialog.progress.LoadingDialog;
import com.rentavik.clinical.ui.viewholder.POCViewHolder;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.clinical.util.ShareUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

public final class PointOfCareFragment extends BaseFragment implements POCViewHolder.IContentLoadedListener {

	private final static String EXTRA_SCROLL_ID = "extra_scroll_id";
	private final static String ARG_FILE_ID = "file_id";
	/**
	 * Id of the chapter to show. It is read from the arguments in onCreateView and may be replaced
	 * from saved state, and the loader and the network fetch both use it as their key.
	 */
	String fileId;
	private static final String ARG_COMMENT_LOADED = "comments_loaded";
	private final static String ARG_POC_FILE = "poc_file";
	private final static String ARG_SHARE_URL = "share_url";
	private boolean commentsLoaded = false;
	/**
	 * Created once in the constructor, so its hash code, used as the loader id, is the same in
	 * initLoader and destroyLoader.
	 */
	private final ContentLoaderCallbacks loaderCallbacks;
	/**
	 * The chapter being shown, null until loaded. It is set by the loader, by PocLoadListener or
	 * from saved state, and button clicks are ignored while it is null.
	 */
	Chapter pocFile;
	/**
	 * Short link cached after the first successful generation, so later shares skip the link
	 * request.
	 */
	String shareUrl;

	private View rootView;
	TextView titleView;
	private TextView editorsView;
	RecyclerView recyclerView;
	TextView jumpLinksView;
	private CompositeAdapter pocAdapter;
	PocAdapter contentAdapter;
	/**
	 * Set true once the body view holder reports loaded. After that, loader deliveries are
	 * ignored, and restored state rebinds directly.
	 */
	private boolean contentsLoaded = false;
	private Dialog progressDialog;
	/**
	 * Tag of a view to scroll to after the content loads; null means no scroll.
	 */
	private String scrollId;
	View favoriteView;
	TextView suggestEditTitleView;

	public static Bundle forFile(final String fileId) {
		return buildArguments(fileId, null);
	}

	/**
	 * scrollId may be null. To be found, it must be the decimal form of a view id, because
	 * scrollToTag parses it as an integer.
	 */
	public static Bundle buildArguments(final String fileId, final String scrollId) {
		final Bundle args = new Bundle();
		args.putString(ARG_FILE_ID, fileId);
		args.putString(EXTRA_SCROLL_ID, scrollId);
		return args;
	}

	/**
	 * Kept from onAttach and used for the missing-id toast and for the share text.
	 */
	private Context context;

	public PointOfCareFragment() {
		super();
		loaderCallbacks = new ContentLoaderCallbacks();
	}


	@Override
	public void onAttach(final Context context) {
		this.context = context;
		super.onAttach(context);
	}


	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackScreenView(getActivity(), "Point of Care");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_point_of_care_merge_adapter, container, false);
		progressDialog = new LoadingDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		// With cancel-on-outside-touch turned off, pressing back while the loading dialog has
		// focus finishes the whole activity; other keys are left to the dialog.
		progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && isAdded()) {
					getActivity().finish();

					return true;
				}
				return false;
			}
		});
		recyclerView = rootView.findViewById(R.id.recyclerview);
		final CustomeLayoutManager linearLayoutManager = new CustomeLayoutManager(getContext());
		pocAdapter = new CompositeAdapter(new RoundsViewHolderFactory(getContext()));
		contentAdapter = new PocAdapter(getContext(), this);
		titleView = (RoundsTextView) rootView.findViewById(R.id.frag_poc_title);
		jumpLinksView = (RoundsTextView) rootView.findViewById(R.id.jump_links);
		editorsView = (RoundsTextView) rootView.findViewById(R.id.frag_poc_editor_info);
		// Binding the single body item hands the current pocFile to the view holder and registers
		// this fragment for its loaded callback. notifyDataSetChanged in bindFile runs this again.
		contentAdapter.listener = new SingleItemAdapter.EmptyBindListener() {

			@Override
			public void bind(final RecyclerView.ViewHolder holder) {
				final POCViewHolder pocViewHolder = (POCViewHolder) holder;
				pocViewHolder.setContentLoadedListener(PointOfCareFragment.this);
				pocViewHolder.bind(pocFile);
			}
		};
		final View shareButView = rootView.findViewById(R.id.action_share);
		favoriteView = rootView.findViewById(R.id.action_favorite);
		final View suggestEditView = rootView.findViewById(R.id.action_suggest_edit);
		suggestEditTitleView = (RoundsTextView) rootView.findViewById(R.id.action_suggest_edit_title);

		shareButView.setOnClickListener(clickListener);
		favoriteView.setOnClickListener(clickListener);
		suggestEditView.setOnClickListener(clickListener);

		// The content adapter becomes a section of the composite adapter, which is the only
		// adapter the RecyclerView sees.
		pocAdapter.addAdapter(contentAdapter);

		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(pocAdapter);
		// The loading overlay stays visible until d() hides it after the body reports loaded.
		rootView.findViewById(R.id.loading_container).setVisibility(View.VISIBLE);

		final Bundle args = getArguments();
		fileId = args.getString(ARG_FILE_ID);
		scrollId = args.getString(EXTRA_SCROLL_ID);
		// A missing file id ends the screen at once. Otherwise the view is logged to the user
		// repository as library content before loading starts.
		if (fileId == null) {
			Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			final ContentViewLog contentViewLog = new ContentViewLog(fileId);
			contentViewLog.contentType = "lib";
			DailyRoundApplication.getInstance().getUserRepository().save(contentViewLog);
			com.crashlytics.android.Crashlytics.log("Loading library file : " + fileId);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts the loader or reconnects to it, using the callbacks' hash code as the id that
		// onDestroy later destroys.
		androidx.loader.app.LoaderManager.getInstance(this).initLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
	}

	/**
	 * Hides the loading overlay and dismisses the progress dialog if it is showing. It runs after
	 * the body loads, when a share link returns and on destroy, and it needs rootView to exist.
	 */
	public void d() {
		rootView.findViewById(R.id.loading_container).setVisibility(View.INVISIBLE);
		if ((progressDialog != null) && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// The whole chapter is stored as Serializable so a recreated fragment can render without
		// reloading. The "contents_loaded" key is a bare string and must match the one read in
		// onActivityCreated.
		outState.putString(ARG_FILE_ID, fileId);
		outState.putSerializable(ARG_POC_FILE, pocFile);
		outState.putBoolean(ARG_COMMENT_LOADED, commentsLoaded);
		outState.putString(ARG_SHARE_URL, shareUrl);
		outState.putBoolean("contents_loaded", contentsLoaded);
		outState.putString(EXTRA_SCROLL_ID, scrollId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// Each value is restored only if present, so fileId and scrollId otherwise keep their
		// argument values. If the content had loaded and the chapter came back, bindFile runs now,
		// and the loader's later delivery is skipped by the contentsLoaded check.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(ARG_COMMENT_LOADED)) {
				commentsLoaded = savedInstanceState.getBoolean(ARG_COMMENT_LOADED);
			}
			if (savedInstanceState.containsKey(ARG_POC_FILE)) {
				pocFile = (Chapter) savedInstanceState.getSerializable(ARG_POC_FILE);
			}
			if (savedInstanceState.containsKey(ARG_SHARE_URL)) {
				shareUrl = savedInstanceState.getString(ARG_SHARE_URL, null);
			}
			if (savedInstanceState.containsKey(ARG_FILE_ID)) {
				fileId = savedInstanceState.getString(ARG_FILE_ID, fileId);
			}
			if (savedInstanceState.containsKey(EXTRA_SCROLL_ID)) {
				scrollId = savedInstanceState.getString(EXTRA_SCROLL_ID, scrollId);
			}
			contentsLoaded = savedInstanceState.getBoolean("contents_loaded", contentsLoaded);
			if (contentsLoaded && pocFile != null) {
				bindFile();
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onContentLoaded(POCViewHolder viewHolder) {
		if (isAdded()) {
			// Change animations are turned off so that later rebinds of the body item do not
			// animate.
			final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
			if (itemAnimator instanceof SimpleItemAnimator) {
				((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
			}
			d();
			contentsLoaded = true;
			// scrollToTag runs after a one-second delay, and it finds the target only if that view
			// is attached by then.
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToTag(scrollId);
				}
			}, 1000);
		}
	}

	@Override
	public void onDestroy() {
		d();
		// Destroying the loader under the same hash-code id stops further deliveries to the
		// callbacks.
		androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(loaderCallbacks.hashCode());
		super.onDestroy();
	}

	/**
	 * Builds a bold heading followed by comma-separated editor names, and names with a user id get
	 * an EditorLinkSpan. In partial mode, names are added until the next one plus two characters
	 * would reach 100; for example, at 90 characters a 9-letter name gives 90+2+9=101, so the loop
	 * stops and "... More" is appended. Null or empty editors hide the view.
	 */
	public void showEditors(final Editor[] editors, final boolean showPartial) {
		final SpannableStringBuilder editorsText = new SpannableStringBuilder();
		if ((editors != null) && (editors.length > 0)) {
			editorsView.setVisibility(View.VISIBLE);
			editorsText.append(requireContext().getResources().getString(R.string.point_care_editors));
			editorsText.setSpan(new StyleSpan(Typeface.BOLD), 0, editorsText.length(), 0);
			editorsText.append(":  ");

			boolean hasMore = false;
			for (int i = 0; i < editors.length; i++) {
				final String name = editors[i].title;
				// in partial mode stop before the text reaches 100 characters
				if (showPartial && ((editorsText.length() + (2 + name.length())) >= 100)) {
					hasMore = true;
					break;
				}
				final Editor editor = editors[i];
				final boolean hasLeadingSeparator = (i > 0);
				final String editorName = editor.title;
				if (hasLeadingSeparator) {
					editorsText.append(", ");
				}
				final int nameStart = editorsText.length();
				final int nameEnd = nameStart + editorName.length();
				editorsText.append(editorName);
				if (editor.hasUserId()) {
					editorsText.setSpan(new EditorLinkSpan(PointOfCareFragment.this, editor), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			if (hasMore) {
				editorsText.append("... ");
				final int nameStart = editorsText.length();
				final String editorName = "More";
				final int nameEnd = nameStart + editorName.length();
				editorsText.append(editorName);
				// Tapping "More" calls showEditors again with showPartial false, which rebuilds
				// and replaces the whole text.
				editorsText.setSpan(new ClickableSpan() {
					@Override
					public void onClick(final View view) {
						showEditors(editors, false);
					}
				}, nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				int mColor = ContextCompat.getColor(getContext(), R.color.hyperlink_color);
				editorsText.setSpan(new ForegroundColorSpan(mColor), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// When the full list is shown, up to ten lines are allowed.
				editorsView.setMaxLines(10);
			}
			editorsView.setVisibility(View.VISIBLE);
			editorsView.setText(editorsText);
			// LinkMovementMethod lets the clickable spans receive taps.
			editorsView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			editorsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs the views built in onCreateView. A null chapter shows an offline or not-found toast
	 * and finishes the activity, and a calculator chapter opens CalculatorActivity and finishes
	 * instead. Otherwise it fills the title, jump links, editors and favourite state, then
	 * refreshes the body adapter.
	 */
	void bindFile() {
		if (isAdded()) {
			final Activity activity = getActivity();
			final Chapter currentFile = pocFile;
			if (currentFile == null) {
				if (!NetworkUtils.isOnline(getContext())) {
					Toast.makeText(getContext(), "You seem to be offline. Please connect to internet to download the content", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getContext(), "Content not found", Toast.LENGTH_LONG).show();
				}
				activity.finish();
				return;
			}
			if (currentFile.isCalculator()) {
				startActivity(CalculatorActivity.createIntent(getContext(), pocFile.chapterId));
				activity.finish();
				return;
			}

			titleView.setText(currentFile.title);
			final Reference[] jumpRefs = currentFile.references;
			if (jumpRefs != null && jumpRefs.length != 0) {
				jumpLinksView.setVisibility(View.VISIBLE);
				final SpannableStringBuilder jumpText = new SpannableStringBuilder("Jump To");
				// Bold covers exactly the 7 characters of "Jump To", and the heading ends with a
				// newline so the links start on the next line.
				jumpText.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
				jumpText.append(":  \n");
				for (int i = 0; i < jumpRefs.length; i++) {
					final Reference reference = jumpRefs[i];
					final boolean hasLeadingSeparator = (i != 0);
					if (hasLeadingSeparator) {
						final int sepStart = jumpText.length();
						// Each " | " separator is tinted over its 3 characters, from sepStart to
						// sepStart+3.
						jumpText.append(" | ");
						int mColor = ContextCompat.getColor(getContext(), R.color.profile_divider);
						jumpText.setSpan(new ForegroundColorSpan(mColor), sepStart, sepStart + 3, 0);
					}
					final int refStart = jumpText.length();
					final int refEnd = refStart + reference.title.length();
					jumpText.append(reference.title);
					// Each title gets its own span, which scrolls to that reference's id.
					jumpText.setSpan(new JumpLinkClickListener(PointOfCareFragment.this, reference), refStart, refEnd, 0);
				}
				jumpLinksView.setText(jumpText);
				jumpLinksView.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				jumpLinksView.setVisibility(View.GONE);
			}
			// Editors start in partial mode, capped just under 100 characters.
			showEditors(currentFile.editors, true);

			favoriteView.setSelected(currentFile.saved);

			// Rebinding the content adapter passes the new pocFile to the body view holder.
			contentAdapter.notifyDataSetChanged();
			suggestEditTitleView.setText(R.string.text_library_discuss_0);

		}
	}

	/**
	 * Shared by the share, favourite and suggest-edit buttons, and it does nothing until a chapter
	 * is loaded.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (pocFile == null) {
				return;
			}
			switch (view.getId()) {
				default:
					break;
				case R.id.action_share: {
					final Analytics analytics = Analytics.instance;
					analytics.action = ActionName.library;
					analytics.screen = new ScreenName(pocFile.title);
					analytics.setEvent(EventName.share);
					shareContent();
					break;
				}
				case R.id.action_suggest_edit:
					// Opens the comments screen for this file id in SingleFragmentActivity, titled
					// with the chapter title.
					final Bundle articleCommentsFragmentArgs = ArticleCommentsFragment.createArguments(fileId);
					final Intent commentsIntent = SingleFragmentActivity.createIntent(getActivity(), 116, pocFile.title, articleCommentsFragmentArgs);
					getActivity().startActivity(commentsIntent);
					break;
				case R.id.action_favorite: {
					// The favourite toggles at once: the chapter and the button flip, the request
					// carries the new state, and a response with success false restores the state
					// captured in wasSaved.
					final SettingsResponse settingsReqBody = new SettingsResponse();
					final boolean wasSaved = pocFile.saved;
					final boolean newState = !wasSaved;
					pocFile.saved = newState;
					settingsReqBody.itemId = pocFile.chapterId;
					settingsReqBody.favourite = newState;

					final Analytics analytics = Analytics.instance;
					analytics.action = ActionName.library;
					analytics.screen = new ScreenName(pocFile.title);
					analytics.setEvent(newState ? EventName.favourited : EventName.unfavourited);

					// The clicked view already has this id, so findViewById returns that same
					// view.
					final View favorite = view.findViewById(R.id.action_favorite);
					favorite.setSelected(newState);
					DailyRoundApplication.getInstance().getDataStore().fetch(settingsReqBody, new ResultCallback() {
						@Override
						public void onResult(Object rawResponse) {
							SettingsResponse settingsResponse = (SettingsResponse) rawResponse;
							// revert the selection when the request failed
							if (!settingsResponse.success) {
								pocFile.saved = wasSaved;
								favorite.setSelected(wasSaved);
							}
						}
					});

					break;
				}
			}

		}
	};

	/**
	 * Treats the tag as a view id; a non-numeric tag, or one with no matching view under the
	 * RecyclerView, is only logged. For a found view, the list scrolls by the view's screen y
	 * minus half the screen height, so y 1500 on a 2000-pixel screen scrolls 500 pixels down.
	 */
	void scrollToTag(final String tag) {
		if (tag != null) {
			View tagView = null;
			try {
				// Any parse failure is caught and handled as "not found".
				final int tagId = Integer.parseInt(tag);
				tagView = recyclerView.findViewById(tagId);
			} catch (Exception e) {
				tagView = null;
			}
			if (tagView != null) {
				tagView.requestFocus();
				final int[] viewPos = new int[2];
				tagView.getLocationOnScreen(viewPos);
				final Resources res = requireContext().getResources();
				final DisplayMetrics dm = res.getDisplayMetrics();
				// scroll so that the target view sits around the middle of the screen
				recyclerView.smoothScrollBy(0, viewPos[1] - (dm.heightPixels / 2));
			} else {
				AppLogger.debug("POCFragment: Tag with " + tag + " not found");
			}
		}
	}

	/**
	 * Needs pocFile and a session profile. With a cached shareUrl it shares at once. Otherwise it
	 * shows the loading dialog and requests a short link, and ShareLinkListener then completes the
	 * share and caches the link.
	 */
	void shareContent() {
		final Chapter finalPocFile = pocFile;
		final UserProfile user = ((DailyRoundApplication) getActivity().getApplicationContext()).getCurrentSession().getProfile();
		final ShareUtils.ShareContent shareContent = new ShareUtils.ShareContent();
		shareContent.linkTitle = "Normal";
		shareContent.packageName = null;
		shareContent.linkDescription = "Share";
		shareContent.contentId = finalPocFile.chapterId;
		shareContent.contentType = "file";
		shareContent.userId = user.userId;
		shareContent.name = TextFormatter.getDisplayName(user);
		shareContent.profilePicUrl = user.organization;
		shareContent.title = finalPocFile.title;
		shareContent.description = ShareUtils.getShareText(context, shareContent.isWhatsAppTarget());
		if (shareUrl == null) {
			// A LoadingDialog only has its text switched to the initialising string. Any other
			// dialog is dismissed and replaced with a new LoadingDialog.
			if ((progressDialog instanceof LoadingDialog) == true) {
				((LoadingDialog) progressDialog).textResId = R.string.initialising;
			} else {
				if ((progressDialog != null) && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = new LoadingDialog(getContext());
			}
			progressDialog.show();
			ShareUtils.buildBranchLinkBuilder(getContext(), shareContent).generateShortUrl(new ShareLinkListener(this, shareContent));
		} else {
			shareContent.extraText = shareUrl;
			ShareUtils.shareContent(getContext(), shareContent);
		}
	}

	/**
	 * Loads the chapter through ItemLoader for fileId. A missing or dirty cached item triggers a
	 * network fetch, but only when no clean chapter is held and the fragment is attached; a clean
	 * cached item is bound directly.
	 */
	private final class ContentLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {
		@Override
		public void onLoadFinished(final androidx.loader.content.Loader loader, final Object data) {
			if (contentsLoaded && pocFile != null) {
				AppLogger.debug("Content refreshing even after loaded.");
				return;
			}
			final ItemLoader.Result loadResult = (ItemLoader.Result) data;
			if ((loadResult.item == null) || loadResult.item.dirty) {
				if ((pocFile == null || pocFile.dirty) && isAdded()) {
					final SettingsResponse reqBody = new SettingsResponse();
					reqBody.itemId = fileId;
					DailyRoundApplication.getInstance().getDataStore().submit(reqBody, new PocLoadListener(PointOfCareFragment.this));
				}
			} else {
				pocFile = loadResult.item;
				bindFile();
			}
		}

		@Override
		public void onLoaderReset(androidx.loader.content.Loader loader) {
		}

		@Override
		public androidx.loader.content.Loader<ItemLoader.Result> onCreateLoader(int id, Bundle args) {
			return new ItemLoader(getActivity(), fileId);
		}
	}

}
