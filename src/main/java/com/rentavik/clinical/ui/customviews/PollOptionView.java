/*
 * A poll answer row: it inflates its child layout into itself, shows the option text and a status
 * icon, and fills a background view across the voted fraction of its width with a percent label.
 * setPercentage posts its work so the row has been measured, sets the filler width, and when asked
 * grows the filler from 1 pixel to that width over 500 ms. hideFillerAndPercent hides the filler
 * and the label until the next setPercentage.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentavik.clinical.util.WidthAnimation;
import com.rentavik.clinical.util.WidthAnimationListener;
import com.rentavik.pedrounds.R;

import java.util.Locale;

public class PollOptionView extends FrameLayout {
    private View fillerView;
    private RoundsTextView optionText, percentText;
    private ImageView checkBox;

    public PollOptionView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public PollOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PollOptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public PollOptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Attaches the inflated layout to this view, so lookups on the returned view find the
        // children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_percentage, this, true);
        checkBox = view.findViewById(R.id.percentage_option_check_box);
        optionText = view.findViewById(R.id.percentage_option_text);
        percentText = view.findViewById(R.id.percentage_option_percent);
        fillerView = view.findViewById(R.id.percentage_bg_filler_view);
        setBackgroundResource(R.drawable.bg_rounded_poll_light);
    }

    /**
     * percentage is a fraction: 0.25 on a 300-pixel row gives a 75-pixel filler and the label 25%.
     */
    public final void setPercentage(final float percentage, final boolean reAnimate) {
        //post will ensure that this will  run on main thread
        post(new Runnable() {
            @Override
            public final void run() {
                // Read inside the posted runnable, after layout has had a chance to measure the
                // row; before that it can be 0.
                int width = getMeasuredWidth();
                //using measured width for measuring
                fillerView.setVisibility(VISIBLE);
                percentText.setVisibility(VISIBLE);
                fillerView.getLayoutParams().width = (int) (width * percentage);

                // The animation runs only for a positive fraction with reAnimate set; otherwise
                // the width set above is used as it is.
                if (percentage > 0 && reAnimate) {
                    View v = fillerView;
                    v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    //measuring view
                    int widthAfterMeasure = 0;
                    // When measuring yields 0, the target falls back to the width just put in the
                    // layout params.
                    if (v.getMeasuredWidth() == 0) {
                        widthAfterMeasure = v.getLayoutParams().width;
                    } else {
                        widthAfterMeasure = v.getMeasuredWidth();
                    }
                    //shrinking filler layout width before animating
                    v.getLayoutParams().width = 1;
                    v.setVisibility(VISIBLE);
                    //animating width animation
                    Animation a = new WidthAnimation(v, widthAfterMeasure);
                    a.setDuration(500);
                    a.setAnimationListener(new WidthAnimationListener(v, widthAfterMeasure));
                    v.startAnimation(a);
                }

                // Truncates rather than rounds, so 0.256 shows as 25%, formatted with the default
                // locale.
                String percent = String.format(Locale.getDefault(), "%d%%", (int) (percentage * 100));
                percentText.setText(percent);
            }
        });

    }

    /**
     * 1 shows a green tick, 2 a red cross and 3 a red tick; any other value shows the gray circle.
     */
    public void setCheckbox(int type) {
        switch (type) {
            case 1:
                checkBox.setImageResource(R.drawable.ic_round_green_tick);
                break;
            case 2:
                checkBox.setImageResource(R.drawable.ic_red_cross);
                break;
            case 3:
                checkBox.setImageResource(R.drawable.ic_round_red_tick);
                break;
            default:
                checkBox.setImageResource(R.drawable.circle_gray_16);
        }
    }

    public void setOption(String option) {
        optionText.setText(option);
    }

    public final void hideFillerAndPercent() {
        fillerView.setVisibility(GONE);
        percentText.setVisibility(GONE);
    }
}
