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
}
