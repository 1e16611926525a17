/*
 * Shows one clinical case, chosen by the case id passed in the launching intent, as a list whose
 * header holds the case and whose rows review its questions. A cursor loader reads the case row
 * and fills the header with the author, title, body text and images, and the reference. If no row
 * exists, it shows a progress dialog and submits a request to the data store instead. When the row
 * marks the case as solved, a second loader feeds the question rows to the review adapter and may
 * show a share dialog, at most once per 30 days. Fields filled by the case loader, such as userId,
 * userName, caseTitle, caseType and answers, are read later by the footer share button and the
 * solve button, so those stay null until the first row arrives.
 */
package com.rentavik.clinical.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.media.BadgeCache;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.LegacyProfileResponse;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.viewlog.ContentViewLog;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.adapter.QuizReviewAdapter;
import com.rentavik.clinical.ui.assist.DialogCloseListener;
import com.rentavik.clinical.ui.assist.ShareClickListener;
import com.rentavik.clinical.ui.customviews.CircleImageView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.viewholder.ReferenceSectionHolder;
import com.rentavik.clinical.util.LetterAvatarGenerator;
import com.rentavik.clinical.util.ShareUtils;
import com.rentavik.clinical.util.SoundPlayer;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loader callbacks and the click listeners share state through the fields below. The case
 * loader writes them and the listeners read them whenever the user taps.
 */
public class CaseDetailsActivity extends BaseActivity
{
	/**
	 * Read from the "case_id" extra in onCreate. It is the selection argument of both loaders and
	 * the id sent with analytics events and shared links.
	 */
	String caseId;
	/**
	 * These are set in the case loader's onLoadFinished from the case row and the author's
	 * profile. They are read by the WhatsApp share button and the author click handler.
	 */
	String userId, userName, userAvatarUrl, caseTitle;
	private TextView titleView;
	private CircleImageView userAvatarView;
	private Button solveButton;
	private ImageLoader imageLoader;
	private DisplayImageOptions contentImageOptions, avatarImageOptions;
	private TextView userNameView, specialityView;
	private ReferenceSectionHolder referenceHolder;
	private LinearLayout contentContainer;
	/**
	 * The case_type column. Only type 0 gets its body rendered into the header; the value is also
	 * passed on to the question screen.
	 */
	private int caseType;
	/**
	 * Strings parsed from the JSON array in the "answer" column. This is null until the case row
	 * has loaded, and it is handed to the question screen.
	 */
	private ArrayList<String> answers;
	Context context;
	ImageView userBadge;
	/**
	 * Holds whichever progress dialog is current, either the WhatsApp share one or the loading
	 * one, so that a callback or onDestroy can close it.
	 */
	Dialog progressDialog3;
	private Toolbar toolbar3;
	private ListView detailsList;
	private QuizReviewAdapter adapter;
    /**
     * Set to true after the body views are added. The case loader reruns on every onResume, and
     * without this flag each run would append the body views again.
     */
    private boolean bodyRendered = false;
    private LetterAvatarGenerator avatarGenerator;
    /**
     * The display width in pixels. Body images use it for their width, and it is also handed to
     * the review adapter.
     */
    private int screenWidth;
    private View solveContainer;

    /**
     * Its hashCode serves as the loader id in initLoader, restartLoader and destroyLoader, so the
     * same object must be used in all three.
     */
    private CaseLoaderCallbacks caseLoader = new CaseLoaderCallbacks();

