// Stand-in for the new-user guide library's entry point (obfuscated name a_2, as the callers
// spell it): a_2.a(activity) starts building a guide overlay for that activity.
package com.app.hubert.guide;

import android.app.Activity;

public class a_2 {

    public static com.app.hubert.guide.a.a_2 a(Activity activity) {
        return new com.app.hubert.guide.a.a_2(activity);
    }
}
