package com.rentavik.clinical.content.model2;

import com.rentavik.clinical.network.ApiResponse;

/**
 * Response model pairing a required flag with its list of options.
 */
public final class ContentFlags extends ApiResponse {

	public boolean required;
	public String [] options;

	/**
	 * Set from the answer: true while the server has another page.
	 */
	public boolean hasMore;

}
