package com.rentavik.clinical.kt.config;

import com.rentavik.clinical.network.ApiResponse;

/**
 * {@link StringResolver} for resolving string from response
 */
public interface StringResolver {

    String resolve(ApiResponse response);

    /**
     * Looks up an Android string resource by its integer id.
     */
    String getString(int codeSubTitle2);
}
