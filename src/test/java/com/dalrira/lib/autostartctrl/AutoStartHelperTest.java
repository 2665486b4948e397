package com.dalrira.lib.autostartctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalrira.feature.gen.FeatureState;
import com.fighter.vulcanconfig.AppConfig;
import com.fighter.vulcanconfig.VulcanConfigApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Auto-start at process start (GameApplication on the main process) on a phone whose OS has the
 * vulcan config feature (the FeatureState test stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStartHelperTest {
    /** The OS feature table of this phone (a test stand-in that turns vulcan config on). */
    static final Class<?> PHONE_FEATURES = FeatureState.class;

    private static int configOf(String pkg) {
        for (AppConfig config : VulcanConfigApi.getInstance().getConfigList(0, 1)) {
            if (pkg.equals(config.packageName)) {
                return config.color;
            }
        }
        return -1;
    }

    @Test
    public void processStartAllowsTheAppToAutoStartAndItCanBeSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // GameApplication.onCreate has run: the app is on the vendor's auto-start list (config 1)
        assertEquals(1, configOf(pkg));
        assertTrue(AutoStartHelper.getPkgStatus(app, pkg));

        // switched off it is stored as config 8 and reads back as off
        assertTrue(AutoStartHelper.setPkgStatus(app, pkg, false));
        assertEquals(8, configOf(pkg));
        assertFalse(AutoStartHelper.getPkgStatus(app, pkg));
        // a package the vendor list does not hold reads as off
        assertFalse(AutoStartHelper.getPkgStatus(app, "com.example.absent"));
    }
}
