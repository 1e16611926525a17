/*
 * Switches a talk's favourite state with no request body. The last path segment is chosen from the
 * talk's current isFavourited value.
 */
package com.rentavik.clinical.network.request.talk;

import android.net.Uri;

import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.network.request.BaseRequest;
import com.server.config.ServerConfig;

public final class FavouriteRequest extends BaseRequest {

    public Talk talk;

    public FavouriteRequest(Talk talk) {
        super();
        this.talk = talk;
        this.singleRequest = true;
    }

    @Override
    public final Uri.Builder buildUri() {
        // talk/{talk_id}/favourite
        // talk/{talk_id}/unfavourite
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ServerConfig.current.getScheme());
        builder.encodedAuthority(ServerConfig.current.getAuthority());
        builder.appendPath(ServerConfig.current.basePath);
        builder.appendPath("talk");
        builder.appendPath(talk.recordId);
        // A talk already marked favourite is sent to .../unfavourite and any other talk to
        // .../favourite, so isFavourited must match the server's state before sending.
        builder.appendPath(talk.isFavourited ? "unfavourite" : "favourite");
        return builder;
    }
}
