/*
 * Renders one voice message in a chat list: duration label, bubble width, unread tip, send status,
 * and playback with a three-frame animation. createView caches the views, and then bind subscribes
 * to the sender's profile and the stored message through activity-scoped view models. bind also
 * calls updateView, creates or stops the AudioPlayer, and installs the tap and long-press
 * listeners. A tap goes to onBubbleClick, which marks the message played once and asks the shared
 * CardHelper to toggle playback with playerCallback. The callback runs the frame animation and, on
 * pause or stop, resets it and tells the VoiceStateListener; all of these read currentMessage,
 * which updateView sets.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.card.CardLifecycle;
import com.tordelia.pupolar.app.im.message.IMSender;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.social.msg.MsgBean;
import com.tordelia.pupolar.app.social.msg.MsgVoiceBean;
import com.tordelia.pupolar.app.social.viewmodel.MsgUserViewModel;
import com.tordelia.pupolar.app.social.viewmodel.MsgViewModel;
import com.tordelia.pupolar.app.util.AudioPlayer;
import com.tordelia.pupolar.app.util.CountdownTimer;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.LoadingDrawable;
import com.tordelia.pupolar.social.entity.SocialMessage;
import com.tordelia.pupolar.social.entity.UserProfile;

/**
 * Chat row for a voice message: playback, frame animation and send status. createView must run
 * before bind.
 */
public class VoiceMsgCard implements CardLifecycle, MsgCardBinder<MsgVoiceBean> {

    /**
     * Must be a FragmentActivity, because bind casts it for the view models and as the observers'
     * owner.
     */
    private Context context;
    private CardHelper msgCardManager;
    /**
     * Created on the first bind and reused afterwards; it is stopped on rebind, onPause and
     * onDestroy.
     */
    private AudioPlayer voicePlayer;
    /**
     * Resend countdown for status 4, which updateView replaces.
     */
    private CountdownTimer countdownTimer;
    /**
     * Android timer that drives the playback frame animation; it holds the one animateVoice
     * started last.
     */
    private CountDownTimer voiceTimer;
    private MsgUserViewModel userViewModel;
    private MsgViewModel msgViewModel;
    /**
     * Kept together with its observer so the next bind can remove the pair.
     */
    private LiveData userLiveData;
    private Observer userObserver;
    private LiveData msgLiveData;
    private Observer msgObserver;
    private MsgActionListener actionListener;
    /**
     * Receives the current message whenever playback pauses or stops.
     */
    private VoiceStateListener stateListener;
    /**
     * view part
     */
    private LinearLayout leftVoiceLayout;
    private ImageView leftVoiceAnim;
    private TextView leftTimeText;
    /**
     * Unread marker, shown only on left (direction 1) rows whose message has not been played.
     */
    private TextView readTipText;
    private LinearLayout rightVoiceLayout;
    private TextView rightTimeText;
    private ImageView rightVoiceAnim;

    private ImageView leftHeadImage;
    private View leftLayout;
    private ImageView rightHeadImage;
    private View rightLayout;
    private ImageView warningImage;
    private TextView rightTipsText;
    private View tipsLayout;

