/*
 * Wraps two image libraries for the app's views. Universal Image Loader handles plain URL images
 * with option sets built here, two of them kept in static fields after first use, and with
 * listeners that toggle a progress view or record the loaded url. A Glide-based request manager
 * loads avatars behind an initials placeholder and can pass the loaded bitmap to Blurry for a
 * blurred copy. initImageLoader must configure the shared ImageLoader before the display and load
 * calls here use it. displayImage adds one retry that strips a trailing ':' suffix when the file
 * is missing.
 */
package com.rentavik.clinical.services;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.ui.customviews.InitialsAvatarDrawable;
import com.rentavik.clinical.ui.helper.RoundsRequestBuilder;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import jp.wasabeef.blurry.Blurry;
import jp.wasabeef.blurry.Blurry.BitmapComposer;

import java.io.FileNotFoundException;

public class ImageHelper {
    /**
     * Option sets built lazily and then reused: defaultOptions by getDefaultOptions and
     * progressOptions by loadImageWithProgress. The other option getters build a fresh object on
     * every call.
     */
    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions placeholderOptions;
    private static DisplayImageOptions progressOptions;

    /**
     * Shared by every loadImageWithProgress call. It finds the progress view through the
     * R.id.empty tag on the image view, shows it when loading starts, and hides it on failure,
     * completion or cancellation. A null view, or a view without that tag, is left alone.
     */
    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
        @Override
        public final void onLoadingStarted(String imageUri, View view) {
            if (view == null)
                return;
            View progress = (View) view.getTag(R.id.empty);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            if (view == null)
                return;
            View progress = (View) view.getTag(R.id.empty);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view == null)
                return;
            View progress = (View) view.getTag(R.id.empty);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onLoadingCancelled(String imageUri, View view) {
            if (view == null)
                return;
            View progress = (View) view.getTag(R.id.empty);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Built anew on each call. It shows the placeholder for an empty or failed uri, rounds corners
     * by the radius_highlight dimension in pixels, caches in memory and on disk, and runs display
     * work on the application's main handler.
     */
    public static DisplayImageOptions buildRoundedOptions(Context context) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.image_place_holder);
        builder.showImageOnFail(R.drawable.image_place_holder);
        DisplayImageOptions.Builder roundedBuilder = builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                context.getResources().getDimensionPixelSize(R.dimen.radius_highlight)));
        roundedBuilder.cacheInMemory(true);
        roundedBuilder.handler(DailyRoundApplication.getInstance().mainHandler);
        roundedBuilder.cacheOnDisk(true);
        return roundedBuilder.build();
    }

    /**
     * Builds the options once and returns the same instance afterwards: EXACTLY scaling, both
     * caches, and the downloading icon while loading.
     */
    public static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.showImageOnLoading(R.drawable.ic_img_downloading_primary);
            defaultOptions = builder.build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions getThumbnailOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail memory
        // at the cost of alpha.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (config == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }
        builder.bitmapConfig(config);
        builder.cacheInMemory(true);
        builder.handler(DailyRoundApplication.getInstance().mainHandler);
        // Thumbnails fade in over 250 ms once decoded.
        return builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(250)).build();
    }

    /**
     * Only the disk cache is enabled, so repeated displays decode again from disk.
     */
    public static DisplayImageOptions getLoadingOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.showImageOnLoading(R.drawable.ic_img_downloading_primary);
        return builder.build();
    }

    /**
     * The options are built on the first call and reused. Failed loads show the downloading icon,
     * and EXIF orientation is applied.
     */
    public static void loadImageWithProgress(String url, ImageView imageView, ProgressBar progress) {
        if (progressOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnFail(R.drawable.ic_img_downloading_primary);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            DisplayImageOptions.Builder displayerBuilder = builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
            displayerBuilder.handler(DailyRoundApplication.getInstance().mainHandler);
            progressOptions = displayerBuilder.build();
        }
        // The progress bar must be attached before displayImage, because loadingListener looks it
        // up from this tag as soon as loading starts.
        imageView.setTag(R.id.empty, progress);
        ImageLoader.getInstance().displayImage(url, imageView, progressOptions, loadingListener);
    }

    /**
     * Shows an initials drawable sized placeHolderWidth by placeHolderHeight right away. It then
     * asks Glide for imageUrl, using that same drawable as the placeholder and as the fallback for
     * a null url, and default_user_placeholder on error. Only the decoded resource is kept in the
     * disk cache. The optional listener is attached before into(), which starts the request.
     */
    private static void loadAvatarInternal(RoundsRequestManager requestManager, String firstName, String lastName, int placeHolderWidth, int placeHolderHeight, String imageUrl, ImageView imageView, RequestListener<Drawable> listener) {
        InitialsAvatarDrawable avatarDrawable = InitialsAvatarDrawable
                .builder()
                .beginConfig()
                .width(placeHolderWidth)
                .height(placeHolderHeight)
                .endConfig()
                .build(firstName, lastName);

        imageView.setImageResource(R.drawable.icon_avatar);
        imageView.setImageDrawable(avatarDrawable);

        RoundsRequestBuilder<Drawable> requestBuilder = requestManager
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.default_user_placeholder)
                .placeholder(avatarDrawable)
                .fallback(avatarDrawable);

        if (listener != null) {
            requestBuilder.listener(listener);
        }

        requestBuilder.into(imageView);
    }

    public static void loadUserAvatar(RoundsRequestManager requestManager, String firstName, String lastName, String imageUrl, ImageView imageView) {
        // The placeholder side is the img_size_user dimension in pixels times 1.5, truncated, and
        // the placeholder is square: 96 px gives 144, and 75 px gives 112.5, then 112.
        final float od = imageView.getResources()
                .getDimensionPixelSize(R.dimen.img_size_user) * 1.5f;
        final int placeHolderWidth = (int) od;
        final int placeHolderHeight = placeHolderWidth;

        loadAvatarInternal(requestManager, firstName, lastName, placeHolderWidth, placeHolderHeight, imageUrl, imageView, null);
    }

    /**
     * Loads the avatar the same way as loadUserAvatar. Once Glide delivers it, the same bitmap is
     * blurred into blurredImageView with the caller's Blurry composer.
     */
    public static void loadBlurredImage(RoundsRequestManager requestManager, jp.wasabeef.blurry.Blurry.Composer avatarOptionsBuilder, String firstName, String lastName, String imageUrl, ImageView imageView, ImageView blurredImageView) {
        final float od = imageView.getResources()
                .getDimensionPixelSize(R.dimen.img_size_user) * 1.5f;
        final int placeHolderWidth = (int) od;
        final int placeHolderHeight = placeHolderWidth;

        loadAvatarInternal(requestManager, firstName, lastName, placeHolderWidth, placeHolderHeight, imageUrl, imageView, new RequestListener() {
            @Override
            public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide, which then shows the error
                // drawable.
                return false;
            }

            @Override
            public final boolean onResourceReady(Object newImage, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                Drawable image = (Drawable) newImage;

                if (image instanceof BitmapDrawable) {
                    // Only a BitmapDrawable is blurred; any other drawable type is skipped.
                    Bitmap resource = ((BitmapDrawable) image).getBitmap();

                    avatarOptionsBuilder.async();

                    jp.wasabeef.blurry.Blurry.BitmapComposer blur = avatarOptionsBuilder
                            .from(resource);
                    // blur asynchronously or directly on the calling thread
                    blur.into(blurredImageView);
                }

                // Returning false lets Glide still set the image into imageView, so the blur is
                // only an extra copy.
                return false;
            }
        });
    }

    /**
     * Unlike loadAvatarInternal, the initials drawable takes the view's current width and height,
     * which are 0 until the view has been laid out. A failed load shows ic_add_photo, and nothing
     * is set on the view before Glide's placeholder.
     */
    public static void loadPhotoPlaceholder(RoundsRequestManager requestManager, String firstName, String lastName, String imageUrl, ImageView imageView) {
        final InitialsAvatarDrawable avatarDrawable = InitialsAvatarDrawable
                .builder()
                .beginConfig()
                .width(imageView.getWidth())
                .height(imageView.getHeight())
                .endConfig()
                .build(firstName, lastName);

        requestManager
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.ic_add_photo)
                .placeholder(avatarDrawable)
                .fallback(avatarDrawable)
                .into(imageView);

    }

    /**
     * Configures the process-wide ImageLoader. Weak references let the garbage collector drop
     * cached bitmaps under memory pressure, four threads load in parallel, and LIFO order starts
     * the most recently queued request first.
     */
    public static void initImageLoader(Application application) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(application);

        com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache memoryCache = new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache();
        // memoryCache() logs "memoryCache() and memoryCacheSize() calls overlap each other" itself.
        config.memoryCache(memoryCache);

        // threadPoolSize() and tasksProcessingOrder() log the executor overlap warning themselves.
        config.threadPoolSize(4);

        final QueueProcessingType priority = QueueProcessingType.LIFO;
        config.tasksProcessingOrder(priority);

        ImageLoaderConfiguration build = config.build();

        ImageLoader.getInstance().init(build);
    }

    /**
     * Wraps the caller's listener so every callback is forwarded when delegate is non-null. The
     * one exception is a FileNotFoundException failure on a uri containing ':', which instead
     * triggers one reload of the uri cut at its last ':'.
     */
    public static void displayImage(String imageUri, ImageView imageView, DisplayImageOptions options, com.nostra13.universalimageloader.core.listener.ImageLoadingListener delegate) {
        ImageLoader.getInstance().displayImage(imageUri, imageView, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

            @Override
            public final void onLoadingStarted(String imageUri, View view) {
                if (delegate != null)
                    delegate.onLoadingStarted(imageUri, view);
            }

            @Override
            public final void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                // retry without the trailing ":..." part when the file was not found
                try {
                    if (failReason.getCause() instanceof FileNotFoundException && imageUri.contains(":")) {
                        int separatorIndex = imageUri.lastIndexOf(':');
                        String formattedUrl = imageUri.substring(0, separatorIndex);
                        // The retry reports straight to delegate rather than to this wrapper, so a
                        // second failure is not retried.
                        ImageLoader.getInstance().displayImage(formattedUrl, (ImageView) view, options, delegate);
                        return;
                    }
                } catch (Exception e) {
                    // Any exception in the check or the retry, such as a view that is not an
                    // ImageView, is printed, and the failure is then passed to the delegate.
                    e.printStackTrace();
                }

                if (delegate != null)
                    delegate.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (delegate != null)
                    delegate.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public final void onLoadingCancelled(String imageUri, View view) {
                if (delegate != null)
                    delegate.onLoadingCancelled(imageUri, view);
            }
        });
    }

    /**
     * With no options, ImageLoader falls back to its configured defaults. With no delegate,
     * callbacks are dropped after the retry check.
     */
    public static void displayImageSimple(String imageUrl, ImageView imageView) {
        displayImage(imageUrl, imageView, null, null);
    }

    /**
     * Skips loading when the view's tag with key 100 already holds the same image url.
     */
    public static void loadImageIfChanged(String imageUrl, ImageView imageView) {

        // Only a String tag equal to imageUrl skips the load, so a missing or non-String tag
        // always reloads.
        Object oldImageUrl = imageView.getTag(100);
        if (oldImageUrl instanceof String && imageUrl.equals(oldImageUrl)) {
            AppLogger.debugTagged(ImageHelper.class.getSimpleName(), "Not loading the image as image key has the same image url");
        } else {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, getDefaultOptions(), new LoadedUrlTagListener(imageView));
        }
    }

    /**
     * Records the outcome on the image view's plain tag: the loaded uri on success and null on
     * failure. Cancellation leaves the tag unchanged.
     */
    private static final class LoadedUrlTagListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
        final com.nostra13.universalimageloader.core.listener.ImageLoadingListener delegate;
        final boolean hideView;
        final ImageView imageView;

        LoadedUrlTagListener(ImageView imageView) {
            this.delegate = null;
            this.imageView = imageView;
            this.hideView = false;
        }

        @Override
        public final void onLoadingStarted(String str, View view) {
            if (this.delegate != null) {
                this.delegate.onLoadingStarted(str, view);
            }
        }

        @Override
        public final void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            this.imageView.setTag(null);
            if (this.hideView) {
                view.setVisibility(View.GONE);
            }
            if (this.delegate != null) {
                this.delegate.onLoadingFailed(str, view, failReason);
            }
        }

        @Override
        public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
            this.imageView.setTag(str);
            if (this.delegate != null) {
                this.delegate.onLoadingComplete(str, view, bitmap);
            }
        }

        @Override
        public final void onLoadingCancelled(String str, View view) {
            if (this.hideView) {
                view.setVisibility(View.GONE);
            }
            if (this.delegate != null) {
                this.delegate.onLoadingCancelled(str, view);
            }
        }
    }
}
