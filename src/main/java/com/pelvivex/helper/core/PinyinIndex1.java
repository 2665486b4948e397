package com.pelvivex.helper.core;

/**
 * Pinyin indices of U+4E00 + 0 onwards; see PinyinTable.
 */
final class PinyinIndex1 {
    static final byte[] CHAR_FLAGS = PinyinTable.charFlags(0);
    static final byte[] INDICES = PinyinTable.indices(0);

    private PinyinIndex1() {
    }
}
