/*
 * Holds the profiles followed by or following one user, whose id is fixed at construction.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.network.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public final class FollowResponse extends ApiResponse {

    public final String profileUserId;
    public final List<UserProfile> followers;

    public int followType = 1;

    public FollowResponse(String userId) {
        followers = new ArrayList<>();
        this.profileUserId = userId;
    }

    /**
     * followType 1 gives "follower" and any other value gives "following".
     */
    public final String getFollowLabel() {
        return followType == 1 ? "follower" : "following";
    }
}
