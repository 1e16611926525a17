package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.discussion.FullScreenImageFragment;
import com.rentavik.pedrounds.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J28: a case's images page full screen, opening at the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenImageTest {
    private static final String[] IMAGES = {"http://127.0.0.1/a:medium.jpg", "http://127.0.0.1/b:medium.jpg",
            "http://127.0.0.1/c:medium.jpg"};

    @Test
    public void imagesPageFromTheTappedOneAndBackReturnsToItBeforeClosing() {
        FullScreenImageActivity gallery = Robolectric.buildActivity(FullScreenImageActivity.class,
                FullScreenImageActivity.createIntent(AppTestSupport.app(), IMAGES, "http://127.0.0.1/b.jpg")).setup().get();
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        Fragment page = gallery.getSupportFragmentManager().getFragments().stream()
                .filter(f -> IMAGES[2].equals(f.getArguments().getString("image_path"))).findFirst().get();
        assertTrue(page instanceof FullScreenImageFragment && page.getView() != null);

        gallery.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(gallery.isFinishing());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(gallery.isFinishing());
    }
}
