/*
 * Lets the user edit their profile (photos, nickname, birthday-based age and constellation,
 * region, gender, voice clip and signature) and sends all the edits as one AccountUpdateRequest.
 * onCreate builds the views, then starts a background read of the current profile; the result
 * comes back to the main thread through uiHandler and fills the views. userProfile is kept as the
 * saved baseline, and ProfileUtil change callbacks refresh it. Edits change only local fields and
 * view text, and hasChanges compares them with the baseline to decide whether leaving needs the
 * save dialog. Text fields and the voice clip return through onActivityResult, photos go through
 * photoManager, and saving goes to presenter9.
 */
package com.tordelia.pupolar.app.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.me.photos.DragSquareView;
import com.tordelia.pupolar.app.me.photos.PhotoDragPresenter;
import com.tordelia.pupolar.app.me.photos.PhotoDragPresenterImpl;
import com.tordelia.pupolar.app.me.voice.VoicePlayView;
import com.tordelia.pupolar.app.me.voice.VoiceRecordActivity;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.network.entity.AccountUpdateRequest;
import com.tordelia.pupolar.app.util.AccountMaskUtil;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PermissionUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.CommonTitleView;
import com.tordelia.pupolar.app.view.ConfirmDialog;
import com.tordelia.pupolar.app.view.crop.CropHelper;
import com.tordelia.pupolar.app.view.DateWheelDialog;
import com.tordelia.pupolar.app.view.PhotoSelectDialog;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class ProfileEditActivity extends BaseMVPActivity implements View.OnClickListener, AccountUpdateContract.AccountUpdateView, ProfileUtil.ContentChangedListener {

    private static final String TAG = "ProfileEditActivity";

    /**
     * Request codes for the text-input screens. onActivityResult routes results by these codes,
     * and voice recording uses 100, so every code it handles must stay distinct.
     */
    private static final int CODE_NICK = 20001;
    private static final int CODE_LOCATION = 20002;
    private static final int CODE_SIGNTURE = 20003;
    private CommonTitleView titleView;
    private RelativeLayout nickNameLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout locationLayout;
    private View signatureLayout;
    private View voiceLayout;
    private TextView constellationText; //星座
    private ImageView headImage;
    private VoicePlayView voicePlayView;
    private TextView nickNameText;
    private TextView locationText;

    private TextView genderText;
    private View genderLayout;

    private TextView signatureText;
    private Context context;

    private ProgressAlertDialog loadingDialog;

    private DateWheelDialog birthdayPicker;

    /**
     * These are checked and requested as one set under request code 2000, and the photo menu opens
     * only when the whole set is granted.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private PhotoSelectDialog photoActionSheet = null;

    private String voiceUrl;
    private ProfileInfo userProfile;

    /**
     * Stored as "year-month-day". A null or empty value means no birthday is put in the request on
     * save.
     */
    private String birthday;//用户生日

    /**
     * Stays -1 until the background load writes the profile age. A birthday pick replaces it with
     * the difference between calendar years.
     */
    private int age = -1; //用户的年龄

    private int constellation = 0;//用户星座

    /**
     * These hold the clicked grid slot and its flag while the permission request is pending, so
     * onRequestPermissionsResult can open the menu for that same slot.
     */
    private int pendingPhotoIndex;
    private boolean pendingPhotoFlag;

    /**
     * 2 is male, 1 is female, and 0 shows the unknown text. Both the background load and the
     * gender dialog set it.
     */
    private int gender = 0;//用户性别

    private PhotoDragPresenter photoManager;
    private ConfirmDialog saveDialog;

    /**
     * Bound to the main looper so that fillProfile touches views on the UI thread. onDestroy
     * clears its messages so a late load does not fill a destroyed screen.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 10001) {
                fillProfile((ProfileInfo) (msg.obj));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Routes grid clicks through the permission check, then seeds the grid from the baseline: the
     * interest image list if it has any entries, otherwise the single header image. It needs
     * userProfile to be set first, which is why onCreate calls it last.
     */
    private void initPhotoGrid() {
        DragSquareView gall = findViewById(R.id.drag_square);
        gall.setOnDragItemClickListener(new DragSquareView.DragItemClickListener() {
            @Override
            public void onItemClick(int index, boolean state) {
                if (PermissionUtil.hasPermissions(ProfileEditActivity.this, permissions)) {
                    onPhotoItemClick(index, state);
                } else {
                    pendingPhotoIndex = index;
                    pendingPhotoFlag = state;
                    PermissionUtil.requestPermissions(ProfileEditActivity.this, permissions, 2000);
                }
            }
        });
        photoManager = new PhotoDragPresenterImpl(this, gall);
        List<String> imageList = userProfile.getInterests();
        if (imageList != null && imageList.size() > 0) {
            photoManager.addImages(imageList.toArray(new String[imageList.size()]));
        } else {
            photoManager.addImages(userProfile.getHeaderImg());
        }
    }

    /**
     * Hands the base class a new presenter built by initPresenter.
     */
    @Override
    protected BasePresenter2 onFragmentAction() {
        return initPresenter();
    }

    @Override
    protected BaseView2 createView() {
        return initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setLightStatusBar(this, true);
        context = this;
        setContentView(R.layout.profile_edt_activity);
        initViews();
        // The load posts its result to the main looper, so fillProfile cannot run until onCreate
        // returns. By then userProfile, which fillProfile reads for the avatar placeholder, has
        // been assigned.
        loadUserProfileAsync();
        userProfile = ProfileUtil.getInstance(AppContext.application).getCurrentProfile();
        // Registers for profile changes so that hasChanges compares against the latest saved data.
        // onDestroy unregisters it.
        ProfileUtil.getInstance(AppContext.application).addListener(this);
        birthday = userProfile.getBirthday();
        Logger2.debug(TAG, " current user profile init = " + ProfileUtil.getInstance(context).getCurrentProfile().toString());

        initPhotoGrid();
    }

    private void initViews() {

        titleView = findViewById(R.id.common_title_view);
        nickNameLayout = findViewById(R.id.rll_nick_name_edt);
        ageLayout = findViewById(R.id.rll_age_edt);
        locationLayout = findViewById(R.id.rll_location_edt);
        voiceLayout = findViewById(R.id.rll_voice);
        voicePlayView = findViewById(R.id.voice);
        signatureLayout = findViewById(R.id.rll_signature);

        headImage = findViewById(R.id.img_head);
        nickNameText = findViewById(R.id.edt_nick_name);
        locationText = findViewById(R.id.txt_loction);
        constellationText = findViewById(R.id.txt_constellation);
        genderLayout = findViewById(R.id.btn_gender);
        genderText = findViewById(R.id.txt_gender);
        signatureText = findViewById(R.id.txt_signature);

        nickNameLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);

        // The title-bar back button applies the same rule as onBackPressed, except that here it
        // calls finish directly.
        titleView.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasChanges())
                    showSaveDialog();
                else
                    finish();
            }
        });

        titleView.setRightBtnIcon(R.drawable.right_hook_select);
        titleView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // Back and outside taps cannot dismiss it. showUpdateError shows it and showUpdateSuccess
        // hides it.
        loadingDialog = new ProgressAlertDialog(context);
        loadingDialog.setCancelable(false); //不可取消loading
        loadingDialog.setMessage(getString(R.string.please_waiting));
    }


    /**
     * Builds the request from the current view text and local fields rather than from userProfile,
     * so every field is sent even if unchanged. It returns early when the network check fails, and
     * returns with a toast when photoManager reports no image list.
     */
    private void saveProfile() {
        if (!ConnectivityMonitor.getInstance(context).checkNetwork(null)) return;
        // Sets task 2's status to 1 before the request is built, so this happens even when the
        // image check below stops the save.
        TaskDao.updateTaskStatus(context, String.valueOf(2), 1);

        List<String> interests = null;
        if (photoManager != null) {
            interests = photoManager.getImageUrls();
            if (interests == null) {
                Toast.makeText(getApplicationContext(), R.string.upload_photo, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        AccountUpdateRequest request = new AccountUpdateRequest();
        request.setAddress(locationText.getText().toString());
        request.setAge(age);
        request.setConstellation(constellation);
        request.setSex(gender);
        request.setNickName(nickNameText.getText().toString());
        request.setHeaderBanner(interests);
        // An empty birthday leaves the request's birthday unset instead of sending an empty
        // string.
        if (!TextUtils.isEmpty(birthday))
            request.setBirthday(birthday);
        request.setPersonVoice(voiceUrl);
        request.setPersonSign(signatureText.getText().toString());


        // presenter9 must have been set through setPresenter before any save. The second call
        // passes field code 2.
        presenter9.submitAccountUpdate(request);
        presenter9.onFieldSelected(2);

    }

    //判断资料是否有变更，有变更则提示是否放弃编辑，没有变更数据则直接退出
    private boolean hasChanges() {
        // Each check compares an edited value with the baseline and returns at the first
        // difference. The int fields are boxed, so equal values compare equal. The photo lists
        // compare element by element in order, so reordering counts as a change. The voice URL is
        // compared with getEmail, the same getter fillProfile loads it from.
        if (!Objects.equals(locationText.getText().toString(), userProfile.getRegion()))
            return true;
        if (!Objects.equals(age, userProfile.getAge()))
            return true;
        if (!Objects.equals(constellation, userProfile.getConstellation()))
            return true;
        if (!Objects.equals(gender, userProfile.getSex()))
            return true;
        if (!Objects.equals(nickNameText.getText().toString(), userProfile.getNickName()))
            return true;
        if (!Objects.equals(photoManager.getImageUrls(), userProfile.getInterests()))
            return true;
        if (!Objects.equals(birthday, userProfile.getBirthday()))
            return true;
        if (!Objects.equals(voiceUrl, userProfile.getEmail()))
            return true;
        if (!Objects.equals(signatureText.getText().toString(), userProfile.getSignature()))
            return true;
        return false;
    }

    @Override
    public void onClick(View v) {
        // The throttle key is the class hash, so all rows share one key. A tap on any row is
        // ignored whenever ActionThrottle reports it as a duplicate of an earlier tap.
        if (ActionThrottle.isDuplicate(getClass().hashCode())) {
            return;
        }
        switch (v.getId()) {
            case R.id.rll_nick_name_edt:
                // Opens the text editor seeded with the current nickname. The edited text comes
                // back in onActivityResult under CODE_NICK.
                InputContentActivity.start(context, context.getString(R.string.nick_name),
                        context.getString(R.string.input_nickname), nickNameText.getText().toString(),
                        20, CODE_NICK); // 最大20字符
                break;
            case R.id.rll_age_edt:
                showBirthdayPicker();  //选择生日，由生日计算年龄，星座和日期
                break;
            case R.id.rll_location_edt:
                // The address editor also caps input at 20 characters and returns its text under
                // CODE_LOCATION.
                InputContentActivity.start(context, context.getString(R.string.input_address),
                        context.getString(R.string.input_address), locationText.getText().toString(),
                        20, CODE_LOCATION);
                break;
            case R.id.rll_voice:
                openVoiceRecord();
                break;
            case R.id.rll_signature:
                InputContentActivity.start(context, context.getString(R.string.personal_signature),
                        context.getString(R.string.personal_signature), signatureText.getText().toString(),
                        60, CODE_SIGNTURE); // 最大60字符
                break;

            case R.id.btn_gender://选择性别
                showGenderDialog();

                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh dialog on each call and ticks the current choice (nothing is ticked for
     * gender 0). A pick updates only the local field and the label; nothing is saved until
     * saveProfile runs.
     */
    private void showGenderDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gender_select_layout, null);
        // Kept in a field because the click listeners below dismiss it.
        genderDialog = new ConfirmDialog(context, view);
        TextView textDialogTitle = view.findViewById(R.id.txt_dialog_title);
        LinearLayout btnMale = view.findViewById(R.id.btn_male_select);
        TextView txtMale = view.findViewById(R.id.txt_male);
        ImageView imgMan = view.findViewById(R.id.img_male_hook);
        LinearLayout btnFamle = view.findViewById(R.id.btn_female_select);
        TextView txtFemale = view.findViewById(R.id.txt_female);
        ImageView imgFemale = view.findViewById(R.id.img_femal_hook);

        if (gender == 2) {
            imgMan.setVisibility(View.VISIBLE);
        } else if (gender == 1) {
            imgFemale.setVisibility(View.VISIBLE);
        }
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.dismiss();
                imgFemale.setVisibility(View.GONE);
                imgMan.setVisibility(View.VISIBLE);
                genderText.setText(context.getString(R.string.male));
                gender = 2;
            }
        });
        btnFamle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.dismiss();
                imgMan.setVisibility(View.GONE);
                imgFemale.setVisibility(View.VISIBLE);
                genderText.setText(context.getString(R.string.female));
                gender = 1;
            }
        });
        genderDialog.show();
    }


    private void onPhotoItemClick(int index, boolean state) {
        // 先检查相关权限，若当前没有获取所需权限，则重新申请相应权限
        if (PermissionUtil.hasPermissions(this, permissions)) {
            // The grid listener has already checked permissions, so this first branch is the one
            // normally taken.
            showPhotoActionMenu(index, state);
        } else {
            PermissionUtil.requestPermissions(this, permissions, 2000);
        }
    }

    /**
     * state both decides whether the delete entry is shown and is passed on to photoManager, with
     * the slot index, for every action.
     */
    private void showPhotoActionMenu(int index, boolean state) {
        final int position = index;
        final boolean openCamera = state;
        photoActionSheet = new PhotoSelectDialog.PhotoSelectDialogBuilder(context)
                .setShowDelete(state)
                .setAlbumListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoManager.openGallery(position, openCamera);
                        photoActionSheet.dismiss();
                    }
                })
                .setTakePhotoListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoManager.openCamera(position, openCamera);
                        photoActionSheet.dismiss();
                    }
                })
                .setDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is refused with a toast when the grid holds one image or none,
                        // so at least one photo always remains.
                        List<String> imageUrls = photoManager.getImageUrls();

                        if (imageUrls == null || imageUrls.size() <= 1) {
                            Toast.makeText(getApplicationContext(), R.string.toast_delete_default_head, Toast.LENGTH_SHORT).show();
                        } else {
                            photoManager.removeImage(position, openCamera);
                        }
                        photoActionSheet.dismiss();
                    }
                })
                .build();
        photoActionSheet.show();
    }


    /**
     * The dialog is created once and reused. The isShowing check stops a repeated back press from
     * showing it twice.
     */
    private void showSaveDialog() {
        if (saveDialog == null)
            saveDialog = createSaveDialog();
        if (!saveDialog.isShowing())
            saveDialog.show();
    }

    /**
     * The listeners read the saveDialog field, which is assigned from this method's return value
     * before any click can reach them. The negative button discards the edits and finishes; the
     * positive button saves.
     */
    private ConfirmDialog createSaveDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_save_profile_edt, null);
        TextView cancelTv = view.findViewById(R.id.negative_button);
        TextView okTv = view.findViewById(R.id.positive_button);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
                finish();
            }
        });

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
                saveProfile();  //保存
            }
        });
        return new ConfirmDialog(this, view);
    }

    /**
     * Seeds the picker from birthday, split on "-" into exactly three parts, and converts the
     * stored month to a 0-based one: a middle part of 7 becomes 6. Otherwise the picker opens at
     * year 2000, month 0, day 1. A parse failure is only logged, and any parts parsed before it
     * are kept.
     */
    private void showBirthdayPicker() {
        int year = 2000;
        int month = 0;
        int day = 1;

        if (!TextUtils.isEmpty(birthday)) {
            String[] birthArr = birthday.split("-");
            if (birthArr.length == 3) {
                try {
                    year = Integer.valueOf(birthArr[0]);
                    month = Integer.valueOf(birthArr[1]) - 1;
                    day = Integer.valueOf(birthArr[2]);
                } catch (Exception e) {
                    Logger2.error(TAG, e.getMessage());
                }
            }
        }
        showDatePicker(year, month, day);
    }

    private void showDatePicker(int year, int month, int day) {
        birthdayPicker = new DateWheelDialog(this, new DateWheelDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                //由生日计算年龄，星座
                Calendar selectedCalendar = Calendar.getInstance();
                // Treats the listener's month as 1-based, so a month of 3 lands on Calendar index
                // 2.
                selectedCalendar.set(year, month - 1, day);

                Calendar currentCalendar = Calendar.getInstance();
                boolean before = currentCalendar.before(selectedCalendar);
                // Picking a future date shows a toast and leaves age, constellation and birthday
                // unchanged.
                if (selectedCalendar.after(currentCalendar)) {
                    //选择未来的日期
                    ToastUtil.show(context, R.string.cannot_select_future_date, 0);
                    return;
                }
                // Only the years are subtracted. A birthday later in the current year still counts
                // the full difference, which is one more than the completed years.
                int year_age = currentCalendar.get(Calendar.YEAR) - year;
                age = year_age;
                String showAge = context.getString(R.string.how_years_old);

                String getAge = String.format(showAge, String.valueOf(year_age));
                // The listener's month is passed to AccountMaskUtil unchanged.
                constellation = AccountMaskUtil.getConstellation(context, year, month, day);

                String tempText = "";
                if (age == -1) {
                    tempText = AccountMaskUtil.getConstellationName(context, constellation);
                } else {
                    tempText = getAge + "." + AccountMaskUtil.getConstellationName(context, constellation);
                }

                constellationText.setText(tempText);
                // The month is stored as the listener gave it, without zero padding.
                // showBirthdayPicker subtracts 1 when it reads this value back.
                birthday = year + "-" + month + "-" + day;
            }

        }, year, month, day);
        birthdayPicker.show();
    }

    /**
     * Passes the existing clip URL, if there is one. The new URL is read back in onActivityResult
     * under request 100.
     */
    private void openVoiceRecord() {
        Intent intent = new Intent(this, VoiceRecordActivity.class);
        if (!TextUtils.isEmpty(voiceUrl)) {
            intent.putExtra("url", voiceUrl);
        }
        startActivityForResult(intent, 100);
    }

    private AccountUpdateContract.AccountUpdatePresenter presenter9;

    protected AccountUpdateContract.AccountUpdatePresenter initPresenter() {
        return new ProfileEditPresenter(this, this);
    }

    protected AccountUpdateContract.AccountUpdateView initView() {
        return this;
    }

    /**
     * Receives the presenter that saveProfile and onDestroy call, and both depend on it being
     * non-null.
     */
    public void setPresenter(AccountUpdateContract.AccountUpdatePresenter presenter9) {
        this.presenter9 = presenter9;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing and also skip the super call, except a
        // cancelled or failed crop, which photoManager still gets (it clears the capture and
        // shows the crop error).
        if (resultCode != RESULT_OK) {
            Logger2.info(TAG, "onActivityResult resultCode is not RESULT_OK! requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
            if (requestCode == CropHelper.REQUEST_CROP) {
                photoManager.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }

        // A null URL from the recorder shows the disabled voice look. The field is still
        // overwritten, so the next save sends no clip.
        if (requestCode == 100) {
            voiceUrl = data.getStringExtra("url");
            if (voiceUrl != null) {
                voicePlayView.stopAnimation(R.drawable.voice_pause_small, R.drawable.voice_play_7);
            } else {
                voicePlayView.showBackground(R.drawable.voice_play_unable);
            }
        } else if (requestCode == CODE_NICK) {
            // All three text editors return their text under the key "EXTRA_RESULT_VALUE".
            String result = data.getStringExtra("EXTRA_RESULT_VALUE");
            nickNameText.setText(result);
        } else if (requestCode == CODE_LOCATION) {
            String result = data.getStringExtra("EXTRA_RESULT_VALUE");
            locationText.setText(result);
        } else if (requestCode == CODE_SIGNTURE) {
            String result = data.getStringExtra("EXTRA_RESULT_VALUE");
            signatureText.setText(result);
        } else
            photoManager.onActivityResult(requestCode, resultCode, data);
        // The super call is reached only for successful results.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every result must be granted before the menu opens, and it opens for the slot saved in
        // pendingPhotoIndex. On denial, a tip appears only when PermissionUtil.shouldShowRationale
        // returns true.
        if (requestCode == 2000) {
            boolean grant = true;
            for (int res : grantResults) {
                grant = grant && (res == PackageManager.PERMISSION_GRANTED);
            }
            if (grant) {
                // 请求的权限全部授权成功，此处可以做自己想做的事了
                showPhotoActionMenu(pendingPhotoIndex, pendingPhotoFlag);
            } else {
                // 没有获取到权限，做特殊处理
                if (PermissionUtil.shouldShowRationale(this, this.permissions)) {
                    PermissionUtil.showPermissionTips(this, getString(R.string.pls_open_storage_and_photo_permission_profile));
                }
            }
        }
    }

    @Override
    public void showAccountName(String accountName) {
        // Loads the given string into headImage as the avatar. The placeholder is picked from the
        // baseline sex: the male drawable for 2, the female one otherwise.
        ImageUtil.loadCircleWithError(context, accountName, headImage,
                userProfile.getSex() == 2 ? R.drawable.avatar_male : R.drawable.profile_avatar_female);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Reads the profile on the disk executor and writes age, gender and constellation from that
     * thread. It then posts the profile to uiHandler as message 10001, so the view updates happen
     * in fillProfile on the main thread.
     */
    public void loadUserProfileAsync() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ProfileInfo profile = ProfileUtil.getInstance(context).getCurrentProfile();
                age = profile.getAge();
                gender = profile.getSex();
                constellation = profile.getConstellation();
                uiHandler.sendMessage(uiHandler.obtainMessage(10001, profile));
            }
        });
    }

    /**
     * The avatar placeholder uses the baseline's sex: female for 1, male otherwise. An age of -1
     * shows only the constellation name; any other age shows "age.constellation".
     */
    private void fillProfile(ProfileInfo profile) {
        if (profile != null) {
            voiceUrl = profile.getEmail();
            ImageUtil.loadCircleImage(context, profile.getHeaderImg(), headImage, userProfile.getSex() ==
                    1 ? R.drawable.avatar_female : R.drawable.avatar_male);
            nickNameText.setText(profile.getNickName());
            if (profile.getAge() == -1) {
                constellationText.setText(AccountMaskUtil.getConstellationName(context, profile.getConstellation()));
            } else {
                String showAge = context.getString(R.string.how_years_old);
                String getAge = String.format(showAge, String.valueOf(profile.getAge()));

                constellationText.setText(getAge + "." + AccountMaskUtil.getConstellationName(context, profile.getConstellation()));
            }
            updateGenderText(profile.getSex()); //更新性别
            if (!TextUtils.isEmpty(voiceUrl)) {
                voicePlayView.stopAnimation(R.drawable.voice_pause_small, R.drawable.voice_play_7);
            } else {
                voicePlayView.showBackground(R.drawable.voice_play_unable);
            }

            locationText.setText(profile.getRegion());
            signatureText.setText(profile.getSignature());
        }
    }

    /**
     * Any value other than 0, 1 or 2 leaves the label as it was.
     */
    public void updateGenderText(int genderType) {
        if (genderType == 2) { //男
            genderText.setText(context.getString(R.string.male));
        } else if (genderType == 1) { //女
            genderText.setText(context.getString(R.string.female));
        } else if (genderType == 0) { //保密
            genderText.setText(context.getString(R.string.unknow));
        }
    }

    private ConfirmDialog genderDialog = null;

    @Override
    protected void onDestroy() {
        if (this.birthdayPicker != null && this.birthdayPicker.isShowing()) {
            this.birthdayPicker.dismiss();
        }
        ProfileUtil.getInstance(context).removeListener(this);
        // onSave runs on every destroy, whether or not the user saved.
        presenter9.onSave();
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        if (saveDialog != null && saveDialog.isShowing())
            saveDialog.dismiss();
        // Hides the loading dialog, which may still be showing. onDestroy runs on the main
        // thread, so the dismissal happens here before the window goes away.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // Queues a second hide on the main executor, which runs after this method returns.
        showUpdateSuccess(); //销毁时隐藏loading
        super.onDestroy();
    }

    @Override
    public void showSaving() {
        // Closing the screen is all this method does. onBackPressed uses it to leave when nothing
        // has changed.
        finish();
    }

    @Override
    public void showUpdateError() {
        // Despite its name, this shows the loading dialog. The call is posted to the main executor
        // so callers on any thread can use it.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //显示loading
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        });
    }

    @Override
    public void showUpdateSuccess() {
        // Posted to the main thread. The isShowing check makes repeated calls harmless.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //隐藏loading
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onContentChanged() { //资料变更时更新userProfile
        Log.i(TAG, "notifyChanged: ");
        // Replaces the baseline that hasChanges compares with, so edits are judged against the
        // latest saved data.
        userProfile = ProfileUtil.getInstance(context).getCurrentProfile();
        Logger2.debug(TAG, " current user profile changed = " + userProfile.toString());
    }

    @Override
    public void onBackPressed() {
        // Leaving with unsaved differences shows the save dialog; otherwise the screen simply
        // finishes.
        if (hasChanges())
            showSaveDialog();
        else
            showSaving();
    }
}
