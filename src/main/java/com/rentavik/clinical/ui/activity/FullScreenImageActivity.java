/*
 * Shows a set of images full screen in a swipeable pager. The intent carries the URL array and the
 * path of the image that was tapped. onCreate finds that image's index and opens the pager there,
 * with each page a FullScreenImageFragment given one URL. Pressing back first returns the pager to
 * that starting image, then closes.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.customviews.DepthPageTransformer;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.discussion.FullScreenImageFragment;
import com.rentavik.pedrounds.R;

public class FullScreenImageActivity extends BaseActivity {

    /**
     * onCreate replaces this with the "urls" extra, which may be null; getCount treats null as
     * zero pages.
     */
    private String[] imageUrls = new String[]{};
    private ViewPager viewPager;
    private View doneButton;

    @Override
    public final boolean useTransition() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Full screen image");
    }

    /**
     * These keys must match the ones read in onCreate and onBackPressed: "urls" and "image_path".
     */
    public static Intent createIntent(Context ctx, String[] urls, String selectedImagePath) {
        Intent i = new Intent(ctx, FullScreenImageActivity.class);
        i.putExtra("urls", urls);
        i.putExtra("image_path", selectedImagePath);
        return i;
    }

    /**
     * The one URL is both the whole list and the selected path, so indexOfImage finds it at index
     * 0 unless it contains ":medium".
     */
    public static Intent createSingleImageIntent(Context ctx, String imageUrl) {
        return createIntent(ctx, new String[]{imageUrl}, imageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.core.app.ActivityCompat.postponeEnterTransition(this);
        // Activity transitions are requested only on API 22 and above. requestWindowFeature has to
        // be called before setContentView.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        setContentView(R.layout.activity_full_screen_image2);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        imageUrls = getIntent().getStringArrayExtra("urls");
        doneButton = findViewById(R.id.activity_full_screen_done);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String selectedImagePath = getIntent().getStringExtra("image_path");
        int initialIndex = indexOfImage(imageUrls, selectedImagePath);
        setAdapterToViewPager(initialIndex);
    }

    private static int indexOfImage(String[] imageUrls, String image) {

        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.length; i++) {
                // Each URL is compared with ":medium" removed, so "x.jpg:medium" matches a
                // selected path of "x.jpg". When several entries match, the first one wins.
                if (imageUrls[i].replace(":medium", "").equals(image)) {
                    return i;
                }
            }
        }

        // Returns -1 when the array is null or no entry matches.
        return -1;
    }

    private void setAdapterToViewPager(int position) {
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // true reverses the drawing order of the pages while DepthPageTransformer animates them.
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        // An index of -1 skips setCurrentItem, so the pager stays on page 0.
        if (position >= 0) {
            viewPager.setCurrentItem(position);
        }
    }

    /* Returns to the originally opened image before closing */
    @Override
    public void onBackPressed() {
        String selectedImagePath = getIntent().getStringExtra("image_path");
        // Reads the intent again rather than the imageUrls field; both hold the same "urls" extra.
        String[] imageUrls = getIntent().getStringArrayExtra("urls");
        int origin = indexOfImage(imageUrls, selectedImagePath);
        // If the user has swiped away, the pager scrolls back to the original image and the real
        // back action runs 250 ms later, so the scroll can be seen. Otherwise back proceeds at
        // once.
        if (viewPager.getCurrentItem() != origin) {
            viewPager.setCurrentItem(origin);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    // Calls the superclass onBackPressed directly, skipping this override so the
                    // origin check does not run again.
                    FullScreenImageActivity.super.onBackPressed();
                }
            }, 250L);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only saved state for pages out of view, not every fragment,
     * however long the list is.
     */
    final class ImagePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            FullScreenImageFragment fragment = new FullScreenImageFragment();
            Bundle params = new Bundle();
            // Each page gets its own URL under "image_path", the same key the intent uses for the
            // selected path.
            params.putString("image_path", imageUrls[position]);
            fragment.setArguments(params);
            return fragment;
        }
    }
}
