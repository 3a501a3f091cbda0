package com.localization;

import android.widget.TextView;

/**
 * Stand-in for the localization library's text setter.
 */
public class TextHelper {

    /**
     * Sets the text in the typeface style (android.graphics.Typeface.NORMAL, BOLD, ...).
     */
    public static void setText(TextView view, String text, int style) {
        view.setText(text);
        view.setTypeface(view.getTypeface(), style);
    }
}
