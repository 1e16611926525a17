/*
 * API response with one boolean flag and a list of allowed types.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.network.ApiResponse;

public final class SettingsResponse extends ApiResponse {

    public boolean enabled2;

    public String[] allowedTypes;
}
