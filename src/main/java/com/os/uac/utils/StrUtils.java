package com.os.uac.utils;

public class StrUtils {

    /**
     * Display width of the text: a Chinese (or other non-ASCII) character counts 2, an ASCII
     * character 1, so "ab中文" is 6. null is 0.
     */
    public static int length(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }
}
