/*
 * Banner ad bridge object, built by the nested factory from an "adUnitId" and a "style" object
 * holding left, top, width and height. execute hands the banner to the platform ad handler, or
 * reports code 1008 through fail when there is none. Incoming commands go through handleCommand:
 * show and hide call the listener, and style updates one stored value, notifying the listener on
 * position and width changes. The stored layout values are unscaled and the getters multiply by
 * the bridge scale on each call, while resize tracks the actual native size separately and only
 * sends changes.
 */
package org.egret.api.ad2;

import org.egret.api.ApiHandler;
import org.json.JSONException;
import org.json.JSONObject;

public final class Banner2 extends AdBase {
    public interface BannerListener {
        /**
         * 广告被显示的时候会触发
         *
         * @param b banner广告API
         */
        void onShow(Banner2 b);

        /**
         * 广告被隐藏的时候会触发
         *
         * @param b banner广告API
         */
        void onHide(Banner2 b);

        /**
         * 在{@link Banner2#release()}的时候触发
         *
         * @param b banner广告API
         */
        void onRefresh(Banner2 b);

        /**
         * 广告的宽度被修改的时候触发
         *
         * @param b banner广告API
         */
        void onSizeChanged(Banner2 b);

        /**
         * 广告的位置被修改的时候触发
         *
         * @param b banner广告API
         */
        void onPositionChanged(Banner2 b);
    }

    /**
     * Layout values as received from the script side, before scaling; each style command
     * overwrites one of them.
     */
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Last size sent by resize; starting at 0 x 0 means a first call with a nonzero size is always
     * sent, while resize(0, 0) is not.
     */
    private int currentWidth;
    private int currentHeight;
    private BannerListener listener;

    private Banner2(String adUnitId, int left, int top, int width, int height) {
        super(adUnitId);
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.currentWidth = 0;
        this.currentHeight = 0;
        listener = null;
    }

    /**
     * 修改banner的实际宽高，有变化时发送resize命令
     *
     * @param width  宽
     * @param height 高
     */
    public final void resize(int width, int height) {
        // Compares against the last sent size, not the style size; for example resize(320, 50)
        // twice sends one command, and the second call sends nothing.
        if (this.currentWidth != width || this.currentHeight != height) {
            this.currentWidth = width;
            this.currentHeight = height;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("width", width);
                jsonObject.put("height", height);
            } catch (JSONException ignored) {
            }
            sendCommand("resize", jsonObject);
        }
    }

    /**
     * 广告的左边位置，按缩放比例换算
     *
     * @return 横向位置
     */
    public final int getLeft() {
        // Scaled on every call and truncated toward zero by the int cast; with left 10 and scale
        // 2.25 the product is 22.5 and this returns 22.
        return (int) (left * getBridge().getScale());
    }

    /**
     * 广告的上边位置，按缩放比例换算
     *
     * @return 纵向位置
     */
    public final int getTop() {
        return (int) (top * getBridge().getScale());
    }

    /**
     * 广告的宽度，按缩放比例换算
     *
     * @return 宽
     */
    public final int getWidth() {
        return (int) (width * getBridge().getScale());
    }

    /**
     * 广告的高度，按缩放比例换算
     *
     * @return 高
     */
    public final int getHeight() {
        return (int) (height * getBridge().getScale());
    }

    public final void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void execute() {
        // A missing ad handler is reported to the script side through fail rather than thrown.
        AdHandler handler = getBridge().getAdHandler();
        if (handler != null) {
            handler.handleBanner(this);
        } else {
            fail("没有广告模块", 1008);
        }
    }

    @Override
    protected final boolean handleCommand(String cmd, JSONObject param) {
        // Commands the base class handles come first; only the ones it declines fall through to
        // the switch below.
        if (super.handleCommand(cmd, param)) {
            return true;
        }
        switch (cmd) {
            case "show":
                fireShow();
                break;
            case "hide":
                fireHide();
                break;
            case "style":
                applyProperty(param);
                break;
            // Returning false leaves an unknown command unhandled for the caller.
            default:
                return false;
        }
        return true;
    }

    private void applyProperty(JSONObject param) {
        // A missing or unknown prop matches no case, so that style update is dropped without any
        // listener call.
        switch (param.optString("prop")) {
            case "left":
                // optInt gives 0 when "value" is missing or not numeric, so a malformed update
                // moves the banner to 0.
                this.left = param.optInt("value");
                if (listener != null) {
                    listener.onPositionChanged(this);
                }
                break;
            case "top":
                this.top = param.optInt("value");
                if (listener != null) {
                    listener.onPositionChanged(this);
                }
                break;
            case "width":
                this.width = param.optInt("value");
                if (listener != null) {
                    listener.onSizeChanged(this);
                }
                break;
            case "height":
                // 高度变化不通知监听器
                this.height = param.optInt("value");
                break;
        }
    }

    @Override
    protected void release() {
        // The listener gets onRefresh when the bridge releases this object.
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void fireShow() {
        if (listener != null) {
            listener.onShow(this);
        }
    }

    private void fireHide() {
        if (listener != null) {
            listener.onHide(this);
        }
    }

    public static class BannerFactory extends Factory {
        @Override
        protected final ApiHandler create(JSONObject params) {
            try {
                // getString and getJSONObject throw when adUnitId or style is absent, and the
                // catch then returns null instead of a banner; the four style numbers default to 0
                // when missing.
                String adUnitId = params.getString("adUnitId");
                JSONObject style = params.getJSONObject("style");
                int left = style.optInt("left");
                int top = style.optInt("top");
                int width = style.optInt("width");
                int height = style.optInt("height");
                return new Banner2(adUnitId, left, top, width, height);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
