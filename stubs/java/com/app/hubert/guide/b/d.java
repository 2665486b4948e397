// Stand-in for the guide library's page listener: called with the page's inflated view and the
// controller.
package com.app.hubert.guide.b;

import android.view.View;

public interface d {
    void a(View view, com.app.hubert.guide.a.b_2 controller);
}
