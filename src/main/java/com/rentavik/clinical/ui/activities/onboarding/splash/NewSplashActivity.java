/*
 * Decides where the app goes after launch while the splash layout shows. A logged-in user either
 * has launch extras handed to the push content handler, or after 1250 ms gets one of two home
 * screens picked by a remote flag. Otherwise a background scan looks for a related installed app.
 * If one is found, the screen waits for a sign-in broadcast, with a 10 s fallback to onboarding.
 * If none is found, it goes to onboarding once at least 1250 ms have passed. All delayed steps run
 * on handler2, which onDestroy clears.
 */
package com.rentavik.clinical.ui.activities.onboarding.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.kt.config.ConfigSync;
import com.rentavik.clinical.services.AutoSignReceiver;
import com.rentavik.clinical.services.PushReceiverService;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.drawer.HomeActivity;
import com.rentavik.clinical.ui.activities.onboarding.onboard.OnBoardingActivity;
import com.rentavik.clinical.ui.activities.onboarding.returninguser.ReturningUserWelcomeActivity;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.DebugLog;
import com.rentavik.clinical.util.ProfileParser;
import com.rentavik.pedrounds.R;

import java.util.List;

public class NewSplashActivity extends BaseActivity {

  private static final String TAG = NewSplashActivity.class.getSimpleName();

  /**
   * Time of onCreate, used to keep the splash up for at least 1250 ms before the non-fallback
   * navigation.
   */
  private long startTime;
  private Handler handler2;
  /**
   * Posted 10 s after the wait for a sign-in broadcast begins. It only runs if no broadcast with a
   * usable profile cancelled it, and then goes to onboarding at once.
   */
  private Runnable fallbackRunner = new Runnable() {
    @Override public void run() {

      navigateNext(true, null);
    }
  };

  ConfigSync startupManager;

  @Override
  public final boolean useTransition() {
    return false;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_splash);
    final DailyRoundApplication application = DailyRoundApplication.getInstance();

    boolean isLoggedIn = application.getCurrentSession().hasToken();

    startTime = System.currentTimeMillis();
    handler2 = new Handler();

    // Fetch starts 1250 ms before the logged-in path reads a flag from the same object.
    startupManager = application.connectivityProvider.get();
    startupManager.fetch();

    if (isLoggedIn) {
      //Close Splash Activity and launch Home activity after showing splash for 1250 ms
      if (getIntent().getExtras() != null) {
        PushReceiverService.openPushContent(this, getIntent().getExtras());
      } else {
        handler2.postDelayed(new Runnable() {
          @Override
          public void run() {

            // The remote flag chooses between the two home activities of the same name in
            // different packages.
            boolean useNewHome = startupManager.getBoolean("mvvm_rounds_1");

            Intent intent = new Intent(NewSplashActivity.this,
                useNewHome ? HomeActivity.class : com.rentavik.clinical.ui.activities.home.HomeActivity.class);
            startActivity(intent);
            finish();
          }
        }
            , 1250);
      }
      return;
    }

    // Not logged in: check off the main thread for another installed app that may hand over a
    // sign-in.
    packageCheckTask.execute();

    // The progress indicator appears only if the screen is still up after 4 s.
    handler2.postDelayed(() -> NewSplashActivity.this.showProgressBar(), 4000);
  }

  private void showProgressBar() {
    findViewById(R.id.progressBarDownload).setVisibility(View.VISIBLE);
  }

  /**
   * Single-use task, since an AsyncTask executes once. It scans launcher activities and returns
   * true at the first package that starts with either prefix and is not the one excluded by name.
   */
  private AsyncTask<Void, Void, Boolean> packageCheckTask = new AsyncTask<Void, Void, Boolean>() {
    @Override protected Boolean doInBackground(Void... params) {
      Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
      mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      PackageManager pm = getPackageManager();

      List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

      boolean found = false;

      for (int i = 0; i < list.size(); i++) {
        ResolveInfo info = list.get(i);
        String packageName = info.activityInfo.packageName;
        if (packageName != null) {
          if (packageName.startsWith("com.rentavik") || packageName.startsWith("com.marrow")) {
            if (!"com.rentavik.pedrounds".equals(packageName)) {
              found = true;
              break;
            }
          }
        }
      }
      return found;
    }

    // On a match, registers for the sign-in broadcast and arms the 10 s fallback. Otherwise it
    // goes to onboarding after the remaining splash time.
    @Override protected void onPostExecute(Boolean aBoolean) {
      if (aBoolean) {
        AppLogger.errorTagged("Package", "Looking for autosign...");
        AutoSignReceiver.registerSignatureReceiver(NewSplashActivity.this, autoSignReceiver);
        handler2.postDelayed(fallbackRunner, 10000);
      } else {
        navigateNext(false, null);
      }
    }
  };

  /**
   * A null next means onboarding. preSplash posts at once. Otherwise the wait is 1250 ms minus the
   * time since onCreate, floored at 0, so 400 ms elapsed gives 850 ms and 2 s elapsed gives 0.
   */
  private void navigateNext(boolean preSplash, Intent next) {
    Runnable runnable = new Runnable() {
      @Override public void run() {
        if (next == null) {
          //show onboarding
          Intent intent = new Intent(NewSplashActivity.this, OnBoardingActivity.class);
          startActivity(intent);
          finish();
        } else {
          startActivity(next);
          finish();
        }
      }
    };

    if (preSplash) {
      handler2.post(runnable);
      DebugLog.debug(TAG + ": FORCEFULLY TAKING TO ONBOARDING");
    } else {
      long stopTime = System.currentTimeMillis();
      long transitionTime = stopTime - startTime;

      long delay = Math.max(1250 - transitionTime, 0);

      // the delay never exceeds 1250 ms
      if (transitionTime > 0) {
        delay = Math.min(delay, 1250);
      }

      handler2.postDelayed(runnable, delay);
      DebugLog.debug(TAG + ": GO TO ONBOARDING delay at:" + delay);
    }
  }

  /**
   * Acts only when the broadcast's user data parses to a profile. It then schedules the
   * returning-user screen, cancels the fallback and stops listening, so one broadcast leads to one
   * navigation. A broadcast that fails to parse is ignored and the fallback still fires.
   */
  BroadcastReceiver autoSignReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {

      Log.d("AutoSignReceiver", "Signature recieved in UI" + intent.getStringExtra("email"));

      String userData = intent.getStringExtra("user_data");
      String token = intent.getStringExtra("token");
      String userId = intent.getStringExtra("userId");
      String apiVersion = intent.getStringExtra("exchange_api_version");

      if (ProfileParser.parseUserProfile(userId, userData) != null) {
        AppLogger.debug(TAG + ": LOGIN INFO FOUND");
        Intent nextIntent = ReturningUserWelcomeActivity.createIntent(NewSplashActivity.this, userId,
            userData, token, apiVersion);
        navigateNext(false, nextIntent);

        handler2.removeCallbacks(fallbackRunner);
        AutoSignReceiver.unregisterSignatureReceiver(context, autoSignReceiver);
        AppLogger.debug(TAG + ": Stop fallback runner");
      }
    }
  };

  @Override public void onDestroy() {
    super.onDestroy();
    // cancel(false) lets a running scan finish, but its onPostExecute is then skipped in favour of
    // onCancelled. Clearing the handler drops pending navigation and the progress-bar post.
    packageCheckTask.cancel(false);
    handler2.removeCallbacksAndMessages(null);
    AutoSignReceiver.unregisterSignatureReceiver(this, autoSignReceiver);
  }
}
