/*
 * Hosts the submission flow in one fragment container and routes callbacks between its fragments,
 * the conditions dialog and a SubmitRouter. onCreate reads the submission type from the launching
 * intent, sets the toolbar, and on a fresh start opens the first step and shows the conditions
 * dialog through the router's view. Each step replaces the container's fragment and is added to
 * the back stack, and currentFragment must track what is on screen because back, up and validity
 * handling all use it. Submissions and topic choices go to SubmitRouter.dispatch with a state
 * code.
 */
package com.rentavik.clinical.ui.activities.submit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rentavik.clinical.service.talk.TalkSubmissionService;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.kt.util.ServiceIntents;
import com.rentavik.clinical.model2.Keywords;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.ui.callback.OnBackPressedHandler;
import com.rentavik.pedrounds.R;

import java.util.HashMap;
import java.util.Map;

public class SubmissionActivity extends BaseActivity implements ConditionsDialog.ConditionsListener, SubmissionTopicsFragment.TopicListener, SubmitFragment.OnSubmitListener, SubmitView {


    private Fragment currentFragment;
    private SubmitRouter presenter;
    private ConditionsDialog conditionsDialog;

    /**
     * The type is stored under the same key that onCreate reads back.
     */
    public static Intent newIntent(Context context, String type) {
        Intent intent = new Intent(context, SubmissionActivity.class);
        intent.putExtra("submission_type", type);
        return intent;
    }

    /**
     * Uses the same submission_type key, here as a route parameter rather than an intent extra.
     */
    public static NotificationRoute analyticsEvent(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("submission_type", type);
        return new NotificationRoute("submission_act", params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submission);

        presenter = new SubmitRouter(this);

        String tag = getIntent().getStringExtra("submission_type");
        presenter.submissionType = tag;
        presenter.view.setupToolbarForType(presenter.submissionType);
        if (savedInstanceState == null) {
            // Step 101 when the type is blog, ignoring case, and 201 otherwise; a null type also
            // gets 201, because equalsIgnoreCase(null) is false. This first step puts one entry on
            // the back stack.
            presenter.view.openStep(null, presenter.submissionType, "blog".equalsIgnoreCase(presenter.submissionType) ? 101 : 201);
            presenter.view.showConditionsDialog();
        } else {
            // The field is not kept across recreation, so it is read back from the container,
            // where the fragment manager has restored the fragment.
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.submissionFragmentContainer);
            // After a recreation the dialog is rebuilt only if onSaveInstanceState recorded it as
            // showing.
            if (savedInstanceState.getBoolean("conditions_showing")) {
                presenter.view.showConditionsDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // False when no dialog was ever created, as well as when one was dismissed.
        outState.putBoolean("conditions_showing", conditionsDialog != null && conditionsDialog.isShowing());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The cast needs every fragment placed in the container to implement
            // OnBackPressedHandler. When the handler declines, the activity's back logic runs and
            // false is still returned.
            boolean ret = ((OnBackPressedHandler) currentFragment).handleBackPressed();
            if (!ret) {
                onBackPressed();
            }
            return ret;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        // A back-stack entry is popped only while getBackStackEntryCount() is above 1. Otherwise the activity finishes.
        if (fm.getBackStackEntryCount() > 1) {
            // pop the top back stack entry
            fm.popBackStackImmediate();
            // After the pop, the field must point at the fragment now shown, or later casts and
            // instanceof checks would act on the removed one.
            currentFragment = fm.findFragmentById(R.id.submissionFragmentContainer);
        } else {
            finish();
        }
    }

    @Override
    public final void openStep(Keywords submission, String topic, int step) {
        // Every step uses the same back-stack name, so each back press pops one step. A stack of
        // steps 1 and 2 pops to step 1, and the next back press finishes the activity.
        currentFragment = SubmitFragment.newInstance(submission, topic, step, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.submissionFragmentContainer, currentFragment).addToBackStack("new_case_backstack").commit();
    }

    @Override
    public final void setupToolbarForType(String type) {
        setupToolbar();
        // qa and the empty string share a title, pearl and blog have their own, any other non-null
        // value keeps whatever title setupToolbar left, and null gets the talk title.
        if (type != null)
            switch (type) {
                case "qa":
                case "":
                    setActionBarTitle(getString(R.string.text_submit_a_qa));
                    break;
                case "pearl":
                    setActionBarTitle(getString(R.string.text_submit_pearl));
                    break;
                case "blog":
                    setActionBarTitle(getString(R.string.text_submit_talk));
                    break;
                default:
            }
        else {
            setActionBarTitle(getString(R.string.text_submit_talk));
        }

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void showConditionsDialog() {
        conditionsDialog = new ConditionsDialog(this, this);
        // Not cancelable, so back and outside taps leave it open. It goes away only through Done,
        // or through Cancel, which finishes the activity once only the first step is on the stack.
        conditionsDialog.setCancelable(false);
        conditionsDialog.show();
    }

    @Override
    public final void showDraft(Keywords submission) {
        // Swaps in the topic chooser as a new back-stack step. Its selection comes back through
        // onScreenSelected.
        currentFragment = SubmissionTopicsFragment.newInstance(submission, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.submissionFragmentContainer, currentFragment).addToBackStack("new_case_backstack").commit();
    }

    @Override
    public final void hideProgress3() {
        // Opens the terms page in WebViewActivity, with both the address and the bar title taken
        // from string resources.
        startActivity(WebViewActivity.createIntent(this, getString(R.string.terms_and_conditions_urls), getString(R.string.terms_and_conditions_action_bar_text)));
    }

    @Override
    public final void saveTalk(Keywords t) {
        // Starts TalkSubmissionService through the foreground-compatible helper with an intent
        // carrying the submission.
        ServiceIntents.startForegroundCompat(this, TalkSubmissionService.createIntent(this, t));
    }

    @Override
    public final void onSubmit(Keywords submission, int state) {
        // The state code from the form goes to the router unchanged.
        presenter.dispatch(submission, state);
    }

    @Override
    public final void onCancelClicked() {
        // Cancel behaves like back: with only the first step on the stack, the activity finishes.
        onBackPressed();
    }

    @Override
    public final void onValidityChanged(boolean valid) {
        // Only a SubmitFragment has a submit menu item; for any other fragment the validity change
        // is dropped.
        if (currentFragment instanceof SubmitFragment) {
            MenuItem item = ((SubmitFragment) currentFragment).menuItem;
            item.setEnabled(valid);
        }
    }

    @Override
    public final void onViewTermsClicked() {
        presenter.view.hideProgress3();
    }

    @Override
    public final void onScreenSelected(Keywords submission) {
        // Topic selection always dispatches state 302, with the chosen topic ids already stored in
        // the submission's aliases.
        presenter.dispatch(submission, 302);
    }
}
