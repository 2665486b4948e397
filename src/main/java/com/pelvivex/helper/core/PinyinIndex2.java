package com.pelvivex.helper.core;

/**
 * Pinyin indices of U+4E00 + 7000 onwards; see PinyinTable.
 */
final class PinyinIndex2 {
    static final byte[] CHAR_FLAGS = PinyinTable.charFlags(1);
    static final byte[] INDICES = PinyinTable.indices(1);

    private PinyinIndex2() {
    }
}
