/*
 * Shows records as notification rows, each with an HTML title, a relative time, and either a
 * rounded remote image or the launcher icon. Records are only added through addArticles, which
 * redraws the whole list. Tapping a row marks it read in the view and fills the shared Analytics
 * fields. It then opens a deep link, posts a content-provider status update and submits an
 * EmptyResponse for the same id.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.deleted.DeletedRecord;
import com.rentavik.clinical.network.response.EmptyResponse;
import com.rentavik.clinical.ui.viewholder.NotificationViewHolder;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TimeFormatter;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;

public final class ArticleAdapter extends StableIdAdapter {

    /**
     * Backing list, read by position in getItemCount and onBindViewHolder; code that writes to it
     * directly must notify the adapter itself.
     */
    public ArrayList<DeletedRecord> articles;
    private ImageLoader imageLoader;
    /**
     * Rebuilt on every bind because the corner radius comes from the bound holder's resources.
     */
    private DisplayImageOptions imageOptions;

    public ArticleAdapter(Context context) {
        super(context, false);
        imageLoader = ImageLoader.getInstance();
        articles = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // The same type for every position, so one holder layout serves all rows.
        return 5110;
    }

    /**
     * Appends after the records already held without removing duplicates; a null array makes
     * Collections.addAll throw.
     */
    public void addArticles(DeletedRecord[] articles) {
        Collections.addAll(this.articles, articles);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hol, int position) {
        final NotificationViewHolder holder = (NotificationViewHolder) hol;
        final DeletedRecord record = articles.get(position);
        // Rows whose listView equals 1 are drawn unread; any other value is drawn read.
        holder.setRead(record.listView != 1);
        Spanned title = Html.fromHtml(record.title);
        // Html.fromHtml turns markup in the title into spans, and any whitespace left at the end
        // is trimmed before display.
        holder.titleView.setText(TextFormatter.trimTrailingWhitespace(title));

        String ago = TimeFormatter.timeAgo(record.lastUpdated);
        holder.dateView.setText(ago);
        // Sets status to 2 on the row whose _id equals the record id; it is run only from the
        // click handler, after the deep link is opened.
        final Runnable markRead = new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("status", 2);
                context.getContentResolver().update(ContentUris.InAppMessagesUris.notifyOnUri, values, "_id= ?", new String[]{record.id});
            }
        };

        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(holder.imageView.getResources().getDimensionPixelSize(R.dimen.card_corner_radius)))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .handler(DailyRoundApplication.getInstance().mainHandler)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // publishedStatus is used as the image URL; null or empty falls back to the launcher icon,
        // which also replaces an image left over from a recycled row.
        if (!TextUtils.isEmpty(record.publishedStatus))
            imageLoader.displayImage(record.publishedStatus, holder.imageView, imageOptions);
        else
            holder.imageView.setImageResource(R.mipmap.ic_launcher);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.setRead(true);
                final String id = record.id;
                String title1 = record.title;
                // Action, screen and event are written into the shared Analytics instance in this
                // order before the deep link opens.
                Analytics.instance.action = ActionName.inotifications;
                Analytics.instance.screen = new ScreenName(((DailyRoundApplication)context.getApplicationContext()).getCurrentSession().getUserTypeLabel());
                Analytics.instance.setEvent(new EventName(title1));

                String parentId = record.parentId;
                String subTitle = record.subTitle;
                ((DailyRoundApplication) context.getApplicationContext()).openDeepLink(context, parentId, subTitle, title1);
                context.getApplicationContext();
                // The status update is handed to DailyRoundApplication.post rather than run inside
                // the click handler.
                DailyRoundApplication.post(markRead);
                // Reports the opened id to the data store, separately from the local status update
                // above.
                EmptyResponse markOpenedResponse = new EmptyResponse();
                markOpenedResponse.id = id;
                DailyRoundApplication.getInstance().getDataStore().submit(markOpenedResponse);
            }
        });
    }

}
