/*
 * Declares Facebook login steps: registering a result callback, logging in with read permissions,
 * and requesting chosen profile fields.
 */
package com.rentavik.clinical.sync;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.GraphRequest;

public interface FacebookLoginHelper {

    void registerCallback(FacebookCallback<LoginResult> facebookCallback);

    void logIn(String... permissions);

    void requestProfile(GraphRequest request, String... fields);
}
