package com.tordelia.pupolar.app.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.stubs.server.StubBackend;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Test help for the social area: a guest login through the app's own code, and waits. */
public final class SocialTestSupport {
    private SocialTestSupport() {
    }

    /** Logs in as a guest the way the privacy page does; returns the new account id. */
    public static long login() throws Exception {
        AppHost.guestLogin();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && account() == 0) {
            AppHost.settle(50);
        }
        assertTrue("guest login", account() != 0);
        return account();
    }

    public static long account() {
        return ProfileUtil.getInstance(AppContext.application).getCurrentProfile() == null ? 0
                : ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
    }

    /** Runs work on a worker thread (Room refuses the main thread) while the main looper keeps running. */
    public static <T> T background(Callable<T> work) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Throwable e) {
                result.set(e);
            }
        });
        t.start();
        while (t.isAlive()) {
            AppHost.settle(20);
        }
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /** Polls until the check holds or the time is up, running the main looper meanwhile. */
    public static boolean waitFor(Callable<Boolean> check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            if (background(check)) {
                return true;
            }
            AppHost.settle(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The first value a LiveData emits. */
    public static <T> T first(LiveData<T> data, long millis) throws Exception {
        AtomicReference<T> box = new AtomicReference<>();
        AtomicBoolean got = new AtomicBoolean();
        Observer<T> o = v -> {
            box.set(v);
            got.set(true);
        };
        data.observeForever(o);
        long end = System.currentTimeMillis() + millis;
        while (!got.get() && System.currentTimeMillis() < end) {
            AppHost.settle(20);
        }
        data.removeObserver(o);
        assertTrue("LiveData emitted", got.get());
        return box.get();
    }

    /** Calls a backend endpoint as the given seed or app user (its own token). */
    public static JsonObject call(AppHost host, String url, long asUser, Object... keyValues) throws Exception {
        StubBackend backend = host.server.backend();
        JsonObject p = new JsonObject();
        p.addProperty("accountId", asUser);
        p.addProperty("gToken", backend.findUser(asUser).getGToken());
        for (int i = 0; i < keyValues.length; i += 2) {
            p.addProperty((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        return backend.handle(URI.create(url).getPath(), p, null);
    }

    /** The texts of every shown TextView under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Runs the main looper until the view shows the text, or the time is up. */
    public static boolean shows(View view, String text, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            AppHost.settle(50);
            // lets posts delayed on the main looper's clock (e.g. a list shown after its scroll) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            if (texts(view).contains(text)) {
                return true;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The chat page with a user, opened as a friend card opens it, once it shows the user's name. */
    public static Activity openChat(AppHost host, long userId, String name) throws Exception {
        GameBoxChatActivity.startChat(AppHost.app(), userId, 1, userId, "");
        Activity chat = host.start(host.nextStarted(3000));
        assertTrue(name + " shown", shows(chat.getWindow().getDecorView(), name, 5000));
        return chat;
    }

    /** The main screen after the first start's guest login, once the account is stored. */
    public static Activity toMainScreen(AppHost host) throws Exception {
        Activity main = host.firstStart();
        assertTrue(main instanceof GameMainActivity);
        long end = System.currentTimeMillis() + 5000;
        while (account() == 0 && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        return main;
    }

    /** The view with the given id in the row (an ancestor of the name) that shows the name, or null. */
    public static View inRowOf(View root, String name, int id) {
        for (View v = findText(root, name); v != null; v = (View) v.getParent()) {
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        return null;
    }

    /** The first TextView under a view that shows the text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view with this id in the chat page's message list, waited for; null when none showed. */
    public static View shownInChat(Activity chat, int id, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        View shown = null;
        while (shown == null && System.currentTimeMillis() < end) {
            shows(chat.getWindow().getDecorView(), "", 100);
            shown = visibleWithId(chat.findViewById(R.id.recycle_view), id);
        }
        return shown;
    }

    private static View visibleWithId(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleWithId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
