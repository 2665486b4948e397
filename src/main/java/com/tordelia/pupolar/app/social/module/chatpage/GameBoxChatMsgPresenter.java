/*
 * Presenter for a one-to-one chat screen. It turns typed text, sidebar picks, album or camera
 * images and recorded voice into a MsgSendRunnable, which builds an IM message for
 * chatParams.accountId and sends it off the main thread. UploadResultCallback watches each send
 * and marks the stored message as failed (send state 0) when the send or the server reply reports
 * an error. The host must call the lifecycle methods in order: start loads the battle session,
 * registerListeners sets the title, registers the IM listener and creates the recorder, and
 * release undoes these. Album and camera requests use request codes 2000 and 2002, so the host
 * must pass its activity results to handleActivityResult.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.battle.PlayerSeat;
import com.tordelia.pupolar.app.im.Callback;
import com.tordelia.pupolar.app.im.IMManager;
import com.tordelia.pupolar.app.im.IMMessage;
import com.tordelia.pupolar.app.im.MessageService;
import com.tordelia.pupolar.app.im.message.IMMessageImpl;
import com.tordelia.pupolar.app.im.message.SendCallback;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.remote.MessageCallback;
import com.tordelia.pupolar.app.remote.PendingRequest;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.social.msg.MsgBean;
import com.tordelia.pupolar.app.social.msg.VoiceMsgWrapper;
import com.tordelia.pupolar.app.social.util.ImMessageFactory;
import com.tordelia.pupolar.app.social.util.MessageFactory;
import com.tordelia.pupolar.app.social.util.SocialMessageFactory;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AudioRecorder;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.FileUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.util.UriPathResolver;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBoxChatMsgPresenter implements ChatGameBoxContract.ChatGameBoxPresenter {
    private static final String TAG = "GameBoxChatMsgPresenter";

    private AudioRecorder voiceRecorder;


    private long userId;

    private Context context;
    /**
     * Set by captureImage together with cameraFilePath. Only the path is read back later, when the
     * 2002 result arrives.
     */
    private Uri cameraImageUri = null;
    /**
     * Starts empty, so a camera result with no earlier capture sends nothing, because
     * sendImageMessage returns early on an empty path.
     */
    private String cameraFilePath = "";
    private long threadId = -1;
    private int chatType = -1;
    /**
     * Null until registerImListener runs and null again after release. MsgSendRunnable then falls
     * back to a fresh IMManager lookup.
     */
    private MessageService imManager = null;
    /**
     * Null before the first recording and "" after a cancel. sendVoiceMessage treats both as
     * "nothing to send" through TextUtils.isEmpty.
     */
    private String currentRecordPath;
    private ChatGameBoxContract.ChatGameBoxView view;
    private UserProfile chatParams;
    /**
     * Assigned in start. isInviteEnabled dereferences it, so start must run before that call.
     */
    private BattleSession battleManager;
    /**
     * Runs on the main looper. What 10001 triggers is refreshTitle; release drops every
     * pending message here.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    refreshTitle();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Only logs. It is registered in registerImListener and unregistered in release, so both
     * must pass this same instance.
     */
    private Callback<IMMessage> imListener = new Callback<IMMessage>() {
        @Override
        public void onResult(IMMessage data) {
            Logger2.debug(TAG, "onEvent .......");

        }
    };

    public GameBoxChatMsgPresenter(Context context, ChatGameBoxContract.ChatGameBoxView view, UserProfile chatParams, long threadId, int chatType) {
        this.context = context;
        this.view = view;
        this.chatParams = chatParams;
        this.threadId = threadId;
        this.chatType = chatType;
    }

    @Override
    public void start() {
        userId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        battleManager = BattleManager.get(BattleSession.class);


    }

    /**
     * voiceRecorder is created only here. startRecordVoice, sendVoiceMessage and cancelRecordVoice
     * dereference it, so this must run first.
     */
    @Override
    public void registerListeners() {
        // Pushes the peer's nickname and avatar URL to the view before any listener is attached.
        refreshTitle();

        registerImListener();

        voiceRecorder = new AudioRecorder();
    }

    private void refreshTitle() {
        view.observeMessages(chatParams.nickName, chatParams.headImgUrl);

    }


    @Override
    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (imManager != null) {
            // Passing false with the same listener object that registerImListener added removes
            // it. Nulling the field makes a second release skip this block.
            imManager.registerListener(imListener, false);
            imManager = null;
        }

        // Null if registerListeners never ran. Otherwise stop ends any recording still in progress
        // when the screen goes away.
        if (voiceRecorder != null) {
            voiceRecorder.stop();
        }
    }

    public void registerImListener() {
        // The service is initialised before it is fetched. The fetched instance is kept so that
        // release can unregister from the same object.
        IMManager.init(context);
        imManager = IMManager.get(MessageService.class);
        imManager.registerListener(imListener, true);
    }

    /**
     * Sends as type 1 on the disk IO executor; null or empty text is ignored. view.clearInput
     * runs once the send is queued, not once it is delivered.
     */
    @Override
    public void sendTextMessage(String messageTxt) {
        Logger2.debug(TAG, "sendOneTextMessage messageTxt is = " + messageTxt);
        if (TextUtils.isEmpty(messageTxt)) {
            return;
        }

        Runnable runnable = new MsgSendRunnable(messageTxt, 1);
        AppExecutors2.getDiskIoExecutor().execute(runnable);
        // Text and sidebar sends both report event "1".
        EventReporter.reportImMessageSend("1");

        view.clearInput();
    }

    /**
     * Same send path as sendTextMessage but with type 12, and the view is not touched.
     */
    @Override
    public void sendSideBarMessage(String messageTxt) {
        Logger2.debug(TAG, "sendOneTextMessage messageTxt is = " + messageTxt);

        if (TextUtils.isEmpty(messageTxt)) {
            return;
        }
        Runnable runnable = new MsgSendRunnable(messageTxt, 12);
        AppExecutors2.getDiskIoExecutor().execute(runnable);

        EventReporter.reportImMessageSend("1");

    }

    public void sendImageMessage(String imgFilePath) {
        Logger2.info(TAG, "sendOneImgMessage imgFilePath is = " + imgFilePath);
        if (TextUtils.isEmpty(imgFilePath)) {
            Logger2.error(TAG, "sendOneImgMessage error imgFilePath is empty.....");
            return;
        }
        // Type 2 messages carry the local file path as content. The factory turns that path into
        // the image message.
        Runnable runnable = new MsgSendRunnable(imgFilePath, 2);
        AppExecutors2.getDiskIoExecutor().execute(runnable);

    }

    @Override
    public void sendVoiceMessage(int duration) {
        if (TextUtils.isEmpty(currentRecordPath)) {
            Logger2.error(TAG, "sendRecordVoiceMsg error mCurrentAccFilePath is empty.....");
            return;
        }
        // Copied because cancelRecordVoice may clear currentRecordPath before the timer fires.
        final String filePath = currentRecordPath;
        // A duration below 1 (for example 0) only shows the too-short toast and returns. The
        // recorded file and currentRecordPath are left as they are.
        if (duration < 1) {
            ToastUtil.show(context, R.string.voice_time_is_short_tip, 0);
            return;
        } else {
            // Stopping first lets the recorder finish the file before the rename probe below tries
            // to open it.
            if (voiceRecorder.isRecording()) {
                voiceRecorder.stop();
            }


            AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final File file = new File(filePath);

                    // Each send gets its own Timer. The first check runs after 300 ms and the rest
                    // every 500 ms.
                    final Timer timer = new Timer();
                    final int[] num = {0};
                    Logger2.debug(TAG, "check is can renameTo");
                    // Poll until the recorder has released the file, giving up after a few tries
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Trace: runs 1 to 3 see num 0, 1 and 2 and only probe. Run 4 sees 3
                            // and cancels, yet still probes in the same pass. That makes four
                            // probes at 300, 800, 1300 and 1800 ms. If all four fail, nothing is
                            // sent and nothing is shown to the user.
                            if (num[0] >= 3) {
                                timer.cancel();
                            }
                            num[0]++;
                            // Renaming the file onto itself is the readiness check. The first
                            // success cancels the timer and sends, so the message goes out once.
                            if (file.renameTo(file)) {
                                Logger2.debug(TAG, "check is can renameTo ok");
                                timer.cancel();
                                String msgContent = VoiceMsgWrapper.toJson(duration, filePath, true);
                                Runnable runnable = new MsgSendRunnable(msgContent, 5);
                                // This run() call executes on the Timer thread, not on the disk IO
                                // executor, which still keeps the send off the main thread.
                                runnable.run();
                                EventReporter.reportImMessageSend("3");
                            }
                        }
                    }, 300L, 500L);
                }
            });

        }


    }

    @Override
    public void pickImageFromAlbum() {
        // pick image from album
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // With no activity able to handle the pick, the user gets a toast instead of a crash.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                ((Activity) context).startActivityForResult(intent, 2000);
            } catch (Exception e) {
                Logger2.error(TAG, e.getMessage());
            }
        } else {
            ToastUtil.show(context, R.string.pls_ensure_album_not_stoped, 0);
        }
    }

    @Override
    public void captureImage() {
        // capture new image
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // The temp file goes in a directory named after the peer's account id. If the file
            // cannot be created, the capture silently does nothing.
            File file = FileUtil.createPictureTempFileInDir(String.valueOf(chatParams.accountId));
            if (file != null) {
                // From API 24 the camera needs a content URI from FileProvider (with the authority
                // given here) plus the read and write grants. Older versions take a plain file
                // URI.
                if (Build.VERSION.SDK_INT >= 24) {
                    cameraImageUri = FileProvider.getUriForFile(context, "com.android.tordelia.gmbox.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Kept for request 2002, whose result intent does not carry the image path.
                    cameraFilePath = file.getAbsolutePath();
                } else {
                    cameraImageUri = Uri.fromFile(file);
                    cameraFilePath = file.getAbsolutePath();

                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                try {
                    ((Activity) context).startActivityForResult(intent, 2002);
                } catch (Exception e) {
                    Logger2.error(TAG, e.getMessage());
                }
            }
        } else {
            ToastUtil.show(context, R.string.pls_ensure_camera_not_stoped, 0);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked for code 2000, so a cancelled pick with null data only logs. A
        // path the resolver cannot produce ends in sendImageMessage's empty-path return.
        if (requestCode == 2000) {
            // picked image
            if (data != null) {
                Uri uri = data.getData();
                String filePath = UriPathResolver.resolvePath(context, uri);
                sendImageMessage(filePath);
                EventReporter.reportImMessageSend("4");
            } else {
                Logger2.error(TAG, "onActivityResult data == null");
            }
        } else if (requestCode == 2002) {
            // Request 2002 reads nothing from data, since the camera wrote to the EXTRA_OUTPUT
            // file.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    sendImageMessage(cameraFilePath);
                    EventReporter.reportImMessageSend("5");
                } catch (Exception e) {
                    Logger2.error(TAG, e.getMessage());
                }

            }
        }

    }


    @Override
    public void deleteMessage(String messageId) {
        // Deletion is handled entirely by SocialMessageManager, keyed by message id.
        SocialMessageManager.getInstance().deleteMessage(messageId);
    }

    @Override
    public List<MsgBean> getSideBarItems() {
        // Builds three cards in a fixed order, from code messages of kinds 1, 2 and 4. Each card
        // uses the peer's account id, avatar and nickname.
        List<MsgBean> games = new ArrayList<>();
        MsgBean msg = MessageFactory.createCard(SocialMessageFactory.createCodeMessage(1, chatParams.accountId), chatParams.headImgUrl, chatParams.nickName);
        games.add(msg);

        msg = MessageFactory.createCard(SocialMessageFactory.createCodeMessage(2, chatParams.accountId), chatParams.headImgUrl, chatParams.nickName);
        games.add(msg);

        msg = MessageFactory.createCard(SocialMessageFactory.createCodeMessage(4, chatParams.accountId), chatParams.headImgUrl, chatParams.nickName);
        games.add(msg);

        return games;
    }

    @Override
    public void startRecordVoice() {
        Logger2.debug(TAG, "startRecordVoice");
        // Sets the limit to 60 * 1000 = 60000 again before every recording.
        voiceRecorder.setMaxDuration(60 * 1000);

        // Every recording gets a new AAC path under the peer's account id directory.
        File mediaFile = new File(FileUtil.createAacFilePath(String.valueOf(chatParams.accountId)));

        // Stored so that sendVoiceMessage can send this file later.
        currentRecordPath = mediaFile.getAbsolutePath();
        voiceRecorder.setOutputFile(mediaFile);
        // On a recorder error, cancelRecordVoice clears currentRecordPath, so a later
        // sendVoiceMessage sends nothing.
        voiceRecorder.setCallback(new AudioRecorder.RecorderCallback() {
            private String sampleInfo() {
                return ", sampleFile = " + voiceRecorder.getOutputFile() + ", sampleLength = " + voiceRecorder.getDuration();
            }

            @Override
            public void onRecordingChanged(boolean isRecording) {
                Log.d(TAG, "onStateChanged: isRecording = " + isRecording + sampleInfo());
            }

            @Override
            public void onError(String msg) {
                Log.d(TAG, "onError: " + msg + sampleInfo());
                cancelRecordVoice();
            }
        });
        voiceRecorder.start(context);

        view.startRecordTimer();
    }

    /**
     * Stops recording and clears the path, so a following sendVoiceMessage returns early.
     */
    @Override
    public void cancelRecordVoice() {

        Logger2.info(TAG, "cancelRecordVoice");
        voiceRecorder.stop();

        currentRecordPath = "";
    }

    @Override
    public boolean isInviteEnabled() {
        PlayerSeat self = battleManager.getSelf();
        // Invites are allowed only when this player has a seat and that seat's index is 4. For
        // example, seat index 3, or no seat at all, gives false.
        if (self == null || self.getSeatIndex() != 4) {
            return false;
        }
        return true;
    }

    /**
     * Holds the presenter only weakly, so a pending send does not keep it reachable. The message
     * is held strongly so its send state can still be updated.
     */
    private static class UploadResultCallback implements SendCallback {
        private WeakReference<GameBoxChatMsgPresenter> activityRef;
        private IMMessageImpl message;

        public UploadResultCallback(GameBoxChatMsgPresenter activity, IMMessageImpl message) {
            activityRef = new WeakReference<GameBoxChatMsgPresenter>(activity);
            this.message = message;
        }

        @Override
        public void onSendResponse(PendingRequest request) {
            // The server reply is only watched while the presenter is still reachable. Otherwise
            // no MessageCallback is attached.
            if (activityRef.get() != null) {
                request.setCallback(new MessageCallback() {
                    @Override
                    public void onMessage(final String response) {
                        Log.i(TAG, "RequestCallback = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when "data" is missing, so a reply with no "data"
                            // also counts as failed. Any value other than 100 marks the message
                            // with send state 0 on the disk IO executor.
                            int errNo = jsonObject.optInt("data");
                            if (errNo != 100) {
                                AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        //更新消息状态为发送失败
                                        SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().updateSendState(message.getMsgId(), 0);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON only prints the stack trace and
                            // leaves the send state unchanged.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onSendResult(int errCode) {
            Logger2.info(TAG, "onUploadFileResult err_code = " + errCode);
            // An error code of 0 leaves the stored state alone. Any other code marks the message
            // failed, which can happen in addition to the marking in onSendResponse.
            if (errCode == 0) {
                return;
            }
            AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    //更新消息状态为发送失败
                    SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().updateSendState(message.getMsgId(), 0);
                }
            });


        }

    }

    /**
     * Must run off the main thread. It builds the message for chatParams.accountId and sends it
     * through imManager, or through the IMManager service when imManager has been cleared.
     */
    private class MsgSendRunnable implements Runnable {
        private String content;
        private int msgType;

        public MsgSendRunnable(String content, int msgType) {
            this.content = content;
            this.msgType = msgType;
        }

        @Override
        public void run() {
            final IMMessageImpl imMessage = ImMessageFactory.createImMessage(content, msgType, chatParams.accountId);
            // A null from the factory ends the send quietly, with no callback and no failure mark.
            if (imMessage == null) {
                Logger2.info(TAG, "MsgSendRunnable imMessage == null");
                return;
            }
            UploadResultCallback uploadCallback = new UploadResultCallback(GameBoxChatMsgPresenter.this, imMessage);
            Logger2.info(TAG, "MsgSendRunnable imMessage = " + imMessage.getContent() + " type = " + imMessage.getType());
            // imManager is read once into a local, so a release on another thread that nulls the
            // field cannot cause a null dereference between the check and the send.
            MessageService service = imManager;
            if (service == null) {
                service = IMManager.get(MessageService.class);
            }
            service.send(imMessage, uploadCallback);
        }
    }
}
