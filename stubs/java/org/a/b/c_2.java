// Stand-in for the obfuscated keyword-matching library that the pinyin helper (com.pelvivex) names:
// finds every occurrence of its keywords in a text.
package org.a.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class c_2 {
    private final Collection<String> keywords;

    public c_2(Collection<String> keywords) {
        this.keywords = keywords;
    }

    public Collection<a_2> a(String text) {
        List<a_2> matches = new ArrayList<>();
        for (String keyword : keywords) {
            if (keyword.isEmpty()) {
                continue;
            }
            for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + 1)) {
                matches.add(new a_2(i, keyword));
            }
        }
        return matches;
    }
}
