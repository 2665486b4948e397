/*
 * Turns IMMessages into socket or HTTP sends, parses incoming JSON into messages, stores sent and
 * received messages through the stranger DAO, and fetches the media of received image and voice
 * messages. One lazily created instance holds the SocialDatabase, and IMSender, MessageServiceImpl
 * and TextInputCallback all reach it through getInstance. Received media goes through
 * downloadImage. The download callback then rewrites the local path, asks the media scanner to
 * index the file and only then calls saveReceivedMessage, so a failed download leaves the message
 * unsaved.
 */
package com.tordelia.pupolar.app.im.message;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.IMMessage;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.DownloadListener;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.remote.MessageBody;
import com.tordelia.pupolar.app.remote.SocketDispatcher;
import com.tordelia.pupolar.app.social.util.ImMessageFactory;
import com.tordelia.pupolar.app.social.util.SocialMessageFactory;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.social.msg.VoiceMsgWrapper;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息格式解析类，DB操作
 *
 */

public class IMMessageWorker {

    private SocialDatabase database ;
    private static IMMessageWorker instance;

    private IMMessageWorker() {
        // The database handle is taken once from the application-wide holder and reused by send
        // and saveSentMessage.
        database = SocialDatabaseHolder.getInstance(AppContext.application);
    }

    //只存一个实例就行
    public static synchronized IMMessageWorker getInstance() {
        if (instance == null) {
            instance = new IMMessageWorker();
        }
        return instance;
    }

