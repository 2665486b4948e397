/*
 * Update bridge object made by its factory without reading any parameters. execute gives it to the
 * platform update handler; when there is none, it only logs an error and sends nothing back. An
 * incoming "apply" command, once the base class declines it, calls the optional listener's
 * onApply; release does nothing.
 */
package org.egret.api.update;

import android.util.Log;

import org.egret.api.ApiHandler;
import org.json.JSONObject;

/**
 * 处理更新请求
 */
public final class UpdateManager extends ApiHandler {
    /**
     * 收到apply命令时回调
     */
    public interface UpdateListener {
        void onApply(UpdateManager m);
    }

    private UpdateListener listener;

    private UpdateManager() {
        listener = null;
    }

    /**
     * 设置收到apply命令时的回调
     */
    public void setUpdateListener(UpdateListener l) {
        listener = l;
    }

    @Override
    protected void execute() {
        UpdateHandler handler = getBridge().getUpdateHandler();
        if (handler != null) {
            handler.handleUpdate(this);
        } else {
            // Unlike the ad objects, a missing handler produces no reply to the script side, only
            // this log line.
            Log.e("GMBOXGame", "未找到更新监听器");
        }
    }

    @Override
    protected final boolean handleCommand(String cmd, JSONObject param) {
        if (super.handleCommand(cmd, param)) {
            return true;
        }
        switch (cmd) {
            case "apply":
                fireUpdate();
                break;
            default:
                // Returning false leaves every command other than apply unhandled for the caller.
                return false;
        }
        return true;
    }

    private void fireUpdate() {
        if (listener != null) {
            listener.onApply(this);
        }
    }

    @Override
    protected void release() {
    }

    /**
     * 创建更新管理接口
     */
    public static class UpdateManagerFactory extends Factory {
        @Override
        protected final ApiHandler create(JSONObject params) {
            return new UpdateManager();
        }
    }
}
