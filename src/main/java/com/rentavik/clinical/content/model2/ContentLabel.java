package com.rentavik.clinical.content.model2;

import android.text.TextUtils;

import com.rentavik.clinical.tree.ContentTreeNode;
import com.rentavik.clinical.network.ApiResponse;

public final class ContentLabel extends ApiResponse {

    public String label2;
    public ContentTreeNode[] attachments;

    /**
     * Set from the answer: true while the server has another page.
     */
    public boolean hasMore;

    /**
     * True only when label2 is neither null nor zero length.
     */
    public boolean hasLabel() {
        return TextUtils.isEmpty(label2) == false;
    }

}
