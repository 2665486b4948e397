/*
 * Process-wide helper shared by the chat cards. It works out how much of the 60-second send window
 * is left, dispatches card actions by numeric code to page, URI or web-page navigation, and
 * toggles voice playback on a given AudioPlayer. It also runs two database tasks on the disk I/O
 * executor: a re-check that sends a read receipt for a message still at status 4, and a rewrite of
 * a voice message's stored content. It holds no state beyond the singleton instance.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.message.IMSender;
import com.tordelia.pupolar.app.social.msg.VoiceMsgWrapper;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AudioPlayer;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;

import java.io.File;

public class CardHelper {
    private static CardHelper instance;
    private CardHelper() {}

    /**
     * Lazy creation under the class lock, so concurrent first calls still produce one instance.
     */
    public static synchronized CardHelper getInstance() {
        if (instance == null) {
            instance = new CardHelper();
        }
        return instance;
    }

    /**
     * 计算距离发送超时剩余的秒数
     */
    public int remainingSeconds(long createTime) {
        long sendMsgMaxTime = 60 * 1000;// 60 seconds
        // Milliseconds left until createTime plus 60 s. For example, a message created 10 s ago
        // gives 50 000 ms, which is 50 seconds. After the window has passed the value is negative,
        // and integer division truncates toward zero, so -500 ms becomes 0.
        long timeInMillis =  createTime + sendMsgMaxTime - System.currentTimeMillis();
        return (int)(timeInMillis/1000);
    }
    /**
     * 处理事件
     *
     * @param context Context
     * @param action  事件类型
     * @param data    事件数据
     */
    public void handleAction(@NonNull Context context, int action, @Nullable String data) {
        // Codes other than 1, 2 and 3 are ignored. The data string is passed through unchanged to
        // the chosen handler.
        if (action == 1) {
            openPage(context, data);
        } else if (action == 2) {
            openUri(context, data);
        } else if (action == 3) {
            shareText(context, data);
        }
    }

    private void shareText(@NonNull Context context, @Nullable String data) {
        if(com.g.a.b.b.a.d.a_2.a(data)){
            return;
        }
        // The data string is used as the page to open, with an empty third argument.
        NavigateUtil.openWebPage(context,data,"");
    }


    /**
     * open page
     */
    private void openPage(@NonNull Context context, @Nullable String data) {
        NavigateUtil.openGamePage(context,data);
    }

    /**
     * open uri
     */
    private void openUri(@NonNull Context context, @Nullable String data) {
        try {
            // Only the data URI is set on the intent, so whatever activity the system resolves for
            // that URI is started.
            Intent intent = new Intent();
            intent.setData(Uri.parse(data));
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error("CardHelper", e.getMessage());
        }
    }

    public void togglePlayback(AudioPlayer mPlayer, String mCurrentAccFilePath, AudioPlayer.PlayerCallback callback){
        Logger2.debug("CardHelper", "sendRecordVoiceMsg mCurrentAccFilePath = " + mCurrentAccFilePath);
        // The player itself is the toggle state: if it is playing, it is stopped; otherwise the
        // file at the path is played.
        if (mPlayer.isPlaying()) {
            mPlayer.stop();

        } else {
            // The file URI and callback are passed to play before startPlayback is called.
            mPlayer.play(Uri.fromFile(new File(mCurrentAccFilePath)), callback);
            mPlayer.startPlayback();
        }
    }

    public void resendMessage(final String msgId){
        // Runs on the disk I/O executor because the DAO reads the database, which must stay off
        // the main thread.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SocialMessage message = SocialDatabaseHolder.getInstance(AppContext.application)
                        .getStrangerDao().getMessageById(msgId);
                if(message == null){
                    return;
                }
                // The read receipt is sent only if the stored row is still at status 4 when this
                // runs. A row that has moved to another status, or that has been deleted, is left
                // alone.
                if(message.msgSendStatus == 4){
                    IMSender.getInstance().sendReadReceipt(msgId,0,true);
                }
            }
        });
    }


    public void updateMessageStatus(final String msgId, final int playStatus, final String rawMsgImLocalPath, final boolean isUserRead){
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SocialMessage message = SocialDatabaseHolder.getInstance(AppContext.application)
                        .getStrangerDao().getMessageById(msgId);
                // The whole text content is replaced by the JSON from VoiceMsgWrapper built from
                // the three arguments, and then the row is written back through the same DAO.
                message.msgTxtContent = VoiceMsgWrapper.toJson(playStatus,rawMsgImLocalPath,isUserRead);
                SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().updateMessage(message);
            }
        });
    }



}
