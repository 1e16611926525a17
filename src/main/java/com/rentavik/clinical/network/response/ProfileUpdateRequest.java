package com.rentavik.clinical.network.response;

import android.app.Activity;
import android.widget.Toast;

import com.rentavik.clinical.network.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own account call: login (email or Facebook), sign-up, password reset, contact and
 * profile update, device registration and token refresh. The caller fills the request fields,
 * ApiRequests sends the ones that are set, and the answer comes back in the same object.
 */
public class ProfileUpdateRequest extends ApiResponse {

    // Credentials.
    public String password;
    public String facebookToken;
    public String resetToken;
    public String magicLink;
    public boolean passwordReset;

    // Profile fields sent with sign-up or a profile update.
    public String firstName;
    public String lastName;
    public String username;
    public String headline;
    public String designation;
    public String bio;
    public String degree;
    public String phone;
    public String address;
    public String userTypeCode;
    public String profession;
    public String speciality;
    public String mciRegNumber;
    /** JSON array texts of the profile's affiliations, awards and educations. */
    public String affiliations;
    public String awards;
    public String educations;
    /** JSON object text of the primary address. */
    public String primaryAddress;
    /** JSON object text of the primary contact (phone number). */
    public String phoneJson;
    public boolean phoneUpdated;
    /** Base64 photo from the profile editor, and the picture chosen at sign-up. */
    public String photo;
    public boolean photoUpdated;
    public String imageData;
    public String profilePic;
    public List<String> topics = new ArrayList<>();
    public boolean addMoreData;
    public boolean isUpdate;
    public boolean profileComplete;

    // Device registration.
    public String notificationId;

    // Answer.
    public boolean isSuccess;
    public boolean hasProfile;
    public boolean refreshRequired;
    public String customErrorMessage;
    public List<String> topicNames;

    /**
     * Tells the user why the call failed, with the message matching its status code.
     */
    public void applySession(Activity activity) {
        if (activity == null) return;
        String message = customErrorMessage != null ? customErrorMessage : getErrorMessage(activity);
        if (message != null)
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
