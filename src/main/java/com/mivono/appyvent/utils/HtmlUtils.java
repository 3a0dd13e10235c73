package com.mivono.appyvent.utils;

import android.text.Html;

public class HtmlUtils {

    /** The plain text of an HTML text (tags dropped, entities decoded), for a TextView. */
    public static String escapeHtml(String html) {
        return Html.fromHtml(html).toString().trim();
    }
}
