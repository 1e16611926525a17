/*
 * Response type that adds no fields to ApiResponse.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.network.ApiResponse;

public final class EmptyResponse extends ApiResponse {
}
