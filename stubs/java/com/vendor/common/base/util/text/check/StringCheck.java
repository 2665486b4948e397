// Stand-in for the vendor's common base library class com.vendor.common.base.util.text.check.StringCheck
// (not on any public repository): the text check the app calls.
package com.vendor.common.base.util.text.check;

public class StringCheck {

    /**
     * True for null or a zero-length string.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
