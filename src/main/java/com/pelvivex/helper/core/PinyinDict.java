/*
 * Dictionary used by PinyinFormatter.findPinyin: getWords tests membership, and getPinyin supplies
 * the syllables.
 */
package com.pelvivex.helper.core;

import java.util.Set;

public interface PinyinDict {
    Set<String> getWords();

    String[] getPinyin(String word);
}
