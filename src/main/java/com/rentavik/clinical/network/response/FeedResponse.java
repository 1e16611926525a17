/*
 * Page of comments and tags along with paging counters. hasMore starts true until it is set
 * otherwise.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.profile.Comment;
import com.rentavik.clinical.network.ApiResponse;

import java.util.ArrayList;

public final class FeedResponse extends ApiResponse {

    public boolean hasMore = true;

    public int limit;
    public int currentPage;
    public int pages;
    public int offset;

    public ArrayList<Comment> comments;
    public ArrayList<String> tags;
}
