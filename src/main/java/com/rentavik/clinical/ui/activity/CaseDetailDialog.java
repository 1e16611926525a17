/*
 * Shows the details of one rounds record in a dialog. The constructor inflates the layout and sets
 * up two image-loader option sets. It also wires the author-row and close clicks, then starts an
 * AsyncTask that queries the content provider by rounds_id off the main thread. onPostExecute
 * reads the first matching row, fills the title and author views, and appends a TextView or
 * ImageView to dynamicViewLayout for each element of the JSON body. The author row opens a profile
 * screen once that task has filled userId, and each body image opens a full-screen viewer.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.media.UserStore;
import com.rentavik.clinical.model.User;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.FontHelper;
import com.rentavik.clinical.util.StringUtils;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog box showing case detail for given roundsId
 */
public final class CaseDetailDialog extends AppCompatDialog {

    /**
     * Kept so the click listeners and the background task can resolve resources and start
     * activities after the constructor returns.
     */
    private Context context;
    private ImageView closeButton;
    private LinearLayout subContainer;

    ImageView profileImageView;
    TextView userNameView;
    TextView specialityView;
    TextView titleView;
    LinearLayout dynamicViewLayout;
    FontHelper fontHelper;
    String roundsId;
    String answerText;

    /**
     * Set to true after the body views are appended, so a repeated render would not add a second
     * copy of the body.
     */
    boolean bodyRendered = false;
    /**
     * Both stay null until onPostExecute reads a row; the author-row click checks userId before
     * launching anything.
     */
    User user;
    String userId;

    ImageLoader imageLoader;
    DisplayImageOptions roundedImageOptions;
    DisplayImageOptions imageOptions;

    public CaseDetailDialog(final Context context, String roundsId) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        // Must run before the findViewById calls below, which search this inflated layout.
        setContentView(R.layout.dialog_case_detail);
        setCanceledOnTouchOutside(true);
        this.context = context;
        fontHelper = FontHelper.getInstance(context);
        this.roundsId = roundsId;

        closeButton = (ImageView) findViewById(R.id.closeButton);
        // These casts require the layout to declare these ids as RoundsTextView; any other view
        // type throws ClassCastException here.
        titleView = (RoundsTextView) findViewById(R.id.case_detail_case_title);
        titleView.setTypeface(FontHelper.getTitleTypeface());
        userNameView = (RoundsTextView) findViewById(R.id.case_detail_user_name);
        specialityView = (RoundsTextView) findViewById(R.id.case_detail_user_speciality);

        profileImageView = (ImageView) findViewById(R.id.case_detail_user_profile_pic);
        subContainer = (LinearLayout) findViewById(R.id.sub_container_one);
        dynamicViewLayout = (LinearLayout) findViewById(R.id.case_detail_add_dynamic_view_layout);

        // Plain options with memory and disk caching, used for the images in the case body.
        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
        imageOptionsBuilder.cacheInMemory(true);
        imageOptionsBuilder.cacheOnDisk(true);
        imageOptions = imageOptionsBuilder.build();

        // Options for the author avatar: icon_avatar is shown for an empty URL or a failed load,
        // and corners are rounded by the round_corner_image dimension.
        imageOptionsBuilder = new DisplayImageOptions.Builder();
        imageOptionsBuilder.showImageForEmptyUri(R.drawable.icon_avatar);
        imageOptionsBuilder.showImageOnFail(R.drawable.icon_avatar);
        imageOptionsBuilder = imageOptionsBuilder.displayer(new RoundedBitmapDisplayer(
                context.getResources().getDimensionPixelSize(R.dimen.round_corner_image)));
        imageOptionsBuilder.cacheInMemory(true);
        imageOptionsBuilder.cacheOnDisk(true);

