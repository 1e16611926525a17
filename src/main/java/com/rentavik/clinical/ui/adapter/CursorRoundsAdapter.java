/*
 * Binds a database cursor of rounds into compact rows, each showing a solved or play icon, a
 * title, a thumbnail and a relative publish time. Column indices are looked up once per cursor in
 * onCursorChanged, and bindItem and the click listener rely on them being set first. Each row
 * stores its cursor position on the play button. A tap climbs to the row's holder, moves the
 * cursor to that position and starts the case screen with the round's id, type, solved flag and
 * answer.
 */
package com.rentavik.clinical.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.View;

import com.rentavik.clinical.media.IntentFactory;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.clinical.ui.viewholder.ChallengeMiniViewHolder;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class CursorRoundsAdapter extends CursorRecyclerAdapter {
    /**
     * Column indices stay -1 until onCursorChanged sees an open cursor.
     */
    int roundIdColumn = -1;
    int isSolvedColumn = -1;
    private int titleColumn = -1;
    private int thumbnailUrlColumn = -1;
    private int publishedColumn = -1;
    int caseTypeColumn = -1;
    /**
     * Finds the tapped row's holder within 15 parent levels, then reads the row from the cursor at
     * the stored position; any exception is printed and the tap ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ChallengeMiniViewHolder challengeViewHolder = null;
                View parent = v;
                int attempts = 0;
                while (attempts++ < 15) {
                    Object tag = parent.getTag();

                    if (tag instanceof ChallengeMiniViewHolder) {
                        challengeViewHolder = (ChallengeMiniViewHolder) tag;
                        break;
                    }

                    parent = (View) parent.getParent();
                }
                if (challengeViewHolder != null) {
                    int position = (int) challengeViewHolder.playButton.getTag();
                    Cursor cursor = CursorRoundsAdapter.this.cursor;
                    // If moveToPosition returns false, for example for a position past the end of
                    // a shorter cursor, nothing is launched.
                    if (cursor != null && cursor.moveToPosition(position)) {
                        int caseType = cursor.getInt(caseTypeColumn);
                        boolean solved = cursor.getInt(isSolvedColumn) == 1;
                        String roomId = cursor.getString(roundIdColumn);
                        // The answer column is looked up by name on every tap rather than cached
                        // with the others.
                        String correctAnswer = cursor.getString(cursor.getColumnIndexOrThrow("answer"));
                        Intent intent = IntentFactory.createCaseIntent(context, roomId,
                                caseType, solved, correctAnswer);
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    @Override
    public void onViewHolderInit(BaseViewHolder holder) {
        ChallengeMiniViewHolder challengeViewHolder = (ChallengeMiniViewHolder) holder;
        challengeViewHolder.clickArea.setOnClickListener(itemClickListener);
    }

    @Override
    public void bindItem(BaseViewHolder holder, Cursor cursor) {
        ChallengeMiniViewHolder challengeViewHolder = (ChallengeMiniViewHolder) holder;
        // Stores the cursor position for the click listener.
        challengeViewHolder.playButton.setTag(cursor.getPosition());
        challengeViewHolder.playButton.setImageResource(cursor.getInt(isSolvedColumn) == 1
                ? R.drawable.icon_check : R.drawable.ic_action_play);

        challengeViewHolder.titleText.setText(cursor.getString(titleColumn));
        challengeViewHolder.challengeImage.setImageResource(R.drawable.image_place_holder);
        String thumbnailUrl = cursor.getString(thumbnailUrlColumn);
        // Thumbnails are requested with a :small suffix added once, so "a.jpg" becomes
        // "a.jpg:small" and an already suffixed URL is unchanged.
        if(thumbnailUrl != null && !thumbnailUrl.endsWith(":small")) {
            thumbnailUrl = thumbnailUrl +":small";
        }
        imageLoader.displayImage(thumbnailUrl, challengeViewHolder.challengeImage,
                displayImageOptions);

        // published is compared against the current time in seconds. Each branch divides duration
        // inside its condition, stepping through minutes, hours, days, 30-day months and 12-month
        // years: 7200 seconds becomes 120 minutes and then 2 hours, giving "2 hours ago".
        long publishedTime = cursor.getLong(publishedColumn);
        long now = System.currentTimeMillis() / 1000;
        long duration = now - publishedTime;
        String timeAgo;
        // Durations under 10 seconds, including negative ones for future times, read as Just now.
        if (duration < 10) {
            timeAgo = "Just now";
        } else if (duration < 60) {
            timeAgo = "A few seconds ago";
        } else if ((duration = duration / 60) < 60) {
            if (duration == 1)
                timeAgo = "1min ago";
            else
                timeAgo = duration + "mins ago";
        } else if ((duration = duration / 60) < 24) {
            if (duration == 1)
                timeAgo = "1 hour ago";
            else
                timeAgo = duration + " hours ago";
        } else if ((duration = duration / 24) < 30) {
            if (duration == 1)
                timeAgo = "1 day ago";
            else
                timeAgo = duration + " days ago";
        } else if ((duration = duration / 30) < 12) {
            if (duration == 1)
                timeAgo = "1 month ago";
            else
                timeAgo = duration + " months ago";
        } else {
            if ((duration = duration / 12) == 1)
                timeAgo = "1 year ago";
            else
                timeAgo = duration + " years ago";
        }
        challengeViewHolder.timeStampText.setText(timeAgo);
    }

    /**
     * The context must be an Activity, since it is cast to read display metrics.
     */
    public CursorRoundsAdapter(Context context) {
        super(context);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().
                getMetrics(displayMetrics);

        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.displayImageOptions = ImageHelper.getThumbnailOptions();
    }

    @Override
    protected void onCursorChanged(Cursor newCursor) {
        // getColumnIndexOrThrow throws when a column is missing, so the cursor must provide all
        // six columns.
        if(newCursor != null && !newCursor.isClosed()) {
            roundIdColumn = newCursor.getColumnIndexOrThrow("rounds_id");
            isSolvedColumn = newCursor.getColumnIndexOrThrow("is_solved");
            titleColumn = newCursor.getColumnIndexOrThrow("title");
            thumbnailUrlColumn = newCursor.getColumnIndexOrThrow("thumbnail_url");
            publishedColumn = newCursor.getColumnIndexOrThrow("published");
            caseTypeColumn = newCursor.getColumnIndexOrThrow("case_type");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type.
        return 5013;
    }
}
