/*
 * Inflates a list footer, using the custom or the default layout as the constructor flag chooses,
 * and switches it between a loading spinner and a message.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

public final class FooterViewHolder extends BaseViewHolder {

    public final ProgressBar progressBar;
    public final TextView messageText;

    private final boolean isCustomLayout;

    public FooterViewHolder(LayoutInflater inflater, ViewGroup parent, boolean custom) {
        super(inflater.inflate(custom ? R.layout.list_footer_view_custom : R.layout.list_footer_view,
                parent, false));
        isCustomLayout = custom;
        progressBar = itemView.findViewById(R.id.progressBarDownload);
        messageText = (RoundsTextView) itemView.findViewById(R.id.text);

        TypefaceProvider typefaceProvider = TypefaceProvider.getInstance(inflater.getContext());
        messageText.setTypeface(typefaceProvider.getDefaultTypefaceAlt());
    }

    /**
     * Exactly one of the two views is visible after each call: true shows only the progress bar,
     * and false shows only the message. A null message shows as an empty string, and while
     * progress is shown the message is not touched, so the old text stays set.
     */
    public void showState(boolean showProgress, String message) {
        if (showProgress) {
            messageText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            messageText.setText(message == null ? "" : message);
        }
    }
}
