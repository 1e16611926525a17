package com.rentavik.clinical.onboarding;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.login.LoginActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.activities.onboarding.phonenumber.PhoneNumberActivity;
import com.rentavik.clinical.ui.activities.onboarding.signup.ProfessionSelectionActivity;
import com.rentavik.clinical.ui.activities.onboarding.signup.SignupActivity;
import com.rentavik.clinical.ui.activities.onboarding.speciality.SpecialitySelectionActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.pedrounds.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** Onboarding buttons, email sign-up, profession step and phone step. */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.freshStatics();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Intent next(Class<?> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen opened, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Each onboarding button opens its screen (Facebook: the SDK's log-in screen). */
    @Test
    public void onboardingButtonsOpenSignUpLogInAndTerms() {
        click(Robolectric.buildActivity(OnBoardingActivity.class).setup().get(), R.id.btnEmailLogin);
        next(SignupActivity.class);
        click(Robolectric.buildActivity(OnBoardingActivity.class).setup().get(), R.id.tvLogin);
        next(LoginActivity.class);
        click(Robolectric.buildActivity(OnBoardingActivity.class).setup().get(), R.id.tvTermsAndConditions);
        Intent terms = next(WebViewActivity.class);
        click(Robolectric.buildActivity(OnBoardingActivity.class).setup().get(), R.id.btnFbLogin);
        next(com.facebook.FacebookActivity.class);
        assertTrue(terms.getExtras().toString(),
                terms.getExtras().toString().contains(app().getString(R.string.privacy_policy_url)));
    }

    /** A new user signs up, picks a profession and speciality, saves a phone number with the looked-up country code. */
    @Test
    public void emailSignUpThroughProfessionAndPhoneReachesHome() {
        SignupActivity signUp = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signUp, R.id.etFullName, "Ada Byron King");
        type(signUp, R.id.etEmail, "ada@example.org");
        type(signUp, R.id.etPassword, "secret1");
        click(signUp, R.id.btnSignUp);
        await("sign-up", signUp::isFinishing);
        Store.User user = server.store.byEmail("ada@example.org");
        assertEquals("Ada", user.profile.get("fname"));
        assertEquals("King", user.profile.get("lname"));

        ProfessionSelectionActivity profession = Robolectric
                .buildActivity(ProfessionSelectionActivity.class, next(ProfessionSelectionActivity.class)).setup().get();
        RadioGroup group = profession.findViewById(R.id.rdGrpProfession);
        group.check(R.id.student_checkedtextview);
        assertEquals(View.GONE, profession.findViewById(R.id.layoutMciRegNo).getVisibility());
        group.check(R.id.doctor_checkedtextview);
        assertEquals(View.VISIBLE, profession.findViewById(R.id.layoutMciRegNo).getVisibility());
        type(profession, R.id.etMciRegNumber, "MCI-4711");

        click(profession, R.id.layoutSpeciality);
        Intent pick = next(SpecialitySelectionActivity.class);
        SpecialitySelectionActivity speciality = Robolectric.buildActivity(SpecialitySelectionActivity.class, pick)
                .setup().get();
        speciality.onSelected("Pediatrics");
        shadowOf(profession).receiveResult(pick, shadowOf(speciality).getResultCode(),
                shadowOf(speciality).getResultIntent());
        assertEquals("Pediatrics", ((TextView) profession.findViewById(R.id.btnSpeciality)).getText().toString());

        click(profession, R.id.btnSignupNext);
        await("profile update", profession::isFinishing);
        assertEquals("Pediatrics", user.profile.get("specialty"));
        assertEquals("MCI-4711", user.profile.get("reg_id"));
        assertEquals("Doctor", user.profile.get("profession"));

        PhoneNumberActivity phone = Robolectric
                .buildActivity(PhoneNumberActivity.class, next(PhoneNumberActivity.class)).setup().get();
        // No SIM: the country the server looks up shows as its dialing code.
        EditText code = phone.findViewById(R.id.etCountryCode);
        await("country code", () -> code.getText().length() > 0);
        assertEquals("+91", code.getText().toString());
        type(phone, R.id.etPhoneNumber, "9876543210");
        click(phone, R.id.btnContinue);
        await("phone saved", phone::isFinishing);
        assertEquals("9876543210", ((Map<?, ?>) user.profile.get("primary_contact")).get("national_number"));
        assertEquals("+91", ((Map<?, ?>) user.profile.get("primary_contact")).get("country_code"));
        next(HomeActivity.class);
    }

    /** Photo: a gallery pick shows on the photo button, and Next sends it as the profile picture. */
    @Test
    public void professionStepUploadsThePickedPhoto() throws Exception {
        AppTestSupport.signUp("pia@example.org", "secret1", "Pia", "Pic");
        ProfessionSelectionActivity profession = Robolectric.buildActivity(ProfessionSelectionActivity.class).setup().get();
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(profession, R.id.btnAddImage);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(profession).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        java.io.File file = new java.io.File(app().getCacheDir(), "me.png");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(profession).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.ImageButton button = profession.findViewById(R.id.btnAddImage);
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) button.getDrawable()).getBitmap().getWidth());

        ((RadioGroup) profession.findViewById(R.id.rdGrpProfession)).check(R.id.not_a_healthcare_checkedtextview);
        click(profession, R.id.btnSignupNext);
        await("profile update", profession::isFinishing);
        String pic = (String) server.store.byEmail("pia@example.org").profile.get("profile_pic");
        assertNotNull(pic);
        assertTrue(server.store.files.get(pic.substring(pic.lastIndexOf('/') + 1)).length > 0);
        next(PhoneNumberActivity.class);
    }

    /** Sign-up rules: every bad field shows its own error and nothing is sent; a used email is refused by the server. */
    @Test
    public void signUpRefusesBadFieldsAndARegisteredEmail() {
        SignupActivity signUp = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signUp, R.id.etFullName, "   ");
        type(signUp, R.id.etEmail, "not-an-email");
        type(signUp, R.id.etPassword, "abc");
        click(signUp, R.id.btnSignUp);
        assertNotNull(((EditText) signUp.findViewById(R.id.etFullName)).getError());
        assertEquals("Please enter valid Email", ((EditText) signUp.findViewById(R.id.etEmail)).getError().toString());
        assertEquals("Password should be 6 characters or more",
                ((EditText) signUp.findViewById(R.id.etPassword)).getError().toString());
        assertTrue(server.store.users.isEmpty());

        AppTestSupport.signUp("taken@example.org", "secret1", "Tom", "Taken");
        type(signUp, R.id.etFullName, "Tom");
        type(signUp, R.id.etEmail, "taken@example.org");
        type(signUp, R.id.etPassword, "secret1");
        click(signUp, R.id.btnSignUp);
        await("refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        assertEquals(app().getString(R.string.email_already_registered_message), dialogMessage());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Profession rules: Next without a profession, or a doctor without a speciality, is refused on screen. */
    @Test
    public void professionStepRefusesMissingChoices() {
        AppTestSupport.signUp("bo@example.org", "secret1", "Bo", "Bell");
        ProfessionSelectionActivity profession = Robolectric.buildActivity(ProfessionSelectionActivity.class).setup().get();
        click(profession, R.id.btnSignupNext);
        assertEquals("Please select a Profession", dialogMessage());
        ((RadioGroup) profession.findViewById(R.id.rdGrpProfession)).check(R.id.doctor_checkedtextview);
        click(profession, R.id.btnSignupNext);
        assertEquals("Please select a Speciality", dialogMessage());
        assertTrue(!profession.isFinishing());
        assertNull(server.store.byEmail("bo@example.org").profile.get("profession"));
    }

    /** Phone rules: a number the server refuses shows a toast and the next tap saves it anyway; back offers a skip to home. */
    @Test
    public void phoneStepRefusedNumberAndSkip() {
        AppTestSupport.signUp("cy@example.org", "secret1", "Cy", "Cole");
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        type(phone, R.id.etCountryCode, "+91");
        type(phone, R.id.etPhoneNumber, "12");
        click(phone, R.id.btnContinue);
        await("refusal", () -> "Invalid mobile number".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!phone.isFinishing());
        click(phone, R.id.btnContinue);
        await("saved anyway", phone::isFinishing);
        next(HomeActivity.class);

        PhoneNumberActivity skipping = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        skipping.onBackPressed();
        assertEquals(app().getString(R.string.sure_to_skip_phone), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(skipping.isFinishing());
        next(HomeActivity.class);
    }
}
