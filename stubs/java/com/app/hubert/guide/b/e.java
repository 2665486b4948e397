// Stand-in for the guide library's page-change listener: the index of the page now shown.
package com.app.hubert.guide.b;

public interface e {
    void a(int pageIndex);
}
