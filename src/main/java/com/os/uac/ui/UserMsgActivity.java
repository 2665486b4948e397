/*
 * Shows the signed-in account's profile and lets the user edit it: nickname, phone, avatar, the
 * WX, QQ and WB ids, logout, and a list of online devices. All of this is held in the shared
 * userInfo model. It is first filled from SharedPreferences, then overwritten by the reqUserInfo
 * response and by the registered UacCallback, and each refresh re-runs initUserInfoView to rebind
 * the screen. Changing the avatar chains several steps: pick an image, crop it to corpFilePath,
 * upload the file, send updateUserMsg type 2, then refetch the profile. Two panels share the
 * screen through showView, and back first leaves the device panel before closing.
 */
package com.os.uac.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.common.logger.log.Log;
import com.os.uac.R;
import com.os.uac.UacHelper;
import com.os.uac.UacReqHelper;
import com.os.uac.model.DevInfo;
import com.os.uac.model.RespInfo;
import com.os.uac.model.UserMsg;
import com.os.uac.utils.SharePreferUtils;
import com.os.uac.utils.StrUtils;
import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.android.widget.QkProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserMsgActivity extends BaseActivity{

    /**
     * Used as the log tag for the error and path lines written in onActivityResult.
     */
    private final String TAG="UserMsgActivity";

    private final Handler mHandler=new Handler();
    private Context mContext;

    private TextView tvTitle;
    private ListView devListView;
    /**
     * Records which panel is visible. Only showView writes it, and backOperator reads it to decide
     * between switching panels and finishing.
     */
    private boolean isDevShow=false;
    private LinearLayout backImg;
    private TextView tvPhoneTitle;
    private TextView tvPwdTitle;
    private DevAdapter devAdapter;
    /**
     * The single profile model behind the screen. initUserMsg replaces it, the callback and
     * getUserMsg overwrite its fields in place, and initUserInfoView reads it to fill the views.
     */
    private UserMsg userInfo;

    private RelativeLayout rlQQ;
    private RelativeLayout rlHeader;
    private RelativeLayout rlNickName;
    private RelativeLayout rlPhone;
    private RelativeLayout rlPwd;
    private RelativeLayout rlWB;
    private RelativeLayout rlWX;
    private TextView tvNickName;
    private TextView tvPhone;
    private ImageView headImg;

    private TextView tvQQ;
    private TextView tvWB;
    private TextView tvWX;

    /**
     * Looked up again on every showLoadingView call instead of once at startup.
     */
    private QkProgressView progressView;
    private View loadingView;

    /**
     * Registered in onCreate and unregistered in onDestroy, so these hooks only fire while the
     * activity exists. A login event refetches the profile, and a logout event closes the screen.
     */
    UacReqHelper.UacCallback uacCallback=new UacReqHelper.UacCallback() {
        @Override
        public void login() {
            getUserMsg();
        }

        @Override
        public void logout() {
            // Hands the finish to the UI thread, so it works whichever thread UacHelper calls back
            // on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @Override
        public void userMsg(final UserMsg userMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Seeds userInfo from preferences if it is missing, so the field copies below
                    // never dereference null.
                    if(userInfo==null){
                        initUserMsg();
                    }
                    // Copies only these six fields. The WX, QQ and WB ids keep their previous
                    // values, since this event carries no update for them.
                    userInfo.accType=userMsg.accType;
                    userInfo.hasPwd=userMsg.hasPwd;
                    userInfo.userHeadUrl=userMsg.userHeadUrl;
                    userInfo.userNickName=userMsg.userNickName;
                    userInfo.userPhoneNum=userMsg.userPhoneNum;
                    userInfo.userUid=userMsg.userUid;

                    // Rebinds every view from the updated model. This must run on the UI thread,
                    // which the runOnUiThread wrapper ensures.
                    initUserInfoView();
                }
            });

        }
    };


 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setDarkStatusIcon(true);
        // The layout must be set before any findViewById call in the init methods below.
        setContentView(R.layout.uac_activity_user_msg);

        mContext=this;
        // Order matters here. initActionBar assigns tvTitle, which showView writes. initUserMsg
        // creates userInfo, which initUserInfoView dereferences throughout.
        initActionBar();
        initUserMsg();
        showView(false);
        initUserInfoView();
        // Starts an asynchronous refresh while the cached preference values are already on screen.
        getUserMsg();
        initDevView();

        UacHelper.registor(mContext,uacCallback);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate, so the callback cannot reach this activity after
        // it is destroyed.
        UacHelper.unRegistor(mContext,uacCallback);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backOperator();
    }

    /**
     * Used by both the system back key and the toolbar back area. From the device panel it returns
     * to the profile panel, and only from the profile panel does it close the activity.
     */
    private void backOperator(){
        if(isDevShow){
            showView(false);
        }else{
            finish();
        }
    }

    private void initActionBar(){
        backImg=(LinearLayout)findViewById(R.id.ll_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backOperator();
            }
        });
        tvTitle=(TextView)findViewById(R.id.tv_bar_title);
    }

    private void initDevView(){
        devListView=(ListView)findViewById(R.id.list_view_dev);
        devAdapter=new DevAdapter();
        devListView.setAdapter(devAdapter);
    }

    //运行在主线程中
    private void showView(boolean show){
        // The device and profile containers are mutually exclusive: one is always visible and the
        // other gone.
        findViewById(R.id.view_dev).setVisibility(show?View.VISIBLE:View.GONE);
        findViewById(R.id.view_user_msg).setVisibility(show?View.GONE:View.VISIBLE);
        if(show){
            tvTitle.setText(R.string.uac_user_msg_text_devices);
            // The device list is fetched again every time the panel is opened, so it reflects the
            // server at that moment.
            getDevList();
        }else{
            tvTitle.setText(R.string.uac_user_msg_title);
        }
        isDevShow=show;
    }


    /**
     * Builds a fresh model from the six values cached in preferences. accType, hasPwd and userUid
     * are not set here; they get values only from the server or the callback.
     */
    private void initUserMsg(){
        userInfo=new UserMsg();
        userInfo.userHeadUrl=SharePreferUtils.readUserHeadUrl(mContext);
        userInfo.userNickName=SharePreferUtils.readUserNickName(mContext);
        userInfo.userPhoneNum=SharePreferUtils.readUserPhone(mContext);
        userInfo.userWxId=SharePreferUtils.readWxId(mContext);
        userInfo.userWbId=SharePreferUtils.readWbId(mContext);
        userInfo.userQqId=SharePreferUtils.readQQId(mContext);
    }

    /**
     * Looks up the views and attaches their listeners again on every call. setOnClickListener
     * replaces the previous listener, so repeated refreshes do not stack handlers.
     */
    private void initUserInfoView(){
        loadingView=findViewById(R.id.view_loading);
        tvPhoneTitle=(TextView)findViewById(R.id.tv_phone_title);
        tvPwdTitle=(TextView)findViewById(R.id.tv_pwd_title);
        tvPhone=(TextView)findViewById(R.id.tv_phone);
        tvNickName=(TextView)findViewById(R.id.tv_nick_name);
        headImg=(ImageView)findViewById(R.id.img_header_pic);
        rlPhone=(RelativeLayout)findViewById(R.id.rl_phone);
        rlPwd=(RelativeLayout)findViewById(R.id.rl_pwd);
        rlPwd.setVisibility(View.GONE);

        rlHeader=(RelativeLayout)findViewById(R.id.rl_header);
        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery picker. The result comes back to onActivityResult under
                // CODE_REQTUEST_PHOTO_PICK, which starts the crop step.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,CODE_REQTUEST_PHOTO_PICK);
            }
        });
        rlNickName=(RelativeLayout)findViewById(R.id.rl_nick_name);
        rlNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateDialog();
            }
        });

        tvPhone.setText(userInfo.userPhoneNum);
        tvNickName.setText(userInfo.userNickName);
        // The phone row is hidden only when both the nickname and the phone are empty. For
        // example, nickname "abcd" with no phone shows the row titled bind phone, and any
        // non-empty phone shows the title change phone.
        if(TextUtils.isEmpty(userInfo.userNickName)
                &&TextUtils.isEmpty(userInfo.userPhoneNum)){
            rlPhone.setVisibility(View.GONE);
        }else{
            rlPhone.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(userInfo.userPhoneNum)){
                tvPhoneTitle.setText(R.string.uac_user_msg_text_bind_phone);
            }else {
                tvPhoneTitle.setText(R.string.uac_user_msg_text_change_phone);
            }
        }
        findViewById(R.id.btn_user_msg_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitTipsDialog();
            }
        });

        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone routes the tap to bindPhone, and an existing phone routes it to
                // changePhone. Both result listeners here are empty.
                if(TextUtils.isEmpty(userInfo.userPhoneNum)){
                    UacHelper.bindPhone(UserMsgActivity.this, new UacHelper.OnRequestListener() {
                        @Override
                        public void onFailed(int errorCode, String error) {
                        }

                        @Override
                        public void onSucessed(UserMsg userMsg) {
                        }
                    });
                }else{
                    UacHelper.changePhone(UserMsgActivity.this, new UacHelper.OnRequestListener() {
                        @Override
                        public void onFailed(int errorCode, String error) {

                        }

                        @Override
                        public void onSucessed(UserMsg userMsg) {

                        }
                    });
                }
            }
        });

        findViewById(R.id.rl_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(true);
            }
        });

        rlPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A phone number is required before a password can be set. A hasPwd of 1 opens the
                // change-password mode and 0 opens set-password. Any other value sends no isSetPwd
                // extra at all.
                if(TextUtils.isEmpty(userInfo.userPhoneNum)){
                    showToast(mContext,R.string.uac_tips_error_need_set_phone);
                }else{
                    Intent intent=new Intent();
                    if(1==userInfo.hasPwd){
                        //修改登录密码
                        intent.putExtra("isSetPwd",false);
                    }else if(0==userInfo.hasPwd){
                        //设置登录密码
                        intent.putExtra("isSetPwd",true);
                    }
                    intent.putExtra("isBindPhone",false);
                    intent.putExtra("isPwdShow",true);
                    intent.setClass(mContext,LoginOrBindActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Runs before the WX, QQ and WB views are bound. If the URL is empty, the current image is
        // left unchanged.
        setUserLogo(userInfo.userHeadUrl);

        rlWX=(RelativeLayout)findViewById(R.id.rl_wx);
        rlWB=(RelativeLayout)findViewById(R.id.rl_wb);
        rlQQ=(RelativeLayout)findViewById(R.id.rl_qq);
        tvWB=(TextView)findViewById(R.id.tv_wb_id);
        tvQQ=(TextView)findViewById(R.id.tv_qq_id);
        tvWX=(TextView)findViewById(R.id.tv_wx_id);

        // Each linked-account row is shown only when its id is non-empty, and its text is set
        // either way.
        rlWX.setVisibility(TextUtils.isEmpty(userInfo.userWxId)?View.GONE:View.VISIBLE);
        rlQQ.setVisibility(TextUtils.isEmpty(userInfo.userQqId)?View.GONE:View.VISIBLE);
        rlWB.setVisibility(TextUtils.isEmpty(userInfo.userWbId)?View.GONE:View.VISIBLE);
        tvWB.setText(userInfo.userWbId);
        tvQQ.setText(userInfo.userQqId);
        tvWX.setText(userInfo.userWxId);
    }


    /**
     * Prompts for a new nickname in a dialog with an edit field. The positive button is built with
     * a null listener, and its click handler is replaced after show(). Because the dialog is
     * dismissed only once validation passes, a rejected name leaves it open for correction.
     */
    private void showUpdateDialog(){
        View view=LayoutInflater.from(this)
                .inflate(R.layout.qk_editext_layout,null);
        final EditText editText=(EditText)view.findViewById(R.id.uac_edittext);

        final QKAlertDialog mDialog=new QKAlertDialog
                .Builder(mContext)
                .setTitle(R.string.uac_dialog_title_nick_name)
                .setView(view)
                .setPositiveButton(android.R.string.ok,null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        mDialog.show();

        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String nickName=editText.getText().toString();
                // A result of -1 means the name is valid. Any other value is the string resource
                // id of the error to toast.
                int tipsRes=checkInputNickName(nickName);
                if(-1 != tipsRes){
                    showToast(mContext,tipsRes);
                    return;
                }
                // 1: 昵称
                updateUserMsg(nickName,1);
                // Closes the dialog right after the request is sent, without waiting for its
                // response.
                if(mDialog!=null){
                    mDialog.dismiss();
                }
            }
        });
    }


    /**
     * Accepts only a non-empty run of characters from the pattern's class: the given Unicode
     * range, ASCII letters, digits and underscore. Any other character fails the match.
     */
    private boolean isNickNameRegular(String nickName){
        Pattern pattern = Pattern.compile("^[\\u4e00-\\u9fa5_a-zA-Z0-9_]+$");
        Matcher match=pattern.matcher(nickName);
        return match.matches();
    }

    /**
     * Asks for confirmation first; only the OK button logs out.
     */
    private void showExitTipsDialog(){
        QKAlertDialog.Builder builder=new QKAlertDialog.Builder(mContext,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(R.string.uac_dialog_title_common_tips)
                .setMessage(R.string.uac_tips_logout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               logout();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }


    /**
     * Checks run in this order: empty, then an ASCII space, then length, then characters, and the
     * first failure decides the message. The length comes from StrUtils.length and must be 4 to 16
     * inclusive, so a value of 3 or 17 gives the length error. Other whitespace, such as a tab,
     * passes the space check but fails the pattern.
     */
    private int checkInputNickName(String nickName){
        if(TextUtils.isEmpty(nickName)){
            return R.string.uac_tips_error_input_empty;
        }else if(nickName.contains(" ")){
            return R.string.uac_tips_error_input_contain_blank;
        }else{
            int nickNameLength= StrUtils.length(nickName);
            if(nickNameLength>16||nickNameLength<4){
                return R.string.uac_tips_error_nick_name_length;
            }else{
                if(!isNickNameRegular(nickName)){
                    return R.string.uac_tips_error_nick_name_content;
                }
            }
        }
        return -1;
    }

    private void setUserLogo(String logoPath){
        if(TextUtils.isEmpty(logoPath)){
            return;
        }
        // Both the placeholder and the error image are the default header drawable. SIZE_ORIGINAL
        // with dontTransform loads the image at its source size without transformations. The
        // application context keeps the request independent of this activity's lifecycle.
        Glide.with(getApplicationContext())
                .load(logoPath)
                .placeholder(R.drawable.uac_header_default)
                .error(R.drawable.uac_header_default)
                .dontTransform()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(headImg);
    }


    /**
     * Either callback hides the loading view, which also ends the loading started by avatar
     * uploads and updates. On a success code, all nine fields are written into userInfo, including
     * the linked-account ids, and the rebind is then posted to the UI thread.
     */
    private void getUserMsg(){
        UacReqHelper.getInstance(mContext).reqUserInfo(new UacReqHelper.IRespCallback() {
            @Override
            public void onFailed(Throwable e) {
                showLoadingView(false);
                showToast(mContext, R.string.uac_tips_error_user_msg_get_failed);
            }

            @Override
            public void onResp(final RespInfo respInfo) {
                showLoadingView(false);
                if(respInfo==null){
                    showToast(mContext, R.string.uac_tips_error_user_msg_get_failed);
                }else if(respInfo.rtnCode!=0){
                    // The server's own message is shown whenever the return code is non-zero.
                    showToast(mContext, respInfo.rtnMsg);
                }else{
                    userInfo.accType=respInfo.accType;
                    userInfo.hasPwd=respInfo.hasPwd;
                    userInfo.userHeadUrl=respInfo.logoUrl;
                    userInfo.userNickName=respInfo.nickName;
                    userInfo.userPhoneNum=respInfo.phoneNum;
                    userInfo.userUid=respInfo.uid;
                    userInfo.userWxId=respInfo.wxId;
                    userInfo.userQqId=respInfo.qqId;
                    userInfo.userWbId=respInfo.wbId;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initUserInfoView();
                        }
                    });
                }
            }

        });
    }

    // type: 1 昵称, 2 头像
    private void updateUserMsg(final String content, final int type){
        // On a success code it refreshes the profile through getUserMsg, which hides the loading
        // view, and also writes the new value straight into the view so the change shows before
        // the refetch returns. On a non-zero code it hides the loading view and shows the server
        // message.
        UacReqHelper.getInstance(mContext)
                .updateUserInfo(type, content, new UacReqHelper.IRespCallback() {
                    @Override
                    public void onFailed(Throwable e) {
                        showLoadingView(false);
                        showToast(mContext, R.string.uac_tips_error_update_failed);
                    }

                    @Override
                    public void onResp(RespInfo respInfo) {
                        if(respInfo.rtnCode!=0){
                            showLoadingView(false);
                            showToast(mContext, respInfo.rtnMsg);
                        }else{
                            showToast(mContext, R.string.uac_update_success);
                            getUserMsg();
                            // For the avatar case, content is the logoUrl returned by the upload,
                            // so setUserLogo can load it directly.
                            if(2==type){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setUserLogo(content);
                                    }
                                });
                            }else if(1==type){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvNickName.setText(content);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the online devices for the device panel. On failure, clicking the back area runs
     * backOperator, which returns to the profile panel because the device panel is showing at that
     * point.
     */
    private void getDevList(){
        UacReqHelper.getInstance(mContext).reqOnlineDev(new UacReqHelper.IRespCallback() {
            @Override
            public void onFailed(Throwable e) {
                showToast(mContext,R.string.uac_tips_error_dev_list_get_failed);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(backImg!=null)
                        backImg.performClick();
                    }
                });
            }

            @Override
            public void onResp(final RespInfo respInfo) {
                if(respInfo.rtnCode!=0){
                    showToast(mContext,respInfo.rtnMsg);
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter keeps its own copy of this list and redraws the rows.
                            devAdapter.setDevInfos(respInfo.devList);
                        }
                    });
                }
            }

        });
    }

    /**
     * Requests logout with no callback and closes the screen at once, without waiting for the
     * result.
     */
    private void logout(){
        UacReqHelper.getInstance(mContext).logout(null);
        finish();
    }


    /**
     * The two request codes let onActivityResult tell a crop result from a gallery pick.
     */
    private final int CODE_REQTUEST_PHOTO_CUT=1000;
    private final int CODE_REQTUEST_PHOTO_PICK=1001;
    //裁剪的图片文件路径,默认一个路径为自己设
    private String corpFilePath = (Environment.getExternalStorageDirectory().getPath()
            + File.separator +"cutcamera.jpg");
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_REQTUEST_PHOTO_PICK: {
                    if (null == intent || null == intent.getData()) {
                        showToast(mContext, R.string.uac_tips_error_pic_get_failed);
                        return;
                    }
                    try {
                        // Chains directly into the crop screen. A null intent here only happens
                        // when building the crop intent threw.
                        Intent corpIntent = CutForPhoto(intent.getData());
                        if (null != corpIntent) {
                            startActivityForResult(corpIntent, CODE_REQTUEST_PHOTO_CUT);
                        } else {
                            showToast(mContext, R.string.uac_tips_error_pic_get_failed);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.e(TAG, "[onActivityResult][CODE_REQTUEST_PHOTO_PICK][Throwable]" + e);
                        showToast(mContext, R.string.uac_tips_error_pic_get_failed);
                    }
                }
                break;

                case CODE_REQTUEST_PHOTO_CUT: {
                    // The loading view shown here is hidden by the upload or update failure paths,
                    // or by the final getUserMsg.
                    showLoadingView(true);
                    // Starts from corpFilePath and switches to the path resolved from the returned
                    // URI only if that file exists. A null path makes new File throw, and the
                    // catch below then keeps the fallback.
                    String filePath = corpFilePath;
                    try {
                        if (null != intent && null != intent.getData()) {
                            String path = getRealPathFromUri(intent.getData());
                            File file = new File(path);
                            Log.i(TAG, "[onActivityResult][corp][path]" + path);
                            if (!TextUtils.isEmpty(path) && file.exists()) {
                                filePath = path;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.e(TAG, "[onActivityResult][CODE_REQTUEST_PHOTO_CUT][Throwable]" + e);
                    }
                    UacReqHelper.getInstance(mContext)
                            .uploadFile(filePath, new UacReqHelper.IRespCallback() {
                                @Override
                                public void onFailed(Throwable e) {
                                    showLoadingView(false);
                                    showToast(mContext, R.string.uac_tips_error_upload_failed);
                                }

                                @Override
                                public void onResp(RespInfo respInfo) {
                                    // Success needs both a zero code and a non-empty logoUrl. That
                                    // URL is then sent as the avatar update (type 2), and the
                                    // loading view stays up until that request finishes.
                                    if (respInfo.rtnCode == 0 && !TextUtils.isEmpty(respInfo.logoUrl)) {
                                        updateUserMsg(respInfo.logoUrl, 2);
                                    } else {
                                        showLoadingView(false);
                                        showToast(mContext, respInfo.rtnMsg);
                                    }
                                }
                            });
                }
                break;
            }

        }
    }

    /**
     * 根据Uri查询图片的真实文件路径
     */
    public String getRealPathFromUri(Uri contentUri) {
        // Resolves a content URI by reading the MediaStore DATA column of its first row. It
        // returns null if the query yields no cursor, and the finally block closes any cursor that
        // was opened.
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /***
     * 针对 选择图片，进行裁剪
     * @param uri
     * @return
     */
    private Intent CutForPhoto(Uri uri){
        // Builds a crop request for a square image, 1:1, dp2px(150) pixels wide and high. With
        // return-data false the cropped JPEG is written to the corpFilePath URI rather than
        // returned as a bitmap. Any exception yields null.
        try {
            //直接裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            //设置裁剪之后的图片路径文件
            File cutfile = new File(corpFilePath);
            Uri outputUri = Uri.fromFile(cutfile);
            intent.putExtra("crop", true);
            //设置宽高比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            //设置裁剪图片宽高
            intent.putExtra("outputX", dp2px(150));
            intent.putExtra("outputY",dp2px(150));
            intent.putExtra("scale", true);

            //设置是否返回数据
            intent.putExtra("return-data", false);
            //设置输入Uri
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            //设置输出
            if (outputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }
            //设置是否启用人脸识别
            intent.putExtra("noFaceDetection", true);
            //设置输出格式
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            return intent;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts to the UI thread, so the upload and request callbacks can call it from any thread.
     * loadingView is assigned in initUserInfoView, so that must have run before the first call.
     */
    private void showLoadingView(final boolean isshow){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(isshow?View.VISIBLE:View.GONE);
                progressView = findViewById(R.id.loading);
                progressView.setType(1);

            }
        });

    }

    /**
     * Backs the device ListView. Rows show each device's model and its formatted login time.
     */
    class DevAdapter extends BaseAdapter{

        private List<DevInfo> devInfos;

        @Override
        public Object getItem(int position) {
            return getDevInfo(position);
        }

        public void setDevInfos(ArrayList<DevInfo> dInfos){
            if(null!=dInfos) {
                // A null list is ignored and the previous rows stay. Otherwise a shallow clone is
                // stored, so later changes to the response's list do not alter the rows.
                devInfos=(ArrayList<DevInfo>) dInfos.clone();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Returns zero both when no list has been set and when the list is empty.
            if(devInfos!=null&&devInfos.size()>0){
                return devInfos.size();
            }
            return 0;
        }

        public DevInfo getDevInfo(int position){
            if(devInfos!=null&&devInfos.size()>0){
                return devInfos.get(position);
            }
            // Returns a new empty DevInfo when there is no data, rather than null.
            return new DevInfo();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v=null;
            // Inflates a row only when there is no recycled view to reuse.
            if(convertView==null){
                v=View.inflate(getApplicationContext(),R.layout.uac_item_dev,null);
            }else{
                v=convertView;
            }
            DevInfo item=devInfos.get(position);
            TextView tvName=(TextView)v.findViewById(R.id.tv_phone_name);
            TextView tvOSName=(TextView)v.findViewById(R.id.tv_phone_os_name);
            tvName.setText(item.devModel);
            // The raw devLoginTime is shown through getStringDate rather than as stored.
            tvOSName.setText(getStringDate(item.devLoginTime));
            return v;
        }
    }

}
