/*
 * Renders one text message in a chat list and keeps it in step with two activity-scoped LiveData
 * sources. createView inflates the row and caches its views. bind then subscribes to the sender's
 * profile, which supplies the avatar, and to the stored message, which can cancel the resend
 * countdown. bind also calls updateView to fill the left or right side and the send-status area.
 * updateView picks the side by direction and, by send status, sets up a countdown that asks the
 * shared CardHelper to resend, hides the status area, or shows an error tip. Long presses on
 * either bubble go to the MsgActionListener given to setListener.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.tordelia.pupolar.app.social.msg.MsgTxtBean;
import com.tordelia.pupolar.app.social.viewmodel.MsgUserViewModel;
import com.tordelia.pupolar.app.social.viewmodel.MsgViewModel;
import com.tordelia.pupolar.app.util.CountdownTimer;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.view.LoadingDrawable;
import com.tordelia.pupolar.social.entity.SocialMessage;
import com.tordelia.pupolar.social.entity.UserProfile;

/**
 * Chat row for a text message. createView must run before bind, because binding writes to
 * the views found there.
 */
public class TextMsgCard implements CardLifecycle, MsgCardBinder<MsgTxtBean> {
    /**
     * Must be a FragmentActivity, because bind casts it to obtain the view models and to own the
     * observers.
     */
    private Context context;
    /**
     * Shared CardHelper instance that supplies the remaining send time and handles resends.
     */
    private CardHelper msgCardManager;
    /**
     * Countdown for the current bind's sending state; updateView replaces it, and the message
     * observer and onDestroy cancel it.
     */
    private CountdownTimer countdownTimer;
    private MsgUserViewModel userViewModel;
    private MsgViewModel msgViewModel;
    private MsgActionListener actionListener;
    /**
     * Kept together with its observer so the next bind can remove the pair before it subscribes
     * again.
     */
    private LiveData userLiveData;
    private Observer userObserver;
    /**
     * Same role as the user pair, for the stored-message LiveData.
     */
    private LiveData msgLiveData;
    private Observer msgObserver;
    /**
     * viewholder
     */
    private ImageView leftHeadImage;
    private TextView leftMsgText;
    private View leftLayout;
    private ImageView rightHeadImage;
    private TextView rightMsgText;
    private View rightLayout;
    /**
     * The warning image holds either the loading drawable or the warning icon; it sits beside
     * tipsLayout and its text.
     */
    private ImageView warningImage;
    private TextView statusTipsText;
    private View tipsLayout;

    /**
     * Only stores the context; every view field stays null until createView runs.
     */
    public TextMsgCard(Context ctx) {
        this.context = ctx;
        this.msgCardManager = CardHelper.getInstance();
    }

    @Override
    public void bind(MsgTxtBean msg) {
        // A null bean leaves the row and its current subscriptions untouched.
        if (msg == null) {
            return;
        }
        // The context must be a FragmentActivity. Both view models and the observer lifetimes are
        // tied to it, so the previous pair is removed before each bind adds a new one.
        releaseObservers();
        userViewModel = ViewModelProviders.of((FragmentActivity) context).get(MsgUserViewModel.class);
        // The LiveData is keyed by the bean's userId, so a rebind to another sender follows that
        // sender's profile.
        userLiveData = userViewModel.getUserLiveData(msg.userId);
        userObserver = new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                bindUser((UserProfile) o);
            }

