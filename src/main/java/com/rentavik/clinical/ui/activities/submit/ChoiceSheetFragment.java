/*
 * A bottom sheet offering two submission kinds, each built from the same row layout. A tap hands
 * the row's string tag to the assigned ChoiceListener and then closes the sheet.
 */
package com.rentavik.clinical.ui.activities.submit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

@Deprecated
public final class ChoiceSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Plain public field with no default, so it holds only what a caller assigns after
     * construction; onClick checks it for null.
     */
    public ChoiceListener listener;
    private LinearLayout choiceContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_new_submission, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        choiceContainer = view.findViewById(R.id.addNewCaseChoiceContainer);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated with no parent, so the row gets its layout parameters from addView below rather
        // than from its own root attributes.
        View choiceTalk = inflater.inflate(R.layout.row_add_new_case_choice, null, false);
        RoundsTextView tvTitle1 = choiceTalk.findViewById(R.id.tvOptionTitle);
        tvTitle1.setText(getString(R.string.title_submit_talk));

        // Puts the icon on the left of the title at the drawable's intrinsic size; the other three
        // sides stay empty.
        tvTitle1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.submit_new_case), null, null, null);
        RoundsTextView tvDesc1 = choiceTalk.findViewById(R.id.tvOptionDesc);
        tvDesc1.setText(getString(R.string.submit_talk_desc));

        // This tag is the exact string passed to onChoiceSelected. SubmissionActivity compares the
        // same value, ignoring case, to pick its starting step and toolbar title.
        choiceTalk.setTag("blog");

        choiceTalk.setOnClickListener(this);

        View choiceQuestion = inflater.inflate(R.layout.row_add_new_case_choice, null, false);
        RoundsTextView tvTitle2 = choiceQuestion.findViewById(R.id.tvOptionTitle);
        tvTitle2.setText(getString(R.string.title_ask_question));

        tvTitle2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ask_question), null, null, null);
        RoundsTextView tvDesc2 = choiceQuestion.findViewById(R.id.tvOptionDesc);
        tvDesc2.setText(getString(R.string.desc_ask_question));

        // Second choice's tag; SubmissionActivity titles the screen for this value in
        // setupToolbarForType.
        choiceQuestion.setTag("qa");

        choiceQuestion.setOnClickListener(this);

        // The order of the two addView calls sets the order of the rows: the talk row comes first.
        choiceContainer.addView(choiceTalk);
        choiceContainer.addView(choiceQuestion);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a tap neither reports the choice nor reaches dismiss().
        if (listener != null) {
            // The cast holds because both rows are tagged with strings above.
            String tag = (String) v.getTag();
            listener.onChoiceSelected(tag);
            dismiss();
        }
    }

    /**
     * Receives the tag of the tapped row, either blog or qa.
     */
    public interface ChoiceListener {
        void onChoiceSelected(String tag);
    }
}
