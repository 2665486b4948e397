/*
 * Two static setup entry points, one without arguments and one taking a Context.
 */
package com.tordelia.pupolar.app.startup;

import android.content.Context;

public class AppStartup {

    public static void setup() {
    }

    public static void setup(Context context) {
    }
}
