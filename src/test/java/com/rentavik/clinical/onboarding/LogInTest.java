package com.rentavik.clinical.onboarding;

import static com.rentavik.clinical.AppTestSupport.app;
import static com.rentavik.clinical.AppTestSupport.await;
import static com.rentavik.clinical.onboarding.SignUpFlowTest.dialogMessage;
import static com.rentavik.clinical.onboarding.SignUpFlowTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import com.rentavik.clinical.AppTestSupport;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.login.LoginActivity;
import com.rentavik.clinical.ui.activities.onboarding.signup.SignupActivity;
import com.rentavik.pedrounds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Log-in with email and password, its refusals, and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    private BackendServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.freshStatics();
        AppTestSupport.signUp("lin@example.org", "secret1", "Lin", "Lee");
        // A device has an id; Robolectric's settings start without one.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static void awaitDialog(String text) {
        await("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.message) != null && text.equals(dialogMessage());
        });
    }

    @Test
    public void emailLogInSignsInAndReachesHome() {
        String userId = server.store.byEmail("lin@example.org").id;
        logIn("lin@example.org", "secret1");
        await("login", login::isFinishing);
        next(HomeActivity.class);
        assertEquals(userId, app().getCurrentSession().userId);
        assertTrue(app().getCurrentSession().hasToken());
    }

    /** Bad fields are refused on screen; a wrong password shows the server's error; an unknown email offers sign-up; offline nothing is sent. */
    @Test
    public void logInRefusals() {
        logIn("lin@", "123");
        assertEquals("Please enter valid Email", ((EditText) login.findViewById(R.id.etEmail)).getError().toString());
        assertEquals("Please enter valid Password", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());

        logIn("lin@example.org", "wrong-password");
        awaitDialog("Incorrect password");

        logIn("nobody@example.org", "secret1");
        awaitDialog(app().getString(R.string.email_not_found));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals("nobody@example.org", next(SignupActivity.class).getStringExtra("extra_email"));

        // Offline (the Application's network gate): the log-in is not sent and the user is told.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn("lin@example.org", "secret1");
        assertEquals(app().getString(R.string.please_check_internet_settings), dialogMessage());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheResetRequest() {
        login.findViewById(R.id.btnForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etForgotEmailPassword)).setText("lin@example.org");
        dialog.findViewById(R.id.btnPositive).performClick();
        awaitDialog(app().getString(R.string.forgot_password_success_text));
        assertEquals(1, server.store.resetTokens.size());
        assertTrue(server.store.resetTokens.containsValue(server.store.byEmail("lin@example.org").id));
    }

    /** Facebook log-in runs up to the SDK: the button hands the log-in to the SDK's own screen. */
    @Test
    public void facebookButtonHandsOffToTheSdk() {
        login.findViewById(R.id.btnFbLogin).performClick();
        next(com.facebook.FacebookActivity.class);
    }
}
