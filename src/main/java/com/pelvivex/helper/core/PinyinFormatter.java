/*
 * Builds the separated pinyin string for Pinyin.convert. Tokenizer output goes through the
 * matcher, and the matches are sorted with PositionComparator. The source is then walked once.
 * Where the cursor equals a() of the next match, that match's dictionary syllables are emitted in
 * upper case and the cursor advances by c(); otherwise one character goes through Pinyin.toPinyin.
 */
package com.pelvivex.helper.core;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class PinyinFormatter {
  static final PositionComparator comparator = new PositionComparator();

  static String format(String source, org.a.b.c_2 tokenizer, List<PinyinDict> dictionaries,
      String symbol, WordSegmenter matcher) {
    // Null or empty input is returned unchanged, with no separators added.
    if (source == null || source.length() == 0) {
      return source;
    }
      if (tokenizer == null || matcher == null) {
          StringBuffer stringBuffer = new StringBuffer();
          for (int i = 0; i < source.length(); i++) {
              stringBuffer.append(Pinyin.toPinyin(source.charAt(i)));
              if (i != source.length() - 1)
                  stringBuffer.append(symbol);
          }
          return stringBuffer.toString();
      }
    int i;
    Collection<org.a.b.a_2> words = tokenizer.a(source);
    List<org.a.b.a_2> matches = matcher.match(words);
    // The list is sorted in place, so the matcher must return a mutable list.
    Collections.sort(matches, comparator);

    StringBuffer buffer = new StringBuffer();
    for (int index = 0, matchIndex = 0; index < source.length();) {
      if (matchIndex < matches.size() && index == matches.get(matchIndex).a()) {
        String[] parts = findPinyin(matches.get(matchIndex).d(), dictionaries);
        for ( i = 0; i < parts.length; i++) {
          buffer.append(parts[i].toUpperCase());
          if(i != parts.length -1)
            buffer.append(symbol);
        }
        index += matches.get(matchIndex).c();
        matchIndex++;
      } else {
        buffer.append(Pinyin.toPinyin(source.charAt(index)));
        index++;
      }
      // Example with symbol "-": a three-character source with one match at 0 whose c() is 2 gives
      // that match's syllables, then "-", then the third character's pinyin, with no trailing
      // separator.
      if (index != source.length()) {
        buffer.append(symbol);
      }
    }
    return buffer.toString();
  }

  /**
   * Dictionaries are checked in list order and the first one containing the word wins; null
   * entries and null word sets are skipped. A word that no dictionary contains throws
   * IllegalArgumentException, which propagates out of format.
   */
  static String[] findPinyin(String word, List<PinyinDict> dictionaries) {
    if (null != dictionaries) {
      for (PinyinDict dictionary : dictionaries) {
        if((null !=dictionary) && (null !=dictionary.getWords()) && dictionary.getWords().contains(word)) {
          return dictionary.getPinyin(word);
        }
      }
    }
    throw new IllegalArgumentException("No pinyin dict contains word: " + word);
  }

  // 按起始位置升序排列，起始位置相同时较长的匹配排在前面
  static final class PositionComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
      return comparePosition((org.a.b.a_2) obj1, (org.a.b.a_2) obj2);
    }

    public int comparePosition(org.a.b.a_2 obj1, org.a.b.a_2 obj2) {
      if (obj1.a() == obj2.a()) {
        if (obj1.c() < obj2.c()) {
          return 1;
        }
        else if (obj1.c() == obj2.c()) {
          return 0;
        } else {
          return -1;
        }
      } else if (obj1.a() < obj2.a()) {
        return -1;
      } else if (obj1.a() == obj2.a()) {
        return 0;
      }
      else {
        return 1;
      }
    }
  }
}
