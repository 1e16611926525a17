/*
 * Response with a like count, paging cursors and a list of reply nodes.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.network.ApiResponse;

import java.util.ArrayList;

public final class TalkResponse extends ApiResponse {

    public int likeCount;

    public String nextCursor;
    public String previousCursor;

    public ArrayList<ThreadNode> replies;

    public TalkResponse() {
        super();
    }

    /**
     * Wraps a raw response string by storing it in the inherited commentId field, leaving every
     * other field at its default.
     */
    public static TalkResponse fromString(String response) {
        TalkResponse talk = new TalkResponse();
        talk.commentId = response;
        return talk;
    }
}