            // Loads the avatar into the side that updateView makes visible: direction 1 uses the
            // left head image, any other value the right one, with avatar_male passed as the
            // default drawable.
            public void bindUser(@Nullable UserProfile userProfile) {
                // A null profile leaves whatever avatar is already shown.
                if (userProfile == null) {
                    Logger2.debug("MsgTxtCard", "onChanged user == null");
                    return;
                }
                Logger2.debug("MsgTxtCard", "onChanged user = " + userProfile.toString());
                if (msg.direction == 1) {
                    ImageUtil.loadCircleImage(context, userProfile.headImgUrl, leftHeadImage
                            , R.drawable.avatar_male);
                } else {
                    ImageUtil.loadCircleImage(context, userProfile.headImgUrl, rightHeadImage
                            , R.drawable.avatar_male);
                }
            }
        };
        // The activity is the owner, so this subscription ends only on removal or when the
        // activity is destroyed, not with the card.
        userLiveData.observe((FragmentActivity) context, userObserver);
        msgViewModel = ViewModelProviders.of((FragmentActivity) context).get(MsgViewModel.class);
        // Keyed by msgId, so the observer follows the stored copy of this bean's message.
        msgLiveData = msgViewModel.getMsgLiveData(msg.msgId);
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
                    // Cancels the countdown once the stored message reports status 1 while this
                    // bean was bound as sending (4). The check uses the bean from the current
                    // bind.
                    Logger2.info("MsgTxtCard", "stop timer");
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                }
            }
        };
        msgLiveData.observe((FragmentActivity) context, msgObserver);
        // updateView fills the text and the status area; the avatar comes only from the user
        // observer.
        updateView(msg);
        //添加长按事件监听
        leftMsgText.setOnLongClickListener(new LongClickListener(msg));
        rightMsgText.setOnLongClickListener(new LongClickListener(msg));
    }

    /**
     * Public so it can run again without resubscribing, as unbind does; it relies on the views
     * that createView found.
     */
    public void updateView(MsgTxtBean msg) {
        //区分消息方向，分别显示接受的消息或发送的消息
        if (msg.direction == 1) {
            // Only left rows open the sender's profile on an avatar tap, and the listener captures
            // this bean's userId.
            leftHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonProfileActivity.launch(context, String.valueOf(msg.userId));
                }
            });
            leftMsgText.setText(msg.msgTxt);
            rightLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            rightMsgText.setText(msg.msgTxt);
            leftLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
        }
        //设置发送状态
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Status 4 takes the countdown path; 1 and any unlisted value hide the status area; 0, 2
        // and 3 each show a different error string.
        if (msg.sendStatus == 4) {
            // The time left is derived from the bean's createTime; a result of 0 or less skips the
            // timer and goes to the else branch.
            int remainTime = msgCardManager.remainingSeconds(msg.createTime);
            Logger2.debug("MsgTxtCard", "SENDSTATUS_SENDING  remainTime = " + remainTime);
            if (remainTime > 0) {
                // The listener only logs ticks and, on finish, asks CardHelper to resend this
                // msgId; the message observer may cancel the timer first.
                countdownTimer = new CountdownTimer(2, remainTime);
                //添加返回信息监听
                countdownTimer.setListener(new CountdownTimer.CountdownListener() {
                    @Override
                    public void onTick(int i) {
                        Logger2.debug("MsgTxtCard", "onTimeUpdate time = " + i);
                    }

                    @Override
                    public void onFinish() {
                        Logger2.debug("MsgTxtCard", "onTimeOver ");
                        msgCardManager.resendMessage(msg.msgId);
                    }
                });
                startSendingAnimation();
            } else {
                // With no time left, no timer or spinner is set up, and the IMSender call is made
                // with this msgId instead.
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
        // Creates a fresh LoadingDrawable on each call and starts it at once, but the image stays
        // INVISIBLE, keeping its space, until the posted runnable shows it 500 ms later.
        LoadingDrawable drawable = new LoadingDrawable(context);
        drawable.setAnimating(true);
        warningImage.setImageDrawable(drawable);
        drawable.start();
        warningImage.setVisibility(View.INVISIBLE);
        tipsLayout.setVisibility(View.GONE);
        statusTipsText.setVisibility(View.GONE);
        warningImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                warningImage.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    public void hideSendingStatus() {
        // Clearing the drawable removes any loading animation, and INVISIBLE keeps the icon's
        // space in the row.
        warningImage.setImageDrawable(null);
        warningImage.setVisibility(View.INVISIBLE);
        tipsLayout.setVisibility(View.GONE);
        statusTipsText.setVisibility(View.GONE);
    }

    public void showErrorTip(@StringRes int errorTip) {
        // Swaps in the warning icon and shows the tip text for the given string resource.
        warningImage.setVisibility(View.VISIBLE);
        warningImage.setImageResource(R.drawable.ic_messages_warning);
        tipsLayout.setVisibility(View.VISIBLE);
        statusTipsText.setVisibility(View.VISIBLE);
        statusTipsText.setText(errorTip);
    }

    @Override
    public void setListener(MsgActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false, so the caller adds the view; every view field is found here, and
        // bind, updateView and the status helpers dereference them.
        View view = inflater.inflate(R.layout.chat_msg_txt_item, parent, false);
        leftLayout = view.findViewById(R.id.left_layout);
        leftHeadImage = (ImageView) view.findViewById(R.id.left_img_head);
        leftMsgText = (TextView) view.findViewById(R.id.left_txt_msg_view);
        rightLayout = view.findViewById(R.id.right_layout);
        rightHeadImage = (ImageView) view.findViewById(R.id.right_img_head);
        rightMsgText = (TextView) view.findViewById(R.id.right_txt_msg_view);
        statusTipsText = (TextView) view.findViewById(R.id.txt_msg_status_tips);
        warningImage = (ImageView) view.findViewById(R.id.img_messag_warning);
        tipsLayout = view.findViewById(R.id.ll_msg_tips_layout);
        return view;
    }

    @Override
    public void unbind(MsgTxtBean msg) {
        // Re-runs updateView on the given bean, which redraws the row and reruns the status logic;
        // the LiveData subscriptions are kept.
        updateView(msg);
    }

    private void releaseObservers() {
        // removeObserver needs the observer from the same bind, and nulling the LiveData makes a
        // second call do nothing.
        if (userLiveData != null) {
            userLiveData.removeObserver(userObserver);
            userLiveData = null;
        }
        if (msgLiveData != null) {
            msgLiveData.removeObserver(msgObserver);
            msgLiveData = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        //停止发送倒计时
        Logger2.info("MsgTxtCard", "destroy...");
        // Only the countdown is cancelled here; the observers stay until the next bind or until
        // the activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Holds the bean given at bind time rather than reading the card's fields.
     */
    private class LongClickListener implements View.OnLongClickListener {
        private MsgBean msg;

        public LongClickListener(MsgBean msg) {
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

}
