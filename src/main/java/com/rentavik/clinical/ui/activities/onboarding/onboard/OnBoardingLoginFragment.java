/*
 * Shows the onboarding buttons and routes each click to a screen. Each click handler first records
 * an analytics event through its LoginFragmentPresenter and then calls a LoginFragmentView method
 * on that presenter's view, which is this fragment. Email signup and login start new activities
 * and finish the host; the privacy link opens a web view; Facebook login is passed up to the host
 * activity through FacebookLoginListener. The host must set the listener before the Facebook
 * button is clicked.
 */
package com.rentavik.clinical.ui.activities.onboarding.onboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.activities.onboarding.login.LoginActivity;
import com.rentavik.clinical.ui.activities.onboarding.signup.SignupActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.ui.customviews.CustomTypefaceSpan;
import com.rentavik.clinical.ui.customviews.FontCache;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class OnBoardingLoginFragment extends BaseFragment
        implements View.OnClickListener, LoginFragmentView {


    /**
     * Implemented by OnBoardingActivity, which handles the Facebook login flow itself.
     */
    public interface FacebookLoginListener {
        void loginWithFacebook();
    }

    private RoundsButton emailLoginButton;
    private RoundsTextView loginText;
    private RoundsTextView termsText;
    private View facebookLoginButton;

    /**
     * Built in onCreate with this fragment as its view; onClick reaches both the tracker and the
     * view through it.
     */
    private LoginFragmentPresenter controller;

    /**
     * Package-private so the host activity can set it directly. startFacebookLogin calls it
     * without a null check.
     */
    FacebookLoginListener listener;


    // Fragment creation: sets up the presenter.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment passes itself as the view, so controller.view calls come back to the
        // methods below.
        controller = new LoginFragmentPresenter(this, Analytics.instance);
    }


    // Inflates the fragment layout.
    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_login, container, false);
    }


    // Binds the views once the layout is inflated.
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        emailLoginButton = (RoundsButton) view.findViewById(R.id.btnEmailLogin);
        facebookLoginButton = view.findViewById(R.id.btnFbLogin);
        loginText = (RoundsTextView) view.findViewById(R.id.tvLogin);
        termsText = (RoundsTextView) view.findViewById(R.id.tvTermsAndConditions);

        // The terms text gets its string and its click listener here; its tap opens the privacy
        // policy.
        emailLoginButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        termsText.setText(getString(R.string.accept_terms));
        termsText.setOnClickListener(this);

        String text_login = getString(R.string.already_have_account);

        // The span runs from the first "Log in" to the end of the text. For example, in a
        // 30-character string with "Log in" at index 24, the span covers 24 to 30. The string
        // resource must contain that exact phrase, since indexOf returns -1 otherwise and setSpan
        // rejects a negative start.
        int loginStartIndex = text_login.indexOf("Log in");
        int loginEndIndex = text_login.length();

        // The builder is filled from the same resource, so indices computed on text_login match
        // its characters.
        SpannableStringBuilder loginBuilder =
                new SpannableStringBuilder(getString(R.string.already_have_account));
        // INCLUSIVE_EXCLUSIVE extends the typeface to text inserted at the span's start but not to
        // text inserted at its end.
        loginBuilder.setSpan(
                new CustomTypefaceSpan("",
                        FontCache.getTypeface(getActivity(), 3)),
                loginStartIndex,
                loginEndIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        loginText.setText(loginBuilder);


    }

    /**
     * Tracking happens before navigation in each branch. The terms link is the only branch that
     * records no event.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFbLogin:
                controller.tracker.action = ActionName.signup;
                controller.tracker.screen = ScreenName.facebookSignIn;
                controller.tracker.setEvent(EventName.signup);
                controller.view.startFacebookLogin();
                break;
            case R.id.btnEmailLogin:
                controller.tracker.action = ActionName.signup;
                controller.tracker.screen = ScreenName.emailSignUp;
                controller.tracker.setEvent(EventName.signup);
                controller.view.openSignup();
                break;
            case R.id.tvLogin:
                controller.tracker.action = ActionName.login;
                controller.tracker.screen = ScreenName.loginForm;
                controller.tracker.setEvent(EventName.login);
                controller.view.openLogin();
                break;
            case R.id.tvTermsAndConditions:
                controller.view.openPrivacyPolicy();
                break;
            default:
                break;
        }

    }




    /**
     * The host activity is finished, so back from signup does not return to onboarding.
     */
    @Override
    public final void openSignup() {
        startActivity(new Intent(getActivity(), SignupActivity.class));
        getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        getActivity().finish();
    }


    /**
     * Delegates to the host; the activity's loginWithFacebook decides whether to start Facebook
     * login or show the offline message.
     */
    @Override
    public final void startFacebookLogin() {
        listener.loginWithFacebook();
    }


    /**
     * Like openSignup, this finishes the host after starting the login screen.
     */
    @Override
    public final void openLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        getActivity().finish();
    }


    /**
     * Unlike the other actions, this leaves the onboarding activity running, so back returns here.
     */
    @Override
    public final void openPrivacyPolicy() {


        startActivity(WebViewActivity.createIntent(getContext(),
                getString(R.string.privacy_policy_url),
                getString(R.string.privacy_policy_action_bar_text)));


    }
}
