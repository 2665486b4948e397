package com.cmcm.cmgame.sharelib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.cmgame.GameInfoRepository;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.utils.AppConfig2;

/**
 * Shares a game's web page. The link is base URL + "/xyx_sdk/share/game?game_id=<id>" plus the
 * extra params. WeChat targets go to WeChat and QQ targets to QQ when installed; otherwise the
 * system share sheet opens.
 */
public class CmShare {
    public enum SHARE_TYPE {
        SEND_WEB
    }

    public enum SHARE_MEDIA {
        WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
    }

    private Context context;
    private int action;
    private String gameId;
    private String extParam = "";
    private SHARE_TYPE type = SHARE_TYPE.SEND_WEB;
    private SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;

    public CmShare with(Context context) {
        this.context = context;
        return this;
    }

    public CmShare action(int action) {
        this.action = action;
        return this;
    }

    public CmShare gameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public CmShare extParam(String extParam) {
        this.extParam = extParam == null ? "" : extParam;
        return this;
    }

    public CmShare type(SHARE_TYPE type) {
        this.type = type;
        return this;
    }

    public CmShare media(SHARE_MEDIA media) {
        this.media = media;
        return this;
    }

    /**
     * Sends the share and reports it. False when no app could take it.
     */
    public boolean to() {
        if (context == null) {
            return false;
        }
        String link = AppConfig2.getBaseUrl() + "/xyx_sdk/share/game?game_id=" + Uri.encode(gameId == null ? "" : gameId);
        if (!TextUtils.isEmpty(extParam)) {
            link += "&" + extParam;
        }
        GameInfo info = GameInfoRepository.getGameInfo(gameId);
        String title = info != null && info.getName() != null ? info.getName() : "";
        String desc = info != null && info.getSlogan() != null ? info.getSlogan() : "";

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (title + " " + desc).trim() + "\n" + link);
        String pkg = (media == SHARE_MEDIA.QQ || media == SHARE_MEDIA.QZONE) ? "com.tencent.mobileqq" : "com.tencent.mm";
        Intent intent;
        if (isInstalled(pkg)) {
            send.setPackage(pkg);
            intent = send;
        } else {
            intent = Intent.createChooser(send, title);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean sent;
        try {
            context.startActivity(intent);
            sent = true;
        } catch (ActivityNotFoundException e) {
            LogFacade.info("gamesdk_share", "no app for share " + media);
            sent = false;
        }

        CmShareBean bean = new CmShareBean();
        bean.setGameId(gameId);
        bean.setAction(action);
        bean.setMedia(media.name());
        if (sent) {
            new gamemoneysdk_share_info().reportShareAction(bean, "2");
        }
        LogFacade.debug("gamesdk_share", "share " + type + " to " + media + " sent: " + sent);
        return sent;
    }

    private boolean isInstalled(String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
