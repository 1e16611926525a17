/*
 * Checks Google Play services availability through GoogleApiAvailability for the given Activity.
 * When the check fails, it either shows a resolution dialog or finishes the activity.
 */
package com.rentavik.clinical.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.rentavik.clinical.constants.BroadcastActions;

final public class PlayServicesChecker implements PlayServicesCheck {

    private Activity activity;
    public PlayServicesChecker(Activity activity) {
    	this.activity = activity;
    }
    
	@Override
	public boolean checkAvailable() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Resolvable errors get the library's error dialog with request code 9000; any other
            // error is treated as an unsupported device and the activity is finished.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, 9000, null).show();
            } else {
            	if(BroadcastActions.debugEnabled) Log.i("DailyRounds", "This device is not supported");
                activity.finish();
            }
            // False is returned in both failure cases, after the dialog or the finish has been
            // triggered.
            return false;
        }
        // Returns true only when Play services are available.
        return true;		
	}

}
