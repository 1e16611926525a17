/*
 * Builds the request that creates a new talk from a Keywords draft. It targets base/talk and sends
 * a JSON body that getBody writes by hand from the draft's code, label, summary, aliases, detail
 * and tags. The speciality is always "General", and singleRequest is set at construction.
 */
package com.rentavik.clinical.network.request.compose;

import android.content.Context;
import android.net.Uri;

import com.rentavik.clinical.model2.Keywords;
import com.rentavik.clinical.network.request.BaseRequest;
import com.server.config.ServerConfig;

import org.json.JSONObject;

import okhttp3.RequestBody;

public final class CreateTalkRequest extends BaseRequest {

    private Keywords draft;

    /**
     * The draft is kept by reference and read only when getBody runs, so later changes to it show
     * in the body.
     */
    public CreateTalkRequest(Keywords draft) {
        this.draft = draft;
        singleRequest = true;
    }

    @Override
    public final void applySession(Context context) {
        super.applySession(context);
    }

    @Override
    public final Uri.Builder buildUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ServerConfig.current.getScheme());
        builder.encodedAuthority(ServerConfig.current.getAuthority());
        builder.appendPath(ServerConfig.current.basePath);
        builder.appendPath("talk");
        return builder;
    }

    @Override
    public final RequestBody getBody() {
        // Each text value goes through JSONObject.quote, which adds the surrounding quotes and
        // escapes special characters. String.valueOf turns a null field into the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"talk_type\":");
        sb.append(JSONObject.quote(String.valueOf(draft.code)));
        sb.append(",\"title\":");
        sb.append(JSONObject.quote(String.valueOf(draft.label)));
        sb.append(",\"body\":");
        sb.append(JSONObject.quote(String.valueOf(draft.summary)));
        sb.append(",\"speciality\":\"General\"");
        // The topics array is written only for a non-empty alias list, and its closing bracket is
        // added after the last item. For example, aliases ["a", "b"] add ,"topics":["a","b"].
        if (draft.aliases != null && !draft.aliases.isEmpty()) {
            sb.append(",\"topics\":[");
            for (int i = 0; i < draft.aliases.size(); i++) {
                sb.append(JSONObject.quote(String.valueOf(draft.aliases.get(i))));
                if (i == draft.aliases.size() - 1) {
                    sb.append("]");
                } else {
                    sb.append(",");
                }
            }
        }
        // answer_desc is added only when the code is "mcq" in any letter case. Calling
        // equalsIgnoreCase on the literal means a null code just skips this step.
        if ("mcq".equalsIgnoreCase(draft.code)) {
            sb.append(",\"answer_desc\":");
            sb.append(JSONObject.quote(String.valueOf(draft.detail)));
        }
        // The count of tags is sent as a quoted string, so three tags add
        // ,"multi_thumbnail_count":"3".
        if (draft.tags != null && draft.tags.length > 0) {
            sb.append(",\"multi_thumbnail_count\":");
            sb.append("\"").append(String.valueOf(draft.tags.length)).append("\"");
        }
        sb.append("}");
        return RequestBody.create(JSON, sb.toString());
    }
}
