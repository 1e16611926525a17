package com.rentavik.clinical.network.response;

import com.rentavik.clinical.network.ApiResponse;

/**
 * The device's location: looked up from the IP address (ApiRequests.fetchLocation) or filled
 * from the address the user gave, then sent to the server.
 */
public class LocationSyncRequest extends ApiResponse {

    public double latitude;
    public double longitude;
    public String city;
    public String region;
    public String regionName;
    public String country;
    public String countryCode;
    public String zip;
}
