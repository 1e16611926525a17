/*
 * Builds and runs blocking OkHttp GET, POST and DELETE calls on the shared static client, which
 * must be assigned before any request is made. Each method copies the caller's header map into
 * OkHttp headers, skipping null keys and values. It returns the raw Response for the caller to
 * read and close.
 */
package com.rentavik.clinical.network;

import com.rentavik.clinical.util.AppLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * This is a helper class to execute HTTP requests with the shared client.
 */
public final class HttpClientHelper {
    public static OkHttpClient client;

    public static Response postRequest(final String url, final HashMap<String, String> headers,
            final RequestBody body) throws IOException {
    	final Headers.Builder builder = new Headers.Builder();

    	if(headers != null) {
			// If a NullPointerException occurs while copying, the copy stops and the request is
			// still sent with the headers added so far.
			try {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					if (entry.getKey() != null && entry.getValue() != null) {
						builder.add(entry.getKey(), entry.getValue());
					}
				}
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
		final Request.Builder request = new Request.Builder();
        request.url(url);
        
        request.headers(builder.build());
        
        // With no body, a form body holding Dr-Platform=android is sent, since OkHttp requires a
        // body for POST.
        if (body != null) {
        	request.method("POST", body);
        } else {
    		final FormBody.Builder formBuilder = new FormBody.Builder();
    		
            formBuilder.add("Dr-Platform", "android");
            
            request.method("POST", formBuilder.build());
        }

        // execute blocks the calling thread until the response arrives, so on Android these calls
        // must run off the main thread.
        return client.newCall(request.build()).execute();
    }

    public static Response getRequest(final String url, final HashMap<String, String> headers) throws IOException {
        final Headers.Builder builder = new Headers.Builder();

		if(headers != null) {
			try {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					if (entry.getKey() != null && entry.getValue() != null) {
						AppLogger.debug("Headers " + (entry.getKey()) + " " + (entry.getValue()));
						builder.add(entry.getKey(), entry.getValue());
					}
				}
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
        AppLogger.debug("Before get url " + url);

        // No method is set, so OkHttp's default GET is used.
        final Request request = new Request.Builder().url(url).headers(builder.build()).build();

        return client.newCall(request).execute();
    }


    public static Response deleteRequest(final String url, final HashMap<String, String> headers) throws IOException {
        AppLogger.debug("Before delete url " + url);
        Headers.Builder builder = new Headers.Builder();
        if(headers != null) {
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        builder.add(entry.getKey(), entry.getValue());
                    }
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

        }

        final Request.Builder request = new Request.Builder();
        request.url(url);
        request.headers(builder.build());

        // DELETE is sent with OkHttp's empty request body rather than with no body.
        request.method("DELETE", Util.EMPTY_REQUEST);

        return client.newCall(request.build()).execute();
    }

}
