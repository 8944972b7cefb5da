package com.eldarex.projectreader.Project.HTML;

import android.os.Build;
import android.text.Html;

public class ProjectHTMLParser {

    /**
     * Constructor
     */
    public ProjectHTMLParser() {
    }

    /**
     * Parses the given html string and returns it as rich text
     * @param textString The text string which is to be parsed as rich text
     * @return Returns parsed string as rich text
     */
    public CharSequence parseHTML(String textString) {
        return htmlStringToString(textString);
    }

    /**
     * Converts the parsed html string to rich text using Html.fromHtml()
     * @param html The html string which is to be converted to rich text
     * @return Returns the converted rich text
     */
    @SuppressWarnings("deprecation")
    private CharSequence htmlStringToString(String html) {
        // Html.fromHtml with a flags argument exists only from API 24 (N). Older devices use the
        // deprecated overload, and FROM_HTML_MODE_LEGACY keeps the same paragraph spacing as that
        // overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(html, null, null);
        } else {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, null);
        }
    }
}
