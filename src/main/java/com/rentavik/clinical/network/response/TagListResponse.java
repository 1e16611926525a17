/*
 * Holds a list of tags and a flag. The no-argument constructor gives an empty list with the flag
 * true, while the other stores one string with the given flag.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.network.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public final class TagListResponse extends ApiResponse {

    public final boolean flagged;
    public final List<String> tags;

    public TagListResponse() {
        tags = new ArrayList<>();
        flagged = true;
    }

    public TagListResponse(String response, boolean flagAll) {
        tags = new ArrayList<>();
        tags.add(response);
        this.flagged = flagAll;
    }
}
