/*
 * Saves edits to the user's profile. submitAccountUpdate sends the request through ApiClient, and
 * the response callback reads a JSON code to decide whether it succeeded. On code 0 it posts a
 * completion message and then, on the disk I/O executor, copies the request's fields into the
 * current ProfileInfo, saves it through ProfileDao and downloads the first header image into app
 * storage. Every outcome reaches the view through a main-looper Handler, so view and toast calls
 * run on the UI thread. A refresh broadcast follows a code-0 or unparsable response, but not a
 * non-zero code or a network error.
 */
package com.tordelia.pupolar.app.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.DownloadListener;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;
import com.tordelia.pupolar.app.model.network.entity.AccountUpdateRequest;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditPresenter implements AccountUpdateContract.AccountUpdatePresenter {

    /**
     * Message codes for the handler below; each one maps to a set of view calls and a toast, and
     * only the head-image success message carries a payload, the stored file path in obj.
     */
    private static final int WHAT_PERSONAL_HEAD_IMAGE_MODIFY_SUCCESS = 1002;
    private static final int WHAT_PERSONAL_HEAD_IMAGE_MODIFY_FAILED = 1003;
    private static final int WHAT_MODIFY_PROFILE_COMPLETED = 1004;
    private static final int WHAT_MODIFY_PROFILE_FAILED = 1005;

    private Context context;
    private AccountUpdateContract.AccountUpdateView view;


    private Uri imageUri = null;
    private String photoPath = "";
    private String photoName = "";

    @Override
    public void start() {

    }

    @Override
    public void registerListeners() {

    }

    @Override
    public void submitAccountUpdate(final AccountUpdateRequest request) {
        view.showUpdateError();
        // The listener runs on whatever thread ApiClient calls back on, which is why results go
        // through the handler rather than touching the view directly.
        ApiClient.updateAccount(request, new ResponseListener() {
            @Override
            public void onResponse(int reqestId, Object response) {
                // The response is cast to a String; text that is not valid JSON lands in the
                // JSONException branch and posts a failure.
                String result = (String) response;
                Logger2.debug("ProfileEditPresenter", result);
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt returns 0 when "code" is absent, so a JSON object without a code
                    // counts as success.
                    int code = json.optInt("code");
                    if (code == 0) {
                        // The completion message is posted before the disk task runs, so the view
                        // can show success before the profile has been saved locally.
                        handler.sendMessage(handler.obtainMessage(WHAT_MODIFY_PROFILE_COMPLETED));
                        // Rewrites the locally stored profile off the main thread from the request
                        // the caller submitted, not from the server's reply.
                        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                ProfileInfo profileInfo = ProfileUtil.getInstance(AppContext.application).getCurrentProfile();
                                profileInfo.setNickName(request.getNickName());
                                profileInfo.setAge(request.getAge());
                                profileInfo.setSex(request.getSex());
                                profileInfo.setConstellation(request.getConstellation());
                                profileInfo.setRegion(request.getAddress());
                                profileInfo.setBirthday(request.getBirthday());
                                // The header banner list is stored as the interests list as well,
                                // and only its first entry becomes the header image; a null or
                                // empty list leaves the header image unchanged.
                                List<String> heads = request.getHeaderBanner();
                                profileInfo.setInterests(heads);
                                if (null != heads && heads.size() > 0) {
                                    String url = heads.get(0);
                                    profileInfo.setHeaderImg(url);
                                    try {
                                        // Passing false means the download's outcome posts no
                                        // message, so this background refresh shows no toast.
                                        downloadHeaderImage(url, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                profileInfo.setSignature(request.getPersonSign());
                                profileInfo.setEmail(request.getPersonVoice());
                                ProfileDao.saveProfile(AppContext.application, profileInfo);
                            }
                        });
                    } else {
                        handler.sendMessage(handler.obtainMessage(WHAT_MODIFY_PROFILE_FAILED));
                        // Returning here skips the refresh broadcast below, so that broadcast
                        // fires only after code 0 or a parse failure.
                        return;
                    }
                } catch (JSONException e) {
                    Logger2.error("ProfileEditPresenter", e.getMessage());
                    handler.sendMessage(handler.obtainMessage(WHAT_MODIFY_PROFILE_FAILED));
                }
                if (context != null) {
                    Intent intent = new Intent("com.refresh.my.game.receiver");
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onError(int requestId, Object error) {
                // A network error only posts the failure message; no broadcast is sent.
                handler.sendMessage(handler.obtainMessage(WHAT_MODIFY_PROFILE_FAILED));
            }
        });
    }

    @Override
    public void onSave() {
        // Drops every message still queued on the handler, so results already posted but not yet
        // handled never reach the view; callbacks that finish later can still post new ones.
        Handler mHandler = handler;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * The context is used for toasts and the refresh broadcast; the view receives every result
     * through the handler.
     */
    ProfileEditPresenter(Context context, AccountUpdateContract.AccountUpdateView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onFieldSelected(int field) {
        // The field number is sent as a string under the key "type".
        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(field));
        AnalyticsUtil.logEvent("profile_edt_save", bundle);
    }

    /**
     * Bound to the main looper, so every view and toast call below runs on the UI thread no matter
     * which thread sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PERSONAL_HEAD_IMAGE_MODIFY_SUCCESS:
                    //更新UI
                    view.showUpdateSuccess();
                    // msg.obj is the absolute path of the downloaded file, set in
                    // downloadHeaderImage.
                    view.showAccountName((String) msg.obj);
                    ToastUtil.show(context, R.string.personal_head_img_modify_success, Toast.LENGTH_SHORT);
                    break;
                case WHAT_PERSONAL_HEAD_IMAGE_MODIFY_FAILED:
                    view.showUpdateSuccess();
                    ToastUtil.show(context, R.string.update_failed_try_later, Toast.LENGTH_SHORT);
                    break;
                case WHAT_MODIFY_PROFILE_COMPLETED:
                    //更新UI
                    view.showUpdateSuccess();
                    view.showSaving();
                    break;
                case WHAT_MODIFY_PROFILE_FAILED:
                    view.showUpdateSuccess();
                    ToastUtil.show(context, R.string.personal_info_modify_error, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Downloads the image at url into the app's files directory and records its local path;
     * showToast decides whether the view is told the result.
     */
    private void downloadHeaderImage(final String url, final boolean showToast) throws Exception {
        // The file name is the hash of the URL plus ".jpg", so the same URL always maps to the
        // same file name.
        String md5 = CipherUtil.hash(url);
        String fileName = md5 + ".jpg";

        ApiClient.downloadFile(url, AppContext.application.getFilesDir().toString(), fileName, new DownloadListener() {
            @Override
            public void onComplete(File storeFile) {
                // Stores the URL together with the local path, linking the remote header image to
                // its downloaded copy.
                ProfileDao.updateHeader(AppContext.application, url, storeFile.getAbsolutePath());
                if (showToast) {
                    handler.sendMessage(handler.obtainMessage(WHAT_PERSONAL_HEAD_IMAGE_MODIFY_SUCCESS, storeFile.getAbsolutePath()));
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (showToast) {
                    handler.sendMessage(handler.obtainMessage(WHAT_PERSONAL_HEAD_IMAGE_MODIFY_FAILED));
                }

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

}
