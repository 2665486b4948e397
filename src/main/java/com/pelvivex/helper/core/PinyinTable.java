/*
 * Builds, once at class load, a list of distinct readings and a per-character index for each of
 * the 20902 characters from U+4E00 to U+9FA5. The indices are split over three tables of 7000
 * entries that PinyinIndex1 to PinyinIndex3 obtain through indices and charFlags. Characters for
 * which pinyin4j returns no reading keep index 0.
 */
package com.pelvivex.helper.core;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pinyin of U+4E00..U+9FA5 (first reading, upper case, no tone), built from pinyin4j's data.
 * Entry 0 of PINYINS stands for "not Chinese". Each char has a 9-bit index into PINYINS: the low 8
 * bits in its table's INDICES, the 9th bit in CHAR_FLAGS (bit index % 8 of byte index / 8).
 */
final class PinyinTable {
    static final int TABLE_SIZE = 7000;
    static final byte[] BIT_MASKS = {1, 2, 4, 8, 16, 32, 64, (byte) 0x80};
    static final String[] PINYINS;
    private static final byte[][] INDICES = new byte[3][TABLE_SIZE];
    /**
     * One flag bit per entry: 7000 / 8 + 1 = 876 bytes per table.
     */
    private static final byte[][] CHAR_FLAGS = new byte[3][TABLE_SIZE / 8 + 1];

    static {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        List<String> pinyins = new ArrayList<>();
        Map<String, Integer> indexOf = new HashMap<>();
        // Entry 0 is reserved before any reading is added, so real readings start at index 1.
        pinyins.add("");
        for (char ch = 0x4E00; ch <= 0x9FA5; ch++) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new AssertionError(e);
            }
            if (readings == null || readings.length == 0) {
                continue;
            }
            // Only the first reading is kept; each distinct reading gets the next free index the
            // first time it appears.
            Integer index = indexOf.get(readings[0]);
            if (index == null) {
                index = pinyins.size();
                pinyins.add(readings[0]);
                indexOf.put(readings[0], index);
            }
            // Example: U+4E00 + 7005 gives table 1, entry 5, flag byte 0, mask 32.
            int offset = ch - 0x4E00;
            int table = offset / TABLE_SIZE;
            int entry = offset % TABLE_SIZE;
            // Only the low 8 bits go into INDICES: index 300 stores 44 and sets the flag bit,
            // because 300 has bit 0x100.
            INDICES[table][entry] = (byte) (index & 0xFF);
            if ((index & 0x100) != 0) {
                CHAR_FLAGS[table][entry / 8] |= BIT_MASKS[entry % 8];
            }
        }
        PINYINS = pinyins.toArray(new String[0]);
    }

    static byte[] indices(int table) {
        return INDICES[table];
    }

    static byte[] charFlags(int table) {
        return CHAR_FLAGS[table];
    }

    private PinyinTable() {
    }
}
