/*
 * Binds one image chat row. createView finds the views of a two-sided layout, and bind must come
 * after it. bind swaps the LiveData observers for the sender's profile and the message row, then
 * calls bindMessage. bindMessage shows the left or right side by direction, loads the thumbnail or
 * the full image through Glide, resizes the image view to the bitmap's shape, wires click and long
 * click, and sets the status area from sendStatus. For status 4, bindMessage sets up a countdown
 * whose end triggers CardHelper.resendMessage. The countdown, lastUrl and observers belong to the
 * binder and carry over when a recycled row is rebound.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.card.CardLifecycle;
import com.tordelia.pupolar.app.im.message.IMSender;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.social.GameBoxDisplayImgActivity;
import com.tordelia.pupolar.app.social.msg.MsgBean;
import com.tordelia.pupolar.app.social.msg.MsgImgBean;
import com.tordelia.pupolar.app.social.viewmodel.MsgUserViewModel;
import com.tordelia.pupolar.app.social.viewmodel.MsgViewModel;
import com.tordelia.pupolar.app.util.CountdownTimer;
import com.tordelia.pupolar.app.util.FileUtil;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.view.LoadingDrawable;
import com.tordelia.pupolar.social.entity.SocialMessage;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.io.File;

public class ImageMsgBinder implements CardLifecycle, MsgCardBinder<MsgImgBean> {

    private Context context;
    private CardHelper cardHelper;

    private View leftLayout;
    private ImageView leftHead;
    private ImageView leftMsgImage;
    private View rightLayout;
    private ImageView rightMsgImage;
    private ImageView rightHead;
    private TextView statusText;
    private ImageView warningIcon;
    private View tipsLayout;
    /**
     * Path of the image most recently requested from Glide for this row. loadImage skips the
     * request when the same path comes again, so a rebind does not reload it.
     */
    private String lastUrl = "";
    /**
     * At most one timer per binder. It is cancelled before each new status is applied and on
     * destroy.
     */
    private CountdownTimer countdown;
    private MsgUserViewModel userViewModel;
    private MsgViewModel msgViewModel;
    /**
     * The LiveData and observer pairs from the last bind, kept so the next bind can detach them.
     */
    private LiveData userLiveData;
    private LiveData msgLiveData;
    private Observer userObserver;
    private Observer msgObserver;
    /**
     * Read when a long click happens, not when the click listener is created, so a later
     * setListener still applies to rows already bound.
     */
    private MsgActionListener listener;

    public ImageMsgBinder(Context context) {
        this.context = context;
        cardHelper = CardHelper.getInstance();
    }

    @Override
    public void bind(MsgImgBean msg) {
        if (msg == null) {
            return;
        }

        // context must be a FragmentActivity, or the cast throws. Observers follow the activity's
        // lifecycle rather than the row's, so the previous bind's observers are removed before
        // new ones are added.
        if (userLiveData != null) {
            userLiveData.removeObserver(userObserver);
        }
        if (msgLiveData != null) {
            msgLiveData.removeObserver(msgObserver);
        }
        // Both view models come from the activity, so every row shares the same instances and each
        // bind only asks them for LiveData for its own user or message.
        userViewModel = ViewModelProviders.of((FragmentActivity) context).get(MsgUserViewModel.class);
        userLiveData = userViewModel.getUserLiveData(msg.userId);
        userLiveData.observe((FragmentActivity)context, userObserver = new Observer() {
            @Override
            public void onChanged(@Nullable Object userProfile) {
                updateUser((UserProfile) userProfile);
            }

            public void updateUser(@Nullable UserProfile userProfile){
                if(userProfile != null){
                    Logger2.debug("MsgImgCard","onChanged user = " + userProfile.toString());
                    // The observer captures this bind's msg. A sender shown on the left (direction
                    // 1) gets the avatar on the left head, and every other direction uses the
                    // right head.
                    if(msg.direction == 1){
                        ImageUtil.loadCircleImage(context, userProfile.headImgUrl, leftHead, R.drawable.avatar_male);
                    }else{
                        ImageUtil.loadCircleImage(context, userProfile.headImgUrl, rightHead, R.drawable.avatar_male);
                    }

                }else{
                    Logger2.debug("MsgImgCard","onChanged user == null");
                }

            }
        });



        msgViewModel = ViewModelProviders.of((FragmentActivity) context).get(MsgViewModel.class);
        msgLiveData = msgViewModel.getMsgLiveData(msg.msgId);
        msgLiveData.observe((FragmentActivity)context, msgObserver = new Observer() {
            @Override
            public void onChanged(@Nullable Object socialMessage) {
                updateMessage((SocialMessage) socialMessage);
            }
            public void updateMessage(@Nullable SocialMessage socialMessage){
                if(socialMessage == null){
                    return;
                }

                // Stops the countdown once the stored row reports status 1 while the bean bound
                // here still says 4. The bean itself is not updated, so the status area changes
                // only on the next bind.
                if(socialMessage.msgSendStatus == 1
                        && msg.sendStatus == 4){
                    Logger2.info("MsgImgCard", "stop timer");
                    if(countdown != null){
                        countdown.cancel();
                    }


                }
            }
        });


        Logger2.debug("MsgImgCard","bindCardView MsgImgBean is = " + msg.toString());
        bindMessage(msg);
    }

    private void bindMessage(MsgImgBean msg){
        // Both files are checked here, and loadImage checks them again to pick which one to load.
        File msgImgThumb = FileUtil.getFileFromPath(msg.msgImgThumbPath);
        File fileUrl = FileUtil.getFileFromPath(msg.msgFilePath);


        if (msg.direction == 1) {
            leftHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonProfileActivity.launch(context, String.valueOf(msg.userId));
                }
            });

            // If either the thumbnail or the full file is on disk, it is loaded. Otherwise the
            // default picture sizes the view and is shown, and lastUrl is cleared so the next real
            // path for this row is not mistaken for a repeat.
            if (msgImgThumb.exists() || fileUrl.exists()) {
                loadImage(msg, leftMsgImage);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_messages_pic_default);
                setImageSize(bitmap, leftMsgImage, true);
                lastUrl = "";
                Glide.with(context).load(R.drawable.ic_messages_pic_default).into(leftMsgImage);

            }
            rightLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);

        } else {
            if (msgImgThumb.exists() || fileUrl.exists()) {
                loadImage(msg, rightMsgImage);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_messages_pic_default);
                setImageSize(bitmap, rightMsgImage, false);
                lastUrl = "";
                Glide.with(context).load(R.drawable.ic_messages_pic_default).into(rightMsgImage);
            }

            leftLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);

        }

        // Both sides get listeners on every bind, so the hidden side also carries the current
        // message. A click opens msgFilePath even when the thumbnail is what is shown.
        leftMsgImage.setOnClickListener(new UrlClickListener(msg.msgFilePath));
        rightMsgImage.setOnClickListener(new UrlClickListener(msg.msgFilePath));

        leftMsgImage.setOnLongClickListener(new MessageLongClickListener(msg));
        rightMsgImage.setOnLongClickListener(new MessageLongClickListener(msg));

        // Cancelled first so a recycled row never keeps a timer belonging to the message it showed
        // before.
        if (countdown != null) {
            countdown.cancel();
        }
        if (msg.sendStatus == 4) {
            // For example, a status 4 message created 20 s ago leaves 40 s. That creates a timer
            // and shows the sending animation, and when the timer reports time over, resendMessage
            // re-checks the row in the database.
            int remainTime = cardHelper.remainingSeconds(msg.createTime);
            Logger2.debug("MsgImgCard", "SENDSTATUS_SENDING  remainTime = " + remainTime);
            if(remainTime > 0){
                countdown = new CountdownTimer(2, remainTime);
                countdown.setListener(new CountdownTimer.CountdownListener() {
                    @Override
                    public void onTimeUpdate(int time) {
                        Logger2.debug("MsgImgCard", "onTimeUpdate time = " + time);
                    }

                    @Override
                    public void onTimeOver() {
                        Logger2.debug("MsgImgCard", "onTimeOver ");
                        cardHelper.resendMessage(msg.msgId);
                    }
                });
                showSendingAnimation();
            }else {
                // The 60-second window has already passed, so the read receipt is sent directly
                // with false as its last argument. resendMessage passes true in its place.
                IMSender.getInstance().sendReadReceipt(msg.msgId, 0,false);
            }
        } else if (msg.sendStatus == 1) {
            hideStatus();

        } else if (msg.sendStatus == 0) {
            showWarning(R.string.msg_send_failed);

        }else if(msg.sendStatus == 2){
            showWarning(R.string.cannot_send_msg_reason_set_in_black_list);
        }else if(msg.sendStatus == 3){
            showWarning(R.string.blacked_other_by_self);
        }else {
            hideStatus();
        }
    }

    public void showSendingAnimation() {
        final LoadingDrawable loadingDrawable = new LoadingDrawable(context);
        loadingDrawable.setLoop(true);
        // The looping drawable is set and started while the icon is still gone. The posted
        // runnable makes it visible after tipInterval ms.
        warningIcon.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
        warningIcon.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        int tipInterval = 500;
        // delay to show loading
        warningIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                warningIcon.setVisibility(View.VISIBLE);
            }
        }, tipInterval);
    }

    public void hideStatus() {
        // INVISIBLE rather than GONE, so the icon still takes up its space in the layout.
        warningIcon.setImageDrawable(null);
        warningIcon.setVisibility(View.INVISIBLE);
        tipsLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
    }


    public void showWarning(@StringRes int tip) {
        warningIcon.setVisibility(View.VISIBLE);
        warningIcon.setImageResource(R.drawable.ic_messages_warning);

        tipsLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(tip);
    }



    private void loadImage(MsgImgBean message, ImageView mImageView){

        File msgImgThumb = FileUtil.getFileFromPath(message.msgImgThumbPath);
        File fileUrl = FileUtil.getFileFromPath(message.msgFilePath);

        // The thumbnail is preferred when it exists. Otherwise the full file path is used even if
        // that file is missing, and Glide's failure is then logged in onException.
        String url  = "";
        if(msgImgThumb.exists()){
            url = message.msgImgThumbPath;
        }else {
            url = message.msgFilePath;
        }
        if (url.equals(lastUrl)) {
            return;
        }
        lastUrl = url;
        Glide.with(context).load(url).asBitmap()
                .listener(new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        if(e != null){
                            Logger2.info("MsgImgCard"," Glide onException " + e.getMessage() + " model = " + model + " target = " + target + " isFirstResource = " + isFirstResource);
                        }
                        // Returning false in both callbacks lets Glide go on to set the result or
                        // error into the view itself. The listener only logs and resizes.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFirstResource, boolean isAfterResourceSet) {
                        Bitmap bitmap = (Bitmap) resource;
                        // Left-side images (direction 1) get the extra left margin that
                        // setImageSize adds.
                        if(message.direction == 1){
                            setImageSize(bitmap, mImageView, true);
                        }else {
                            setImageSize(bitmap, mImageView, false);

                        }
                        Logger2.info("MsgImgCard","onResourceReady width = " + bitmap.getWidth() + " height = " + bitmap.getHeight());
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mImageView);
    }

    @Override
    public void setListener(MsgActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(ViewGroup parent,LayoutInflater inflater) {
        // The row layout contains both the left and right bubbles. bindMessage chooses which one
        // to show, so each view field below is non-null only after this has run.
        View cardView =  inflater.inflate(R.layout.chat_msg_img_item, parent, false);
        leftLayout = cardView.findViewById(R.id.left_layout);
        leftHead = cardView.findViewById(R.id.left_img_head);
        leftMsgImage = cardView.findViewById(R.id.left_img_msg_view);

        rightLayout = cardView.findViewById(R.id.right_layout);
        rightMsgImage = cardView.findViewById(R.id.right_img_msg_view);
        rightHead = cardView.findViewById(R.id.right_img_head);

        statusText = cardView.findViewById(R.id.txt_msg_status_tips);
        warningIcon = cardView.findViewById(R.id.img_messag_warning);
        tipsLayout = cardView.findViewById(R.id.ll_msg_tips_layout);
        return cardView;
    }

    @Override
    public void unbind(@NonNull MsgImgBean msg) {
        // Reapplies bindMessage for the given bean. The observers from bind stay attached until
        // the next bind.
        bindMessage(msg);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        Logger2.info("MsgImgCard","destroy...");

        // Stops a pending countdown so its time-over callback cannot start resendMessage after the
        // screen is gone.
        if(countdown != null){
            countdown.cancel();
        }

    }
    private void setImageSize(Bitmap bitmap, ImageView mImageView, boolean isRecord){
        if(bitmap == null || mImageView == null){
            return;
        }
        LinearLayout.LayoutParams lp = null;
        // The longer side is fixed at 160 dp and the shorter side keeps the aspect ratio,
        // multiplying before dividing to avoid integer truncation. For example, if dp2px(160) is
        // 480 px, a 400×200 bitmap gives 480×240, and a 200×400 bitmap gives 240×480.
        if(bitmap.getWidth() > bitmap.getHeight()){
            int width =  bitmap.getWidth();
            int height =  bitmap.getHeight();
            int viewWidth = ScreenUtil.dp2px(context,160);
            int viewHeight = viewWidth * height/width;
            lp = new LinearLayout.LayoutParams(viewWidth,viewHeight);

        }else if(bitmap.getWidth() < bitmap.getHeight()){
            int width =  bitmap.getWidth();
            int height =  bitmap.getHeight();
            int viewHeight = ScreenUtil.dp2px(context,160);
            int viewWidth = viewHeight * width/height;
            lp = new LinearLayout.LayoutParams(viewWidth,viewHeight);

        }else {
            // A square bitmap gets a 160 dp square.
            int maxWidth = ScreenUtil.dp2px(context,160);
            lp = new LinearLayout.LayoutParams(maxWidth,maxWidth);
        }

        // Only the left-side bubble gets the 8 dp left margin. The params are always new, so any
        // margin from an earlier bind is dropped.
        if(isRecord){
            lp.leftMargin = ScreenUtil.dp2px(context,8);

        }
        mImageView.setLayoutParams(lp);

    }

    private class MessageLongClickListener implements View.OnLongClickListener {
        private MsgBean message;

        public MessageLongClickListener(MsgBean message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(message, v);
            }
            // Returning true consumes the long press, so the image's click listener does not also
            // open the viewer.
            return true;
        }
    }

    private class UrlClickListener implements View.OnClickListener {
        private String url;
        public UrlClickListener(String url) {
            this.url = url;
        }
        @Override
        public void onClick(View v) {
            // The path is the one captured at bind time, passed to the full-screen image viewer.
            GameBoxDisplayImgActivity.launch(context,url);
        }
    }

}
