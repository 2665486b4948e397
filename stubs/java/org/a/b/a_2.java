// Stand-in for the obfuscated keyword-matching library that the pinyin helper (com.pelvivex) names:
// one match of a keyword in a text.
package org.a.b;

public class a_2 {
    private final int start;
    private final String keyword;

    public a_2(int start, String keyword) {
        this.start = start;
        this.keyword = keyword;
    }

    /** Index of the match's first char. */
    public int a() {
        return start;
    }

    /** Length of the match. */
    public int c() {
        return keyword.length();
    }

    /** The matched keyword. */
    public String d() {
        return keyword;
    }
}
