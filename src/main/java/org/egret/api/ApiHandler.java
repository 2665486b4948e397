/*
 * Base class for an API call made over a bridge: a Factory builds a handler from JSON params,
 * subclasses do their work in execute and release, and sendCommand sends results back through the
 * bridge tagged with the handler's callbackId.
 */
package org.egret.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiHandler {
    int callbackId;
    Bridge bridge;

    public abstract static class Factory {
        protected Bridge bridge;
        protected abstract ApiHandler create(JSONObject params);
    }

    protected ApiHandler() { }

    protected void onParams(JSONObject params) throws JSONException {
    }

    protected abstract void execute();
    protected abstract void release();
    protected void onInvalidParam() { }

    public Bridge getBridge() {
        return bridge;
    }

    /**
     * The message shape is {obj, cmd, data}, with data left out when it is null.
     */
    protected final void sendCommand(String eventName, JSONObject data) {
        try {
            JSONObject o = new JSONObject();
            o.put("obj", callbackId);
            o.put("cmd", eventName);
            if (data != null) o.put("data", data);
            bridge.send(o);
        } catch (JSONException e) {
        }
    }

    protected boolean handleCommand(String cmd, JSONObject data) {
        return false;
    }
}