    /**
     * The bean last passed to updateView; the player callback, the animation helpers and
     * onBubbleClick all read it, so each one acts on the message shown now.
     */
    private MsgVoiceBean currentMessage;
    /**
     * 语音播放回调
     */
    final AudioPlayer.PlayerCallback playerCallback = new AudioPlayer.PlayerCallback() {
        // Reads from voicePlayer, which bind creates before it installs any tap listener that can
        // start playback.
        private String playbackInfo() {
            return ", duration = " + voicePlayer.getDuration()
                    + ", currentPosition = " + voicePlayer.getCurrentPosition();
        }

        @Override
        public void onStarted(Uri uri) {
            Log.d("MsgVoiceCard", "onPlay: dataSource = " + uri + playbackInfo());
            startVoiceAnimation();
        }

        @Override
        public void onStopped(Uri uri, boolean done) {
            Log.d("MsgVoiceCard", "onStop: isComplete = " + done + ", dataSource = " + uri + playbackInfo());
            // Resets the frames and reports currentMessage; done is only logged, so a finished
            // clip and a stopped clip are handled the same way.
            stopVoiceAnimation();
            if (stateListener != null) {
                stateListener.onStateChanged(currentMessage);
            }
        }

        @Override
        public void onSeekComplete2(Uri uri) {
            Log.d("MsgVoiceCard", "onSeekComplete:  dataSource = " + uri + playbackInfo());
        }

        @Override
        public void onPaused(Uri uri) {
            Log.d("MsgVoiceCard", "onPause:  dataSource = " + uri + playbackInfo());
            stopVoiceAnimation();
            if (stateListener != null) {
                stateListener.onStateChanged(currentMessage);
            }
        }

        @Override
        public void onError2(Uri uri, String error) {
            Log.d("MsgVoiceCard", "onError: dataSource = " + uri + playbackInfo());
            // Shows a short toast and cancels only the frame timer.
            ToastUtil.show(context, R.string.cannot_play_voice_tip, Toast.LENGTH_SHORT);
            if (voiceTimer != null) {
                voiceTimer.cancel();
            }
        }
    };

    /**
     * Only stores the context; the views and the player do not exist until createView and bind
     * run.
     */
    public VoiceMsgCard(Context ctx) {
        this.context = ctx;
        this.msgCardManager = CardHelper.getInstance();
    }

    @Override
    public void bind(MsgVoiceBean msg) {
        // A null bean leaves the row and its subscriptions untouched.
        if (msg == null) {
            return;
        }
        // The context must be a FragmentActivity. Observers follow the activity lifecycle, not
        // this card, and each bind call replaces the pair from the previous bind.
        if (userLiveData != null) {
            // Removes the previous pair; the fields are not nulled here, because both are
            // reassigned below.
            userLiveData.removeObserver(userObserver);
        }
        if (msgLiveData != null) {
            msgLiveData.removeObserver(msgObserver);
        }
        userViewModel = ViewModelProviders.of((FragmentActivity) context).get(MsgUserViewModel.class);
        userObserver = new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                bindUser((UserProfile) o);
            }

