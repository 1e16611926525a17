/*
 * Sends a BaseRequest through HttpClientHelper and turns the reply into an ApiResult through
 * ApiResultHandler. It does this only when the request carries a token. Without a token, both
 * methods return a 403 failure and make no network call. parseResponse issues a GET with the
 * request's headers, while parseResponseWithId issues a POST that also carries the request body.
 */
package com.rentavik.clinical.network;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Response;

import org.json.JSONException;

import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.network.request.BaseRequest;

public final class ApiRequestHelper extends ApiRequests {

    protected static ApiResult parseResponse(final BaseRequest request)
            throws IOException, JSONException {
        final Response response;
        if (request.hasToken()) {
            response = HttpClientHelper.getRequest(request.toUrl(), request.headers);
            return ApiResultHandler.parseResponse(response, request.isSingleRequest());
        } else {
            return ApiResult.failure(HttpsURLConnection.HTTP_FORBIDDEN);
        }
    }

    protected static ApiResult parseResponseWithId(final BaseRequest request) throws IOException, JSONException {
        final Response response;
        if (request.hasToken()) {
            response = HttpClientHelper.postRequest(request.toUrl(), request.headers, request.getBody());
        } else {
            return ApiResult.failure(HttpsURLConnection.HTTP_FORBIDDEN);
        }


        return ApiResultHandler.parseResponse(response, request.isSingleRequest());
    }
}
