package com.rentavik.clinical.network;

/** 
 * 	An {@link ApiResponse} that also carries a tracking ID.
 */
public final
class ExtendedApiResponse extends ApiResponse {
	/**
	 * This is the only field added to those inherited from ApiResponse.
	 */
	public String trackingId;
}