            public void bindUser(@Nullable UserProfile userProfile) {
                if (userProfile == null) {
                    Logger2.debug("MsgVoiceCard", "onChanged user == null");
                    return;
                }
                Logger2.debug("MsgVoiceCard", "onChanged user = " + userProfile.toString());
                // Direction 1 puts the avatar in the left head image and any other value in the
                // right one, with avatar_male as the default drawable.
                if (msg.direction == 1) {
                    ImageUtil.loadCircleImage(context, userProfile.headImgUrl, leftHeadImage
                            , R.drawable.avatar_male);
                } else {
                    ImageUtil.loadCircleImage(context, userProfile.headImgUrl, rightHeadImage
                            , R.drawable.avatar_male);
                }
            }
        };
        userLiveData = userViewModel.getUserLiveData(msg.userId);
        // The activity owns the subscription, so it outlives the card until the next bind removes
        // it.
        userLiveData.observe((FragmentActivity) context, userObserver);

        msgViewModel = ViewModelProviders.of((FragmentActivity) context).get(MsgViewModel.class);
        msgObserver = new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                updateMessage((SocialMessage) o);
            }

            public void updateMessage(@Nullable SocialMessage message) {
                if (message == null) {
                    return;
                }
                //判断消息发送成功或失败，停掉计时
                if (message.msgSendStatus == 1
                        && msg.sendStatus == 4) {
                    // Same rule as the text card: status 1 from the store while the bound
                    // bean was sending (4) cancels the resend countdown.
                    Logger2.info("MsgVoiceCard", "stop timer");
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                }
            }
        };
        // Keyed by msgId, so the observer follows the stored copy of this bean's message.
        msgLiveData = msgViewModel.getMsgLiveData(msg.msgId);
        msgLiveData.observe((FragmentActivity) context, msgObserver);

        // Runs before the listeners are installed, and it sets currentMessage, which the tap
        // handler reads.
        updateView(msg);
        // Created after updateView on the first bind. Rebinds stop and keep the
        // existing player.
        if (voicePlayer != null) {
            voicePlayer.stop();
        } else {
            voicePlayer = new AudioPlayer(context);
        }
        //语音播放
        leftVoiceLayout.setOnClickListener(new BubbleClickListener());
        rightVoiceLayout.setOnClickListener(new BubbleClickListener());
        //添加长按事件监听
        leftVoiceLayout.setOnLongClickListener(new VoiceLongClickListener(msg));
        rightVoiceLayout.setOnLongClickListener(new VoiceLongClickListener(msg));
    }

    /**
     * 更新视图
     *
     * @param msg
     */
    public void updateView(MsgVoiceBean msg) {
        // Set first because updateBubbleWidth, the tap handler and the player callback read
        // currentMessage rather than the parameter.
        this.currentMessage = msg;
        //区分消息方向，分别显示接受的消息或发送的消息
        if (msg.direction == 1) {
            leftHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonProfileActivity.launch(context, String.valueOf(msg.userId));
                }
            });
            // The duration is formatted into chat_time_count_down as a string.
            leftTimeText.setText(String.format(context.getString(R.string.chat_time_count_down), String.valueOf(msg.voiceTime)));
            rightLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
            // Passing true sizes the left bubble.
            updateBubbleWidth(true);
            // The unread tip follows the bean's voicePlayed flag, so a reused row shows it again
            // for an unplayed message.
            if (currentMessage.voicePlayed == true) {
                readTipText.setVisibility(View.GONE);
            } else {
                readTipText.setVisibility(View.VISIBLE);
            }
        } else {
            leftLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            rightTimeText.setText(String.format(context.getString(R.string.chat_time_count_down), String.valueOf(msg.voiceTime)));
            updateBubbleWidth(false);
        }
        // 设置发送状态
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Same status mapping as the text card: 4 takes the countdown path, 1 and unlisted values
        // hide the status area, and 0, 2 and 3 each show an error string.
        if (msg.sendStatus == 4) {
            int remainTime = msgCardManager.remainingSeconds(msg.createTime);
            Logger2.debug("MsgVoiceCard", "SENDSTATUS_SENDING  remainTime = " + remainTime);
            if (remainTime > 0) {
                // On finish, this timer asks CardHelper to resend this msgId, unless the message
                // observer cancels it first.
                countdownTimer = new CountdownTimer(2, remainTime);
                //添加返回信息监听
                countdownTimer.setListener(new CountdownTimer.CountdownListener() {
                    @Override
                    public void onTick(int i) {
                        Logger2.debug("MsgVoiceCard", "onTimeUpdate time = " + i);
                    }

                    @Override
                    public void onFinish() {
                        Logger2.debug("MsgVoiceCard", "onTimeOver ");
                        msgCardManager.resendMessage(msg.msgId);
                    }
                });
                startSendingAnimation();
            } else {
                // With no time left, no timer or spinner is set up, and the IMSender call is made
                // instead.
                IMSender.getInstance().sendReadReceipt(msg.msgId, 0, false);
            }
        } else if (msg.sendStatus == 1) {
            hideSendingStatus();
        } else if (msg.sendStatus == 0) {
            showErrorTip(R.string.msg_send_failed);
        } else if (msg.sendStatus == 2) {
            showErrorTip(R.string.cannot_send_msg_reason_set_in_black_list);
        } else if (msg.sendStatus == 3) {
            showErrorTip(R.string.blacked_other_by_self);
        } else {
            hideSendingStatus();
        }
    }

    /**
     * 发送动画
     */
    public void startSendingAnimation() {
        // Same as the text card, except the icon is GONE rather than INVISIBLE for the first 500
        // ms, so it takes no space until the runnable shows it.
        LoadingDrawable drawable = new LoadingDrawable(context);
        drawable.setAnimating(true);
        warningImage.setImageDrawable(drawable);
        drawable.start();
        warningImage.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.GONE);
        rightTipsText.setVisibility(View.GONE);
        warningImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                warningImage.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    public void hideSendingStatus() {
        // Clears the loading drawable and hides the tip; INVISIBLE keeps the icon's space.
        warningImage.setImageDrawable(null);
        warningImage.setVisibility(View.INVISIBLE);
        tipsLayout.setVisibility(View.GONE);
        rightTipsText.setVisibility(View.GONE);
    }

    public void showErrorTip(@StringRes int errorTip) {
        // Shows the warning icon and the tip text for the given string resource.
        warningImage.setVisibility(View.VISIBLE);
        warningImage.setImageResource(R.drawable.ic_messages_warning);
        tipsLayout.setVisibility(View.VISIBLE);
        rightTipsText.setVisibility(View.VISIBLE);
        rightTipsText.setText(errorTip);
    }

    @Override
    public void setListener(MsgActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // Every view field is found here, so this must run before bind, updateView or any status
        // helper.
        View view = inflater.inflate(R.layout.chat_msg_voice_item, parent, false);
        leftVoiceLayout = (LinearLayout) view.findViewById(R.id.llt_voice_left);
        leftVoiceAnim = (ImageView) view.findViewById(R.id.img_left_voice_ani);
        leftTimeText = (TextView) view.findViewById(R.id.left_voice_txt_time);
        readTipText = (TextView) view.findViewById(R.id.txt_read_tip);
        rightVoiceLayout = (LinearLayout) view.findViewById(R.id.llt_voice_right);
        rightTimeText = (TextView) view.findViewById(R.id.right_voice_txt_time);
        rightVoiceAnim = (ImageView) view.findViewById(R.id.img_right_voice_ani);

        leftLayout = view.findViewById(R.id.left_layout);
        leftHeadImage = (ImageView) view.findViewById(R.id.left_img_head);
        rightLayout = view.findViewById(R.id.right_layout);
        rightHeadImage = (ImageView) view.findViewById(R.id.right_img_head);
        rightTipsText = (TextView) view.findViewById(R.id.txt_msg_status_tips);
        warningImage = (ImageView) view.findViewById(R.id.img_messag_warning);
        tipsLayout = view.findViewById(R.id.ll_msg_tips_layout);
        return view;
    }

    @Override
    public void unbind(MsgVoiceBean msg) {
        // Re-runs updateView on the given bean, redrawing it and rerunning the status logic while
        // keeping the subscriptions.
        updateView(msg);
    }


    //播放操作
    private class BubbleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBubbleClick();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        // Stops playback whenever the card is paused; the resend countdown keeps running.
        if (null != voicePlayer) {
            voicePlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        //停止发送倒计时
        Logger2.info("MsgVoiceCard", "destroy...");
        // Cancels the resend countdown, stops the player and cancels the frame timer.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        if (voiceTimer != null) {
            voiceTimer.cancel();
        }
    }

    /**
     * 播放语音消息
     */
    public void onBubbleClick() {
        // Only the first tap marks the bean played and saves that state; later taps go straight to
        // toggling playback.
        if (currentMessage.voicePlayed == false) {
            currentMessage.voicePlayed = true;
            //只有接收语音消息要更新已播放状态
            if (currentMessage.direction == 1) {
                if (currentMessage.voicePlayed == true) {
                    readTipText.setVisibility(View.GONE);
                } else {
                    readTipText.setVisibility(View.VISIBLE);
                }
            }
            // Saves the played flag through CardHelper with the message's id, duration and file
            // path.
            msgCardManager.updateMessageStatus(currentMessage.msgId, currentMessage.voiceTime, currentMessage.voiceFilePath, true);
        }
        // Every tap toggles playback of the clip path on this card's player, and playerCallback
        // then drives the animation.
        msgCardManager.togglePlayback(voicePlayer, currentMessage.voiceFilePath, playerCallback);
    }

    private class VoiceLongClickListener implements View.OnLongClickListener {
        private MsgBean msg;

        public VoiceLongClickListener(MsgBean msg) {
            this.msg = msg;
        }

        @Override
        public boolean onLongClick(View view) {
            if (actionListener != null) {
                actionListener.onItemLongClick(msg, view);
            }
            // Returning true consumes the long press even when no action listener is set.
            return true;
        }
    }

    private void startVoiceAnimation() {
        // Direction 1 animates the left image with the y frames (isSend true); any other value
        // animates the right image with the m frames.
        if (currentMessage.direction == 1) {
            animateVoice(leftVoiceAnim, currentMessage.voiceTime, true);
        } else {
            animateVoice(rightVoiceAnim, currentMessage.voiceTime, false);
        }
    }

    private void stopVoiceAnimation() {
        if (currentMessage.direction == 1) {
            resetVoiceAnimation(leftVoiceAnim, true);
        } else {
            resetVoiceAnimation(rightVoiceAnim, false);
        }
    }

    /**
     * 开始启动动画
     */
    private void animateVoice(ImageView voiceAnim, int time, boolean isSend) {
        // The frame set is picked by isSend, and resetVoiceAnimation restores the last frame of
        // the same set.
        final int src[];
        if (!isSend) {
            src = new int[]{R.drawable.chat_voice_m1, R.drawable.chat_voice_m2, R.drawable.chat_voice_m3};
        } else {
            src = new int[]{R.drawable.chat_voice_y1, R.drawable.chat_voice_y2, R.drawable.chat_voice_y3};
        }
        // A one-element array, so the anonymous timer can increment the counter.
        final int[] voiceInt = {0};
        // Runs for the clip length in seconds and steps every 250 ms; for example, a 3-second clip
        // gives a 3000 ms timer that cycles frames 1, 2, 3, 1, and so on, then resets when it
        // finishes.
        voiceTimer = new CountDownTimer(time * 1000, 250) {
            @Override
            public void onTick(long l) {
                // The modulo keeps the index inside the three frames whatever the tick count.
                voiceAnim.setImageResource(src[voiceInt[0] % 3]);
                voiceInt[0]++;
            }

            @Override
            public void onFinish() {
                resetVoiceAnimation(voiceAnim, isSend);
            }
        };
        voiceTimer.start();
    }

    /**
     * 重置启动动画
     */
    private void resetVoiceAnimation(ImageView voiceAnim, boolean isSend) {
        // Cancels the current frame timer, then shows the last frame as the idle image.
        if (voiceTimer != null) {
            voiceTimer.cancel();
        }
        if (isSend == false) {
            voiceAnim.setImageResource(R.drawable.chat_voice_m3);
        } else {
            voiceAnim.setImageResource(R.drawable.chat_voice_y3);
        }
    }

    /**
     * 根据语音时间长短设置弹窗宽度
     */
    private void updateBubbleWidth(boolean isSend) {
        // Width in dp by duration in seconds: under 10 gives 64, 10 to 19 gives 72, 20 to 29 gives
        // 120, 30 to 39 gives 150, and 40 or more gives 200; for example, 25 s yields 120 dp.
        int width = 64;
        if (currentMessage.voiceTime < 10) {
            width = 64;
        } else if (currentMessage.voiceTime < 20) {
            width = 72;
        } else if (currentMessage.voiceTime < 30) {
            width = 120;
        } else if (currentMessage.voiceTime < 40) {
            width = 150;
        } else {
            width = 200;
        }
        // New LinearLayout params replace the bubble's own; the width is converted from dp to
        // pixels and the height stays WRAP_CONTENT.
        LinearLayout.LayoutParams bubbleParam = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(context, width), ViewGroup.LayoutParams.WRAP_CONTENT);
        // isSend false sizes the right bubble, and true sizes the left one.
        if (isSend == false) {
            rightVoiceLayout.setLayoutParams(bubbleParam);
        } else {
            leftVoiceLayout.setLayoutParams(bubbleParam);
        }
    }

    /**
     * Replaces any earlier listener; when it is null, the pause and stop callbacks skip the
     * notification.
     */
    public void setVoiceStateListener(VoiceStateListener listener) {
        this.stateListener = listener;
    }
}
