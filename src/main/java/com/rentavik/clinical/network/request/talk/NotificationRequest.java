/*
 * Requests notifications at base/notification, with the skip offset given to the constructor and
 * read_notification=true.
 */
package com.rentavik.clinical.network.request.talk;

import android.net.Uri;

import com.rentavik.clinical.network.request.BaseRequest;
import com.server.config.ServerConfig;

public final class NotificationRequest extends BaseRequest {

    private int skip;

    public NotificationRequest(int skip) {
        this.skip = skip;
    }

    @Override
    public final Uri.Builder buildUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ServerConfig.current.getScheme());
        builder.encodedAuthority(ServerConfig.current.getAuthority());
        builder.appendPath(ServerConfig.current.basePath);
        builder.appendPath("notification");
        // These query pairs are added inside buildUri, so toUrl puts any addParam entries after
        // them.
        builder.appendQueryParameter("skip", String.valueOf(skip));
        builder.appendQueryParameter("read_notification", "true");
        return builder;
    }
}
