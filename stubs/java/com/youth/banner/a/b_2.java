// Stand-in for the banner carousel library's click listener (obfuscated name, as the callers
// spell it): a(position) when a page is tapped.
package com.youth.banner.a;

public interface b_2 {
    void a(int position);
}