        roundedImageOptions =  imageOptionsBuilder.build();
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so this default configuration is not limited to
        // this dialog.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // userId is set only when the query below has finished, so a tap before then is ignored.
        subContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId == null) {
                    return;
                }
                // Opens the author's screen using the id read from the case row.
                Intent intent = SingleFragmentActivity.newIntent(context, userId);
                context.startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The query runs in doInBackground on a worker thread, and every view is touched in
        // onPostExecute, which runs on the main thread.
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void[] params) {

                // The id is bound through the ? placeholder rather than spliced into the
                // selection, and a null projection returns every column.
                Cursor caseCursor = context.getContentResolver().query(ContentUris.RoundsUris.notifyOnUri,
                        null, "rounds_id=?", new String[]{CaseDetailDialog.this.roundsId}, null);

                return caseCursor;
            }

            @Override
            protected void onPostExecute(Cursor caseCursor) {
                super.onPostExecute(caseCursor);

                // Only the first matching row is used; with a null cursor or no match, the
                // inflated views stay as they are and userId stays null, so author-row taps do
                // nothing.
                if(caseCursor != null && caseCursor.moveToFirst()) {

                    try {
                        int commentForegroundColor = context.getResources().getColor(R.color.text_secondary);

                        // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                        // absent from the cursor.
                        userId = caseCursor.getString(caseCursor.getColumnIndexOrThrow("user_id"));
                        user = UserStore.getInstance(context).getUser(userId);
                        answerText = caseCursor.getString(caseCursor.getColumnIndexOrThrow("answer"));

                        // The answer column holds a JSON array, and only its first element is
                        // kept; otherwise the raw value stays.
                        if (answerText != null) {
                            try {
                                JSONArray answerJSONArray = new JSONArray(answerText);
                                // For example, an answer of ["Fever","Cough"] becomes "Fever".
                                answerText =  answerJSONArray.getString(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        titleView.setText(caseCursor.getString(caseCursor.getColumnIndexOrThrow("title")));
                        userNameView.setText(StringUtils.getDisplayName(user));
                        specialityView.setText(user.speciality);

                        imageLoader.displayImage(user.profilePicUrl, profileImageView, roundedImageOptions);

                        if(!bodyRendered) {
                            // The body must parse as a JSON array of objects; if it does not, the
                            // JSONException goes to the outer catch and no body views are added.
                            JSONArray jsonArray = new JSONArray(caseCursor.getString(
                                    caseCursor.getColumnIndexOrThrow("body")));

                            for(int i = 0; i < jsonArray.length(); i++) {

                                // Each element gets fresh full-width, wrap-height params, and
                                // setMargins takes 30 pixels, not dp, on each side.
                                LinearLayout.LayoutParams commentLayoutParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                commentLayoutParams.setMargins(30, 0, 30, 0);

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // isNull is true both for a missing key and for a JSON null, so an
                                // element may yield text, an image, both (text first), or nothing.
                                if (!jsonObject.isNull("html")) {
                                    String htmlBody = jsonObject.getString("html");
                                    TextView textView = new TextView(context);
                                    textView.setLayoutParams(commentLayoutParams);
                                    textView.setTextColor(commentForegroundColor);
                                    textView.setLineSpacing(0F, 1.3F);
                                    textView.setTextSize(15F);
                                    textView.setTypeface(FontHelper.getBodyTypeface());
                                    dynamicViewLayout.addView(textView);
                                    // Html.fromHtml turns the markup into styled text before
                                    // trimming; the view is already attached, so it shows as soon
                                    // as the text is set.
                                    textView.setText(StringUtils.trim(Html.fromHtml(htmlBody)));
                                }

                                if(!jsonObject.isNull("img")) {
                                    ImageView fullPhotoImageV = new ImageView(context);
                                    fullPhotoImageV.setLayoutParams(commentLayoutParams);
                                    dynamicViewLayout.addView(fullPhotoImageV);
                                    // Declared final so the anonymous click listener below can
                                    // capture it.
                                    final String photoURL = jsonObject.getString("img");
                                    imageLoader.displayImage(photoURL, fullPhotoImageV, imageOptions);
                                    fullPhotoImageV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, FullScreenImageActivity.class);
                                            // FullScreenImageActivity must read the URL under this
                                            // same "image_path" key.
                                            intent.putExtra("image_path", photoURL);
                                            context.startActivity(intent);
                                        }
                                    });
                                }
                            }

                            // If an exception is thrown partway through the loop, this flag stays
                            // false, and the views added before the failure remain.
                            bodyRendered = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The cursor is closed whether or not a row was found, after all needed strings
                // have been copied out of it.
                if(caseCursor != null) {
                    caseCursor.close();
                }
            }
        }.execute();
    }
}
