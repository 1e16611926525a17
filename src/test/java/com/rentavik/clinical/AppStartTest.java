package com.rentavik.clinical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rentavik.clinical.kt.g.home.menu.HomeViewModel;
import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.activities.onboarding.splash.NewSplashActivity;
import com.rentavik.pedrounds.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Application starts with its graph, and a new install lands on onboarding. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshStartRoutesFromSplashToOnboarding() {
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());

        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        TextView signUp = onboarding.findViewById(R.id.btnEmailLogin);
        TextView logIn = onboarding.findViewById(R.id.tvLogin);
        assertEquals(View.VISIBLE, signUp.getVisibility());
        assertEquals("Sign up with email", signUp.getText().toString());
        assertEquals(View.VISIBLE, logIn.getVisibility());
    }

    @Test
    public void graphSharesOneServiceAndSessionWithEveryCaller() {
        DailyRoundApplication app = (DailyRoundApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        app.androidInjector().inject(home);
        HomeViewModel model = home.viewModelFactory.create(HomeViewModel.class);
        assertSame(app.getDataStore(), model.repository.roundsApi);
        assertSame(app.getCurrentSession(), model.repository.accountDetails);
    }
}
