/*
 * Checks Pinyin: each Chinese character becomes its upper-case syllable, the separator goes
 * between all characters including kept non-Chinese ones, U+3007 maps to LING, and empty input
 * gives empty output.
 */
package com.pelvivex.helper.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PinyinTest {

    @Test
    public void convertsChineseNamesForSorting() {
        assertEquals("ZHANG SAN", Pinyin.convert("张三", " "));
        assertEquals("LI,SI", Pinyin.convert("李四", ","));
    }

    @Test
    public void keepsOtherCharsAndHandlesZero() {
        assertEquals("A-B-WANG", Pinyin.convert("AB王", "-"));
        assertEquals("LING", Pinyin.toPinyin('\u3007'));
        assertEquals("", Pinyin.convert("", " "));
        assertTrue(Pinyin.isChinese('中'));
        assertFalse(Pinyin.isChinese('x'));
    }
}
