/*
 * An activity base that injects itself with Dagger, subscribes to the notification view model's
 * dialog and snackbar streams, and then asks the view model to dispatch a notification. Both
 * observers call back into navigate(). That method turns a NotificationRoute into an Intent,
 * copies the route's extras and flags onto it, and either starts it as an activity or queues it
 * for the background service. resultObserver separately lets a LiveData of integer codes close the
 * screen.
 */
package com.rentavik.clinical.kt.base;

import dagger.android.HasAndroidInjector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;

import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.kt.ui.NotificationViewModel;
import com.rentavik.clinical.kt.ui.NotificationViewModelFactory;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.home.NotificationActivity;
import com.rentavik.clinical.ui.activities.onboarding.splash.NewSplashActivity;
import com.rentavik.clinical.ui.activities.search.SearchActivity;
import com.rentavik.clinical.ui.activities.submit.SubmissionActivity;
import com.rentavik.clinical.ui.activity.TextInputActivity;
import com.rentavik.clinical.ui.activity.SplashActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public class NavigableActivity extends BaseActivity implements HasAndroidInjector {


    public dagger.android.DispatchingAndroidInjector<Object> androidInjector;

    @Override
    public final dagger.android.AndroidInjector<Object> androidInjector() {
        dagger.android.DispatchingAndroidInjector<Object> androidInjector = this.androidInjector;
        if (androidInjector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("androidInjector");
        }
        return androidInjector;
    }

    public NotificationViewModel environmentData;

    public NotificationViewModelFactory routeViewModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must come before super.onCreate and before every use of environmentData below,
        // because the field is only filled here; while it is null, each read throws an
        // uninitialized-property exception naming environmentVariableDataHolder.
        dagger.android.AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        NotificationViewModel environmentData = this.environmentData;
        if (environmentData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("environmentVariableDataHolder");
        }
        // Both observers are tied to this activity's lifecycle, and both are registered before
        // dispatchNotification() runs.
        environmentData.dialogLiveData.observe(this, new DialogObserver(this));
        environmentData = this.environmentData;
        if (environmentData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("environmentVariableDataHolder");
        }
        environmentData.snackLiveData.observe(this, new SnackbarObserver(this));
        environmentData = this.environmentData;
        if (environmentData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("environmentVariableDataHolder");
        }
        environmentData.dispatchNotification();
    }

    /**
     * Returning null here makes SnackbarObserver show nothing; a subclass can override this to
     * give the view a snackbar attaches to.
     */
    public View getSnackbarAnchor() {
        return null;
    }

    protected final void navigate(NotificationRoute route) {
        Intent intent;

        Intrinsics.checkParameterIsNotNull(route, "route");

        // A fragment route returns at once, before any intent is built or started.
        if (route.isFragment) return;

        // Non-URI routes name their target with a string tag. For example, "search_act" selects
        // SearchActivity and builds an explicit intent to it, while any tag not listed throws.
        if (!route.isUriRoute) {
            String target = route.route;
            Class<?> activityClass;
            Intrinsics.checkParameterIsNotNull(target, "target");
            switch (target) {
                case "new_splash_tag":
                    activityClass = NewSplashActivity.class;
                    break;

                case "submission_act":
                    activityClass = SubmissionActivity.class;
                    break;

                case "WebViewAct":
                    activityClass = WebViewActivity.class;
                    break;

                case "ReportErrAct":
                    activityClass = TextInputActivity.class;
                    break;

                case "Notificaition_act":
                    activityClass = NotificationActivity.class;
                    break;

                case "splash_act":
                    activityClass = SplashActivity.class;
                    break;

                case "search_act":
                    activityClass = SearchActivity.class;
                    break;

                case "SingleFrag":
                    activityClass = SingleFragmentActivity.class;
                    break;

                case "BGService":
                    // This target is a service, so its route needs isServiceIntent set for the
                    // intent to be queued as the service's work.
                    activityClass = BackGroundService.class;
                    break;

                default:
                    // sneakyThrow throws the checked Exception itself; the outer throw only lets
                    // Java see that activityClass is always assigned after the switch.
                    throw sneakyThrow(new Exception("No target found for " + target));
            }
            intent = new Intent(this, activityClass);
        } else {
            // URI routes build an implicit view intent for route.uri, so the system picks the
            // handling app.
            intent = new Intent(Intent.ACTION_VIEW,
                    route.uri
            );
        }

        // Only String, Integer, Boolean, Long and Bundle values are copied; a null value or a
        // value of any other type is skipped without error.
        if (route.extras != null) {
            Set<String> keyset = route.extras.keySet();
            for (String keys : keyset) {
                Object value = route.extras.get(keys);
                if (value instanceof String) {
                    intent.putExtra(keys, (String) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(keys, ((Integer) value).intValue());
                } else if (value instanceof Boolean) {
                    intent.putExtra(keys, ((Boolean) value).booleanValue());
                } else if (value instanceof Long) {
                    intent.putExtra(keys, ((Long) value).longValue());
                } else if (value instanceof Bundle) {
                    intent.putExtra(keys, (Bundle) value);
                }
            }
        }

        // 9999 means no flags are set
        if (route.flag != 9999) {
            // setFlags replaces any flags already on the intent instead of adding to them.
            intent.setFlags(route.flag);
        }

        if (route.isServiceIntent) {
            // Service routes skip the activity lookup below and go straight to
            // BackGroundService.enqueue.
            BackGroundService.enqueue(this, intent);

        } else {

            // If no activity can handle the intent, nothing starts and no error is raised. Any
            // requestCode other than -1 starts the activity for a result: for example, requestCode
            // 5 with flag 9999 starts with no flags set and reports back to this activity under
            // code 5.
            if (intent.resolveActivity(getPackageManager()) != null) {
                if (route.requestCode != -1)
                    startActivityForResult(intent, route.requestCode);
                else
                    startActivity(intent);
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    // 901 finishes the screen, 902 acts like a back press
    protected final Observer<Integer> resultObserver = new Observer() {
        @Override
        public final void onChanged(Object value) {
            Integer it = (Integer) value;
            // Null, and any code other than 901 or 902, returns without action; because 901 is
            // tested first, only 901 reaches finish() at the end.
            if (it == null || it != 901) {
                if (it == null) {
                    return;
                }
                if (it == 902) {
                    NavigableActivity.this.onBackPressed();
                }
                return;
            }
            NavigableActivity.this.finish();
        }
    };
}
