package com.pelvivex.helper.core;

/**
 * Pinyin indices of U+4E00 + 14000 onwards; see PinyinTable.
 */
final class PinyinIndex3 {
    static final byte[] CHAR_FLAGS = PinyinTable.charFlags(2);
    static final byte[] INDICES = PinyinTable.indices(2);

    private PinyinIndex3() {
    }
}
