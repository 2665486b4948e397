/*
 * Location request that reads type and altitude from the parameters and passes itself to the
 * platform location handler, or to the FallbackApi default when none is registered.
 */
package org.egret.api.location;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取地理位置信息
 */
public final class Location2 extends FallbackApi {
    public boolean altitude;
    /**
     * 定位类型
     */
    public String type;

    @Override
    protected final void onParams(JSONObject param) throws JSONException {
        this.type = param.optString("type");
        // Both reads are optional, so a request without them leaves altitude false rather than
        // throwing.
        this.altitude = param.optBoolean("altitude");
    }

    @Override
    protected final void execute() {
        LocationHandler handler = getBridge().getLocationHandler();
        if (handler != null) {
            handler.handleLocation(this);
        } else {
            super.execute();
        }
    }
}
