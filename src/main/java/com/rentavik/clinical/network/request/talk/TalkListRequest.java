/*
 * Builds the query for a list of talks. Each fetch method sets a filter code and adds the params
 * or paths for that list. buildUri picks the endpoint from the filter. applySession adds the
 * talk_type list and, for sent talks, the session's user id. Call order is a fetch method, then
 * applySession, then toUrl.
 */
package com.rentavik.clinical.network.request.talk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.network.request.BaseRequest;
import com.server.config.ServerConfig;

import java.util.List;

public final class TalkListRequest extends BaseRequest {

    /**
     * Filter codes set by the fetch methods: 1 page, 2 user, 4 saved, 8 hash tag, 16 topics, 32 by
     * id, 34 sent.
     */
    public int filter = 1;

    public final TalkListRequest fetchPage(int page) {
        filter = 1;
        addIntParam("skip", page);
        return this;
    }

    public final TalkListRequest fetchByTopics(int page, List<String> topics) {
        filter = 16;
        addIntParam("skip", page);
        // Each topic is sent under an indexed key, so ["x", "y"] become topics[0]=x and
        // topics[1]=y.
        for (int i = 0; i < topics.size(); ++i) {
            addParam("topics[" + i + "]", topics.get(i));
        }
        return this;
    }

    public final TalkListRequest fetchForUser(int page, String userId) {
        filter = 2;
        addParam("user_id", userId);
        addIntParam("skip", page);
        return this;
    }

    public final TalkListRequest fetchSent(int page) {
        filter = 34;
        addIntParam("skip", page);
        addFlag("send_status");
        return this;
    }

    public final TalkListRequest fetchByHash(int page, String hashTag) {
        filter = 8;
        // These segments are appended after the "hashlist" that buildUri adds, giving
        // base/hashlist/{hashTag}/talk.
        addPath(hashTag);
        addPath("talk");
        addIntParam("skip", page);
        return this;
    }

    public final TalkListRequest fetchById(String talkId) {
        filter = 32;
        addParam("_id", talkId);
        singleRequest = false;
        return this;
    }

    public final TalkListRequest fetchSaved(int page) {
        filter = 4;
        addIntParam("skip", page);
        return this;
    }

    @Override
    public final Uri.Builder buildUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ServerConfig.current.getScheme());
        builder.encodedAuthority(ServerConfig.current.getAuthority());
        builder.appendPath(ServerConfig.current.basePath);
        // In cases 2, 4 and 34, the extra segments go into the shared paths list, which toUrl
        // walks after this returns. Filter 4 yields base/talk/i/saved. Each later call of buildUri
        // adds those segments to the list again. A filter not listed here adds no segment after
        // the base path.
        switch (filter) {
            case 2:
                builder.appendPath("talk");
                addPath("i");
                addPath("talks");
                break;
            case 4:
                builder.appendPath("talk");
                addPath("i");
                addPath("saved");
                break;
            case 34:
                builder.appendPath("talk");
                addPath("i");
                addPath("talks");
                break;
            case 16:
            case 32:
            case 1:
                builder.appendPath("talk");
                break;
            case 8:
                builder.appendPath("hashlist");
                break;
        }
        return builder;
    }

    @Override
    public final void applySession(Context context) {
        super.applySession(context);
        // For sent talks, the user id is known only after super.applySession has filled it, so it
        // is added here.
        if (filter == 34) {
            addParam("user_id", userId);
            addFlag("send_status");
        }
        // every talk type except "sponsored", comma separated
        StringBuilder sb = new StringBuilder();
        // Joins every type except "sponsored" with commas. For example, ["a", "sponsored", "b"]
        // gives "a,b".
        final String[] allTypes = Talk.ALL_TYPES;
        for (int i = 0; i < allTypes.length; i++) {
            if (TextUtils.equals("sponsored", allTypes[i])) {
                continue;
            }
            if (i != 0) {
                sb.append(",");
            }
            sb.append(allTypes[i]);
        }
        addParam("talk_type", sb.toString());
    }
}
