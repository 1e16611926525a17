package com.rentavik.clinical.network;

/** 
 * 	An {@link ApiResponse} that also carries the user's registration certificate for upload.
 */
public final
class ExtendedApiResponse extends ApiResponse {
	/**
	 * The certificate image, Base64-encoded; the only field added to those of ApiResponse.
	 */
	public String certificate;
}
