/*
 * Pages through an array of images, inflating one slider layout per page and binding it with that
 * page's image and the URLs of all images. When there is more than one page, the first takes 84%
 * of the width so the next page shows beside it.
 */
package com.rentavik.clinical.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.rentavik.clinical.article.Image;
import com.rentavik.clinical.ui.viewholder.PocImageViewHolder;
import com.rentavik.pedrounds.R;

public final class ImagePagerAdapter2 extends PagerAdapter {

    /**
     * Empty by default; a caller replacing it must call notifyDataSetChanged for the pager to pick
     * up the new count.
     */
    public Image[] images;

    public ImagePagerAdapter2() {
        images = new Image[0];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater
                .from(container.getContext())
                .inflate(R.layout.layout_poc_img_slider, container, false);
        PocImageViewHolder holder = new PocImageViewHolder(view);
        // Every page gets the full URL list, rebuilt for each page, alongside its own image.
        final String[] urls = new String[images.length];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = images[i].url;
        }
        holder.bind(urls, images[position]);
        // The page view itself is added and returned, so isViewFromObject can compare by identity
        // and destroyItem can remove it directly.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Zero for a null or empty array; otherwise one page per image.
        if (images == null || images.length <= 0) {
            return 0;
        }
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        // Example: with three images page 0 is 0.84 wide and pages 1 and 2 are full width; a
        // single image stays full width.
        if (position == 0 && getCount() > 1) {
            return 0.84f;
        }
        return 1f;
    }
}
