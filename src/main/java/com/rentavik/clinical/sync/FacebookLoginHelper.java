package com.rentavik.clinical.sync;

import com.facebook.g;
import com.facebook.login.o;
import com.facebook.p;

/**
 * Wraps Facebook login: callback registration, permission login and the profile request.
 */
public interface FacebookLoginHelper {

    void registerCallback(g<o> facebookCallback);

    void logIn(String... permissions);

    void requestProfile(p request, String... fields);
}
