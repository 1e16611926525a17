/*
 * Response for a page of Credential items, with hasMore fixed at construction. It holds a flat
 * item list, a map of item lists keyed by group and a list of group keys. All three collections
 * start empty.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.network.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;

public final class CommentListResponse extends ApiResponse {

    public final boolean hasMore;

    public final ArrayList<Credential> items = new ArrayList<>();
    public final HashMap<String, ArrayList<Credential>> itemsByGroup = new HashMap<>();
    public ArrayList<String> groups = new ArrayList<>(3);

    public CommentListResponse(boolean hasMore) {
        super();
        this.hasMore = hasMore;
    }
}
