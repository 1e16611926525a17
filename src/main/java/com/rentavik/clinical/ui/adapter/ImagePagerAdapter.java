/*
 * Displays a gallery of image URLs as full-width pages, each with a divider, a page index and a
 * download progress indicator. Binding queues a PendingImage for any view whose linker tag does
 * not already hold its URL. loadNextImage works through that queue one image at a time: the
 * loading flag blocks a second concurrent load, and the completion, cancel and failure callbacks
 * clear the flag and call loadNextImage again. setImages replaces the URLs and drops queued work.
 * cancel sets the queue to null, which stops loadNextImage.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.content.model.Thumbnail;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.clinical.ui.viewholder.GalleryItemViewHolder;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ImagePagerAdapter extends StableIdAdapter {
    /**
     * Copied onto every image view's tags at bind time.
     */
    private String commonUrl;
    /**
     * Starts empty, so getItemCount returns 0 until setImages is called.
     */
    private String[] imageUrls = new String[0];
    /**
     * First-in, first-out queue of loads that have not started yet. It is created in the
     * constructor and set to null by cancel.
     */
    private ArrayList<PendingImage> pendingImages = null;
    /**
     * True while one image load is in flight.
     */
    boolean loading = false;
    /**
     * When true, a view is cleared both when queued and when its load starts, so a recycled page
     * does not keep showing an earlier image.
     */
    public boolean clearOnBind = true;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        String[] images = this.imageUrls;

        int count = images.length;

        String imageUrl = this.imageUrls[position];
        // The ":medium" marker is removed before the URL is loaded or compared with the linker
        // tag.
        imageUrl = imageUrl.replace(":medium", "");
        GalleryItemViewHolder vh = (GalleryItemViewHolder) baseViewHolder;

        int pad = 0;

        View itemView = vh.itemView;

        // Padding is applied only when there is more than one image, so the image width is the
        // screen width minus pad, and a single image spans the full width.
        if (count > 1) {
            pad = context
                    .getResources().getDimensionPixelSize(R.dimen.padding_default_triple);
        }
        // The divider is hidden on the last page only.
        boolean last = position == count - 1;
        vh.divider.setVisibility(last ? View.GONE : View.VISIBLE);

        Resources resources = itemView.getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();

        vh.imageView.getLayoutParams().width = dm.widthPixels - pad;
        vh.imageView.requestLayout();


        if (count > 1) {
            vh.pageNumberText.setVisibility(View.VISIBLE);
            // The index is 1-based: the third of five pages formats 3 and 5 into the string.
            vh.pageNumberText.setText(resources.getString(R.string.text_gallery_page_index, position + 1, count));
        } else {
            vh.pageNumberText.setVisibility(View.GONE);
        }

        // The linker tag holds the url already shown in this view.
        boolean loaded = imageUrl != null && imageUrl.equals(vh.imageView.getTag(R.id.linker_id));
        // The common URL, this page's URL and the whole URL array are attached to the view, so a
        // click handler receiving the view can read them.
        vh.imageView.setTag(R.id.tag_common_url, commonUrl);
        vh.imageView.setOnClickListener(itemClickListener);

        vh.imageView.setTag(R.id.tag_image_url, imageUrl);
        vh.imageView.setTag(R.id.tag_images_url, this.imageUrls);

        if (!loaded) {
            if (clearOnBind) {
                vh.imageView.setImageDrawable(null);
            }
            // A weak reference lets a discarded view be collected, and loadNextImage drops queued
            // entries whose view is gone.
            PendingImage pl = new PendingImage();
            pl.view = new WeakReference<>(vh.imageView);
            pl.url = imageUrl;
            pl.position = position;
            // Entries are not deduplicated, so a view rebound before its load starts can be queued
            // more than once.
            pendingImages.add(pl);
            loadNextImage();
            DebugLog.debug("Loading the image is in queue :" + imageUrl);
        } else {
            DebugLog.debug("Not Loading the image :" + imageUrl);
        }

    }

    /**
     * Holds the target view, URL and position of one queued load.
     */
    final class PendingImage {

        WeakReference<ImageView> view;
        String url;
        int position;
    }

    public ImagePagerAdapter(Context context) {

        super(context, true);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // Sets up display options with memory and disk caching enabled.
        displayOptions = builder.build();
        pendingImages = new ArrayList<>();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return 1;
    }

    public final void setCommonUrl(String commonUrl) {
        this.commonUrl = commonUrl;
    }
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;

    // Loads the queued images one at a time; views that were collected are skipped.
    final void loadNextImage() {
        // The loop only goes around again when the head entry's view has been collected. Otherwise
        // it returns, either after starting a load or because a load is already running.
        while (pendingImages != null &&
                pendingImages.size() > 0) {
            if (!loading) {
                final PendingImage nextImage = pendingImages.get(0);
                // The entry is removed whether or not its view still exists, so collected views
                // cannot block the queue.
                final ImageView img = nextImage.view.get();
                pendingImages.remove(nextImage);
                if (img != null) {
                    loading = true;
                    // Alpha 0.4 dims the view while it loads, and onLoadingComplete restores it to
                    // 1.
                    img.setAlpha(0.4f);
                    if (clearOnBind) {
                        img.setImageDrawable(null);
                    }
                    // Clearing the linker tag means the view does not count as loaded unless
                    // onLoadingComplete later stores the URL.
                    img.setTag(R.id.linker_id, null);
                    img.setTag(String.valueOf(nextImage.position));

                    ImageHelper.displayImage(nextImage.url,
                            img,
                            ImageHelper.getDefaultOptions(),
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String url,
                                                              View view, Bitmap bitmap) {
                                    img.setAlpha(1f);
                                    setProgressVisible(img, false);
                                    // The linker tag is set only for a non-null bitmap, so a null
                                    // result makes the next bind queue the view again.
                                    if (bitmap != null) {
                                        String pos = (String) img.getTag();
                                        img.setVisibility(View.VISIBLE);
                                        img.setTag(R.id.linker_id, url);
                                        DebugLog.debug("Loaded image at position:" + pos);
                                    }
                                    // The flag must be cleared before the recursive call,
                                    // otherwise loadNextImage would return at once and the queue
                                    // would stall.
                                    loading = false;
                                    loadNextImage();
                                }

                                @Override
                                public void onLoadingCancelled(String url, View view) {
                                    setProgressVisible(img, false);
                                    loading = false;
                                    loadNextImage();
                                }

                                @Override
                                public void onLoadingFailed(String url,
                                                            View view, FailReason failReason) {
                                    setProgressVisible(img, false);
                                    // Clearing the tag on failure makes the next bind of this view
                                    // queue the image again.
                                    img.setTag(R.id.linker_id, null);
                                    loading = false;
                                    loadNextImage();
                                }

                                @Override
                                public void onLoadingStarted(String url,
                                                             View view) {
                                    setProgressVisible(img, true);
                                }
                            });
                    DebugLog.debug("Loading image at position:" + nextImage.position);
                    img.setTag(String.valueOf(nextImage.position));
                    return;
                }
                loading = false;
            } else {
                // Another load is running, and its callback resumes the queue when it finishes.
                return;
            }
        }
    }

    /**
     * Expects the image to sit directly in a ViewGroup. If that parent has no progress view,
     * nothing happens.
     */
    static void setProgressVisible(View img, boolean visible) {
        ViewGroup box = (ViewGroup) img.getParent();
        View progress = box.findViewById(R.id.progressBarDownload);
        if ((progress != null)) {
            // INVISIBLE keeps the progress bar's layout space, unlike GONE.
            progress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public final int getItemCount() {
        return imageUrls.length;
    }

    public final void setImages(Thumbnail[] items) {

        // A null array becomes an empty URL list, giving a count of 0.
        if (items == null) {
            imageUrls = new String[0];
        } else {
            imageUrls = Thumbnail.getUrls(items);
        }
        // Queued loads are dropped. A load already in flight still finishes, and its callback then
        // finds the queue empty.
        pendingImages.clear();
        notifyDataSetChanged();
    }

    @Override
    public final void cancel() {
        super.cancel();
        // With the queue set to null, the null check in loadNextImage ends any further loading.
        this.pendingImages = null;
    }

    /**
     * Set on every image view at bind time.
     */
    public View.OnClickListener itemClickListener;

    public final void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.debugWithTag("onCreateViewHolder", String.valueOf(viewType));
        // Only one holder type is created. The viewType is only logged.
        GalleryItemViewHolder itemHolder = new GalleryItemViewHolder(LayoutInflater.from(context), parent);
        return itemHolder;
    }
}