    /**
     * Builds the JSON payload and picks a route by recipient. System users get an HTTP post on the
     * network executor; everyone else goes through the socket dispatcher, whose result is handed
     * to callback.onSendResponse on the calling thread.
     */
    public void send(IMMessage message, SendCallback callback, SocketDispatcher dispatcher) {
        MessageBody sm = new MessageBody();
        sm.msgType = 2;
        sm.code = 1;
        JSONObject data = new JSONObject();
        try {
            data.put("msgId", message.getMsgId());
            data.put("from", message.getFrom());
            data.put("type", message.getType());
            // Only type 2 and types 1, 5, 9 and 12 add a content field; any other type is sent
            // without one.
            switch (message.getType()) {
                // 图片
                case 2:
                    // Assumes a type 2 message carries an ImageAttachment; the image's file path
                    // is sent as the content, with an empty suffix.
                    ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                    data.put("suffix", "");
                    data.put("content", attachment.getFilePath());
                    break;
                // 语音
                case 5:
                case 9:
                case 12:
                case 1:
                    data.put("content", message.getContent());
                    break;
                default:
                    break;
            }
            data.put("to", message.getTo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sm.payload = data.toString();
        Logger2.debug("IMMessageWorker", "messageSend sm.mBody = " + sm.payload);
        if (SocialFriendManager.getInstance().isSystemUserId(message.getTo())) {
            // This branch never calls callback; the outcome is only recorded as the send state in
            // the stranger DAO.
            AppExecutors2.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int receiptResult = ServerResultParser.parseCodeResult(ServerRequest.sendMessage(sm.payload));

                    // A parsed code of 0 marks the row as state 1 and any other code as state 0,
                    // both keyed by msgId.
                    if (receiptResult != 0) {
                        database.getStrangerDao().updateSendState(message.getMsgId(), 0);
                    } else {
                        database.getStrangerDao().updateSendState(message.getMsgId(), 1);
                    }
                }
            });
        } else {
            callback.onSendResponse(dispatcher.send(sm));
        }
    }

    /**
     * Expects a JSON object with a nested data object and delegates to ImMessageFactory. On a
     * JSONException the empty IMMessageImpl made first is returned, so callers get a message with
     * default fields instead of an exception.
     */
    public IMMessage parseMessage(String content) {
        IMMessage msg = new IMMessageImpl();
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject dataJson = jsonObject.getJSONObject("data");
            msg = ImMessageFactory.parseImMessage(dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 在事务中保存已发送的消息
     * @param imMessage
     */
    public void saveSentMessage(IMMessageImpl imMessage) {
        // Runs inside a transaction on this worker's database. A failed insert rolls it back and
        // is logged here, so the send that follows still goes out.
        try {
            database.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    SocialMessageManager.getInstance().insertOneTimeMessage(imMessage.getTo(), imMessage.getTo());
                    // 插入msgContent
                    SocialMessage message = SocialMessageFactory.toSocialMessage(imMessage);

                    // An insert failure is logged and rethrown, so runInTransaction rolls back.
                    try {
                        long dbResult = database.getStrangerDao().insert(message);
                        Log.i("IMMessageWorker", "sendMsgInset2DB message result = " + dbResult);
                        Logger2.info("IMMessageWorker", "sendMsgInset2DB message result = " + dbResult + " msg = " + message.msgType + " ,content = " + message.msgTxtContent);
                    } catch (Exception e) {
                        Logger2.error("IMMessageWorker", e.getMessage());
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (RuntimeException e) {
            Logger2.error("IMMessageWorker", "saveSentMessage rolled back: " + e.getMessage());
        }
    }

    /**
     * Returns the DAO insert result, or -1 for a null message without touching the database.
     * Unlike saveSentMessage, these steps run outside a transaction, so an exception from the
     * insert reaches the caller.
     */
    public long saveReceivedMessage(IMMessageImpl imMessage) {
        if (imMessage == null) {
            Logger2.error("IMMessageWorker", "receive a null imMessage......");
            return -1;
        }

        SocialMessageManager.getInstance().insertOneTimeMessage(imMessage.getTo(), imMessage.getTo());
        SocialMessage message = SocialMessageFactory.fromImMessage(imMessage);
        SocialFriendManager.getInstance().ensureStrangerInfo(imMessage.getTime(), imMessage.getExtra());
        long dbResult =  SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().insert(message);
        Log.i("IMMessageWorker", "msgReceiveInset2DB message result = " + dbResult);
        Logger2.info("IMMessageWorker", "msgReceiveInset2DB message result = " + dbResult + " msg = " + message.msgType + " ,content = " + message.msgTxtContent);
        return dbResult;
    }

    /**
     * Handles only types 2 and 5; any other type is logged and dropped. Image files go to a folder
     * under the app's external Pictures directory and voice files under Music, each folder named
     * by the message's time value; for example, time 42 gives Pictures/42.
     */
    public void downloadImage(IMMessageImpl imMessage) {
        int type = imMessage.getType();
        if (type == 2 || type == 5) {
            ImageAttachment attachment = (ImageAttachment) imMessage.getAttachment();
            String iconPath;
            String parentPath;
            if (type == 2) {
                iconPath = attachment.getFilePath();
                File iconFile = new File(AppContext.application.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + imMessage.getTime());
                if (!iconFile.exists()) {
                    iconFile.mkdirs();
                }
                parentPath = iconFile.getAbsolutePath();
            } else {
                // For voice, the remote address is read out of the message content through
                // VoiceMsgWrapper.
                iconPath = VoiceMsgWrapper.getLocalPath(imMessage.getContent());
                File iconFile = new File(AppContext.application.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator + imMessage.getTime());
                if (!iconFile.exists()) {
                    iconFile.mkdirs();
                }
                // 不显示在音乐文件夹
                File nomedia = new File(iconFile + File.separator + ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                parentPath = iconFile.getAbsolutePath();
            }
            // The file name is the current millis plus the URL's extension, so a path ending in
            // a.jpg gives <millis>.jpg. MimeTypeMap returns an empty extension when it finds none,
            // which leaves a trailing dot.
            String imageName = System.currentTimeMillis() + "." + MimeTypeMap.getFileExtensionFromUrl(iconPath);
            ApiClient.downloadFile(iconPath, parentPath, imageName, new DownloadListener() {
                @Override
                public void onComplete(File file) {
                    String path = file.getAbsolutePath();
                    Logger2.info("IMMessageWorker", "onDownloadSuccess file = " + path);
                    // Image messages get both paths pointed at the downloaded file and a copy in
                    // the gallery; voice messages get the local path written into their content,
                    // marked unplayed.
                    if (type == 2) {
                        attachment.setFilePath(file.getAbsolutePath());
                        attachment.setThumbPath(file.getAbsolutePath());
                        imMessage.setAttachment(attachment);
                        insertImageToGallery(file.getAbsolutePath(), imageName);
                    } else {
                        imMessage.setContent(VoiceMsgWrapper.setLocalPathUnplayed(imMessage.getContent(), file.getAbsolutePath()));
                    }
                    // The message is stored only after its local path is set, so the saved row
                    // points at the downloaded file.
                    scanMediaFile(parentPath + "/" + imageName);
                    saveReceivedMessage(imMessage);
                }

                @Override
                public void onProgress(int progress) {
                    Logger2.debug("IMMessageWorker", "onDownloading progress = " + progress);
                }

                @Override
                public void onFailure(Exception e) {
                    Logger2.info("IMMessageWorker", "onDownloadFailed e = " + e.getMessage());
                }
            });
        } else {
            Logger2.error("IMMessageWorker", "downloadImg not ImageAttachment other msgType ??? .....");
        }
    }

    /**
     * Asks the system to index the file. On API 24 and above this goes through
     * MediaScannerConnection.scanFile; below that it broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE
     * with a file URI, which only that branch uses.
     */
    public void scanMediaFile(String path) {
        Uri data = Uri.fromFile(new File(path));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                MediaScannerConnection.scanFile(AppContext.application, new String[]{path}, null, null);
            } catch (Exception e) {
                Log.e("IMMessageWorker", "the error is " + e.getMessage());
            }

        } else {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
            AppContext.application.sendBroadcast(scanIntent);
        }
    }

    /**
     * Copies the image into the shared MediaStore images collection under the given name; a
     * missing file is only printed.
     */
    private void insertImageToGallery(String path, String name) {
        try {
            MediaStore.Images.Media.insertImage(AppContext.application.getContentResolver(),
                    path, name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
