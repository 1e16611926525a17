/*
 * A modal dialog that gates a submission behind three checkboxes. Any checkbox change recomputes
 * validity from all three, sets the Done button's enabled state and opacity, and reports the
 * result to the listener. Done only closes the dialog. Cancel and the terms link do nothing
 * themselves and leave the action to the listener.
 */
package com.rentavik.clinical.ui.activities.submit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class ConditionsDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RoundsButton doneButton;

    private RoundsButton cancelButton;

    private CheckBox condition1CheckBox;

    private CheckBox condition2CheckBox;

    private CheckBox condition3CheckBox;
    private RoundsTextView termsLink;
    private ConditionsListener listener;

    public ConditionsDialog(Context context, ConditionsListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_case_conditions);
        doneButton = findViewById(R.id.btnDone);
        cancelButton = findViewById(R.id.btnCancel);

        condition1CheckBox = findViewById(R.id.chkCondition1);
        condition2CheckBox = findViewById(R.id.chkCondition2);
        condition3CheckBox = findViewById(R.id.chkCondition3);

        termsLink = findViewById(R.id.tvTermsAndConditions);

        // The span covers the whole string, index 0 to its length, with no flags, so all the link
        // text is underlined.
        SpannableString content = new SpannableString("View Terms and Conditions");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        termsLink.setText(content);

        // All three boxes share one callback, so ticking them in any order gives the same result.
        condition1CheckBox.setOnCheckedChangeListener(this);
        condition2CheckBox.setOnCheckedChangeListener(this);
        condition3CheckBox.setOnCheckedChangeListener(this);

        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        termsLink.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // Done notifies no one. It can only be pressed once every box is ticked, because
            // onCheckedChanged disables it otherwise.
            case R.id.btnDone:
                dismiss();
                break;
            // Cancel leaves the dialog open, so the listener has to end it. SubmissionActivity
            // does this by treating the click as a back press.
            case R.id.btnCancel:
                if (listener != null) {
                    listener.onCancelClicked();
                }
                break;
            case R.id.tvTermsAndConditions:
                if (listener != null) {
                    listener.onViewTermsClicked();
                }
                break;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The changed button is ignored and all three states are read again. With boxes 1 and 2
        // ticked and 3 unticked, valid is false, Done is disabled and drawn at half opacity.
        boolean valid = condition1CheckBox.isChecked() && condition2CheckBox.isChecked() && condition3CheckBox.isChecked();

        doneButton.setEnabled(valid);
        doneButton.setAlpha(valid ? 1.0f : 0.5f);

        if (listener != null) {
            // Sent on every toggle, even when validity stays the same, so a listener may get the
            // same value several times in a row.
            listener.onValidityChanged(valid);
        }
    }

    public interface ConditionsListener {
        void onCancelClicked();

        void onViewTermsClicked();

        void onValidityChanged(boolean valid);
    }
}
