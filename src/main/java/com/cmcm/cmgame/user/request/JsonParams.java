/*
 * Holds a Gson object that subclasses fill and serializes it as JSON text.
 */
package com.cmcm.cmgame.user.request;

import com.google.gson.JsonObject;

public class JsonParams {
    protected JsonObject params = new JsonObject();

    public String toJsonString() {
        return params.toString();
    }
}
