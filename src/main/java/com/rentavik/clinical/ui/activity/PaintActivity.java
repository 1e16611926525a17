/*
 * Lets the user draw over one image and hands the result back to the caller. onCreate either loads
 * the image named by the "Image_Uri" extra or opens a gallery pick, whose answer reaches
 * onActivityResult and then loadImage; loadImage fits the bitmap into the PaintableView as its
 * background. The edit button swaps the view-only toolbar for the drawing toolbar and may run a
 * guided swipe demo. Pen, eraser and rectangle buttons change bit flags in the view's mode, and
 * onModeChanged mirrors them onto the buttons. Done runs navigateHome, which exports and saves
 * when the view is dirty, and returnResult finishes with a Uri.
 */
package com.rentavik.clinical.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.assist.ImageExporter;
import com.rentavik.clinical.ui.customviews.PaintableView;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.customviews.WindowView;
import com.rentavik.clinical.ui.paintdialog.ColorPickerDialog;
import com.rentavik.clinical.ui.paintdialog.ColorSwatchView;
import com.rentavik.clinical.util.BitmapSaveTask;
import com.rentavik.clinical.util.ViewAnimations;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Listens to clicks on every toolbar button and to mode changes of its PaintableView. The view's
 * paintEnabled flag separates the view-only state from the drawing state, and both back paths read
 * it.
 */
