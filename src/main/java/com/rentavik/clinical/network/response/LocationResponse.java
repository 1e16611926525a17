/*
 * API response holding street address parts and a latitude and longitude pair.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.network.ApiResponse;

public final class LocationResponse extends ApiResponse {

    public String street;
    public String city;
    public String region;
    public String postcode;

    public double longitude;
    public double latitude;
}
