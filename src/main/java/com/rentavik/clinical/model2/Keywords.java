/*
 * Serializable data holder for a keyword entry with code, label, tags and aliases; getTagCount
 * reports zero when tags is null.
 */
package com.rentavik.clinical.model2;

import java.io.Serializable;
import java.util.List;

public final class Keywords implements Serializable {

    public String code;
    public String label;
    public String[] tags;
    public String detail;
    public String summary;

    public List<String> aliases;

    public String[] getTags() {
        return tags;
    }

    public int getTagCount() {
        return tags!=null ? tags.length : 0;
    }

}
