/*
 * Binds like RoundsViewHolder, then replaces the user-name text with "Pearl by " and the author's
 * summary name, with "Pearl" in bold and the primary color.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

public final class PearlCardHolder extends RoundsViewHolder {

  public PearlCardHolder(View itemView) {
    super(itemView);
  }

  @Override public void bind(Talk talk) {
    super.bind(talk);

    DoctorProfile userDetails = talk.userDetails;
    // With no userDetails, userName keeps whatever super.bind set.
    if (userDetails != null) {
      int color = ContextCompat.getColor(itemView.getContext(), R.color.primary_color);
      SpannableStringBuilder builder = new SpannableStringBuilder("Pearl");
      // Both spans are set while the builder holds only "Pearl", so they run from 0 to 5, before "
      // by " and the name are appended.
      builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), 0);
      builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), 0);
      builder.append(" by ").append(TextFormatter.getSummaryName(userDetails));

      userName.setText(builder);
    }
  }
}
