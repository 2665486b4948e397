/*
 * Produces emoji strings from Unicode code points, either as a fixed list or as a single
 * thumbs-up.
 */
package com.tordelia.pupolar.app.social.util;

import java.util.ArrayList;
import java.util.List;

public class EmojiUtils {
    /**
     * 返回81个emoji
     */
    public static List<String> getEmojiList(){
        List<String> emojiList=new ArrayList<>();

        //取值范围：1F600------1F64F
        for(int i=0x1F600;i<=0x1F64F;i++){
            String emoji=codePointToString(i);
            emojiList.add(emoji);
        }

        //添加点赞的emoji
        emojiList.add(codePointToString(0x1F44D));

        return emojiList;
    }

    /**
     * 返回点赞的emoji
     */
    public static String getThumbsUp(){
        return codePointToString(0x1F44D);
    }


    private static String codePointToString(int codePoint){
        // Code points above 0xFFFF need a surrogate pair, so each returned string has length 2.
        return new String(Character.toChars(codePoint));
    }
}
