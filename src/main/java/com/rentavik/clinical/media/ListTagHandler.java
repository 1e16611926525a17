package com.rentavik.clinical.media;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * handleTag ignores the opening flag for li and relies on each li arriving twice, opening and then
 * closing.
 */
public final class ListTagHandler implements Html.TagHandler {
    boolean firstItem = true;
    String listType = null;
    int itemNumber = 1;
    /**
     * One shared instance, so its state carries across every Html.fromHtml call that uses it.
     */
    static ListTagHandler instance;

    private ListTagHandler() {
    }

    public static final ListTagHandler getInstance() {
        if (instance == null) {
            instance = new ListTagHandler();
        }
        return instance;
    }

    @Override
    public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        // Both opening and closing ul/ol tags set the type, and it stays set after the list ends.
        if ("ul".equals(tag)) {
            listType = "ul";
        } else if ("ol".equals(tag)) {
            listType = "ol";
            if (opening) {
                itemNumber = 1;
            }
        }

        if ("li".equals(tag)) {
            if ("ul".equals(listType)) {
                if (firstItem) {
                    output.append("\n\t" + "\u2022");
                    firstItem = false;
                } else {
                    firstItem = true;
                }
            } else {
                if (firstItem) {
                    // <ol><li>a</li><li>b</li></ol> gives "\n\t1. a\n\t2. b". The count restarts
                    // at 1 when each ol opens.
                    output.append("\n\t" + itemNumber++ + ". ");
                    firstItem = false;
                } else {
                    firstItem = true;
                }

            }
        }
    }
}
