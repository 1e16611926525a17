/*
 * Lists library sections, one row per ContentEntry with a title, an optional entry count, a
 * subtitle, a "new" badge and a thumbnail loaded over a placeholder icon. The placeholder is
 * picked from the lowercased title, first by prefix and then by exact match against string
 * resources. The same icon also shows when the image fails to load. Tapping a row opens the
 * entry's intent, if it has one, and sends a CleverTap event named after the title.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.ui.assist.TintingBitmapDisplayer;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public final class LibraryAdapter extends StableIdAdapter {

    /**
     * Callers fill this list directly and must then notify the adapter themselves.
     */
    public List<ContentEntry> libraryItems;
    private boolean pendingRefresh;

    public LibraryAdapter(Context context) {
        super(context, true);
        libraryItems = new ArrayList<>();
        pendingRefresh = false;
        this.context4 = context;
    }

    private Context context4;


    @Override
    public int getItemCount() {
        return libraryItems.size();
    }


    /**
     * Finds the five row views once per inflated layout; four are cast to RoundsTextView, so the
     * layout must use that class for them.
     */
    class LibraryViewHolder extends BaseViewHolder {

        TextView titleView;
        TextView countView;
        TextView subtitleView;
        TextView newBadgeView;
        ImageView imageView;

        LibraryViewHolder(View itemView) {
            super(itemView);
            titleView = (RoundsTextView) itemView.findViewById(R.id.text_view);
            subtitleView = (RoundsTextView) itemView.findViewById(R.id.subtitle_text_view);
            newBadgeView = (RoundsTextView) itemView.findViewById(R.id.new_text_view);
            countView = (RoundsTextView) itemView.findViewById(R.id.count_text_view);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_text_view, parent, false);
        return new LibraryViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hol, int position) {
        final LibraryViewHolder holder = (LibraryViewHolder) hol;
        final ContentEntry entry = libraryItems.get(position);
        String title = entry.getTitle();

        holder.titleView.setText(entry.getTitle());
        // The badge shows only when the title contains "Drugs" or "Calculator", matched
        // case-sensitively.
        boolean hasNew = title.contains("Drugs") || title.contains("Calculator");

        holder.newBadgeView.setVisibility(hasNew ? View.VISIBLE : View.GONE);
        String count;
        // Example: childCount 12 gives " (12 entries)"; zero or less gives an empty string, which
        // also clears text left from a recycled row.
        if (entry.childCount > 0) {
            count = " (" + entry.childCount + " entries)";
        } else {
            count = "";
        }
        holder.countView.setText(count);
        holder.subtitleView.setText(entry.getSubTitle());
        String thumbnail = entry.getThumbnail();

        // pick a placeholder icon from the section title
        final int resId;
        // Prefix tests run in order and the first match wins; for example, "ECG Library"
        // lowercases to "ecg library" and gets ic_ecg. Titles that match nothing, and empty
        // titles, get the generic library icon.
        String tempTitle = title.toLowerCase();
        if (!TextUtils.isEmpty(tempTitle)) {
            if (tempTitle.toLowerCase().startsWith("gui")) {
                resId = R.drawable.ic_guidelines;
            }  else if (tempTitle.startsWith("ecg")) {
                resId = R.drawable.ic_ecg;
            } else if (tempTitle.startsWith("cme")) {
                resId = R.drawable.ic_cme;
            } else if (tempTitle.startsWith("calc")) {
                resId = R.drawable.ic_calculator;
            } else if (tempTitle.startsWith("jou")) {
                resId = R.drawable.ic_journals;
            }
            else if (tempTitle.equalsIgnoreCase(holder.itemView.getResources().getString(R.string.saved))) {
                resId = R.drawable.ic_save_active;
            }
            else if (tempTitle.equalsIgnoreCase(holder.itemView.getResources().getString(R.string.rounds_cases))) {
                resId = R.drawable.ic_cases_star;
            }
            else if (tempTitle.equalsIgnoreCase(holder.itemView.getResources().getString(R.string.challenges_and_reads))) {
                resId = R.drawable.ic_brain;
            } else if (tempTitle.equalsIgnoreCase(holder.itemView.getResources().getString(R.string.drugs))) {
                resId = R.drawable.ic_drugs;
            }
            else
                resId = R.drawable.library;
        } else
            resId = R.drawable.library;

        // The chosen icon shows while the image loads and if it fails, and TintingBitmapDisplayer
        // draws the loaded image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(resId)
                .showImageOnFail(resId)
                .displayer(new TintingBitmapDisplayer()).build();

        ImageLoader.getInstance().displayImage(thumbnail, holder.imageView, options);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = entry.toIntent(holder.itemView.getContext());
                // Entries without an intent do nothing when tapped and send no event.
                if (intent != null) {
                    holder.itemView.getContext().startActivity(intent);
                    // The event name is "Library_" followed by the title, so it changes whenever
                    // the title text changes.
                    CleverTapAPI.getDefaultInstance(Analytics.instance.context).pushEvent("Library_" + entry.getTitle());
                }
            }
        });
    }
}
