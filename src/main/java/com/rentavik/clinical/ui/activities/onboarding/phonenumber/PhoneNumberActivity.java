/*
 * Screen that collects the user's phone number and saves it to the profile, acting as the view
 * half of PhoneNumberPresenter. On creation it reads the network country, has the presenter fill
 * the country code field, and logs an opened event. Tapping continue copies both fields into the
 * presenter. It then either asks the service to check the number, whose callback submits it when
 * accepted, or submits it directly once a check has already failed. Back leads to the skip dialog,
 * and confirming it ends in navigateHome, which replaces this screen with the home screen.
 */
package com.rentavik.clinical.ui.activities.onboarding.phonenumber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.ActionName;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.EventName;
import com.rentavik.clinical.analytics.ScreenName;
import com.rentavik.clinical.profile.model.PhoneNumber;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.customviews.Dismissible;
import com.rentavik.clinical.ui.customviews.MaterialDialog;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.util.ProfileParser;
import com.rentavik.clinical.util.UiHelper;
import com.rentavik.pedrounds.R;

public class PhoneNumberActivity extends BaseActivity implements PhoneNumberView {

    @Override
    public final void navigateHome() {
        // Clears the analytics event name and UiHelper state and hides the keyboard before home is
        // started.
        Analytics.instance.setEventName("");
        UiHelper.reset();
        UiHelper.hideKeyboard(this);
        startActivity(new Intent(this, HomeActivity.class));
        // finish drops this screen, so back from home does not return to it.
        finish();
        // Queues background work with a type extra of 2, after home has been started.
        Intent intent = new Intent();
        intent.putExtra("type", 2);
        BackGroundService.enqueue(this, intent);
    }

    /**
     * The source type put here is read back in onCreate, where a missing extra counts as
     * onboarding.
     */
    public static Intent createIntent(Context context, int sourceType) {
        Intent i = new Intent(context, PhoneNumberActivity.class);
        i.putExtra(PhoneNumberPresenter.EXTRA_SOURCE_TYPE, sourceType);
        return i;
    }

    private RoundsEditText countryCodeField, phoneNumberField;

    private RoundsButton continueButton;

    private PhoneNumberPresenter presenter;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreenView(this, "Phone number verification");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_num);

        presenter = new PhoneNumberPresenter(this, DailyRoundApplication.getInstance().getDataStore(),
                DailyRoundApplication.getInstance().getUserRepository(),
                DailyRoundApplication.getInstance().getCurrentSession(),
                Analytics.instance);

        countryCodeField = (RoundsEditText) this.findViewById(R.id.etCountryCode);
        phoneNumberField = (RoundsEditText) this.findViewById(R.id.etPhoneNumber);
        continueButton = (RoundsButton) this.findViewById(R.id.btnContinue);

        initToolbar(getString(R.string.verification));

        continueButton.setOnClickListener(this);

        // Without the extra the screen behaves as onboarding, which picks the longer progress
        // message on continue.
        int sourceType = getIntent().getIntExtra(PhoneNumberPresenter.EXTRA_SOURCE_TYPE, PhoneNumberPresenter.SOURCE_TYPE_ONBOARDING);
        presenter.sourceType = sourceType;
        // Goes through the view so the telephony lookup runs here; an empty result makes the
        // presenter ask the server instead.
        presenter.view.detectCountryCode();

        Analytics uat = Analytics.instance;
        uat.action = ActionName.signup;
        uat.screen = ScreenName.phoneNumberScreen;
        uat.setEvent(EventName.opened);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                String countryCode = countryCodeField.getText().toString();
                String phoneNumber = phoneNumberField.getText().toString();

                Analytics uat = Analytics.instance;
                uat.action = ActionName.signup;
                uat.screen = ScreenName.phoneNumberScreen;
                uat.setEvent(EventName.entered);

                // Stored on the presenter because verifyCallback submits these fields, not local
                // copies, once the check returns.
                presenter.phoneNumber = phoneNumber;
                presenter.countryCode = countryCode;

                // A number that was already rejected once is saved without checking it again
                if (presenter.skipped || !presenter.invalidNumber) {
                    // Any progress already showing is hidden first, then a message chosen by
                    // source type is shown while the check runs.
                    presenter.view.hideProgress();
                    if (presenter.sourceType == PhoneNumberPresenter.SOURCE_TYPE_ONBOARDING) {
                        presenter.view.showProgress("Building your clinical case database. Please wait !");
                    } else
                        presenter.view.showProgress("updating data ...");

                    // The check request carries only the user id and the phone JSON; phoneUpdated
                    // is set only on the save in submitPhoneNumber.
                    ProfileUpdateRequest request = new ProfileUpdateRequest();
                    request.userId = presenter.sessionManager.userId;
                    PhoneNumber phoneNum = new PhoneNumber(presenter.countryCode, presenter.phoneNumber);
                    request.phoneJson = phoneNum.toJson();
                    presenter.service.checkStatus(request, presenter.verifyCallback);
                } else {
                    presenter.submitPhoneNumber(presenter.countryCode, presenter.phoneNumber);
                }
                break;
        }
    }

    @Override
    public final void setCountryCode(String countryCode) {
        countryCodeField.setText(countryCode);
    }

    @Override
    public final void restartPhoneEntry() {
        // Calls the base initSession and then moves focus to the phone field; the presenter calls
        // this after every country code it applies.
        initSession();
        phoneNumberField.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; leaving needs the skip
        // dialog's confirm.
        presenter.view.showSkipDialog();
    }

    @Override
    public final void detectCountryCode() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso gives the ISO country of the current network and can be empty when
        // none is registered; the presenter falls back to a server lookup when the mapped code is
        // empty.
        String rCountryCode = manager.getNetworkCountryIso();
        presenter.setCountryCode(ProfileParser.lookupDialingCode(getResources(), rCountryCode));
    }

    @Override
    public final void focusPhoneNumber() {
        phoneNumberField.requestFocus();
    }

    @Override
    public final void showSkipDialog() {
        // Only the positive button gets a listener here; the negative one just carries its label.
        MaterialDialog builder = new MaterialDialog(this).setMessage(getString(R.string.sure_to_skip_phone));
        builder.positiveText = getString(R.string.yes_skip);
        builder.negativeText = "NO";
        builder.positiveListener = new MaterialDialog.OnButtonClickListener() {
            @Override
            public final void onClick(Dismissible dialog, MaterialDialog.ButtonType which) {
                PhoneNumberPresenter current = PhoneNumberActivity.this.presenter;
                // Marks the skip before leaving; home is opened directly, without saving a number.
                current.skipped = true;
                current.view.navigateHome();
            }
        };
        builder.show();
    }
}
