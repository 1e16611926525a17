package com.rentavik.clinical.network;

/**
 * An API response holder
 */
public final
class ApiResponseHolder {
	/**
	 * Both fields start at their defaults: count is 0 and response is null.
	 */
	public int count;
	/** An API response. */
	public ApiResponse response;
}
