package com.rentavik.clinical;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.services.BackGroundService;
import com.server.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Shared by the tests: the backend stand-in on the port the app's ServerConfig names, waiting for
 * the app's background work, and a user signed up and logged in through the app's own data layer.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in where the app looks for its server; stop it after the test. */
    public static BackendServer startBackend() throws Exception {
        String authority = ServerConfig.current.getAuthority();
        return BackendServer.start(Integer.parseInt(authority.substring(authority.lastIndexOf(':') + 1)));
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric makes a new Application per test but keeps statics: points the helpers that
     * keep the first Application they saw (AppUtils, ContentProviderPreferences) at this one.
     */
    public static void freshStatics() throws Exception {
        for (Class<?> type : new Class<?>[]{com.rentavik.clinical.util.AppUtils.class,
                com.rentavik.clinical.sync.ContentProviderPreferences.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        com.rentavik.clinical.util.AppUtils.init(app());
    }

    public static DailyRoundApplication app() {
        return (DailyRoundApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs a new user up and in through the app's ClinicalService (session loaded); returns the answer. */
    public static ProfileUpdateRequest signUp(String email, String password, String first, String last) {
        ProfileUpdateRequest request = new ProfileUpdateRequest();
        request.email = email;
        request.password = password;
        request.firstName = first;
        request.lastName = last;
        ProfileUpdateRequest[] answer = new ProfileUpdateRequest[1];
        app().getDataStore().signUp(request, result -> answer[0] = result);
        await("sign-up answer", () -> answer[0] != null);
        app().getCurrentSession().loadSession();
        return answer[0];
    }

    /** Logs in through the app's ClinicalService; returns the answer. */
    public static ProfileUpdateRequest logIn(String email, String password) {
        ProfileUpdateRequest request = new ProfileUpdateRequest();
        request.email = email;
        request.password = password;
        ProfileUpdateRequest[] answer = new ProfileUpdateRequest[1];
        app().getDataStore().login(request, result -> answer[0] = result);
        await("login answer", () -> answer[0] != null);
        app().getCurrentSession().loadSession();
        return answer[0];
    }

    /**
     * The job scheduler, keeping the work the app queues (BackGroundService is the app's only
     * JobIntentService): Robolectric's own keeps the job but drops its work. Set in robolectric.properties.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        private static final List<Intent> queued = new ArrayList<>();
        private static Object owner;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (queued) {
                take().add(work.getIntent());
            }
            return super.enqueue(job, work);
        }

        /** The queue of this test's application; what an earlier test queued is dropped. */
        private static List<Intent> take() {
            if (owner != app()) queued.clear();
            owner = app();
            return queued;
        }
    }

    /** Takes the work the app queued for BackGroundService since the last call, in order. */
    public static List<Intent> queuedWork() {
        synchronized (QueuedWork.queued) {
            List<Intent> work = new ArrayList<>(QueuedWork.take());
            QueuedWork.queued.clear();
            return work;
        }
    }

    /**
     * Waits for the app to queue work for BackGroundService, then runs it on this thread, as the
     * job scheduler hands it on.
     */
    public static void runQueuedWork() {
        List<Intent> work = new ArrayList<>();
        await("queued work", () -> work.addAll(queuedWork()));
        BackGroundService service = Robolectric.buildService(BackGroundService.class).create().get();
        for (Intent each : work) service.onHandleWork(each);
    }
}
