/*
 * Converts Chinese text to pinyin. Single characters are looked up in compact tables; convert
 * hands whole strings to PinyinFormatter, which adds dictionary words when the static tokenizer
 * and matcher are set. Characters 0x4E00-0x9FA5 map to a 9-bit index into PinyinTable.PINYINS,
 * stored across three 7000-entry blocks.
 */
package com.pelvivex.helper.core;

import java.util.List;

public final class Pinyin {

  /**
   * Package-level state assigned outside this class; while tokenizer or matcher is null, convert
   * falls back to per-character output.
   */
  static org.a.b.c_2 tokenizer;
  static WordSegmenter matcher;
  static List<PinyinDict> dictionaries;

  /**
   * @param source 输入的字串
   * @param symbol 拼音之间的分隔符
   */
  public static String convert(String source, String symbol) {
    return PinyinFormatter.format(source, tokenizer, dictionaries, symbol, matcher);
  }

  public static String toPinyin(char ch) {
    if (isChinese(ch)) {
      if (ch == 0x3007) {
        // "\u3007" is a special symbol that means zero
        return "LING";
      }
      return PinyinTable.PINYINS[getPinyinIndex(ch)];
    } else {
      return String.valueOf(ch);
    }
  }

  public static boolean isChinese(char ch) {
    // An index of 0 counts as having no pinyin. The range test runs first, so getPinyinIndex is
    // never reached for characters below 0x4E00.
    if ((ch >= 0x4E00 && ch <= 0x9FA5 && getPinyinIndex(ch) > 0) || (0x3007 == ch)) {
      return true;
    } else {
      return false;
    }
  }

  private static int getPinyinIndex(char ch) {
    int index = ch - 0x4E00;
    // Example: ch = 0x4E00 + 7005 gives index 7005, which is read as entry 5 of the second block.
    if ((index >= 0) && index < 0 + 7000) {
      return readEntry(PinyinIndex1.CHAR_FLAGS, PinyinIndex1.INDICES, index);
    } else if (7000 <= index && index < 7000 + 7000) {
      return readEntry(PinyinIndex2.CHAR_FLAGS, PinyinIndex2.INDICES, index - 7000);
    } else {
      return readEntry(PinyinIndex3.CHAR_FLAGS, PinyinIndex3.INDICES, index - (7000 + 7000));
    }
  }

  // 低 8 位取自 allIndex，第 9 位取自 charFlag 中对应的比特
  private static short readEntry(byte[] charFlag, byte[] allIndex, int index) {
      // Example: entry 10 uses flag byte 1 and mask BIT_MASKS[2].
      int flag = charFlag[index / 8];
      int bit = index % 8;
      int i = allIndex[index];
      // Masking with 0xFF undoes byte sign extension, so the low part stays in 0-255.
      short result = (short) (i & 0x00FF);
      if ((flag & PinyinTable.BIT_MASKS[bit]) != 0) {
          result |= 0x100;
      }
      return result;
  }
}
