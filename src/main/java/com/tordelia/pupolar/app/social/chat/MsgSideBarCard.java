/*
 * Draws a side-bar chat message as a left (incoming) or right (outgoing) bubble and shows its send
 * status. bindCard attaches two observers to activity-scoped ViewModels: one loads the sender's
 * avatar, and one watches the message's status to stop the sending countdown. It then calls
 * updateCard, which picks the bubble side and the status row. While a message is sending, a
 * CountdownTimer runs for the time left and resends by msgId when it ends. The countdown field is
 * shared by updateCard, the status observer and onDestroy, so at most one timer is kept.
 * createView must run before any bind.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.tordelia.pupolar.app.social.msg.MsgSideBarBean;
import com.tordelia.pupolar.app.social.msg.SideBarMsgWrapper;
import com.tordelia.pupolar.app.social.viewmodel.MsgUserViewModel;
import com.tordelia.pupolar.app.social.viewmodel.MsgViewModel;
import com.tordelia.pupolar.app.util.CountdownTimer;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.view.LoadingDrawable;
import com.tordelia.pupolar.social.entity.SocialMessage;
import com.tordelia.pupolar.social.entity.UserProfile;

public class MsgSideBarCard implements CardLifecycle, MsgCardBinder {

    private MsgActionListener listener;
    private ImageView leftHeadImage;
    private TextView leftMsgView;
    private ImageView rightHeadImage;
    private TextView rightMsgView;
    private TextView statusTips;
    private ImageView warningIcon;
    private View leftLayout;
    private View rightLayout;
    private View tipsLayout;
    private Context context;

    /**
     * The single countdown for the sending state. updateCard cancels it before starting another
     * one, and the status observer and onDestroy cancel it as well.
     */
    private CountdownTimer countdown;
    private CardHelper router;
    private MsgUserViewModel userViewModel;
    private MsgViewModel msgViewModel;
    /**
     * Each LiveData is kept with its observer so that the next bind can detach this card from the
     * previous bean before attaching to the new one.
     */
    private LiveData<UserProfile> userLiveData;
    private Observer<UserProfile> userObserver;
    private LiveData<SocialMessage> msgLiveData;
    private Observer<SocialMessage> msgObserver;

    @Override
    public void bind(@NonNull MsgBean t) {
        // This class implements the raw MsgCardBinder type, so any other MsgBean passed here throws
        // ClassCastException.
        MsgSideBarBean bean = (MsgSideBarBean) t;
        bindCard(bean);
    }

    @Override
    public void unbind(@NonNull MsgBean t) {
        MsgSideBarBean bean = (MsgSideBarBean) t;
        rebindCard(bean);
    }

    public MsgSideBarCard(Context context) {
        this.context = context;
        this.router = CardHelper.getInstance();
    }

    public void bindCard(@NonNull final MsgSideBarBean bean) {
        // A null bean returns before anything is touched, so the views keep whatever they showed
        // before.
        if (bean == null) {
            return;
        }
        // The ViewModels are scoped to the activity, so all cards share them. Each bind removes
        // this card's previous observers and adds new ones tied to the activity.
        userViewModel = ViewModelProviders.of((FragmentActivity) context).get(MsgUserViewModel.class);
        if (userLiveData != null) {
            userLiveData.removeObserver(userObserver);
        }
        // The user LiveData is keyed by the bean's userId. The observer only loads the avatar,
        // into the left head image for direction 1 and the right one otherwise, with avatar_male
        // as the fallback.
        userLiveData = userViewModel.getUserLiveData(bean.userId);
        userObserver = new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile user) {
                if (user == null) {
                    Logger2.debug("MsgSideBarCard", "onChanged user == null");
                    return;
                }
                Logger2.debug("MsgSideBarCard", "onChanged user = " + user.toString());
                // direction 1: incoming message, shown on the left
                if (bean.direction == 1) {
                    ImageUtil.loadCircleImage(context, user.headImgUrl, leftHeadImage, R.drawable.avatar_male);
                } else {
                    ImageUtil.loadCircleImage(context, user.headImgUrl, rightHeadImage, R.drawable.avatar_male);
                }
            }
        };
        // With the activity as lifecycle owner, the observer lives until the activity is destroyed
        // or the next bind removes it.
        userLiveData.observe((FragmentActivity) context, userObserver);

        msgViewModel = ViewModelProviders.of((FragmentActivity) context).get(MsgViewModel.class);
        if (msgLiveData != null) {
            msgLiveData.removeObserver(msgObserver);
        }
        msgLiveData = msgViewModel.getMsgLiveData(bean.msgId);
        // The observer captures this bind's bean, so it compares the live status with the status
        // the card was drawn with. Other status changes are ignored here and do not redraw the
        // card.
        msgObserver = new Observer<SocialMessage>() {
            @Override
            public void onChanged(@Nullable SocialMessage message) {
                if (message == null) {
                    return;
                }
                if (message.msgSendStatus == 1 && bean.sendStatus == 4) { //状态从发送中->发送成功，需要取消当前倒计时
                    Logger2.info("MsgSideBarCard", "stop timer");
                    if (countdown != null) {
                        countdown.cancel();
                    }
                }
            }
        };
        msgLiveData.observe((FragmentActivity) context, msgObserver);

        Logger2.debug("MsgSideBarCard", "bindCardView MsgTxtBean is = " + bean.toString() + " this = " + this.hashCode());
        updateCard(bean);
        // Both bubbles get a listener holding this bean, although only the one for the bean's
        // direction is visible.
        leftMsgView.setOnLongClickListener(new MsgLongClickListener(bean));
        rightMsgView.setOnLongClickListener(new MsgLongClickListener(bean));
    }

    /**
     * Redraws the bubble side and the status row from the bean alone and leaves the observers
     * alone, which is why unbind can reuse it. Example: with direction 1, sendStatus 4 and
     * remainingSeconds returning 12, the left bubble is shown, a timer starts with 12 and the
     * loading spinner appears. If remainingSeconds returned 0 instead, a read receipt is sent and
     * the failed warning is shown.
     */
    public void updateCard(MsgSideBarBean bean) {
        SideBarMsgWrapper wrapper = new SideBarMsgWrapper(bean);
        if (countdown != null) {
            countdown.cancel();
        }
        if (bean.direction == 1) {
            // Only incoming messages get a profile link; the right head image gets no click
            // listener here.
            leftHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonProfileActivity.launch(context, String.valueOf(bean.userId));
                }
            });
            leftMsgView.setText(wrapper.getShortCutWord());
            rightLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            rightMsgView.setText(wrapper.getShortCutWord());
            leftLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
        }
        // send status: 4 sending, 1 sent, 0 failed, 2 / 3 blocked by a black list
        if (bean.sendStatus == 4) {
            // The time left comes from CardHelper.remainingSeconds for the bean's createTime. A
            // result of 0 or less takes the failed branch below.
            int remainTime = router.remainingSeconds(bean.createTime);
            Logger2.debug("MsgSideBarCard", "SENDSTATUS_SENDING  remainTime = " + remainTime);
            if (remainTime > 0) {
                // Any earlier timer was cancelled above, so onDestroy and the status observer
                // cancel the only running one. When the time runs out, the message is
                // resent by msgId.
                countdown = new CountdownTimer(2, remainTime);
                countdown.setListener(new CountdownTimer.CountdownListener() {
                    @Override
                    public void onTimeUpdate(int time) {
                        Logger2.debug("MsgSideBarCard", "onTimeUpdate time = " + time);
                    }

                    @Override
                    public void onTimeOver() {
                        Logger2.debug("MsgSideBarCard", "onTimeOver ");
                        router.resendMessage(bean.msgId);
                    }
                });
                showLoading();
            } else {
                // The sending window has run out, so the message is stored (status 0) and shown
                // as failed.
                IMSender.getInstance().sendReadReceipt(bean.msgId, 0, false);
                showWarning(R.string.msg_send_failed);
            }
        } else if (bean.sendStatus == 1) {
            hideStatus();
        } else if (bean.sendStatus == 0) {
            showWarning(R.string.msg_send_failed);
        } else if (bean.sendStatus == 2) {
            showWarning(R.string.cannot_send_msg_reason_set_in_black_list);
        } else if (bean.sendStatus == 3) {
            showWarning(R.string.blacked_other_by_self);
        } else {
            hideStatus();
        }
    }

    /**
     * Installs a new animating LoadingDrawable on each call and hides the tips row. The icon stays
     * INVISIBLE, still taking its layout space, until a runnable posted on it makes it visible 500
     * ms later.
     */
    public void showLoading() {
        LoadingDrawable loadingDrawable = new LoadingDrawable(context);
        loadingDrawable.setAnimating(true);
        warningIcon.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
        warningIcon.setVisibility(View.INVISIBLE);
        tipsLayout.setVisibility(View.GONE);
        statusTips.setVisibility(View.GONE);

        warningIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                warningIcon.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout. Clearing the drawable also
     * drops any loading drawable set by showLoading.
     */
    public void hideStatus() {
        warningIcon.setImageDrawable(null);
        warningIcon.setVisibility(View.INVISIBLE);
        tipsLayout.setVisibility(View.GONE);
        statusTips.setVisibility(View.GONE);
    }

    /**
     * Shows the warning icon with the given string in the tips row. It is used for the failed
     * status and both black-list statuses.
     */
    public void showWarning(@StringRes int tips) {
        warningIcon.setVisibility(View.VISIBLE);
        warningIcon.setImageResource(R.drawable.ic_messages_warning);
        tipsLayout.setVisibility(View.VISIBLE);
        statusTips.setVisibility(View.VISIBLE);
        statusTips.setText(tips);
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.chat_msg_txt_item, parent, false);
        leftLayout = contentView.findViewById(R.id.left_layout);
        leftHeadImage = contentView.findViewById(R.id.left_img_head);
        leftMsgView = contentView.findViewById(R.id.left_txt_msg_view);
        rightLayout = contentView.findViewById(R.id.right_layout);
        rightHeadImage = contentView.findViewById(R.id.right_img_head);
        rightMsgView = contentView.findViewById(R.id.right_txt_msg_view);
        statusTips = contentView.findViewById(R.id.txt_msg_status_tips);
        warningIcon = contentView.findViewById(R.id.img_messag_warning);
        tipsLayout = contentView.findViewById(R.id.ll_msg_tips_layout);
        return contentView;
    }

    @Override
    public void setListener(MsgActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only redraws. The observers and long-click listeners from the last bindCard stay in place.
     */
    public void rebindCard(@NonNull MsgSideBarBean bean) {
        updateCard(bean);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Cancelling the countdown stops a pending resend once the card is gone. The LiveData
     * observers are left to the activity's lifecycle.
     */
    @Override
    public void onDestroy() {
        Logger2.info("MsgSideBarCard", "destroy...");
        if (countdown != null) {
            countdown.cancel();
        }
    }

    /**
     * Holds the bean it was built with rather than reading a field at press time. It returns true
     * even when no listener is set, so the long press is always consumed.
     */
    private class MsgLongClickListener implements View.OnLongClickListener {
        private MsgBean bean;

        public MsgLongClickListener(MsgBean bean) {
            this.bean = bean;
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(bean, v);
            }
            return true;
        }
    }
}
