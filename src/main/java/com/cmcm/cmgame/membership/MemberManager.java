/*
 * Keeps the last good membership answer in one static field. refresh queues a background request
 * carrying the app id, the uid and the account token. When the answer's ret is 0, it replaces the
 * field and passes the answer to MembershipManager; otherwise it logs and leaves the previous
 * value in place.
 */
package com.cmcm.cmgame.membership;

import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.membership.bean.MemberInfoRes;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.HttpHelper;
import com.cmcm.cmgame.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's membership (VIP) state, fetched from base URL + "/xyx_sdk/member/get_member_info".
 * Null until the first successful fetch, which callers read as "not a member".
 */
public class MemberManager {
    /**
     * It is volatile because refresh writes it on a worker thread while getMemberInfo may read it
     * from any thread.
     */
    private static volatile MemberInfoRes memberInfo;

    public static MemberInfoRes getMemberInfo() {
        return memberInfo;
    }

    public static void refresh() {
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "refreshMemberInfo";
            }

            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("app_id", AppConfig2.getAppId());
                params.put("uid", Long.toString(AppConfig2.getUid()));
                params.put("token", AccountManager.getInstance().getToken2());
                MemberInfoRes info = HttpHelper.getObject(AppConfig2.getBaseUrl() + "/xyx_sdk/member/get_member_info",
                        params, MemberInfoRes.class);
                if (info != null && info.getRespCommon() != null && info.getRespCommon().getRet() == 0) {
                    memberInfo = info;
                    // Runs on the worker thread, after the new value is already visible to
                    // getMemberInfo.
                    MembershipManager.notifyMemberInfo(info);
                } else {
                    LogFacade.info("gamesdk_member", "refresh member info failed");
                }
            }
        });
    }
}
