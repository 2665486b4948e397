/*
 * Routes a GetUserInfo request to handleUserInfoAlt instead, keeping the parent's parsing and
 * reply.
 */
package org.egret.api.api;

/**
 * 获取用户信息的另一入口
 */
public final class UserInfoAlt extends GetUserInfo {
    @Override
    protected final void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleUserInfoAlt(this);
        } else {
            super.execute();
        }
    }
}
