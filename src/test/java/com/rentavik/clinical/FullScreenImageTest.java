package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.adapter.ImagePagerAdapter2;
import com.rentavik.clinical.ui.pharma.activities.MoleculeDetailActivity;
import com.rentavik.clinical.ui.discussion.FullScreenImageFragment;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** A case's images page full screen, opening at the tapped one. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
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

    @Test
    public void aMonographImageBlockPagesEachImageAndOpensThemFullScreen() throws Exception {
        BackendServer server = AppTestSupport.startBackend();
        try {
            AppTestSupport.signUp("img@example.com", "secret1", "Ima", "Ge");
            List<Map<String, Object>> images = new ArrayList<>();
            for (String name : new String[] {"a", "b", "c"})
                images.add(new HashMap<>(Map.of("url", "http://127.0.0.1/" + name + ".jpg", "title", "Rash " + name,
                        "twidth", 400, "theight", 300)));
            Map<String, Object> section = ((List<Map<String, Object>>) server.store.pharma.get("P03").get("sections")).get(0);
            ((List<Object>) section.get("blocks")).add(Map.of("type", "image", "images", images));

            MoleculeDetailActivity molecule = Robolectric.buildActivity(MoleculeDetailActivity.class,
                    MoleculeDetailActivity.createIntent(AppTestSupport.app(), "P03")).setup().get();
            View screen = molecule.getWindow().getDecorView();
            AppTestSupport.await("the image slider", () -> views(screen).stream().anyMatch(v -> v instanceof ViewPager
                    && ((ViewPager) v).getAdapter() instanceof ImagePagerAdapter2));
            ViewPager slider = (ViewPager) views(screen).stream().filter(v -> v instanceof ViewPager
                    && ((ViewPager) v).getAdapter() instanceof ImagePagerAdapter2).findFirst().get();
            assertEquals(3, slider.getAdapter().getCount());
            slider.setCurrentItem(2);
            ShadowLooper.idleMainLooper();
            View last = views(slider).stream().filter(v -> v instanceof TextView
                    && "Rash c".equals(((TextView) v).getText().toString())).findFirst().get();
            while (last.getParent() != slider) last = (View) last.getParent();
            last.findViewById(R.id.poc_image).performClick();
            Intent gallery = shadowOf(molecule).getNextStartedActivity();
            assertEquals(FullScreenImageActivity.class.getName(), gallery.getComponent().getClassName());
            FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, gallery).setup().get();
            ViewPager pager = full.findViewById(R.id.view_pager);
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(2, pager.getCurrentItem());
        } finally {
            server.stop();
        }
    }

    static List<View> views(View root) {
        List<View> out = new ArrayList<>(List.of(root));
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) out.addAll(views(((android.view.ViewGroup) root).getChildAt(i)));
        return out;
    }
}
