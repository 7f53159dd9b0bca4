/*
 * Html tag handler that gives each span tag a background of one color. An opening tag leaves a
 * zero-width SPAN_MARK_MARK marker at the current end of the text. The matching closing tag finds
 * the most recent marker, removes it and adds a real span from the marker to the current end.
 */
package com.dalnotix.android;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;

import org.xml.sax.XMLReader;

public class SpanBackgroundTagHandler implements Html.TagHandler {

    private int highlightColor;

    public SpanBackgroundTagHandler(int highlightColorValue) {
        highlightColor = highlightColorValue;
    }

    /**
     * Zero-width markers are used because the text between the tags hasn't been added yet when the
     * opening tag arrives.
     */
    private void applyHighlightSpan(boolean opening, Editable output) {
        int len = output.length();
        if (opening) {
            output.setSpan(
                    new BackgroundColorSpan(highlightColor),
                    len, len, Spannable.SPAN_MARK_MARK);
        } else {
            var obj = findLastHighlightSpan(output, BackgroundColorSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            // Skips empty ranges, e.g. a span tag with no text inside gives where equal to len and
            // adds nothing.
            if (where != len) {
                output.setSpan(
                        new BackgroundColorSpan(highlightColor),
                        where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    /**
     * Searches from the end of the array for a marker that is still open; finished spans use
     * EXCLUSIVE_EXCLUSIVE flags and are skipped. Returns null if none is open.
     */
    private Object findLastHighlightSpan(Editable text, Class kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        }

        for (int i = objs.length; i > 0  ; i--) {
            if (text.getSpanFlags(objs[i-1]) == Spannable.SPAN_MARK_MARK) {
                return objs[i-1];
            }
        }
        return null;
    }


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // The tag name is compared without regard to case.
        if (tag.equalsIgnoreCase("span"))
            applyHighlightSpan(opening, output);
    }

}
