/*
 * Turns app events into analytics calls: each method builds a fresh Bundle of string values under
 * fixed keys and passes it, with a fixed event name or one the caller gives, to
 * AnalyticsUtil.logEvent. Most methods log on the caller's thread. Those that need a GameDao or
 * LoginInfoDao lookup do the lookup and the logging on the disk IO executor from AppExecutors2 and
 * return at once. Account, device and profile details come from AccountManager, DeviceIdProvider,
 * AppInfoUtil, ProfileUtil and Build at the time of the call.
 */
package com.tordelia.pupolar.app.util;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;

public class EventReporter {

    /**
     * typeParam is stored as given under msg_type, with no checking or mapping.
     */
    public static void reportImMessageSend(@NonNull String typeParam) {
        Bundle bundle = new Bundle();
        bundle.putString("msg_type", typeParam);
        AnalyticsUtil.logEvent("im_msg_send", bundle);
    }

    /**
     * The bundle stays empty, so the event carries only its name.
     */
    public static void reportStrangerEnterClick() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("im_stranger_enter_click", bundle);
    }


    public static void reportOfficialEnterClick() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("im_official_enter_click", bundle);
    }

    /**
     * The two parts are joined with one space: "a" and "b" become "a b", and empty parts still
     * leave the space.
     */
    public static void reportOfficialMessageClick(@NonNull String typeParam1,@NonNull String typeParam2) {
        Bundle bundle = new Bundle();
        bundle.putString("official_msg_type", typeParam1+ " " + typeParam2);
        AnalyticsUtil.logEvent("im_official_msg_click", bundle);
    }

    public static void reportUserLikeClick() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("user_like_click", bundle);
    }

    public static void reportUserProfileCardShow(@NonNull String typeParam1,String gameName) {
        Bundle bundle = new Bundle();
        bundle.putString("source", typeParam1);
        bundle.putString("game_name", gameName);
        AnalyticsUtil.logEvent("user_profile_card_show", bundle);
    }

    public static void reportUserProfileCardAdd(@NonNull String typeParam1) {
        Bundle bundle = new Bundle();
        bundle.putString("source", typeParam1);
        AnalyticsUtil.logEvent("user_profile_card_add", bundle);
    }

    public static void reportGameResultPage(@NonNull String typeParam) {
        Bundle bundle = new Bundle();
        bundle.putString("click_type", typeParam);
        AnalyticsUtil.logEvent("game_result_page", bundle);
    }

    /**
     * type1 goes under source, type2 under emoji_id and type3 under game_name.
     */
    public static void reportEmojiUse(@NonNull String type1,@NonNull String type2,@NonNull String type3) {
        Bundle bundle = new Bundle();
        bundle.putString("source", type1);
        bundle.putString("emoji_id", type2);
        bundle.putString("game_name", type3);
        AnalyticsUtil.logEvent("emoji_use", bundle);
    }

    public static void reportPlayWithFriendEnter() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("play_with_friend_enter", bundle);
    }

    /**
     * The count arrives already as a string and is sent unchanged.
     */
    public static void reportRecommendFriendNum(@NonNull String type1) {
        Bundle bundle = new Bundle();
        bundle.putString("recommend_num", type1);
        AnalyticsUtil.logEvent("recommend_friend_num", bundle);
    }



    public static void reportSeeUserHomePage() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("see_user_home_page", bundle);
    }

    public static void reportClickAddFriend() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("click_add_friend", bundle);
    }

    public static void reportClickPkButton() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("click_pk_btn", bundle);
    }

    /**
     * The caller chooses the event name; no parameters are attached.
     */
    public static void reportEvent(@NonNull String typeParam) {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent(typeParam, bundle);
    }

    public static void reportReceiveGameInvite(@NonNull String typeParam) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", typeParam);
        AnalyticsUtil.logEvent("receive_game_invite", bundle);
    }

    /**
     * Returns at once; the GameDao lookup and the logging run later on a disk IO thread. If no
     * game matches the id, only a debug line is written and no event is sent.
     */
    public static void reportSendGameInvite(@NonNull String gameId) {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GameInfo2 game = GameDao.getGame(AppContext.application, gameId);
                if (game == null) {
                    Logger2.debug("VisoLogEvent", "onBattleInvited game == null ");
                    return;
                }
                Bundle bundle = new Bundle();
                // Only the looked-up name is sent, not the id that was passed in.
                bundle.putString("game_name", game.getName());
                AnalyticsUtil.logEvent("send_game_invite", bundle);
            }
        });
    }

    /**
     * typeParam is used as a game id for the lookup; as in reportSendGameInvite, nothing is logged
     * when no game is found.
     */
    public static void reportRepeatWinPage(@NonNull String typeParam) {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GameInfo2 game = GameDao.getGame(AppContext.application, typeParam);
                if (game == null) {
                    Logger2.debug("VisoLogEvent", "onBattleInvited game == null ");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("game_name", game.getName());
                AnalyticsUtil.logEvent("repeat_win_page", bundle);
            }
        });
    }

    /**
     * The value goes under the type key; reportLoginSuccess sends a login type under login_type
     * instead.
     */
    public static void reportLoginType(@NonNull String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        AnalyticsUtil.logEvent("login_type", bundle);
    }

    /**
     * Logs two events: game_status_event with status "1", and game_start_status with the same
     * values but without the end keys.
     */
    public static void reportGameStart(String packageName, String gameName, String openType, String openSource) {
        //游戏开始运行
        Bundle bundle = new Bundle();
        bundle.putString("package_name", packageName);
        bundle.putString("game_name", gameName);
        bundle.putString("status", "1");
        bundle.putString("game_type", openType);
        // Empty strings rather than absent keys give the start and end game_status_event payloads
        // the same key set.
        bundle.putString("end_type", "");
        bundle.putString("end_time", "");
        bundle.putString("log_source", openSource);
        AnalyticsUtil.logEvent("game_status_event", bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putString("package_name", packageName);
        bundle1.putString("game_name", gameName);
        bundle1.putString("status", "1");
        bundle1.putString("game_type", openType);
        bundle1.putString("log_source", openSource);
        AnalyticsUtil.logEvent("game_start_status", bundle1);
    }

    /**
     * Mirror of reportGameStart with status "2"; duration is sent as the caller formatted it,
     * under end_time in both events.
     */
    public static void reportGameEnd(String packageName, String gameName, String openType, String endType, String duration, String openSource) {
        //游戏结束运行
        Bundle bundle = new Bundle();
        bundle.putString("package_name", packageName);
        bundle.putString("game_name", gameName);
        bundle.putString("status", "2");
        bundle.putString("game_type", openType);
        bundle.putString("end_type", endType);
        bundle.putString("end_time", duration);
        bundle.putString("log_source", openSource);
        AnalyticsUtil.logEvent("game_status_event", bundle);


        Bundle bundle1 = new Bundle();
        bundle1.putString("package_name", packageName);
        bundle1.putString("game_name", gameName);
        bundle1.putString("status", "2");
        bundle1.putString("game_type", openType);

        bundle1.putString("end_type", endType);
        bundle1.putString("end_time", duration);
        bundle1.putString("log_source", openSource);
        AnalyticsUtil.logEvent("game_end_status", bundle1);
    }

    /**
     * Unlike the invite reports, this event sends the id as well as the looked-up name;
     * completedTime is passed through unchanged.
     */
    public static void reportDownloadEvent(String completedTime, String gameId) {
        //游戏下载完成
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GameInfo2 game = GameDao.getGame(AppContext.application, gameId);
                if (game == null) {
                    Logger2.debug("VisoLogEvent", "onBattleInvited game == null ");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("completed_time", completedTime);
                bundle.putString("gameId", gameId);
                bundle.putString("game_name", game.getName());
                AnalyticsUtil.logEvent("download_event", bundle);
            }
        });

    }

    /**
     * open_time is always "1", so each call counts one open.
     */
    public static void reportBaseEvent(String openSource) {
        Bundle bundle = new Bundle();
        bundle.putString("open_time", String.valueOf(1));
        // A new DeviceIdProvider is built on every call, and its id is sent through toString.
        bundle.putString("uuid", new DeviceIdProvider(AppContext.application).getDeviceId().toString());
        bundle.putString("open_source", openSource);


        // 通过Application获取版本信息
        bundle.putString("version", AppInfoUtil.getVersionName(AppContext.application));


        bundle.putString("devModel", Build.MODEL);
        bundle.putString("devBrand", Build.BRAND);
        AnalyticsUtil.logEvent("base_event", bundle);
    }

    /**
     * An account id of 0 counts as no account. That case logs at once with accountID "0" and no
     * login_type; otherwise the login info read moves to the disk IO thread.
     */
    public static void reportBaseDataAccount() {
        long accountId = AccountManager.getInstance().getAccountId();
        if (accountId != 0) {
            // accountId is captured when the method runs, so the event reports that id even if the
            // account changes before the task executes.
            AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The platform number is sent as its decimal string, so 2 becomes "2".
                    int loginType = LoginInfoDao.getLoginInfo(AppContext.application).getPlatform();
                    Bundle bundle = new Bundle();
                    bundle.putString("accountID", String.valueOf(accountId));
                    bundle.putString("login_type", String.valueOf(loginType));

                    AnalyticsUtil.logEvent("base_data_account", bundle);
                }
            });
            
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("accountID", String.valueOf(0));
            AnalyticsUtil.logEvent("base_data_account", bundle);
        }
    }

    /**
     * Does nothing when an account id is present; only the no-account case is reported, with
     * accountID as the text "null".
     */
    public static void reportNullAccount(String nullType) {
        long accountId = AccountManager.getInstance().getAccountId();
        if (accountId == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("accountID", "null");
            bundle.putString("account_null_type", nullType);

            // Device-login state is sent as "1" or "0" rather than as a boolean string.
            if (AccountManager.getInstance().isLoggedInDevice()) {
                bundle.putString("is_logined_device", "1");
            } else {
                bundle.putString("is_logined_device", "0");
            }

            AnalyticsUtil.logEvent("base_data_account_null", bundle);
        }
    }


    public static void reportAgreeUse(String result) {
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        AnalyticsUtil.logEvent("is_click_agree_use", bundle);
    }

    /**
     * error_msg packs everything into one string. For errorType "a", errorCode "7", msg "m" and no
     * network it reads "error_type = a error_code = 7 error_msg  isNetworkConnected = false m",
     * with two spaces after error_msg. Connectivity is checked at the moment of reporting.
     */
    public static void reportThirdLoginFail(String errorType, String errorCode, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("error_type", errorType);
        bundle.putString("error_code", errorCode);
        bundle.putString("error_msg", "error_type = " + errorType + " error_code = " + errorCode + " error_msg " + " isNetworkConnected = " + NetworkUtil2.isNetworkConnected(AppContext.application) + " " + msg);

        if (AccountManager.getInstance().isLoggedInDevice()) {
            bundle.putString("is_logined_device", "1");
        } else {
            bundle.putString("is_logined_device", "0");
        }

        AnalyticsUtil.logEvent("third_login_fail", bundle);
    }

    /**
     * Same payload as reportThirdLoginFail under a different event name.
     */
    public static void reportSelfLoginFail(String errorType, String errorCode, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("error_type", errorType);
        bundle.putString("error_code", errorCode);
        bundle.putString("error_msg", "error_type = " + errorType + " error_code = " + errorCode + " error_msg " + " isNetworkConnected = " + NetworkUtil2.isNetworkConnected(AppContext.application) + " " + msg);

        if (AccountManager.getInstance().isLoggedInDevice()) {
            bundle.putString("is_logined_device", "1");
        } else {
            bundle.putString("is_logined_device", "0");
        }

        AnalyticsUtil.logEvent("self_login_fail", bundle);
    }


    /**
     * cardName is stored under action_type.
     */
    public static void reportHomeCardClick(String cardType, String cardName) {
        Bundle bundle = new Bundle();
        bundle.putString("card_type", cardType);
        bundle.putString("action_type", cardName);

        AnalyticsUtil.logEvent("home_card_click_action", bundle);
    }


    public static void reportNewUserRegister(String registerType) {
        Bundle bundle = new Bundle();
        bundle.putString("register_type", registerType);
        AnalyticsUtil.logEvent("new_user_register", bundle);
    }

    public static void reportLoginSuccess(String loginType) {
        Bundle bundle = new Bundle();
        bundle.putString("login_type", loginType);
        AnalyticsUtil.logEvent("login_success", bundle);
    }


    /**
     * Both flags arrive as strings and are sent unchanged.
     */
    public static void reportHomePageShow(String isShow, String isNetworkOk) {
        Bundle bundle = new Bundle();
        bundle.putString("is_show", isShow);
        bundle.putString("is_net_work_ok", isNetworkOk);
        AnalyticsUtil.logEvent("home_page_is_show", bundle);
    }


    public static void reportPlayedGame(String result, String isNetworkOk) {
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        bundle.putString("is_net_work_ok", isNetworkOk);
        AnalyticsUtil.logEvent("is_played_game", bundle);
    }


    /**
     * This and the following show and click reports send the same two keys, game_name and game_id,
     * and differ only in event name.
     */
    public static void reportGameExitPageShow(String gameName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", id);

        AnalyticsUtil.logEvent("game_exit_page_game_show", bundle);
    }

    public static void reportGameExitPageClick(String gameName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", id);

        AnalyticsUtil.logEvent("game_exit_page_game_click", bundle);
    }

    public static void reportMyGameShow(String gameName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", id);

        AnalyticsUtil.logEvent("my_game_show", bundle);
    }

    public static void reportMyGameClick(String gameName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", id);

        AnalyticsUtil.logEvent("my_game_click", bundle);
    }

    public static void reportGameArenaShow(String gameName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", id);

        AnalyticsUtil.logEvent("game_arena_show", bundle);
    }

    public static void reportGameArenaClick(String gameName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", id);

        AnalyticsUtil.logEvent("game_arena_click", bundle);
    }

    public static void reportGameHallBannerShow(String gameName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", id);

        AnalyticsUtil.logEvent("game_hall_banner_show", bundle);
    }

    public static void reportGameHallBannerClick(String gameName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", id);

        AnalyticsUtil.logEvent("game_hall_banner_click", bundle);
    }

    public static void reportGameBaoquClick(String gameName, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", gameName);
        bundle.putString("game_id", id);

        AnalyticsUtil.logEvent("game_baoqu_click", bundle);
    }

    /**
     * time is passed on as the caller formatted it.
     */
    public static void reportPageView(String pageFrom, String time) {
        Bundle bundle = new Bundle();
        bundle.putString("page_from", pageFrom);
        bundle.putString("time", time);

        AnalyticsUtil.logEvent("page", bundle);
    }

    /**
     * The caller picks the event name; is_played_game is read from ProfileUtil at call time.
     */
    public static void reportEventWithPlayedFlag(@NonNull String typeParam) {
        Bundle bundle = new Bundle();
        bundle.putString("is_played_game", ProfileUtil.getInstance(AppContext.application).getHasGamesFlag());
        AnalyticsUtil.logEvent(typeParam, bundle);
    }

    public static void reportGameGuideEnter(@NonNull String pageType) {
        Bundle bundle = new Bundle();
        bundle.putString("game_guide_page", pageType);
        bundle.putString("is_played_game", ProfileUtil.getInstance(AppContext.application).getHasGamesFlag());
        AnalyticsUtil.logEvent("game_guide_enter", bundle);
    }

    /**
     * Values become strings by concatenation with "": type 3, result true and progress 2 become
     * "3", "true" and "2".
     */
    public static void reportWelfareUploadVideoTask(@NonNull int type,boolean result, int dailyProgress) {
        Bundle bundle = new Bundle();
        bundle.putString("taskId", "" + type);
        bundle.putString("result", "" + result);
        bundle.putString("progress", "" + dailyProgress);
        AnalyticsUtil.logEvent("welfare_upload_video_task", bundle);
    }

    /**
     * Same payload as reportWelfareUploadVideoTask under welfare_upload_task.
     */
    public static void reportWelfareUploadTask(@NonNull int type,boolean result, int dailyProgress) {
        Bundle bundle = new Bundle();
        bundle.putString("taskId", "" + type);
        bundle.putString("result", "" + result);
        bundle.putString("progress", "" + dailyProgress);
        AnalyticsUtil.logEvent("welfare_upload_task", bundle);
    }

    /**
     * The coin count goes under coni_number and the withdrawal type under type.
     */
    public static void reportWelfareWithdraw(@NonNull int conis,boolean result, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("coni_number", "" + conis);
        bundle.putString("type", "" + type);
        bundle.putString("result", "" + result);
        AnalyticsUtil.logEvent("welfare_withdraw", bundle);
    }

    /**
     * Adds the played-game flag from ProfileUtil next to the code value.
     */
    public static void reportSplashEnter(@NonNull String code) {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("is_played_game", ProfileUtil.getInstance(AppContext.application).getHasGamesFlag());
        AnalyticsUtil.logEvent("splah_activity_enter", bundle);
    }

    /**
     * These sign events carry no parameters, only their names.
     */
    public static void reportSignActivityShow() {
        AnalyticsUtil.logEvent("sign_activity_show", new Bundle());
    }

    public static void reportSignActivityClick() {
        AnalyticsUtil.logEvent("sign_activity_click", new Bundle());
    }

    public static void reportAddSignActivityClick(String signType) {
        Bundle bundle = new Bundle();
        bundle.putString("sign_type", signType);
        AnalyticsUtil.logEvent("add_sign_activity_click", bundle);

    }

    public static void reportSignActivityResult(String signCode) {
        Bundle bundle = new Bundle();
        bundle.putString("sign_code", signCode);
        AnalyticsUtil.logEvent("sign_activity_result", bundle);
    }

    public static void reportAddSignActivityResult(String signCode) {
        Bundle bundle = new Bundle();
        bundle.putString("sign_code", signCode);
        AnalyticsUtil.logEvent("add_sign_activity_result", bundle);
    }

    /**
     * Same parameterless pattern as reportSignActivityShow.
     */
    public static void reportSignDialogShouldShow() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("sign_dialog_should_show", bundle);
    }

    public static void reportSignServerCheckShow() {
        AnalyticsUtil.logEvent("sign_server_check_show", new Bundle());

    }

    public static void reportSignDialogShow() {
        AnalyticsUtil.logEvent("sign_dialog_show", new Bundle());

    }

    public static void reportSignDialogClick() {
        AnalyticsUtil.logEvent("sign_dialog_click", new Bundle());

    }

    /**
     * signCode is sent unchanged under sign_code, as in the other sign result reports.
     */
    public static void reportSignDialogResult(String signCode) {
        Bundle bundle = new Bundle();
        bundle.putString("sign_code", signCode);
        AnalyticsUtil.logEvent("sign_dialog_result", bundle);
    }
}
