package com.pelrolio.newsreader.util;

public class Preconditions {

    /**
     * True when the text has at least min and at most max characters; null text never passes.
     */
    public static boolean checkLength(String text, int min, int max) {
        if (text == null) {
            return false;
        }
        int length = text.length();
        return length >= min && length <= max;
    }
}
