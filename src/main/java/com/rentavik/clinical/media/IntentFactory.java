/*
 * Builds Intents: one that opens a PDF through a FileProvider URI, and one that opens a case in an
 * activity chosen by case type and bookmark state.
 */
package com.rentavik.clinical.media;

import android.content.Context;
import android.content.Intent;

import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.activity.MCQquestionActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class IntentFactory {
    public static Intent createPdfViewIntent(Context context, File f){
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(FileProviderHelper.getUriForFile(context, f),"application/pdf");
        // The viewer is not kept in the back stack, and may read the file through the provider.
        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return target;
    }
    /**
     * Type 2 always opens the flip view, even when bookmarked; type 0 or any bookmarked case opens
     * details; an unbookmarked type 1 opens the MCQ screen with options parsed from
     * startArrayJson, e.g. "[\"A\",\"B\"]" gives [A, B]. Other types or bad option JSON return
     * null.
     */
    public static Intent createCaseIntent(Context context, String data, int type, boolean isBookmarked, String startArrayJson) {
        Intent target = null;
        if (type == 2) {
            target = FlipCaseActivity.createIntent(context, data, isBookmarked);
        } else if (type == 0 || isBookmarked) {
            target = CaseDetailsActivity.createIntent(context, data);
        } else if (1 ==  type) {
            try {
                JSONArray jOption = new JSONArray(startArrayJson);
                ArrayList<String> list = new ArrayList<String>();

                for (int i = 0; i < jOption.length(); i++)
                    list.add(jOption.getString(i));

                target = MCQquestionActivity.createIntent(context, type,
                        data, list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return target;
    }
}
