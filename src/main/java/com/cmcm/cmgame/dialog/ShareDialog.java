/*
 * Shows a bottom sheet for one game: icon, name, slogan, cached player count and the user id.
 * Below that are share targets, feedback, reload, account binding and cancel. The game id and an
 * action number come from the constructor. The action is passed to every share request, to the
 * show and cancel reports, and to buildShareParams, which decides whether the share carries extra
 * query parameters. Every click closes the sheet. Feedback, reload and bind, and the WeChat and
 * Moments shares, call the optional ShareDialogListener.
 */
package com.cmcm.cmgame.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.GameInfoRepository;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.sharelib.CmShare;
import com.cmcm.cmgame.sharelib.CmShareBean;
import com.cmcm.cmgame.sharelib.gamemoneysdk_share_info;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.PreferencesUtils;
import com.cmcm.cmgame.view.CmGameRoundImageView;

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Passed to CmShare and the share reports. Values in 100002..200000 also add extra share
     * parameters.
     */
    private int action;
    private String gameId;

    private ShareDialogListener listener;

    public ShareDialog(Activity activity, String gameId, int action) {
        super(activity, R.style.cmgamesdk_dialog);
        this.gameId = gameId;
        this.action = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.cmgame_sdk_dialog_game_more_list);
        // Only a button closes the sheet; a tap outside does not.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window spans the full screen width, is as tall as its content and is pinned to the
        // bottom edge.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        bindContent();
    }

    private void bindContent() {
        // Looked up by id on each creation; the fields below are read from the returned object.
        GameInfo info = GameInfoRepository.getGameInfo(gameId);
        CmGameRoundImageView iconImage = (CmGameRoundImageView) findViewById(R.id.icon_image);
        ImageLoader.loadImage3(getContext(), info.getIconUrlSquare(), iconImage);
        TextView name = (TextView) findViewById(R.id.text_name);
        name.setText(info.getName());
        TextView desc = (TextView) findViewById(R.id.text_des);
        desc.setText(info.getSlogan());
        TextView numTxt = (TextView) findViewById(R.id.text_num);
        int onlineNum = PreferencesUtils.getInt(info.getGameId(), 0); //获取缓存的在玩人数
        // The stored count is substituted into the localized format string; an id with no stored
        // value shows 0.
        numTxt.setText(String.format(getContext().getResources().getString(R.string.cmgame_sdk_format_online_num), onlineNum));

        TextView userIdText = (TextView) findViewById(R.id.text_uid);
        String uid = String.valueOf(AccountManager.getInstance().getUid2());
        // Uses the account manager's uid, while buildShareParams uses the app config's uid.
        userIdText.setText("用戶: " + uid);

        TextView bindText = (TextView) findViewById(R.id.text_bind);

        findViewById(R.id.share_wechat_friend_ly).setOnClickListener(this);
        findViewById(R.id.share_wechat_friend_circle_ly).setOnClickListener(this);
        findViewById(R.id.share_qq_friend_ly).setOnClickListener(this);
        findViewById(R.id.share_qzone_ly).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_reload).setOnClickListener(this);
        findViewById(R.id.layout_bind).setOnClickListener(this);
        findViewById(R.id.butn_cancel).setOnClickListener(this);

        // With sharing off, the whole share section is hidden and no show report is sent. With it
        // on, a show is reported with code "1", paired with "3" on cancel.
        if (!AppConfig2.isShareEnabled()) {
            findViewById(R.id.line_share).setVisibility(View.GONE);
            findViewById(R.id.share_title).setVisibility(View.GONE);
            findViewById(R.id.share_group).setVisibility(View.GONE);
        } else {
            // 记录展示
            CmShareBean bean = new CmShareBean();
            bean.setGameId(gameId);
            bean.setAction(action);
            new gamemoneysdk_share_info().reportShareAction(bean, "1");
        }

        if (!AppConfig2.isLoginEnabled()) {
            // INVISIBLE keeps the row's space, so the surrounding layout does not shift.
            findViewById(R.id.layout_bind).setVisibility(View.INVISIBLE);
        } else {
            // An empty stored masked mobile number means no bound phone, so the row offers login;
            // otherwise it shows the logged-in label.
            bindText.setText(TextUtils.isEmpty(PreferencesUtils.getString("key_masked_mobile", "")) ? R.string.cmgame_sdk_item_login : R.string.cmgame_sdk_item_logged);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View view) {
        // All four share targets send a web share with the same action, game id and extra
        // parameters. Only WeChat friend and Moments notify onShared.
        if (view.getId() == R.id.share_wechat_friend_ly) {
            new CmShare().with(getContext()).action(action).gameId(gameId).
                    extParam(buildShareParams(action)).type(CmShare.SHARE_TYPE.SEND_WEB).media(CmShare.SHARE_MEDIA.WEIXIN).to();

            if (null != listener) {
                listener.onShared();
            }
        } else if (view.getId() == R.id.share_wechat_friend_circle_ly) {
            new CmShare().with(getContext()).action(action).gameId(gameId).
                    extParam(buildShareParams(action)).type(CmShare.SHARE_TYPE.SEND_WEB).media(CmShare.SHARE_MEDIA.WEIXIN_CIRCLE).to();

            if (null != listener) {
                listener.onShared();
            }
        } else if (view.getId() == R.id.share_qq_friend_ly) {
            new CmShare().with(getContext()).action(action).gameId(gameId).
                    extParam(buildShareParams(action)).type(CmShare.SHARE_TYPE.SEND_WEB).media(CmShare.SHARE_MEDIA.QQ).to();
        } else if (view.getId() == R.id.share_qzone_ly) {
            new CmShare().with(getContext()).action(action).gameId(gameId).
                    extParam(buildShareParams(action)).type(CmShare.SHARE_TYPE.SEND_WEB).media(CmShare.SHARE_MEDIA.QZONE).to();
        } else if (view.getId() == R.id.layout_feedback) {
            if (null != listener) {
                listener.onFeedback();
            }
        } else if (view.getId() == R.id.layout_reload) {
            if (null != listener) {
                listener.onReload();
            }
        } else if (view.getId() == R.id.layout_bind) {
            if (null != listener) {
                listener.onBind();
            }
        } else if (view.getId() == R.id.butn_cancel) {
            // A cancel is reported only when sharing is enabled, matching the show report in
            // bindContent.
            if (AppConfig2.isShareEnabled()) {
                // 记录取消
                CmShareBean bean = new CmShareBean();
                bean.setGameId(gameId);
                bean.setAction(action);
                new gamemoneysdk_share_info().reportShareAction(bean, "3");
            }
        }

        // Runs after every click, including shares, so the sheet closes as the share request
        // starts.
        dismiss();
    }

    private String buildShareParams(int action) {
        String params = "";
        // Only actions 100002..200000 inclusive get extra parameters, e.g. action 100002 gives
        // "app_id=<id>&scene_id=100002&parent_uid=<uid>&timestamp=<millis>". Any other action
        // gives "".
        if (100002 <= action && action <= 200000) {

            params += "app_id=" + AppConfig2.getAppId() + "&scene_id=" + action + "&parent_uid=" + AppConfig2.getUid() + "&timestamp=" + System.currentTimeMillis();
        }

        return params;
    }

    /**
     * Optional; with no listener, clicks still share, report and dismiss.
     */
    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public interface ShareDialogListener {
        void onShared();

        void onFeedback();

        void onReload();

        void onBind();
    }

}