    /**
     * Builds the only intent shape onCreate understands: an explicit intent carrying the case id
     * under "case_id".
     */
    public static Intent createIntent(Context context, String caseId) {
        Intent intent = new Intent(context, CaseDetailsActivity.class);
        intent.putExtra("case_id", caseId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_case_detail);

		this.context= CaseDetailsActivity.this;

        // The width is measured once at creation. Images added later keep this size even if the
        // window changes.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        toolbar3 = (Toolbar) findViewById(R.id.toolbar);

        detailsList = (ListView) findViewById(R.id.case_details_list);
        LayoutInflater inflater = getLayoutInflater();

        // The header is inflated with the list as its parent but not attached, so it gets list
        // layout params. It is then added as a non-selectable header, so taps on it do not count
        // as item clicks.
        ViewGroup listHeader = (ViewGroup) inflater.inflate(R.layout.case_detail_header, detailsList, false);
        detailsList.addHeaderView(listHeader, null, false);
        ViewGroup listFooter = (ViewGroup) inflater.inflate(R.layout.review_list_footer, detailsList, false);
        detailsList.addFooterView(listFooter);

        ImageView shareWhatsApp = (ImageView) listFooter.findViewById(R.id.case_share_whats_app);
        // Letter avatars are sized to the same img_size_user dimension as the avatar view. They
        // are used when the author has no picture URL.
        avatarGenerator = LetterAvatarGenerator.getInstance(context, context.getResources().getDimensionPixelSize(R.dimen.img_size_user));

        // Logs the share event and shows a progress dialog. It then asks the Branch library for a
        // short link asynchronously, and only inside that callback does it close the dialogs and
        // start the WhatsApp share.
        shareWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = Analytics.instance;
                analytics.action = ActionName.caseAction;
                analytics.setScreenName(caseId).setEventName("WhatsAppShare");
                // The dialog is kept in progressDialog3 so that it can be closed once the link is
                // ready and in onDestroy.
                progressDialog3 = ProgressDialog.show(context, "", "Initiating WhatsApp, please wait");
                ShareUtils.ShareContent shareContent = new ShareUtils.ShareContent();
                shareContent.linkTitle = "WhatsApp";
                shareContent.packageName = "com.whatsapp";
                shareContent.linkDescription = "Share";
                shareContent.contentId = caseId;
                shareContent.contentType = "case";
                shareContent.userId = userId;
                shareContent.name = userName;
                shareContent.profilePicUrl = userAvatarUrl;
                shareContent.title = caseTitle;
                // The description text depends on whether the share target is WhatsApp, which the
                // packageName set above decides.
                shareContent.description = ShareUtils.getShareText(CaseDetailsActivity.this, shareContent.isWhatsAppTarget());
                ShareUtils.buildBranchLinkBuilder(context, shareContent).generateShortUrl(new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // When Branch returns no URL, for example on an error, a fixed invite link
                        // is used so the share still goes ahead.
                        shareContent.extraText = url == null ? "http://share.caseapp.example/invite" : url;
                        dismissDialogs();
                        progressDialog3.dismiss();
                        ShareUtils.shareContent(context, shareContent);
                    }
                });
            }
        });

        referenceHolder = new ReferenceSectionHolder(listHeader.findViewById(R.id.container_reference));
        solveButton = (Button) listHeader.findViewById(R.id.case_detail_solveCaseButton);
        titleView = (RoundsTextView) listHeader.findViewById(R.id.case_detail_case_title);
        userNameView = (RoundsTextView) listHeader.findViewById(R.id.case_detail_user_name);
        specialityView = (RoundsTextView) listHeader.findViewById(R.id.case_detail_user_speciality);
        // The avatar and the badge sit inside a nested container, so they are looked up from that
        // container rather than directly from the header.
        userAvatarView = (CircleImageView) listHeader.findViewById(R.id.container_user_image).findViewById(R.id.ivCommentorPic);
        userBadge = (ImageView) listHeader.findViewById(R.id.container_user_image).findViewById(R.id.user_badge);
        solveContainer = listHeader.findViewById(R.id.container_one);
        contentContainer = (LinearLayout) listHeader.findViewById(R.id.case_detail_add_dynamic_view_layout);

        // UNIL DISPLAY OPTIONS
        DisplayImageOptions.Builder contentOptionsBuilder = new DisplayImageOptions.Builder();
        // Body images are cached in memory and on disk with no placeholder, while avatars below
        // also get a fallback icon for empty or failed URLs.
        contentOptionsBuilder.cacheInMemory(true);
        contentOptionsBuilder.cacheOnDisk(true);
        contentImageOptions = contentOptionsBuilder.build();

        DisplayImageOptions.Builder avatarOptionsBuilder = new DisplayImageOptions.Builder();
        avatarOptionsBuilder.showImageForEmptyUri(R.drawable.icon_avatar);
        avatarOptionsBuilder.showImageOnFail(R.drawable.icon_avatar);
        avatarOptionsBuilder.cacheInMemory(true);
        avatarOptionsBuilder.cacheOnDisk(true);
        avatarImageOptions = avatarOptionsBuilder.build();


		imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is set up with the library's default configuration before any
        // displayImage call in the case loader.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));

		// The layout may lack a toolbar. The action bar title and the up button are set only when
		// one is found.
		if (toolbar3 != null) {
			((BaseActivity) this).setSupportActionBar(toolbar3);
			setActionBarTitle(getResources().getString(R.string.challenge_action_bar_text));

			((BaseActivity) this).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}

		// This is null if the activity was started without the extra. In that case no view log is
		// saved, but the loaders and analytics still run with it.
		caseId = getIntent().getStringExtra("case_id");

        // Everytime a case is opened mark it as viewed.
        if (caseId != null) {
            // The view log is saved every time onCreate runs, so re-creating the activity, for
            // example after rotation, logs the case again.
            ContentViewLog viewLog = new ContentViewLog(caseId);
            viewLog.contentType = "case";
            DailyRoundApplication.getInstance().getUserRepository().save(viewLog);
        }

        Analytics analytics = Analytics.instance;
        analytics.action = ActionName.caseAction;
        analytics.setScreenName(caseId).setEventName("DetailView");


        // Tapping the author area opens SingleFragmentActivity for the author's userId. That id is
        // null until the case row has loaded.
        solveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = SingleFragmentActivity.createIntent(context, userId);
                context.startActivity(intent);
            }
        });

		solveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                Analytics analytics = Analytics.instance;
                analytics.action = ActionName.caseAction;
                analytics.setScreenName(caseId).setEventName("Solve");

                // Play the solve sound if sounds are enabled
				SoundPlayer soundPlayer = SoundPlayer.getInstance();

				// The sound plays only when enabled. Any earlier MediaPlayer is released first, so
				// repeated taps do not pile up players.
				if (SoundPlayer.isSoundEnabled(getApplicationContext()))
				{
					if (soundPlayer.mediaPlayer != null) {
						soundPlayer.mediaPlayer.release();
					}
					soundPlayer.mediaPlayer = null;
					soundPlayer.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.solve_case);
					soundPlayer.mediaPlayer.start();
				}

				// The question screen receives the case type, id and parsed answers, and opens
				// with a grow-from-bottom animation.
				Intent i = MCQquestionActivity.createIntent(CaseDetailsActivity.this.context, caseType,
						caseId, answers);
				CaseDetailsActivity.this.startActivity(i);
                CaseDetailsActivity.this.overridePendingTransition(R.anim.abc_grow_fade_in_from_bottom,
                        R.anim.abc_shrink_fade_out_from_bottom);

			}
		});

        // This starts the case query. onResume also restarts the loader, so the row is queried
        // again each time the screen comes back.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(caseLoader.hashCode(), null, caseLoader);

        // Set up list adapter
        adapter = new QuizReviewAdapter(context, screenWidth);
        detailsList.setAdapter(adapter);

        // Increment the usage counter of the case detail screen
        DailyRoundApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Preferences pref = ContentProviderPreferences.getInstance(context);
                pref.put("challengedetailused", Integer.valueOf(pref.getInt("challengedetailused", 0) + 1));
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        SoundPlayer.getInstance().release();
    }

    @Override
    public void onDestroy() {
        // Both loaders are destroyed by their hashCode ids. The share loader is included even
        // though it only starts once a case is solved.
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(caseLoader.hashCode());
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(shareLoader.hashCode());
        dismissDialogs();
        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
        super.onDestroy();
    }

    @Override
	public void onResume()
	{

		super.onResume();
		Analytics.trackScreenView(this, "case detail");

        // restartLoader drops the old query and runs a new one. The header fields are refreshed
        // while bodyRendered stops the body from being duplicated.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(caseLoader.hashCode(), null, caseLoader);

	}

    /**
     * Always returns true. Being final, no subclass can change this.
     */
    @Override
    public final boolean useTransition()
    {
        return true;
    }

    /**
     * Its hashCode is the share loader's id, used in onLoadFinished of the case loader and in
     * onDestroy.
     */
    private ShareLoaderCallbacks shareLoader = new ShareLoaderCallbacks();

    /**
     * Loads the question rows of this case into the review adapter and may offer a share dialog.
     * It is started only from the case loader once the case is solved.
     */
    final class ShareLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {

        @Override
        public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // Selects every question row whose rounds_id equals caseId.
            return new androidx.loader.content.CursorLoader(context, ContentUris.CaseQuestionUris.notifyOnUri, null,
                    "rounds_id = ? ",
                    new String[]{caseId}, null);
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {

            Cursor cursor = (Cursor) data;
            // A null cursor leaves the adapter and the dialog untouched.
            if (cursor == null) return;
            adapter.changeCursor(cursor);

            // The share dialog is considered only when the case has at least one question row.
            if (cursor.getCount() > 0) {
                // Show share dialog
                Preferences preferences = ContentProviderPreferences.getInstance(context);
                long showTime = preferences.getLong("shareDialogShown", 0L);
                // 30 days is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is above the int
                // maximum of 2,147,483,647, hence the 30L. With the default 0 the difference is
                // huge, so the first solved case shows the dialog.
                if (System.currentTimeMillis() - showTime <= (30L*24*60*60*1000)) {
                    // Show at most once every 30 days
                    return;
                }
                // The time is stored before the dialog is shown, so the 30-day window starts even
                // if the user closes it at once.
                preferences.put("shareDialogShown", Long.valueOf(System.currentTimeMillis()));
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.getContext();
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null, false);
                builder.setView(view);
                // setView(view) also resets the layout res id to 0
                // and clears the view spacing flag.
                final Dialog dialog = builder.create();

                Resources res = context.getResources();
                // Icons are scaled to 1.5 times the avatar size; for example, a 48 px avatar gives
                // 72 px icons.
                int size = (int) (res.getDimensionPixelSize(R.dimen.img_size_user) * 1.5);
                Drawable shareIcon  = res.getDrawable(R.drawable.ic_action_share);
                shareIcon = UiHelper.getInstance().scaleDrawable(shareIcon, size);

                Drawable whatsAppIcon  = null;
                try {
                    // getApplicationInfo throws when WhatsApp is not installed. Any exception
                    // leaves whatsAppIcon null, which hides that button below.
                    whatsAppIcon  = context.getPackageManager().getApplicationInfo("com.whatsapp", 0).loadIcon(context.getPackageManager());

                    whatsAppIcon = UiHelper.getInstance().scaleDrawable(whatsAppIcon, size);
                } catch (Exception e) {
                    // WhatsApp not available: its share button is hidden below
                }

                TextView share = (RoundsTextView) view.findViewById(R.id.share_whatsapp);
                ShareClickListener clickListener = new ShareClickListener(dialog);
                // The app name is uppercased and its last six characters are bolded.
                SpannableStringBuilder ssb = new SpannableStringBuilder(context.getString(R.string.app_name).toUpperCase());
                ssb.setSpan(new StyleSpan(Typeface.BOLD), ssb.length() - 6,
                        ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((RoundsTextView) view.findViewById(R.id.appname)).setText(ssb);

                if (whatsAppIcon != null) {
                    // Only the WhatsApp button gets the TRUE tag; the general share button uses
                    // the same listener without a tag.
                    share.setTag(Boolean.TRUE);
                    share.setOnClickListener(clickListener);
                    share.setCompoundDrawablesWithIntrinsicBounds(null, whatsAppIcon, null, null);
                } else {
                    share.setVisibility(View.GONE);
                }

                // General share button
                ((RoundsTextView) view.findViewById(R.id.share_general)).setCompoundDrawablesWithIntrinsicBounds(null, shareIcon, null, null);
                view.findViewById(R.id.share_general).setOnClickListener(clickListener);
                ((RoundsTextView) view.findViewById(R.id.share_general)).getCompoundDrawables()[1].setColorFilter(res.getColor(R.color.apptheme), PorterDuff.Mode.SRC_IN);

                view.findViewById(R.id.action_close).setOnClickListener(new DialogCloseListener(dialog));

                // A translucent window background replaces the dialog's default one.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(dialog.getContext(), R.color.black_transparent)));

                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader loader) {
            adapter.changeCursor(null);
        }
    }

	// Loads the case and fills the list header
	@SuppressWarnings("deprecation")
	final class CaseLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks
	{
		@Override
		public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
		{
			// Matches the single case row by its rounds_id.
			String whereClause = "rounds_id=?";
			String whereArgs[] = new String[] { caseId };

            return new androidx.loader.content.CursorLoader(context, ContentUris.RoundsUris.notifyOnUri, null,
                    whereClause, whereArgs, null);
		}

		@Override
		public void onLoadFinished(androidx.loader.content.Loader loader, Object data)
		{
			Cursor cursor = (Cursor) data;
			try
			{
				// A null or empty cursor means the case is not stored locally, so the else branch
				// requests it instead of filling the header.
				if (cursor != null && cursor.getCount() != 0)
				{
					if (cursor.moveToFirst())
					{
						// The author's profile comes from the local profile repository. When it is
						// null, the name, avatar URL, badge and speciality keep their previous
						// values.
						userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                        UserProfile profile = ProfileRepository.getInstance(context).getUserProfile(userId);

                        if (profile != null) {
                            userName = TextFormatter.getDisplayName(profile);
                            // The avatar URL is taken from the profile's organization field.
                            userAvatarUrl = profile.organization;
                            CaseDetailsActivity activity = CaseDetailsActivity.this;
                            String expertiseIds = profile.expertiseIds;

                            if (expertiseIds != null) {
                                // Double quotes are stripped from the stored ids before BadgeCache
                                // turns them into an int array.
                                expertiseIds = expertiseIds.replace("\"", "");
                            }

                            int[] expertiseIdsIntArry = BadgeCache.getIntArray(expertiseIds);
                            if (expertiseIdsIntArry == null || expertiseIdsIntArry.length == 0) {
                                activity.userBadge.setVisibility(View.GONE);
                            } else {

                                // The badge is made visible when any expertise id maps to a badge
                                // of type 1. This loop never hides it, so with no match it keeps
                                // its earlier visibility.
                                for (int i = 0; i < expertiseIdsIntArry.length; i++) {
                                    if (BadgeCache.getBadge(expertiseIdsIntArry[i]).type == 1) {
                                        activity.userBadge.setVisibility(View.VISIBLE);

                                    }
                                }
                            }
                            specialityView.setText(profile.getDisplayTitle());
                        }

                        caseType = cursor.getInt(cursor.getColumnIndexOrThrow("case_type"));
						// Each element of the "answer" JSON array is added as a string. A
						// malformed column throws JSONException, which skips the rest of this row.
						JSONArray answerArr = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("answer")));
						answers = new ArrayList<String>();
						for (int i = 0; i < answerArr.length(); i++){
							answers.add(answerArr.getString(i));
						}
						caseTitle = cursor.getString(cursor
								.getColumnIndexOrThrow("title"));
						titleView.setText(caseTitle);
						userNameView.setText(userName);

                        // A null or blank URL falls back to a generated letter avatar for
                        // userName. Otherwise the image loader fetches it with the avatar
                        // placeholder options.
                        if (userAvatarUrl == null || userAvatarUrl.trim().length() == 0) {
                            userAvatarView.setImageBitmap(avatarGenerator.getAvatar(userName));
                        } else {
                            imageLoader.displayImage(userAvatarUrl, userAvatarView, avatarImageOptions);
                        }
						// Only case type 0 has its body rendered, and only on the first load,
						// because bodyRendered blocks later runs.
						if (!bodyRendered && caseType == 0)
						{

							final int contentColor = getResources().getColor(R.color.text_secondary);
							JSONArray bodyJsonArray = new JSONArray(
									cursor.getString(cursor.getColumnIndexOrThrow("body")));

							// render the content into the view of scroll container
							for (int i = 0; i < bodyJsonArray.length(); i++)
							{
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// The 30 px left and right margins add up to the 60 px taken from
								// screenWidth for image widths below.
								params.setMargins(30, 0, 30, 0);

								JSONObject jobItem = bodyJsonArray
										.getJSONObject(i);

								// here we are creating the content view to be
								// set the content container
								if (!jobItem.isNull("html"))
								{
									String htmlString = jobItem
											.getString("html");
									TextView customTextView = new TextView(
											CaseDetailsActivity.this.context);
									customTextView.setLayoutParams(params);
									customTextView
											.setTextColor(contentColor);
									customTextView.setLineSpacing(0, 1.3f);
                                    customTextView
											.setTextSize(15);

									contentContainer
											.addView(customTextView);

									CharSequence charSequence = Html
											.fromHtml(htmlString);

									// Trims whitespace that the HTML conversion leaves at the end,
									// so each text block ends at its last visible character.
									charSequence = TextFormatter.trimTrailingWhitespace(charSequence);

									customTextView.setText(charSequence);
								}

								if (!jobItem.isNull("img"))
								{
									final ImageView imageView = new ImageView(
											CaseDetailsActivity.this.context);
									imageView.setLayoutParams(params);

									final String imageUrl = jobItem.getString("img");
									// These read the thumbnail height and width. If either key is
									// missing, getInt throws and the catch at the end stops the
									// rest of the rendering.
									int imgH = jobItem.getInt("theight");
									int imgW = jobItem.getInt("twidth");

                                    // The image is as wide as the screen minus its margins and
                                    // keeps the thumbnail's aspect ratio. For example, 1080 px
                                    // gives 1020; a 600×400 thumbnail gives 400 × 1020 / 600 =
                                    // 680. Without a positive width the height is 400.
                                    int width = screenWidth - 60;
                                    int height = 400;
                                    if (imgW > 0) {
                                        try {
                                            height = (imgH * width / imgW);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
									imageView.getLayoutParams().height = height;
									imageView.getLayoutParams().width = width;

									contentContainer
											.addView(imageView);

                                    // set image
                                    imageLoader.displayImage(imageUrl,
											imageView, contentImageOptions);
									// Tapping an image opens it full screen, passing its URL as
									// "image_path".
									imageView.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
                                            Intent i = new Intent(CaseDetailsActivity.this.context, FullScreenImageActivity.class);

                                            i.putExtra("image_path", imageUrl);

                                            CaseDetailsActivity.this.startActivity(i);
										}
									});
								}
							}

                            // Set only after every item has been added, which keeps later loader
                            // runs from appending the body again.
                            bodyRendered = true;
						}

						// Hide the solve button once the case is solved
						boolean hasSolved = cursor.getInt(cursor.getColumnIndexOrThrow("is_solved")) == 1;
						solveButton.setVisibility(hasSolved ? View.GONE : View.VISIBLE);

                        if (hasSolved) {
                            // initLoader reuses an existing loader with the same id, so repeated
                            // case loads do not start a second share query.
                            androidx.loader.app.LoaderManager.getInstance(CaseDetailsActivity.this).initLoader(shareLoader.hashCode(), null, shareLoader);
                        }

                        // The reference section is hidden when the column is null or blank;
                        // otherwise its HTML is rendered.
                        String reference = cursor.getString(cursor.getColumnIndexOrThrow("rounds_ref"));

                        if (reference != null) {
                            if (reference.trim().length() <= 0) {
                                referenceHolder.setVisibility(View.GONE);
                            } else {
                                referenceHolder.setVisibility(View.VISIBLE);
                                referenceHolder.contentText.setText(Html.fromHtml(reference));
                            }
                        } else {
                            referenceHolder.setVisibility(View.GONE);
                        }
					}
				} else {
                    // Nothing stored for this case yet: request it
                    if (progressDialog3 != null) {
                        // Any earlier progress dialog is closed first, so progressDialog3 only
                        // ever tracks the one being shown.
                        progressDialog3.dismiss();
                    }
                    progressDialog3 = ProgressDialog.show(CaseDetailsActivity.this, "",
                            getResources().getString(R.string.normal_loading_message));

                    LegacyProfileResponse profileResponse = new LegacyProfileResponse();
                    profileResponse.count = 2;
                    profileResponse.id = caseId;
                    profileResponse.verified = true;

                    // The case request is submitted to the data store, and the progress dialog
                    // stays up until the result callback below.
                    DailyRoundApplication.getInstance().getDataStore().submit(profileResponse, new ResultCallback<LegacyProfileResponse>() {
                        @Override
                        public void onResult(LegacyProfileResponse result) {
                            LegacyProfileResponse response = (LegacyProfileResponse) result;
                            // A success response with errorCode 1003 closes the screen.
                            // The dialogs are still closed afterwards, so the progress dialog is not
                            // left open.
                            if (response.success && response.errorCode == 1003) {
                                Toast.makeText(context, "Internal error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            dismissDialogs();
                            progressDialog3.dismiss();
                            // A failed response shows the error message the response provides,
                            // after the dialogs are closed.
                            if (!response.success) {
                                Toast.makeText(context, response.getErrorMessage(context), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
				}

			}
			catch (JSONException e)
			{
				// A malformed JSON column is logged, and the header stays as far as it was filled.
				e.printStackTrace();
			}
		}

		@Override
		public void onLoaderReset(androidx.loader.content.Loader loader)
		{

		}
	}
}
