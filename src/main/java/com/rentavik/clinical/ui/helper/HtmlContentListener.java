/*
 * Callback that receives loaded HTML content as a single string.
 */
package com.rentavik.clinical.ui.helper;

public interface HtmlContentListener {
    void onHtmlContentLoaded(String htmlContent);
}
