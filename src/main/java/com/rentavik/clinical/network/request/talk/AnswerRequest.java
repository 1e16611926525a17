/*
 * Posts the user's answer to one talk at base/talk/{recordId}/answer, as a single form field named
 * "answer". singleRequest is set at construction.
 */
package com.rentavik.clinical.network.request.talk;

import android.net.Uri;

import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.network.request.BaseRequest;
import com.server.config.ServerConfig;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public final class AnswerRequest extends BaseRequest {

    public Talk talk;
    public String answer;

    public AnswerRequest(Talk talk, String answer) {
        super();
        this.talk = talk;
        this.answer = answer;
        this.singleRequest = true;
    }

    @Override
    public final Uri.Builder buildUri() {
        // talk/{talk_id}/answer
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ServerConfig.current.getScheme());
        builder.encodedAuthority(ServerConfig.current.getAuthority());
        builder.appendPath(ServerConfig.current.basePath);
        builder.appendPath("talk");
        // The talk's recordId becomes one path segment; appendPath encodes characters that are not
        // allowed in a path.
        builder.appendPath(talk.recordId);
        builder.appendPath("answer");
        return builder;
    }

    @Override
    public final RequestBody getBody() {
        // The answer text is sent as it was given to the constructor, with no trimming or checks.
        FormBody.Builder requestBuilder = new FormBody.Builder();
        requestBuilder.add("answer", answer);
        return requestBuilder.build();
    }
}
