package com.rentavik.clinical.submit;

import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.kt.service.imageupload.ImageUploadService;
import com.rentavik.clinical.service.talk.TalkSubmissionService;
import com.rentavik.clinical.ui.activities.onboarding.CropImageActivity;
import com.rentavik.clinical.ui.activities.submit.SubmissionActivity;
import com.rentavik.clinical.ui.activity.PaintActivity;
import com.rentavik.clinical.ui.customviews.PaintableView;
import com.rentavik.clinical.ui.customviews.WindowView;
import com.rentavik.clinical.ui.paintdialog.ColorSwatchView;
import com.rentavik.clinical.util.StoragePaths;
import com.rentavik.pedrounds.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Images from the camera or gallery, edited in PaintActivity, returned to the form, removed or edited there; cropping. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachImageTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        SubmitCaseTest.forgetDataStore();
        server = AppTestSupport.startBackend();
        AppTestSupport.signUp("mira@example.com", "secret12", "Mira", "Das");
        // The folder is fixed once per JVM; each test has its own external storage.
        StoragePaths.imageListDir = android.os.Environment.getExternalStorageDirectory() + "/.Rounds/ImageList/";
        new File(StoragePaths.imageListDir).mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static File png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens a form of the type past the conditions dialog, with camera and storage permissions held. */
    static SubmissionActivity form(String type) {
        shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SubmissionActivity form = Robolectric.buildActivity(SubmissionActivity.class,
                SubmissionActivity.newIntent(AppTestSupport.app(), type)).setup().get();
        android.app.Dialog conditions = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.chkCondition1, R.id.chkCondition2, R.id.chkCondition3})
            ((CheckBox) conditions.findViewById(id)).setChecked(true);
        conditions.findViewById(R.id.btnDone).performClick();
        return form;
    }

    /** Taps the image tile and picks a source in the dialog; returns the intent started for it. */
    static IntentForResult pickSource(SubmissionActivity form, int option) {
        SubmitCaseTest.current(form).getView().findViewById(R.id.newSubmissionImageContainer).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        sources.getListView().performItemClick(null, option, option);
        return shadowOf(form).getNextStartedActivityForResult();
    }

    /** Runs PaintActivity on the intent the form started, lets the test act, feeds the result back. */
    static PaintActivity paint(SubmissionActivity form, IntentForResult started) {
        assertEquals(PaintActivity.class.getName(), started.intent.getComponent().getClassName());
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, started.intent).setup().get();
        await("image loaded", () -> paint.findViewById(R.id.paintable_view).getBackground() != null);
        return paint;
    }

    static void returnTo(SubmissionActivity form, IntentForResult started, PaintActivity paint) {
        await("paint finished", paint::isFinishing);
        shadowOf(form).receiveResult(started.intent, shadowOf(paint).getResultCode(), shadowOf(paint).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static java.io.InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The device's media store: takes the camera file's row (the JVM one refuses the file path). */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        int rows;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return android.content.ContentUris.withAppendedId(uri, ++rows); }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraImageIsPaintedAndAttachedGalleryImageDeleted() throws Exception {
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        SubmissionActivity form = form("blog");
        IntentForResult camera = pickSource(form, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.rentavik.pedrounds.fileprovider", output.getAuthority());
        File shot = png(new File(camera.intent.getStringExtra("camera_output_uri")), Color.WHITE);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        IntentForResult toPaint = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(
                Uri.parse(toPaint.intent.getStringExtra("Image_Uri")), () -> open(shot));
        PaintActivity paint = paint(form, toPaint);
        PaintableView canvas = paint.findViewById(R.id.paintable_view);
        paint.findViewById(R.id.edit_button).performClick();
        // The first edit shows the intro, whose spot starts at the paint area's top less the status bar.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        WindowView spot = paint.findViewById(R.id.limelight);
        assertEquals(View.VISIBLE, paint.findViewById(R.id.container_limelight).getVisibility());
        spot.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        int[] area = new int[2];
        canvas.getLocationOnScreen(area);
        assertEquals(area[1] - 25, spot.getAnchorRect().top);
        spot.performClick();
        paint.findViewById(R.id.paint_pencil).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment colours = (DialogFragment) paint.getFragmentManager().findFragmentByTag("color");
        java.util.List<ColorSwatchView> swatches = new java.util.ArrayList<>();
        swatches((ViewGroup) colours.getDialog().getWindow().getDecorView(), swatches);
        for (ColorSwatchView swatch : swatches) {
            swatch.performClick();
            if (canvas.getColor() == Color.parseColor("#E53935")) break;
        }
        assertEquals(Color.parseColor("#E53935"), canvas.getColor());
        touch(canvas, MotionEvent.ACTION_DOWN, 5, 5);
        touch(canvas, MotionEvent.ACTION_MOVE, 20, 20);
        touch(canvas, MotionEvent.ACTION_UP, 20, 20);
        assertTrue(canvas.dirty);
        paint.findViewById(R.id.paint_ab_clear).performClick();
        assertTrue(!canvas.dirty);
        touch(canvas, MotionEvent.ACTION_DOWN, 5, 5);
        touch(canvas, MotionEvent.ACTION_MOVE, 20, 5);
        touch(canvas, MotionEvent.ACTION_UP, 20, 5);
        paint.findViewById(R.id.paint_done).performClick();
        returnTo(form, toPaint, paint);

        RecyclerView images = SubmitCaseTest.current(form).getView().findViewById(R.id.rlImages);
        await("image attached", () -> images.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertTrue(shadowOf(paint).getResultIntent().getBooleanExtra("is_edited", false));
        File edited = new File(shadowOf(paint).getResultIntent().getStringExtra("Image_Uri"));
        assertTrue(edited.length() > 0);

        // A gallery pick opens the copy in PaintActivity; deleting it there attaches nothing.
        IntentForResult gallery = pickSource(form, 0);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/77");
        File galleryImage = png(new File(shot.getParent(), "g.png"), Color.BLUE);
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(picked, () -> open(galleryImage));
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult toPaint2 = shadowOf(form).getNextStartedActivityForResult();
        PaintActivity paint2 = paint(form, toPaint2);
        paint2.findViewById(R.id.paint_ab_delete).performClick();
        returnTo(form, toPaint2, paint2);
        assertEquals(1, images.getAdapter().getItemCount());
    }

    /** Picks gallery image n in the form; returns the PaintActivity start the form made for it. */
    static IntentForResult fromGallery(SubmissionActivity form, int n) {
        IntentForResult gallery = pickSource(form, 0);
        Uri picked = Uri.parse("content://media/external/images/media/" + n);
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(new byte[] {1}));
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return shadowOf(form).getNextStartedActivityForResult();
    }

    /** Returns from PaintActivity as its Done does after drawing: the saved file's path, edited. */
    static String painted(SubmissionActivity form, IntentForResult started, int color) throws Exception {
        assertEquals(PaintActivity.class.getName(), started.intent.getComponent().getClassName());
        File file = png(new File(StoragePaths.imageListDir, color + ".png"), color);
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("Image_Uri", file.getAbsolutePath()).putExtra("is_edited", true));
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(Uri.fromFile(file).toString().hashCode());
    }

    /** Taps the shown image at position and picks Remove (positive) or Edit (negative). */
    static void imageAction(SubmissionActivity form, int position, int button) {
        RecyclerView images = SubmitCaseTest.current(form).getView().findViewById(R.id.rlImages);
        images.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the blog form through its steps and submits; returns the hashes of the images the server stored. */
    List<Object> submittedImages(SubmissionActivity form) {
        SubmitCaseTest.next(form, "Rash on both legs");
        SubmitCaseTest.next(form, "What is this rash?");
        SubmitCaseTest.next(form, "Vasculitis");
        RecyclerView topics = SubmitCaseTest.current(form).getView().findViewById(R.id.rlTopics);
        await("topics", () -> topics.getAdapter().getItemCount() == 3);
        shadowOf(form).clickMenuItem(R.id.menu_single_item);
        Robolectric.buildService(TalkSubmissionService.class, SubmitCaseTest.startedService(TalkSubmissionService.class)).create().startCommand(0, 1);
        await("talk stored", () -> server.store.talks.size() == 1);
        Robolectric.buildService(ImageUploadService.class, SubmitCaseTest.startedService(ImageUploadService.class)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        await("images uploaded", () -> shadowOf(nm).getNotification(10) != null && "Images Uploaded Successfully".equals(
                shadowOf(nm).getNotification(10).extras.getString(Notification.EXTRA_TITLE)));
        List<Object> hashes = new ArrayList<>();
        for (Map<String, Object> image : server.store.talks.values().iterator().next().images) hashes.add(image.get("hash"));
        return hashes;
    }

    @Test
    public void removedImageIsNotSent() throws Exception {
        SubmissionActivity form = form("blog");
        String first = painted(form, fromGallery(form, 1), Color.RED);
        painted(form, fromGallery(form, 2), Color.BLUE);
        // New images go first: the second is shown at 0.
        imageAction(form, 0, R.id.btnPositive);
        assertEquals(List.of(first), submittedImages(form));
    }

    @Test
    public void editedImageReplacesTheOriginal() throws Exception {
        SubmissionActivity form = form("blog");
        String first = painted(form, fromGallery(form, 1), Color.RED);
        String second = painted(form, fromGallery(form, 2), Color.BLUE);
        // Shown newest first: the first image is at 1.
        imageAction(form, 1, R.id.btnNegative);
        painted(form, shadowOf(form).getNextStartedActivityForResult(), Color.YELLOW);
        String third = painted(form, fromGallery(form, 3), Color.GREEN);
        RecyclerView images = SubmitCaseTest.current(form).getView().findViewById(R.id.rlImages);
        assertEquals(3, images.getAdapter().getItemCount());
        // The replaced image no longer counts toward the four: the tile still shows.
        assertEquals(View.VISIBLE, SubmitCaseTest.current(form).getView().findViewById(R.id.newSubmissionImageContainer).getVisibility());
        // The edited image now stands at 2, the last slot of three.
        imageAction(form, 2, R.id.btnNegative);
        String edited = painted(form, shadowOf(form).getNextStartedActivityForResult(), Color.MAGENTA);
        assertEquals(3, images.getAdapter().getItemCount());
        assertEquals(new HashSet<>(List.of(edited, second, third)), new HashSet<>(submittedImages(form)));
    }

    static void swatches(ViewGroup group, java.util.List<ColorSwatchView> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ColorSwatchView) found.add((ColorSwatchView) child);
            else if (child instanceof ViewGroup) swatches((ViewGroup) child, found);
        }
    }

    @Test
    public void cropReturnsJpegOfTheImage() throws Exception {
        File image = png(new File(AppTestSupport.app().getCacheDir(), "face.png"), Color.RED);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                CropImageActivity.newIntent(AppTestSupport.app(), Uri.fromFile(image))).setup().get();
        await("image shown", () -> ((android.widget.ImageView) crop.findViewById(R.id.cropView)).getDrawable() != null);
        crop.findViewById(R.id.btnCrop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        byte[] jpeg = shadowOf(crop).getResultIntent().getByteArrayExtra("data");
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int middle = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
    }
}
