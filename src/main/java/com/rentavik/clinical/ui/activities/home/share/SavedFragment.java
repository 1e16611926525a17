/*
 * Fragment that places a LibraryFragment2 in its frame and acts as its listener, opening a
 * SingleFragmentActivity for the cases or library choice. The child is created again and swapped
 * in each time the view is created, through the child fragment manager, so it belongs to this
 * fragment. uiState is read from the arguments but not used by the code here.
 */
package com.rentavik.clinical.ui.activities.home.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.discussion.LibraryFragment2;
import com.rentavik.pedrounds.R;

public class SavedFragment extends BaseFragment implements LibraryFragment2.LibraryListener
{


    private FragmentTransaction transaction;
    public LibraryFragment2 contentFragment;
    /**
     * Stays -1 when there are no arguments; with arguments but no "uistate" key, getInt gives 0.
     */
    private int uiState = -1;

    // Records the screen view for analytics
    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreenView(getActivity(), "saved by you");
    }

    // Reads the ui state from the fragment arguments
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uiState = getArguments().getInt("uistate");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_saved, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created fresh and replaces whatever is in the frame, so a rebuilt view gets a new child
        // fragment with this fragment set as its listener.
        contentFragment = new LibraryFragment2();
        contentFragment.listener = this;
        transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, contentFragment);
        transaction.commit();

    }

    @Override
    public final void onCasesSelected() {
        // The bundle is passed to the new activity through SingleFragmentActivity.newIntent along
        // with the screen id and the "Cases" title.
        Bundle argument = new Bundle();
        argument.putInt("extra_talk_type", 4);
        argument.putBoolean("extra_show_best_all_cases", false);
        startActivity(SingleFragmentActivity.newIntent(getActivity(), 120, "Cases", argument));
    }

    @Override
    public final void onLibrarySelected() {
        FragmentActivity activity = getActivity();
        Bundle argument = new Bundle();
        // isFavorite is set to true before the Library screen opens.
        argument.putBoolean("isFavorite", true);
        startActivity(SingleFragmentActivity.newIntent(activity, 121, "Library", argument));
    }
}
