/*
 * Sends a thank for one talk to base/talk/{recordId}/thank, with no request body. singleRequest is
 * set at construction.
 */
package com.rentavik.clinical.network.request.talk;

import android.net.Uri;

import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.network.request.BaseRequest;
import com.server.config.ServerConfig;

public final class ThankRequest extends BaseRequest {

    public Talk talk;

    public ThankRequest(Talk talk) {
        super();
        this.talk = talk;
        this.singleRequest = true;
    }

    @Override
    public final Uri.Builder buildUri() {
        // talk/{talk_id}/thank
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ServerConfig.current.getScheme());
        builder.encodedAuthority(ServerConfig.current.getAuthority());
        builder.appendPath(ServerConfig.current.basePath);
        builder.appendPath("talk");
        // The talk's recordId must be set, because it becomes the path segment between "talk" and
        // "thank".
        builder.appendPath(talk.recordId);
        builder.appendPath("thank");
        return builder;
    }
}
