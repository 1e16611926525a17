/*
 * Drives Facebook login for one activity: login results are routed through the stored
 * CallbackManager, login asks for read permissions, and requestProfile gives a GraphRequest a
 * comma-joined field list and runs it asynchronously.
 */
package com.rentavik.clinical.sync;

import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.GraphRequest;

public final class FacebookLoginHelperImpl implements FacebookLoginHelper {

    private Activity activity;

    private CallbackManager callbackManager;

    public FacebookLoginHelperImpl(final Activity activity, final CallbackManager callbackManager) {
        this.activity = activity;
        this.callbackManager = callbackManager;
    }

    @Override
    public final void registerCallback(final FacebookCallback<LoginResult> callback) {
        // Login results reach callback only if the activity forwards its activity results to this
        // callbackManager.
        LoginManager.getInstance().registerCallback(this.callbackManager, callback);
    }

    @Override
    public final void logIn(final String... permissions) {
        LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList(permissions));
    }

    @Override
    public final void requestProfile(final GraphRequest request, final String... fields) {
        StringBuilder builder = new StringBuilder("");

        // Only the first three fields are used, so at least three must be passed; fields id, name
        // and email build "id,name,email,".
        for (byte i = 0; i < 3; ++i)
            builder.append(fields[i] + ",");

        // Drops the trailing comma, giving "id,name,email".
        builder.deleteCharAt(builder.length() - 1);
        // The joined field list is requested.
        Bundle bundle = new Bundle();
        bundle.putString("fields", builder.toString());
        request.setParameters(bundle);
        request.executeAsync();
    }
}