public class PaintActivity extends BaseActivity implements
        View.OnClickListener, PaintableView.ModeChangeListener {

    /**
     * Drawing surface that also carries the scaled image as its background; its dirty flag decides
     * whether navigateHome exports a new image or returns the original Uri.
     */
    PaintableView paintableView;
    /**
     * In the view-only state only delete is shown; entering edit mode shows all three, and
     * resetToolbar hides clear and done again.
     */
    View deleteButton, clearButton, doneButton;
    View actionBarIcons;

    /**
     * One dialog is shared by image loading and saving; its message is replaced before each show,
     * and onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Uri for the image being edited
     */
    String imageUri;

    /**
     * Original bitmap
     */
    Bitmap originalBitmap;
    /**
     * Drawing tool bar. It is hidden by translating it down by its own height rather than by
     * visibility, so showing it means animating translationY back to 0.
     */
    private View paintActionButtonContainer;
    /**
     * View-only bar holding the edit button; it slides down and becomes GONE when editing starts,
     * and resetToolbar makes it visible and slides it back.
     */
    View actionButtonContainer;
    /**
     * The selected state of the pencil, eraser and rectangle buttons is set only in onModeChanged,
     * and the pencil background also carries the current colour.
     */
    private View pencilButton;
    private View eraserButton;
    private View rectButton;
    /**
     * Set once the user taps the intro spotlight and never reset in this class. The posted demo
     * touch events and the repeat sweep check it, so after a tap no later demo sweep draws on the
     * canvas.
     */
    volatile boolean userTouched;
    /**
     * Stops a second intro from being scheduled in the same activity instance, for example when
     * edit is pressed again after back. The stored count limits showings across launches.
     */
    boolean introScheduled;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Image edit Paint");

    }

    /**
     * Wires views and listeners and sets drawing defaults, then starts getting the image. The
     * screen starts in the view-only state with painting disabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);

        actionBarIcons = findViewById(R.id.mock_action_bar_icons);
        paintableView = (PaintableView) findViewById(R.id.paintable_view);

        clearButton = findViewById(R.id.paint_ab_clear);
        deleteButton = findViewById(R.id.paint_ab_delete);
        doneButton = findViewById(R.id.paint_done);

        assert paintableView != null;
        // Width 2 is the same value as the size_1 button. Painting stays off until the edit button
        // turns it on.
        paintableView.setStrokeWidth(2);
        paintableView.setPaintEnabled(false);
        // With this activity as listener, mode changes made through the tool buttons update the
        // button selection through onModeChanged.
        paintableView.setModeChangeListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);

        actionButtonContainer = findViewById(R.id.action_button_container);

        paintActionButtonContainer = findViewById(R.id.paint_action_button_container);
        // The bar's height is 0 until the first layout pass, so the offset is applied in a posted
        // runnable. Duration 0 moves the bar fully below its resting place at once, which is the
        // hidden state that the edit button animates back from.
        paintActionButtonContainer.post(new Runnable() {
            @Override
            public void run() {
                paintActionButtonContainer.animate().translationY(paintActionButtonContainer.getHeight()).setDuration(0).start();
            }
        });

        // Each of these ids is routed to the onClick switch. The three tool buttons below are kept
        // in fields because onModeChanged and applyColor need them later.
        int[] buttonIds = new int[]{
                R.id.paint_back,
                R.id.paint_ab_delete,
                R.id.paint_ab_clear,
                R.id.paint_done_big,
                R.id.paint_done,
                R.id.size_1,
                R.id.size_2,
                R.id.size_3,
                R.id.edit_button,
        };

        for (int i = 0; i < buttonIds.length; i++) {
            View view = findViewById(buttonIds[i]);
            assert view != null;
            view.setOnClickListener(this);
        }

        pencilButton = findViewById(R.id.paint_pencil);
        assert pencilButton != null;
        pencilButton.setOnClickListener(this);
        eraserButton = findViewById(R.id.paint_eraser);
        assert eraserButton != null;
        eraserButton.setOnClickListener(this);
        rectButton = findViewById(R.id.paint_rect);
        assert rectButton != null;
        rectButton.setOnClickListener(this);

        // Without the extra, the gallery is opened with request code 1, the only code
        // onActivityResult accepts. With the extra, the string is parsed and loaded directly.
        imageUri = getIntent().getStringExtra("Image_Uri");

        if (imageUri == null) {

            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 1);

        } else {
            loadImage(Uri.parse(imageUri));
        }


        // Black is the starting colour for both the drawing paint and the pencil button.
        applyColor(Color.BLACK);

        // Passing false skips the delete-button slide; before layout its width is 0, so there
        // would be no distance to animate.
        resetToolbar(false);
    }

    /**
     * Sets the drawing colour and fills the pencil button's background with the same colour, so
     * the button shows the active colour.
     */
    private void applyColor(int colorCode) {
        paintableView.setColor(colorCode);

        StateListDrawable drawable = new StateListDrawable();
        int states[] = new int[]{
                android.R.attr.state_focused,
                android.R.attr.state_selected,
        };
        GradientDrawable active = (GradientDrawable) androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_paint_pencil_checked);
        GradientDrawable inactive = (GradientDrawable) androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_paint_pencil_unchecked);
        active.setColor(colorCode);
        inactive.setColor(colorCode);
        drawable.addState(states, active);
        drawable.addState(new int[0], inactive);
        // The pencil button's background must be a GradientDrawable; any other drawable type makes
        // this cast throw ClassCastException.
        final GradientDrawable background = (GradientDrawable) pencilButton.getBackground();
        background.setColor(colorCode);
    }

    /**
     * Dispatches on the clicked view's id. Each case either switches the toolbar state, changes
     * the PaintableView's mode and paint settings, or ends the activity with a result.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.edit_button:
                // Entering edit mode turns painting on and slides the drawing bar up over 300 ms.
                // Delete slides left by twice its width. When that ends, clear, delete and done
                // become visible and delete's translation snaps back to 0. For a 48 px button it
                // animates to -96 and then jumps home.
                paintableView.setPaintEnabled(true);
                paintActionButtonContainer.animate().translationY(0).setDuration(300).start();
                int width = deleteButton.getWidth();
                deleteButton.animate().translationX(-2 * width).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        clearButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.VISIBLE);

                        deleteButton.setTranslationX(0);
                    }
                }).start();

                // The view-only bar slides down by its own height. Only when that finishes is the
                // intro considered and the bar set GONE, so any demo starts after the toolbar swap
                // is done.
                actionButtonContainer.animate().translationY(actionButtonContainer.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The count stored under "paint_intro_shown" persists across launches. The
                        // demo is scheduled 500 ms later only while fewer than four showings are
                        // recorded and none is already scheduled here. The count is raised when
                        // the overlay is built, so a demo the user interrupts still counts.
                        final int introCount = ContentProviderPreferences.getInstance(PaintActivity.this).getInt("paint_intro_shown", 0);

                        boolean show = introCount < 4 && !introScheduled;

                        if (show) {
                            introScheduled = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if(paintableView == null) {
                                        return;
                                    }

                                    final FrameLayout container = (FrameLayout) findViewById(R.id.container_limelight);
                                    final WindowView limelight = (WindowView) container.findViewById(R.id.limelight);
                                    CardView cardView = (CardView) container.findViewById(R.id.card_view);
                                    cardView.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(PaintActivity.this, R.color.black_transparent));

                                    RoundsTextView textView = (RoundsTextView) container.findViewById(R.id.text_intro);
                                    textView.setTextColor(androidx.core.content.ContextCompat.getColor(PaintActivity.this, R.color.white));

                                    // Receives the PaintableView's position on screen, used below
                                    // to place the hand image over it.
                                    int[] location = new int[2];

                                    paintableView.getLocationOnScreen(location);

                                    int paintViewWidth = paintableView.getWidth();
                                    // x and y are a quarter of the view's width and height. An
                                    // 800x600 view gives x=200 and y=150. The same point starts
                                    // the hand image, once the view's screen position is added,
                                    // and starts every synthetic stroke.
                                    final int x = paintViewWidth / 2 / 2;
                                    int paintViewHeight = paintableView.getHeight();
                                    final int y = paintViewHeight / 2 / 2;
                                    // Tapping the spotlight hides the overlay and sets
                                    // userTouched, so demo events still pending are dropped. It
                                    // clears whatever the demo drew, and 300 ms later sends its
                                    // own synthetic event.
                                    limelight.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            container.setVisibility(View.GONE);
                                            userTouched = true;
                                            paintableView.clearCanvas();
                                            paintableView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //simulate the touch
                                                    int sweepWidth = 2;
                                                    // With stepCount 1 the loop runs only for i=0. That
                                                    // gives a single ACTION_DOWN at (x, y) with time 0,
                                                    // posted with no delay, so the computed end point
                                                    // two pixels right is never sent.
                                                    int stepCount = 1;
                                                    int duration = 10;
                                                    final int startX = x;
                                                    final int startY = y;
                                                    int endX = x + sweepWidth;
                                                    int endY = y;
                                                    int deltaX = endX - startX;
                                                    int deltaY = endY - startY;
                                                    int moveDuration = duration / stepCount;
                                                    int moveX = deltaX / stepCount;
                                                    int moveY = deltaY / stepCount;

                                                    long downTime = System.currentTimeMillis();

                                                    for (int i = 0; i < stepCount; i++) {

                                                        int x = startX + i * moveX;
                                                        int y = startY + i * moveY;
                                                        int time = i * moveDuration;

                                                        int action = MotionEvent.ACTION_MOVE;

                                                        if (i == 0) {
                                                            action = MotionEvent.ACTION_DOWN;
                                                        } else if (i == stepCount - 1) {
                                                            action = MotionEvent.ACTION_UP;
                                                        }

                                                        // Every event in a stroke shares downTime, and its
                                                        // event time is downTime plus its offset, so the
                                                        // view receives one continuous gesture.
                                                        final MotionEvent event = MotionEvent.obtain(downTime, downTime + time, action, x, y, 0);

                                                        paintableView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // dispatched even though the user has touched the overlay
                                                                paintableView.onTouchEvent(event);
                                                            }
                                                        }, (long) (time * 0.92f));
                                                    }
                                                }
                                            }, 300);

                                        }
                                    });

                                    // The count is stored here, before any animation has run.
                                    textView.setText(R.string.swipe_to_hide_patient_info);
                                    ContentProviderPreferences.getInstance(PaintActivity.this).put("paint_intro_shown", introCount + 1);

                                    final ImageView hand = (ImageView) container.findViewById(R.id.hand);

                                    // The hand starts at the view's screen position plus the
                                    // quarter offsets. A view at (0, 200) with x=200 and y=150
                                    // puts the hand at (200, 350).
                                    hand.setX(location[0] + x);
                                    hand.setY(location[1] + y);
                                    hand.setVisibility(View.VISIBLE);
                                    // The circle stays off while the demo runs. Only
                                    // circleEnabler, reached after the second sweep when the user
                                    // has not tapped, turns it back on; resetToolbar turns it off
                                    // as well.
                                    paintableView.setCircleEnabled(false);
                                    // Over 1200 ms the hand slides in from an offset of half the
                                    // view's width on both axes to its placed position. For an 800
                                    // px wide view it starts 400 px right of and below its target.
                                    // The sweeps begin only after this animation ends.
                                    TranslateAnimation anim = new TranslateAnimation(paintViewWidth / 2, 0, paintViewWidth / 2, 0);
                                    anim.setDuration(1200);
                                    anim.setAnimationListener(new ViewAnimations.SimpleAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Runs after the first sweep has finished and been
                                            // cleared. If the user has not tapped, it repeats the
                                            // same sweep once, then circleEnabler turns the circle
                                            // on and restores the spotlight. A tap before this
                                            // point ends the chain and the circle stays off.
                                            final ViewAnimations.SimpleAnimationListener sweepCompleted = new ViewAnimations.SimpleAnimationListener() {
                                                @Override
                                                public void onAnimationEnd(Animation animation) {

                                                    if (!userTouched) {
                                                        final ViewAnimations.SimpleAnimationListener circleEnabler = new ViewAnimations.SimpleAnimationListener() {
                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                paintableView.setCircleEnabled(true);
                                                                limelight.setAlpha(1.0f);
                                                            }
                                                        };

                                                        // These lookups shadow the outer variables but find
                                                        // the same views by the same ids in the same
                                                        // container.
                                                        final FrameLayout container = (FrameLayout) findViewById(R.id.container_limelight);
                                                        final WindowView limelight = (WindowView) container.findViewById(R.id.limelight);
                                                        final ImageView hand = (ImageView) container.findViewById(R.id.hand);
                                                        hand.setImageResource(R.drawable.ic_hand_tap);

                                                        limelight.setAlpha(0f);

                                                        final int halfWidth = paintableView.getWidth() / 2;
                                                        final int x = paintableView.getWidth()
                                                                / 2 / 2;
                                                        final int y = paintableView.getHeight()
                                                                / 2 / 2;
                                                        // The hand moves right by half the view's width over
                                                        // 1200 ms after a 400 ms start offset. The synthetic
                                                        // stroke below is posted 440 ms out, just after the
                                                        // hand starts moving.
                                                        TranslateAnimation anim = new TranslateAnimation(0, halfWidth, 0, 0);
                                                        anim.setDuration(1200);
                                                        anim.setStartOffset(400);
                                                        anim.setAnimationListener(new ViewAnimations.SimpleAnimationListener() {
                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {


                                                                // After the hand arrives it waits 500 ms, restores
                                                                // the resting hand image, wipes the demo stroke and
                                                                // then continues the chain.
                                                                hand.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        hand.setImageResource(R.drawable.ic_hand);
                                                                        paintableView.clearCanvas();
                                                                        if (circleEnabler != null) {
                                                                            circleEnabler.onAnimationEnd(animation);
                                                                        }
                                                                    }
                                                                }, 500);

                                                            }
                                                        });
                                                        hand.startAnimation(anim);

                                                        // The second sweep repeats the first sweep's
                                                        // geometry and timing. x, y and halfWidth were
                                                        // recomputed above from the view's current size.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                //simulate the touch
                                                                int stepCount = 20;
                                                                int duration = 1200;
                                                                int widthOffset = hand.getWidth() / 2;
                                                                int heightOffset = hand.getHeight() / 2;
                                                                final int startX = widthOffset + x;
                                                                final int startY = heightOffset + y;
                                                                int endX = widthOffset + x + halfWidth;
                                                                int endY = heightOffset + y;
                                                                int deltaX = endX - startX;
                                                                int deltaY = endY - startY;
                                                                int moveDuration = duration / stepCount;
                                                                int moveX = deltaX / stepCount;
                                                                int moveY = deltaY / stepCount;

                                                                long downTime = System.currentTimeMillis();

                                                                for (int i = 0; i < stepCount; i++) {

                                                                    int x = startX + i * moveX;
                                                                    int y = startY + i * moveY;
                                                                    int time = i * moveDuration;

                                                                    int action = MotionEvent.ACTION_MOVE;

                                                                    if (i == 0) {
                                                                        action = MotionEvent.ACTION_DOWN;
                                                                    } else if (i == stepCount - 1) {
                                                                        action = MotionEvent.ACTION_UP;
                                                                    }

                                                                    final MotionEvent event = MotionEvent.obtain(downTime, downTime + time, action, x, y, 0);

                                                                    // Dispatched like the first sweep's events; each one
                                                                    // is dropped once the user has tapped.
                                                                    paintableView.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {

                                                                            if (!userTouched) {
                                                                                paintableView.onTouchEvent(event);
                                                                            }
                                                                        }
                                                                    }, (long) (time * 0.92f));
                                                                }
                                                            }
                                                        }, 440);
                                                    }

                                                }
                                            };
                                            // First sweep: the hand switches to its tap image, and
                                            // the spotlight is made fully transparent until
                                            // circleEnabler restores it. The hand then moves right
                                            // by half the view's width.
                                            final FrameLayout container = (FrameLayout) findViewById(R.id.container_limelight);
                                            final WindowView limelight = (WindowView) container.findViewById(R.id.limelight);
                                            final ImageView hand = (ImageView) container.findViewById(R.id.hand);
                                            hand.setImageResource(R.drawable.ic_hand_tap);

                                            limelight.setAlpha(0f);

                                            // halfWidth is how far both the hand and the synthetic
                                            // stroke travel; 800 px wide gives 400.
                                            final int halfWidth = paintableView.getWidth() / 2;
                                            final int x = paintableView.getWidth()
                                                    / 2 / 2;
                                            final int y = paintableView.getHeight()
                                                    / 2 / 2;
                                            TranslateAnimation anim = new TranslateAnimation(0, halfWidth, 0, 0);
                                            anim.setDuration(1200);
                                            anim.setStartOffset(400);
                                            anim.setAnimationListener(new ViewAnimations.SimpleAnimationListener() {
                                                @Override
                                                public void onAnimationEnd(Animation animation) {


                                                    // When the hand's move ends, a 500 ms pause follows.
                                                    // The hand image is reset and the canvas cleared
                                                    // before sweepCompleted decides whether to sweep
                                                    // again.
                                                    hand.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hand.setImageResource(R.drawable.ic_hand);
                                                            paintableView.clearCanvas();
                                                            if (sweepCompleted != null) {
                                                                sweepCompleted.onAnimationEnd(animation);
                                                            }
                                                        }
                                                    }, 500);

                                                }
                                            });
                                            hand.startAnimation(anim);

                                            // Twenty events over 1200 ms trace the hand's path,
                                            // from the quarter point plus half the hand's size to
                                            // halfWidth further right. With an 800 px view and a
                                            // 100 px hand, startX = 50+200 = 250, moveX = 400/20 =
                                            // 20 and moveDuration = 60. Event i sits at x =
                                            // 250+20i at time 60i; i=0 is ACTION_DOWN and i=19 is
                                            // ACTION_UP at x=630, 1140 ms. Integer division drops
                                            // remainders, so the stroke can stop short of endX.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //simulate the touch
                                                    int stepCount = 20;
                                                    int duration = 1200;
                                                    int widthOffset = hand.getWidth() / 2;
                                                    int heightOffset = hand.getHeight() / 2;
                                                    final int startX = widthOffset + x;
                                                    final int startY = heightOffset + y;
                                                    int endX = widthOffset + x + halfWidth;
                                                    int endY = heightOffset + y;
                                                    int deltaX = endX - startX;
                                                    int deltaY = endY - startY;
                                                    int moveDuration = duration / stepCount;
                                                    int moveX = deltaX / stepCount;
                                                    int moveY = deltaY / stepCount;

                                                    long downTime = System.currentTimeMillis();

                                                    for (int i = 0; i < stepCount; i++) {

                                                        int x = startX + i * moveX;
                                                        int y = startY + i * moveY;
                                                        int time = i * moveDuration;

                                                        int action = MotionEvent.ACTION_MOVE;

                                                        if (i == 0) {
                                                            action = MotionEvent.ACTION_DOWN;
                                                        } else if (i == stepCount - 1) {
                                                            action = MotionEvent.ACTION_UP;
                                                        }

                                                        final MotionEvent event = MotionEvent.obtain(downTime, downTime + time, action, x, y, 0);

                                                        // Each event is posted at 92% of its event time, so
                                                        // the 1140 ms UP is posted at 1048 ms. The drawn
                                                        // line therefore finishes before the hand's 1200 ms
                                                        // move. Posting stops having an effect once
                                                        // userTouched is set.
                                                        paintableView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                if (!userTouched) {
                                                                    paintableView.onTouchEvent(event);
                                                                }
                                                            }
                                                        }, (long) (time * 0.92f));
                                                    }
                                                }
                                            }, 440);
                                        }
                                    });
                                    hand.startAnimation(anim);

                                    // spotlight the paint area
                                    float[] padding = {0.0f, 0.0f, 0.0f, 0.0f};
                                    // The spotlight is square, scaled by 6.0 and anchored to
                                    // paintableView. requestLayout and invalidate make the
                                    // WindowView measure and redraw with the new anchor before the
                                    // container is shown.
                                    limelight.squareSpot = true;
                                    limelight.setScale(6.0f);
                                    // anchorBounds is cleared just above, so the spotlight always
                                    // tracks paintableView with zero padding.
                                    limelight.anchorBounds = null;
                                    if (limelight.anchorBounds == null) {
                                        limelight.anchorView = paintableView;
                                    } else {
                                        limelight.anchorView = null;
                                    }
                                    limelight.anchorPadding = padding;
                                    limelight.requestLayout();
                                    limelight.invalidate();
                                    // The overlay becomes visible only after all of its parts are
                                    // set up, with the hand animation already started.
                                    container.setVisibility(View.VISIBLE);

                                }
                            }, 500);
                        }

                        // Runs whether or not an intro was scheduled, which completes the swap to
                        // the drawing toolbar.
                        actionBarIcons.setVisibility(View.VISIBLE);
                        actionButtonContainer.setVisibility(View.GONE);
                    }
                }).start();

                break;
            // Both done buttons either save the drawing or return the unchanged image through
            // navigateHome.
            case R.id.paint_done_big:
            case R.id.paint_done:
                navigateHome();
                break;
            case R.id.paint_back:
                // In the drawing state the on-screen back button first clears the canvas, so the
                // strokes are discarded. System back through onBackPressed only resets the toolbar
                // and keeps them.
                if (paintableView.paintEnabled) {
                    paintableView.clearCanvas();
                    resetToolbar(true);
                } else {
                    super.onBackPressed();
                }
                break;
            case R.id.paint_ab_clear:
                paintableView.clearCanvas();
                break;
            // Nothing is deleted here. The activity finishes with RESULT_OK and
            // "is_delete_initiated" set to true, and leaves any deletion to whoever reads the
            // result.
            case R.id.paint_ab_delete:
                Intent output = new Intent();
                output.putExtra("is_delete_initiated", true);
                setResult(RESULT_OK, output);
                finish();
                finish();
                break;
            case R.id.paint_rect:
                // Pressing rectangle while in select mode calls resetMode. Otherwise mode is set
                // to 256, which replaces every bit, eraser bit 1 included, so choosing the
                // rectangle also leaves eraser mode. The paint is switched to filled drawing with
                // normal blending and full opacity, and the listener is told so the buttons
                // follow.
                if (paintableView.isSelectMode()) {
                    paintableView.resetMode();
                    break;
                }
                if (!paintableView.isSelectMode()) {
                    paintableView.mode = 256;
                    paintableView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                    paintableView.getPaint().setXfermode(null);
                    paintableView.getPaint().setAlpha(255);
                    paintableView.invalidate();
                    if (paintableView.modeChangeListener != null) {
                        paintableView.modeChangeListener.onModeChanged(paintableView);
                    }
                }
                break;
            case R.id.paint_eraser:
                // Any stroke path in progress is discarded before the paint changes. Only bit 1 is
                // toggled and the other bits are kept, so mode 256 becomes 257 when erasing starts
                // and 256 again when it stops.
                paintableView.strokePath.reset();
                if (paintableView.isEraserMode()) {
                    // leave eraser mode and restore the style of the remaining mode
                    paintableView.mode &= ~1;
                    if (paintableView.isSelectMode()) {
                        paintableView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                    } else if (paintableView.isPenMode()) {
                        paintableView.getPaint().setStyle(Paint.Style.STROKE);
                    }
                    paintableView.getPaint().setXfermode(null);
                    paintableView.getPaint().setAlpha(255);
                } else {
                    paintableView.mode |= 1;
                    paintableView.getPaint().setStyle(Paint.Style.STROKE);
                    // The CLEAR transfer mode makes the pixels under each stroke transparent in
                    // what the view draws to, instead of painting colour over them.
                    paintableView.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                // Redraws with the new paint and notifies the listener, so the eraser, rectangle
                // and pencil buttons update.
                paintableView.invalidate();
                if (paintableView.modeChangeListener != null) {
                    paintableView.modeChangeListener.onModeChanged(paintableView);
                }
                break;
            case R.id.paint_pencil:
                // The picker offers the colours from resources with the current colour
                // preselected. A selection calls the view's resetMode before applyColor, and the
                // dialog is shown through the platform fragment manager with the tag "color".
                final ColorPickerDialog dialog = ColorPickerDialog.newInstance(getDefaultColors(), paintableView.getColor());
                dialog.setOnColorSelectedListener(new ColorSwatchView.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        paintableView.resetMode();
                        applyColor(color);
                    }
                });
                dialog.showPalette();
                dialog.show(getFragmentManager(), "color");
                break;
            case R.id.add_button:
                navigateHome();
                break;
            // Three fixed widths are offered: 2, 3 and 5. The smallest equals the default set in
            // onCreate.
            case R.id.size_1:
                paintableView.setStrokeWidth(2);
                break;
            case R.id.size_2:
                paintableView.setStrokeWidth(3);
                break;
            case R.id.size_3:
                paintableView.setStrokeWidth(5);
                break;
        }
    }

    /**
     * Returns to the view-only state: painting and the circle are off, delete is the only visible
     * top button, the view-only bar slides back to 0 and the drawing bar slides down by its
     * height. The canvas is not cleared here.
     */
    private void resetToolbar(boolean animate) {

        paintableView.setPaintEnabled(false);
        paintableView.setCircleEnabled(false);

        clearButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);

        if (animate) {
            int width = deleteButton.getWidth();
            // Delete starts twice its width to the left and slides back to 0, the reverse of the
            // slide played on entering edit mode.
            deleteButton.setTranslationX(-2 * width);
            deleteButton.animate().translationX(0).setDuration(300).setListener(null).start();
        }


        actionButtonContainer.setVisibility(View.VISIBLE);
        // ViewPropertyAnimator keeps a listener for later animations on the same view. Passing
        // null drops the end listener attached on entering edit mode; otherwise it would fire
        // again after this slide, rerun its intro check and set this bar GONE.
        actionButtonContainer.animate().translationY(0).setDuration(300).setListener(null).start();

        paintActionButtonContainer.animate().translationY(paintActionButtonContainer.getHeight()).setListener(null).setDuration(300).start();

        actionBarIcons.setVisibility(View.VISIBLE);
    }

    /**
     * Exports and saves when the view is dirty. Otherwise it returns the image that was loaded, or
     * ends as cancelled when there is none.
     */
    private void navigateHome() {

        if (paintableView.dirty) {

            progressDialog.setMessage(getString(R.string.saving_image));
            progressDialog.show();

            // The exporter receives the full-resolution loaded bitmap and the view's drawing at
            // scale 1. The callback and scale are assigned before export() is called, and the
            // saved result arrives in onExported.
            Bitmap edited = paintableView.getBitmap();
            ImageExporter export = new ImageExporter();
            export.original = originalBitmap;
            export.edited = edited;
            export.callback = new ImageExporter.ExportCallback() {
                @Override
                public void onExported(Bitmap exported) {

                    Log.d("PaintActivity out", "w:" + exported.getWidth() + " h:" + exported.getHeight());

                    ResultCallback saveCallback = new ResultCallback() {
                        @Override
                        public void onResult(Object result) {

                            // BitmapSaveTask hands back a File, or null. On null the dialog hides,
                            // a toast appears and the screen stays open, so Done can be pressed
                            // again.
                            File file = (File) result;
                            if (file == null) {
                                progressDialog.hide();
                                Toast.makeText(PaintActivity.this, "Invalid image", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Parsing an absolute path gives a Uri with no scheme. The file Uri
                            // built in onActivityResult, by contrast, carries a file scheme.
                            Uri uri = Uri.parse(file.getAbsolutePath());

                            if (progressDialog.isShowing()) {
                                progressDialog.hide();
                            }

                            // RESULT_OK is passed here as the value of the "Result" extra; the
                            // activity result itself is RESULT_OK on every call of returnResult.
                            returnResult(uri, RESULT_OK);
                        }
                    };

                    BitmapSaveTask saveTask = new BitmapSaveTask(saveCallback);
                    // Saving runs on the AsyncTask thread pool, off the main thread, after export
                    // has finished.
                    saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exported);
                }
            };
            export.scale = 1f;
            export.export();

        } else {

            // imageUri is set from the launching intent or from the picked image. Without either,
            // the screen ends here and is cancelled.
            if (imageUri == null) {
                Toast.makeText(this, "Invalid image", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, null);
                finish();
            } else {

                // For an unchanged image the Uri given at start or picked is returned. The
                // "Result" extra carries the launching intent's "Source" extra, or 0 when it is
                // absent.
                returnResult(Uri.parse(imageUri), getIntent().getIntExtra("Source", 0));
            }
        }
    }

    /**
     * Builds the reply: the Uri string, the given result value as an extra, whether the image was
     * drawn on, and the "orientation" and "original_uri" extras copied from the launching intent.
     * Those copies are 0 and null when absent. The activity result is always RESULT_OK.
     */
    public final void returnResult(Uri uri, int result) {

        Intent output = new Intent();
        output.putExtra("Image_Uri", uri.toString());
        output.putExtra("Result", result);
        output.putExtra("is_edited", paintableView.dirty);
        output.putExtra("orientation", getIntent().getIntExtra("orientation", 0));
        output.putExtra("original_uri", getIntent().getStringExtra("original_uri"));

        setResult(RESULT_OK, output);
        finish();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
     * resource entry must be a colour string such as "#FF0000". An empty array gives an empty int
     * array.
     */
    private int[] getDefaultColors() {

        String[] colors = getResources().getStringArray(R.array.default_color_choice_values);
        int[] defaultColorChoices = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            defaultColorChoices[i] = Color.parseColor(colors[i]);
        }
        return defaultColorChoices;
    }

    /**
     * Handles only the gallery pick from onCreate, and only with RESULT_OK and data. A cancelled
     * pick leaves the screen with no image and imageUri null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Resolves the content Uri to a file path through the DATA column. A null cursor, a
            // missing column (index -1), an empty cursor or a null value ends the method without
            // loading anything.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                cursor.close();
                if (filePath == null) {
                    return;
                }


                File file = new File(filePath);

                // Uri.fromFile gives a file-scheme Uri. Its string becomes imageUri, which is used
                // for loading now and is returned later if nothing is drawn.
                Uri uri = Uri.fromFile(file);
                imageUri = uri.toString();

                loadImage(uri);

            }

        }
    }

    /**
     * Loads asynchronously through the shared ImageLoader with default options. The progress
     * dialog shows until the load completes or fails.
     */
    private void loadImage(Uri uri) {

        String path = uri.toString();

        progressDialog.setMessage(getString(R.string.loading_image));
        progressDialog.show();

        ImageLoader.getInstance().loadImage(path, (com.nostra13.universalimageloader.core.DisplayImageOptions) null, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                Log.d("PaintActivity src", "w:" + loadedImage.getWidth() + " h:" + loadedImage.getHeight());

                // The full-size bitmap is kept for export, and only a scaled copy becomes the
                // view's background.
                originalBitmap = loadedImage;

                // Posted so that the view's width and height are measured values when the resize
                // runs.
                paintableView.post(new Runnable() {
                    @Override
                    public void run() {

                        // Resize

                        int originalWidth = loadedImage.getWidth();
                        int originalHeight = loadedImage.getHeight();

                        int maxWidth = paintableView.getWidth();
                        int maxHeight = paintableView.getHeight();

                        int targetWidth = originalWidth;
                        int targetHeight = originalHeight;

                        // The condition holds whenever the widths differ, so the width becomes the
                        // view's width and the height is scaled by the same factor. A 1000x2000
                        // image in an 800x600 view becomes 800x1600 with factor 0.8.
                        if (targetWidth < maxWidth || targetWidth > maxWidth) {
                            // Scale to the view's width
                            float ratio = (float) maxWidth / (float) targetWidth;
                            targetWidth = maxWidth;
                            targetHeight = (int) (targetHeight * ratio);
                        }

                        // Height over width, 2.0 in the example, is kept so clamping preserves the
                        // aspect.
                        float ratio = targetHeight / (float) targetWidth;

                        if (targetWidth > maxWidth) {
                            targetWidth = maxWidth;
                            targetHeight = (int) (maxWidth * ratio);
                        }

                        // A result taller than the view is clamped to the view's height, and the
                        // width follows from the ratio: 600 and 600/2.0 = 300, giving 300x600. The
                        // int casts truncate toward zero.
                        if (targetHeight > maxHeight) {
                            targetHeight = maxHeight;
                            targetWidth = (int) (targetHeight / ratio);
                        }

                        Bitmap resized = Bitmap.createScaledBitmap(loadedImage, targetWidth, targetHeight, true);
                        // The view's layout size is overwritten with the scaled size, so the
                        // drawing surface takes the image's shape rather than filling its parent.
                        paintableView.getLayoutParams().width = targetWidth;
                        paintableView.getLayoutParams().height = targetHeight;

                        // setBackground exists from API level 16; older devices use
                        // setBackgroundDrawable instead.
                        if (Build.VERSION.SDK_INT >= 16) {

                            paintableView.setBackground(new BitmapDrawable(getResources(), resized));

                        } else {

                            paintableView.setBackgroundDrawable(new BitmapDrawable(getResources(), resized));
                        }
                    }
                });

                // Hidden right after posting, before the posted resize has run.
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
            }

            // This callback hides the progress dialog and leaves the screen as cancelled.
            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                Toast.makeText(PaintActivity.this, "Invalid image", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (paintableView.paintEnabled) {
            resetToolbar(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onModeChanged(PaintableView paintableView) {

        eraserButton.setSelected(paintableView.isEraserMode());
        rectButton.setSelected(paintableView.isSelectMode() && !paintableView.isEraserMode());
        pencilButton.setSelected(paintableView.isPenMode() && !paintableView.isEraserMode());
    }
}
