/*
 * Matcher contract for PinyinFormatter; the returned list must be mutable because the formatter
 * sorts it in place.
 */
package com.pelvivex.helper.core;

import java.util.Collection;
import java.util.List;

/**
 *
 * Words segmenter
 */
interface WordSegmenter {
  List<org.a.b.a_2> match(Collection<org.a.b.a_2> collection);
}
