package com.tordelia.pupolar.app.social;

import com.pelvivex.helper.core.Pinyin;

public class TextHelper {

    public static StringBuffer buffer= new StringBuffer();


    /**
     * Converts the text to pinyin with no separator, for sorting names.
     */
    public static String wrapText(String text){
        return Pinyin.convert(text, "");
    }
}
