// Stand-in for the game library's com.gamelib.core.base.common.lang.util.StringUtil2 (not on any
// public repository): the text check the app calls.
package com.gamelib.core.base.common.lang.util;

public class StringUtil2 {

    /**
     * True for null or a zero-length string.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
