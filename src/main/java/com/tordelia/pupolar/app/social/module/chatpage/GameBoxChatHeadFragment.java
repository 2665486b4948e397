/*
 * Shows the header of a chat page: a back button, the partner's avatar and nickname, a
 * friend-invite button and voice-call controls. Taps on profile, invite and voice first pass
 * ActionThrottle to drop repeats, then reach the presenter. The presenter answers through the
 * ChatHeadView callbacks to fill in the user, the online state and the voice states. For a system
 * account the invite and voice controls are hidden, and turning the voice call on first requires
 * the microphone permission.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.AppSettings;
import com.tordelia.pupolar.app.util.IdPairCache;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PermissionUtil;
import com.tordelia.pupolar.social.entity.UserProfile;

public class GameBoxChatHeadFragment extends BaseMVPFragment implements View.OnClickListener, ChatHeadContract.ChatHeadView {

    private View backButton;
    private ImageView headImage;
    private TextView nicknameView;
    private RelativeLayout inviteButton;
    private ImageView voiceCallButton;
    private ImageView rtcStatusView;
    /**
     * Holds the last voice state from setInviteState. When it is true, startVoiceCall skips the
     * permission check, so turning the call off never asks for the microphone.
     */
    private boolean voiceOn;

    private Activity activity;

    private ChatHeadContract.ChatHeadPresenter presenter;

    private long threadId = -1L;
    private int threadType = -1;
    private UserProfile chatUser = null;
    private String gameId = "";


    @Override
    protected BasePresenter2 createPresenter() {

        return newPresenter();
    }


    @Override
    protected BaseView2 createView() {

        return getContractView();
    }


    /**
     * Uses the same bundle keys as the list fragment, without the agreement flag; missing ids
     * default to -1.
     */
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        this.threadId = args.getLong("EXTRA_THREAD_ID", -1);
        this.threadType = args.getInt("EXTRA_THREAD_TYPE", -1);
        this.chatUser = (UserProfile) args.getSerializable("EXTRA_CHAT_USER");
        this.gameId = args.getString("EXTRA_GAME_ID");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_box_chat_head, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.debug("GameBoxChatHeadFragment", "onViewCreated");

        backButton = view.findViewById(R.id.ll_back);
        headImage = view.findViewById(R.id.img_head);
        nicknameView = view.findViewById(R.id.txt_user_nickname);
        backButton.setOnClickListener(this);
        headImage.setOnClickListener(this);

        inviteButton = view.findViewById(R.id.btn_invite_add);
        voiceCallButton = view.findViewById(R.id.rtc_img);
        rtcStatusView = view.findViewById(R.id.user_rtc_status);
        inviteButton.setOnClickListener(this);
        voiceCallButton.setOnClickListener(this);

        // Must run after the three controls are found, and requires chatUser to be set.
        if (SocialFriendManager.getInstance().isSystemUserId(chatUser.accountId)) {
            inviteButton.setVisibility(View.GONE);
            voiceCallButton.setVisibility(View.GONE);
            rtcStatusView.setVisibility(View.GONE);
        }
        presenter.registerListeners();

    }


    public void onResume() {
        super.onResume();
        // On every resume, if IdPairCache holds the partner's account id, the invite button takes
        // the requested look and stops accepting clicks; the online status is then refreshed.
        if (IdPairCache.containsEntry(chatUser.accountId)) {
            showFriendRequested();
            inviteButton.setClickable(false);
        }

        presenter.checkOnlineStatus();
    }


    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_back:
                activity.finish();
                break;

            case R.id.img_head:
                // isDuplicate is keyed by view id, so a repeated tap on the same control returns
                // without acting.
                if (ActionThrottle.isDuplicate(R.id.img_head)) {
                    return;
                }
                PersonProfileActivity.launch(activity, String.valueOf(chatUser.accountId));
                break;

            case R.id.btn_invite_add:
                if (ActionThrottle.isDuplicate(R.id.btn_invite_add)) {
                    return;
                }
                presenter.addFriend();
                // The invite guide is marked after every request that passes the throttle.
                AppSettings.getInstance(activity).showInviteGuide();
                break;

            case R.id.rtc_img:
                if (ActionThrottle.isDuplicate(R.id.rtc_img)) {
                    return;
                }
                startVoiceCall();
                break;
        }
    }


    /**
     * Returns false without touching any view.
     */
    public boolean initView() {


        return false;
    }

    protected ChatHeadContract.ChatHeadPresenter newPresenter() {
        return new ChatHeadPresenterImpl(activity, this, chatUser, threadId, threadType);
    }

    public void setPresenter(ChatHeadContract.ChatHeadPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * A null user leaves the header as it is. A system account gets the app icon and the assistant
     * title formatted with the app name. Other users get headImgUrl loaded as a circle, with the
     * default avatar as fallback.
     */
    @Override
    public void showUser(UserProfile user) {
        //头像和昵称，界面显示
        if (user != null) {

            if (SocialFriendManager.getInstance().isSystemUserId(user.accountId)) {
                // 官方通知，固定头像和名称
                ImageUtil.loadCircleResource(activity, R.drawable.ic_launcher, headImage, R.drawable.avatar_male);
                nicknameView.setText(String.format(AppContext.application.getString(R.string.officail_assistant), AppContext.application.getString(R.string.app_name)));
            } else {
                ImageUtil.loadCircleImage(activity, user.headImgUrl, headImage, R.drawable.avatar_male);
                nicknameView.setText(user.nickName);
            }
        }
    }


    @Override
    public void showFriendRequested() {
        inviteButton.setBackgroundResource(R.drawable.add_special);
    }

    @Override
    public void setOnlineState(boolean online) {
        // The invite button shows only for an offline, non-system partner; for example, online
        // true always gives GONE.
        if (!online && !SocialFriendManager.getInstance().isSystemUserId(chatUser.accountId)) {
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            inviteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setInviteState(boolean isVoice, boolean isOn) {

        // Ignored for a system account, so its voice button stays hidden.
        if (SocialFriendManager.getInstance().isSystemUserId(chatUser.accountId)) {
            return;
        }

        if (voiceCallButton.getVisibility() != View.VISIBLE) {
            voiceCallButton.setVisibility(View.VISIBLE);
        }

        // isVoice true updates this side's voice button and voiceOn; false updates only the rtc
        // status icon.
        if (isVoice) {
            voiceOn = isOn;
            voiceCallButton.setImageResource((isOn ? R.drawable.voice_on : R.drawable.voice_off));
        } else {
            rtcStatusView.setImageResource((isOn ? R.drawable.user_v_on : R.drawable.user_v_off));
        }
    }


    protected ChatHeadContract.ChatHeadView getContractView() {
        return this;
    }


    private void startVoiceCall() {
        // Null once the fragment is detached, in which case nothing happens.
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        // Request code 100 ties the answer to onRequestPermissionsResult, and the toggle waits
        // until then.
        if (!voiceOn && !PermissionUtil.hasPermissions(context, new String[]{"android.permission.RECORD_AUDIO"})) {
            PermissionUtil.requestPermissions(context, new String[]{"android.permission.RECORD_AUDIO"}, 100);
            return;
        }

        presenter.toggleInvite();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only code 100 with non-empty arrays of equal length. A grant calls
        // startVoiceCall again, which now passes the check. A denial shows tips when a rationale
        // is due, and otherwise does nothing.
        if (requestCode == 100 && permissions != null && grantResults != null && grantResults.length > 0 && grantResults.length == permissions.length) {
            for (int i = 0; i < permissions.length; i++) {
                if ("android.permission.RECORD_AUDIO".equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startVoiceCall();
                    } else if (PermissionUtil.shouldShowRationale(getActivity(), new String[]{"android.permission.RECORD_AUDIO"})) {
                        PermissionUtil.showPermissionTips(getContext(), getContext().getString(R.string.pls_open_voice_permission));
                    }
                }
            }
        }

    }

}
