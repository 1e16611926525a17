/*
 * API response that carries one ViewLogBatch under the name user.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.viewlog.ViewLogBatch;
import com.rentavik.clinical.network.ApiResponse;

public final class UserResponse extends ApiResponse {

    public ViewLogBatch user;
}
