/*
 * A progress dialog that shows a loading container with optional text and animated dots while it
 * is started. onCreate sets the dialog_progress layout, and both lifecycle methods below look
 * their views up in it. onStart fills in the text when textResId was given, makes the container
 * visible and posts the dots animation. onStop hides the container and clears that animation
 * again.
 */
package com.rentavik.clinical.ui.dialog.progress;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.AnimationUtil;
import com.rentavik.pedrounds.R;

public final class LoadingDialog extends BaseDialog {

    /**
     * -1 means no text was chosen, so the layout's own text stays; set it before the dialog
     * starts, since it is only read in onStart.
     */
    public int textResId = -1;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
    }

    @Override public final void onStop() {
        final View container = findViewById(R.id.loading_container);
        final View view = container.findViewById(R.id.loading_dots);
        container.setVisibility(View.INVISIBLE);
        view.clearAnimation();
        super.onStop();
    }

    @Override public final void onStart() {
        final View container = findViewById(R.id.loading_container);
        final TextView textView = (RoundsTextView) container.findViewById(R.id.loading_text);
        final View view = container.findViewById(R.id.loading_dots);
        if(textResId != -1)
            textView.setText(textResId);

        container.setVisibility(View.VISIBLE);
        // Posting queues the animation on the view's message queue instead of starting it inline
        // during onStart.
        view.post(AnimationUtil.loadingDotsAnimation(view));
        super.onStart();
    }
}
