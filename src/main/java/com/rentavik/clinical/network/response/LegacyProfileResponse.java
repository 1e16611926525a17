package com.rentavik.clinical.network.response;

import com.rentavik.clinical.network.ApiResponse;

/**
 * Deprecated flat profile. Flags default to false, and role and locale to null.
 */
@Deprecated
public final class LegacyProfileResponse extends ApiResponse {

    public String email;
    public String avatarUrl;
    public String name;
    public String nickname;

    public String location;
    public int age;
    public String country;
    public String[] languages;
    public boolean notificationsEnabled;
    public String bio;

    public int score;

    public boolean active = false;
    public boolean verified = false;

    public String role = null;
    public String locale = null;

    /**
     * The kind of round list asked for: 2 reads the case (challenge) rounds, whose local id range
     * is then sent as max_id/since_id.
     */
    public int count;

    /**
     * Topic filter for the question list; left out of the query when null.
     */
    public String topics;
}
