package com.tordelia.pupolar.app.social;

import com.pelvivex.helper.core.b_2;

public class TextHelper {

    public static StringBuffer buffer= new StringBuffer();


    /**
     * Passes the text and an empty string to b_2.a and returns its result unchanged.
     */
    public static String wrapText(String text){
        return b_2.a(text, "");
    }
}
