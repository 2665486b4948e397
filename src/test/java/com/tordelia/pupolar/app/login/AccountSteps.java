package com.tordelia.pupolar.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.setting.SettingActivity;
import com.tordelia.pupolar.app.splash.SplashActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Steps the account tests share, done as a user does them: the first start through the privacy
 * page (visitor login), and log out from the main screen's "me" tab and settings.
 */
public final class AccountSteps {
    /** Screens passed through on the way; other screens the app opens meanwhile are left closed. */
    private static final List<String> WAY = Arrays.asList(SplashActivity.class.getName(),
            LoginPrivacyAgreeActivity.class.getName(), LoginActivity.class.getName());

    private AccountSteps() {
    }

    /** Starts the screens the app opens until one of the target class is on top. */
    public static Activity follow(AppHost host, Activity from, Class<? extends Activity> target, long millis) throws Exception {
        Activity current = from;
        long end = System.currentTimeMillis() + millis;
        while (!target.isInstance(current) && System.currentTimeMillis() < end) {
            Intent next = host.nextStarted(end - System.currentTimeMillis());
            if (next == null) {
                break;
            }
            String name = next.getComponent() == null ? null : next.getComponent().getClassName();
            if (target.getName().equals(name) || WAY.contains(name) || (name == null && target == SplashActivity.class)) {
                current = host.start(next);
            }
        }
        return current;
    }

    /** First start: the privacy page's "sure" logs in as a visitor and opens the main screen. */
    public static Activity startAsGuest(AppHost host) throws Exception {
        Activity privacy = follow(host, host.launch(), LoginPrivacyAgreeActivity.class, 5000);
        privacy.findViewById(R.id.sure).performClick();
        Activity main = follow(host, privacy, GameMainActivity.class, 15000);
        assertTrue(main instanceof GameMainActivity);
        return main;
    }

    /** Main screen -> "me" tab -> settings -> log out: returns the login screen the app opens. */
    public static Activity logOut(AppHost host, Activity main) throws Exception {
        main.findViewById(R.id.tab_me).performClick();
        AppHost.settle(300);
        main.findViewById(R.id.item_setting).performClick();
        Activity settings = follow(host, main, SettingActivity.class, 3000);
        assertTrue(settings instanceof SettingActivity);
        settings.findViewById(R.id.btn_loginout).performClick();
        Activity login = follow(host, settings, LoginActivity.class, 3000);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }
}
