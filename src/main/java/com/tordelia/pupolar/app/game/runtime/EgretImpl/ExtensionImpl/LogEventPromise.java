/*
 * Turns a game log request into an event name plus a Bundle of string values and hands both to a
 * BundleCallback.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import android.os.Bundle;

import com.gamelib.core.base.common.lang.util.StringUtil2;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BundleCallback;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

public class LogEventPromise extends EgretPromise {
    private BundleCallback sink;

    private JSONObject params;

    @Override
    protected void parseParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected void execute() {
        if (null == params) return;
        Iterator<String> keyIter = params.keys();
        String key, val;
        String eventName = null;
        Bundle bundle = new Bundle();
        // Example: {"event":"win","score":3} gives the name "from_game: win" and a Bundle with
        // score="3"; the event key itself stays out of the Bundle.
        while (keyIter.hasNext()) {
            key = keyIter.next();
            val = params.optString(key);
            if (Objects.equals(key, "event")) {
                eventName = "from_game: " + val;
                continue;
            }
            bundle.putString(key, val);
        }
        // eventName stays null when no event key exists; the sink runs only when it is set and
        // StringUtil2 does not report the name empty.
        if (null != sink && !StringUtil2.isEmpty(eventName)) sink.onResult(eventName, bundle);
    }

    public LogEventPromise(BundleCallback sink) {
        this.sink = sink;
    }
}
