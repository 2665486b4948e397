/*
 * Runs the chat screen of a game-box conversation: the message list, an emoji grid, a sidebar of
 * quick messages, a press-and-hold voice recorder and a copy/save/delete popup for messages.
 * setArguments supplies the thread id, thread type, game id and chat user, and onAttach caches the
 * activity. createPresenter2 passes these to a GameBoxChatMsgPresenter, which onViewCreated then
 * uses directly, so the presenter must exist before the view is built. User actions are forwarded
 * to the presenter, and it calls back through the view contract (observeMessages,
 * startRecordTimer, clearInput). Voice input is a state machine in voiceState, driven by touch
 * listeners and a 60 second CountDownTimer, and the host activity is cast to GameBoxChatActivity
 * to hide or show its game list.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.social.adapter.ChatContentRcyPagingAdapter;
import com.tordelia.pupolar.app.social.adapter.ChatEmojiRcyAdapter;
import com.tordelia.pupolar.app.social.adapter.OnCardActionListener;
import com.tordelia.pupolar.app.social.adapter.SidebarRcyAdapter;
import com.tordelia.pupolar.app.social.chat.MsgActionListener;
import com.tordelia.pupolar.app.social.util.EmojiUtils;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.msg.MsgBean;
import com.tordelia.pupolar.app.social.msg.MsgImgBean;
import com.tordelia.pupolar.app.social.msg.MsgSideBarBean;
import com.tordelia.pupolar.app.social.msg.MsgTxtBean;
import com.tordelia.pupolar.app.social.msg.SideBarMsgWrapper;
import com.tordelia.pupolar.app.social.viewmodel.MsgPagingViewModel;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EmotionKeyboardHelper;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.InputMethodUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.OpenCloseListener;
import com.tordelia.pupolar.app.util.PermissionUtil;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.util.ToggleListener;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.view.CustomBackEditText;
import com.tordelia.pupolar.app.view.PhotoSelectDialog;
import com.tordelia.pupolar.app.view.ProgressVoiceView;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the contract view the presenter drives and as the click listener for the voice,
 * send/picture, emoji and sidebar-toggle buttons registered in onViewCreated.
 */
public class GameBoxChatMsgFragment extends BaseMVPFragment implements View.OnClickListener, ChatGameBoxContract.ChatGameBoxView {
    private static final String TAG = "GameBoxChatMsgFragment";
    private View rootView;
    private RecyclerView messageRecyclerView;
    private ImageView voiceButton;
    private CustomBackEditText inputEditText;
    private ImageView emojiButton;
    private ImageView sendOrPicButton;
    private RecyclerView emojiRecyclerView;
    private ChatEmojiRcyAdapter emojiAdapter;
    private EmotionKeyboardHelper inputLayoutHelper;
    private LinearLayoutManager linearLayoutManager;


    //sidebar
    private LinearLayout sidebarLayout;
    private ImageView sidebarToggleImage;
    private RecyclerView sidebarRecyclerView;

    //voice
    private LinearLayout voiceRootLayout;
    private ProgressVoiceView voiceProgressView;
    private TextView voiceTipText;
    private ImageView voiceActionImage;
    private LottieAnimationView rightVoiceAnim, leftVoiceAnim;

    //Permissions
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, //读写入SD卡
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA //拍照
    };


    // 0: 未开启语音输入模式
    // 1: 开启语音输入模式
    // 2: 按住录音中, 松手发送语音消息
    // 3: 滑动超出阈值, 松手取消录音
    int voiceState = 0;

    //data
    private List<String> emojiList;
    /**
     * Comes from presenter.getSideBarItems(); the sidebar click handler casts each entry to
     * MsgSideBarBean.
     */
    private List<MsgBean> sidebarItems;
    /**
     * Stays -1 until setArguments reads EXTRA_THREAD_ID, and is passed to both the presenter and
     * the paging view model.
     */
    private long threadId = -1;
    private int threadType = -1;
    private String gameId = "";
    /**
     * Whole seconds elapsed in the current recording, written by the timer's onTick and reset to 0
     * by enterVoiceMode and resetVoiceState.
     */
    private int recordSeconds;
    /**
     * Null until startRecordTimer first runs, which is why every cancel site checks it first.
     */
    private CountDownTimer countDownTimer;
    private int inputType = 1; //1 pic_or_send  2 send

    //活动
    private Activity activity;


    private ChatGameBoxContract.ChatGameBoxPresenter presenter;
    private UserProfile chatUser = null;
    /**
     * Makes only the first scrollToBottom use the longer delay and hide the list until it has
     * scrolled.
     */
    private boolean firstLoad = true;
    private PhotoSelectDialog choosePicDialog = null;
    /**
     * Size of the last submitted paged list, compared with the next one to decide whether to
     * scroll to the end.
     */
    private int lastMsgCount = 0;
    private MsgPagingViewModel msgPagingViewModel;
    private ChatContentRcyPagingAdapter chatContentAdapter;
    private SidebarRcyAdapter sidebarAdapter;

    /**
     * Delegates to createPresenter2, which subclasses can override to supply another presenter.
     */
    @Override
    protected BasePresenter2 createPresenter() {
        return createPresenter2();
    }

    /**
     * Returns createViewCallback(), which gives this fragment unless a subclass overrides it.
     */
    @Override
    protected BaseView2 createView() {
        return createViewCallback();
    }


    /**
     * args must be non-null, because it is dereferenced at once. gameId becomes null, replacing
     * the empty default, when EXTRA_GAME_ID is absent. chatUser must be present, because
     * onViewCreated reads chatUser.accountId.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        threadId = args.getLong("EXTRA_THREAD_ID", -1);
        threadType = args.getInt("EXTRA_THREAD_TYPE", -1);
        gameId = args.getString("EXTRA_GAME_ID");
        chatUser = (UserProfile) args.getSerializable("EXTRA_CHAT_USER");
    }


    /**
     * The cached activity is later cast to GameBoxChatActivity in several places, so the host must
     * be of that type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.debug(TAG, "onViewCreated");
        rootView = view.findViewById(R.id.ll_root_view);
        messageRecyclerView = view.findViewById(R.id.recycle_view);
        voiceButton = view.findViewById(R.id.btn_voice_msg);
        inputEditText = view.findViewById(R.id.edt_input_message);
        emojiButton = view.findViewById(R.id.btn_show_emoji);
        sendOrPicButton = view.findViewById(R.id.btn_choose_pic_or_send);


        emojiRecyclerView = view.findViewById(R.id.emoji_recycle_view);

        //sidebar
        sidebarLayout = view.findViewById(R.id.llt_sidebar);
        sidebarToggleImage = view.findViewById(R.id.img_sidebar);
        sidebarRecyclerView = view.findViewById(R.id.rcy_sidebar);


        //voice record
        voiceRootLayout = view.findViewById(R.id.voice_msg_root_view);
        voiceProgressView = view.findViewById(R.id.progress_bar);
        voiceTipText = view.findViewById(R.id.txt_voice_tip);
        voiceActionImage = view.findViewById(R.id.img_voice_msg_action_type);
        rightVoiceAnim = view.findViewById(R.id.voice_right_anim);
        leftVoiceAnim = view.findViewById(R.id.voice_left_anim);

        // The emoji panel is a grid seven emojis wide.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
        emojiRecyclerView.setLayoutManager(gridLayoutManager);
        // Copies EmojiUtils' list into a fresh list before handing it to the adapter.
        emojiList = new ArrayList<>();
        emojiList.addAll(EmojiUtils.getEmojiList());

        emojiAdapter = new ChatEmojiRcyAdapter(getContext(), emojiClickListener);
        emojiAdapter.setEmojis(emojiList);
        emojiRecyclerView.setAdapter(emojiAdapter);
        sendOrPicButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        sidebarToggleImage.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        messageRecyclerView.setHasFixedSize(true);
        messageRecyclerView.setLayoutManager(linearLayoutManager);
        messageRecyclerView.addItemDecoration(itemDecoration);
        chatContentAdapter = new ChatContentRcyPagingAdapter(activity);
        chatContentAdapter.setRecyclerView(messageRecyclerView);
        // A long-press is reposted to the main-thread executor before the popup menu is built, so
        // the menu is always created on the UI thread.
        chatContentAdapter.setCardListener(new MsgActionListener() {
            @Override
            public void onItemLongClick(final MsgBean message, final View v) {
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        showMessageMenu(message, v);
                    }
                });
            }
        });
        messageRecyclerView.setAdapter(chatContentAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        sidebarAdapter = new SidebarRcyAdapter(activity);
        // Needs the presenter to exist already; the same list object is kept in sidebarItems so
        // click positions index into what the adapter shows.
        sidebarItems = presenter.getSideBarItems();
        sidebarAdapter.setItems(sidebarItems);
        sidebarRecyclerView.setLayoutManager(layoutManager);
        sidebarRecyclerView.setAdapter(sidebarAdapter);
        sidebarAdapter.setListener(sidebarListener);
        presenter.registerListeners();


        // The helper ties the emoji grid, message list, edit text and emoji button together.
        // inputHideListener hears the panel or keyboard showing and hiding, and
        // emotionBoardListener swaps the emoji button icon.
        inputLayoutHelper = EmotionKeyboardHelper.attach(activity)
                .setContentView(emojiRecyclerView)
                .setContainer(messageRecyclerView)
                .bindEditText(inputEditText)
                .bindTrigger(emojiButton)
                .setStateListener(inputHideListener)
                .setVisibilityListener(emotionBoardListener)
                .install();

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Drives inputType, which onClick reads: typing "a" sets the send icon and inputType
            // 2, and deleting the last character restores the picture icon and inputType 1.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    sendOrPicButton.setImageResource(R.drawable.ic_chat_bottom_send_select);
                    inputType = 2;
                } else {
                    sendOrPicButton.setImageResource(R.drawable.ic_chat_bottom_pic);
                    inputType = 1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping empty space closes the emoji panel or keyboard and leaves voice mode.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputLayoutHelper.hidePanel(false);
                resetVoiceState();
            }
        });
        // A finger lifted on the message list is turned into a root click, which closes the
        // panels. Returning false keeps scrolling and item touches working.
        messageRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rootView.performClick();
                }
                return false;
            }
        });

        // The back key pressed inside the edit text reports through the same listener as the
        // emotion helper.
        inputEditText.setBackListener(inputHideListener);

        // Hides the quick-message sidebar when the chat partner is a system account.
        if (SocialFriendManager.getInstance().isSystemUserId(chatUser.accountId)) {
            sidebarLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Resumes the adapter's cards whenever the fragment becomes visible again; onPause pauses
     * them.
     */
    @Override
    public void onResume() {
        super.onResume();
        chatContentAdapter.startCards();
    }

    /**
     * Shows the game list again and closes any open panel so the screen is not left half-collapsed
     * while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((GameBoxChatActivity) activity).setGameListMode(View.VISIBLE);
        inputLayoutHelper.hidePanel(false);
        chatContentAdapter.pauseCards();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Cancelling the timer here stops onFinish from later sending a voice message and touching
     * views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
        chatContentAdapter.destroyCards();
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }


    /**
     * Returns true when back was consumed. It returns false before onViewCreated has set the
     * views. An open voice overlay is closed first, and otherwise the emotion helper decides.
     */
    public boolean handleBackPressed() {
        if (voiceRootLayout == null || inputLayoutHelper == null) {
            return false;
        }
        if (voiceRootLayout.getVisibility() == View.VISIBLE) {
            resetVoiceState();
            return true;
        }
        return inputLayoutHelper.interceptBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice_msg:
                // ActionThrottle rejects quick repeat taps on the same view id, so one burst of
                // taps cannot start voice mode twice.
                if (ActionThrottle.isDuplicate(R.id.btn_voice_msg)) {
                    return;
                }
                startVoiceRecord();
                break;
            case R.id.btn_choose_pic_or_send:
                // inputType 2 means the edit text holds text, which is sent as typed; inputType 1
                // opens the picture chooser, which is throttled like the voice button.
                if (inputType == 2) {
                    String content = inputEditText.getText().toString();
                    presenter.sendTextMessage(content);
                } else {
                    if (ActionThrottle.isDuplicate(R.id.btn_choose_pic_or_send)) {
                        return;
                    }
                    showChoosePicDialog();
                }
                break;
            case R.id.btn_show_emoji:
                // Only makes the grid visible; the icon change and game-list handling come from
                // the emotion helper's listeners.
                emojiRecyclerView.setVisibility(View.VISIBLE);
                break;

            case R.id.img_sidebar:
                // Flips the sidebar list between VISIBLE and GONE, then picks the unfold or fold
                // icon from the new visibility.
                sidebarRecyclerView.setVisibility(sidebarRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (sidebarRecyclerView.getVisibility() == View.VISIBLE) {
                    sidebarToggleImage.setImageResource(R.drawable.ic_chat_sidebar_unfold);
                } else {
                    sidebarToggleImage.setImageResource(R.drawable.ic_chat_sidebar_fold);
                }
                break;
        }
    }

    //region chat sidebar listener
    private OnCardActionListener sidebarListener = new OnCardActionListener() {
        @Override
        public void onItemLongClick(int position) {

        }

        // Ignores positions outside sidebarItems. The chosen item's sideBarMsgTypeId is turned
        // into JSON by SideBarMsgWrapper and sent through the presenter.
        @Override
        public void onItemClick(int position) {
            if (position < 0 || position >= sidebarItems.size()) return;

            MsgSideBarBean msgSideBar = (MsgSideBarBean) sidebarItems.get(position);
            presenter.sendSideBarMessage(SideBarMsgWrapper.toJson(msgSideBar.sideBarMsgTypeId));
        }
    };


    /**
     * The dialog is built once and reused. The album action uses request code 2001 and the camera
     * action 2000, the codes runWithStoragePermission and onRequestPermissionsResult map back to
     * these actions.
     */
    private void showChoosePicDialog() {
        if (choosePicDialog != null) {
            choosePicDialog.show();
            return;
        }
        choosePicDialog = new PhotoSelectDialog.PhotoSelectDialogBuilder(activity).setAlbumListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithStoragePermission(2001);
                choosePicDialog.dismiss();
            }
        }).setTakePhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithStoragePermission(2000);
                choosePicDialog.dismiss();
            }
        }).build();
        choosePicDialog.show();
    }

    private void openAlbum() {
        presenter.pickImageFromAlbum();
    }

    private void openCamera() {
        presenter.captureImage();
    }

    /**
     * Runs the camera or album action at once when the storage and camera permissions are all
     * held. Otherwise it requests them with the same code, so onRequestPermissionsResult can
     * resume the action.
     */
    private void runWithStoragePermission(int requestCode) {
        if (PermissionUtil.hasPermissions(activity, permissions)) {
            if (requestCode == 2000) {
                openCamera();
            } else if (requestCode == 2001) {
                openAlbum();
            }
        } else {
            PermissionUtil.requestPermissions(activity, permissions, requestCode);
        }
    }

    private void startVoiceRecord() {
        // Voice messages are refused while presenter.isInviteEnabled() is true, and a toast
        // explains that a voice call is in progress.
        if (presenter.isInviteEnabled()) {
            ToastUtil.show(activity, activity.getString(R.string.voice_phoning_cannot_send_voice_msg), Toast.LENGTH_SHORT);
            return;
        }

        // This local shadows the activity field. A detached fragment returns early here, before
        // any permission request.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        //check audio permission
        if (!PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO})) {
            // Code 20002 makes onRequestPermissionsResult call toggleVoiceMode after the grant, so
            // the user does not have to tap again.
            PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 20002);
            return;
        }
        toggleVoiceMode();
    }

    /**
     * State 0 opens voice mode and hides the game list, and any other state, including
     * mid-recording, resets to 0 and shows the game list.
     */
    private void toggleVoiceMode() {
        if (voiceState == 0) {
            // 开启语音输入模式
            enterVoiceMode(new VoiceRecordTouchListener());
            ((GameBoxChatActivity) activity).setGameListMode(View.GONE);
            scrollToBottom();
        } else {
            // 关闭语音输入模式
            resetVoiceState();
            ((GameBoxChatActivity) activity).setGameListMode(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Treated as granted only if every result is PERMISSION_GRANTED; an empty grantResults
        // array leaves granted true.
        boolean granted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            //权限全部授予
            if (requestCode == 2000) {
                openCamera();
            } else if (requestCode == 2001) {
                openAlbum();
            } else if (requestCode == 20002) {
                toggleVoiceMode();
            }
        } else {
            //如果权限不足
            if (requestCode == 2000 || requestCode == 2001) {
                // The hint to enable permissions in settings is shown only when
                // shouldShowRationale returns true for the permission set; otherwise a denial is
                // silent.
                if (PermissionUtil.shouldShowRationale(activity, this.permissions)) {
                    PermissionUtil.showPermissionTips(getContext(), activity.getString(R.string.pls_open_storage_and_photo_permission_chat));
                }
            } else if (requestCode == 20002) {
                if (PermissionUtil.shouldShowRationale(activity, new String[]{Manifest.permission.RECORD_AUDIO})) {
                    PermissionUtil.showPermissionTips(getContext(), activity.getString(R.string.pls_open_audio_permission_for_chat));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results come back here and are handed to the presenter unchanged.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses activity, chatUser, threadId and threadType, so it gives a null activity and -1 ids if
     * it runs before onAttach and setArguments.
     */
    protected ChatGameBoxContract.ChatGameBoxPresenter createPresenter2() {
        return new GameBoxChatMsgPresenter(activity, this, chatUser, threadId, threadType);
    }

    public void setPresenter(ChatGameBoxContract.ChatGameBoxPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void observeMessages(String profileId, String accountId) {

        // The view model is scoped to this fragment, and the observer is bound to the fragment's
        // lifecycle, so updates stop when it is destroyed.
        msgPagingViewModel = ViewModelProviders.of(this).get(MsgPagingViewModel.class);
        msgPagingViewModel.getMessagePagedList(profileId, accountId, threadId).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object messages) {
                submitMessages((PagedList<MsgBean>) messages);
            }

            // Skips lists equal to the one already shown. Otherwise it submits the list and
            // scrolls when the count did not shrink: 20 to 21 scrolls, 21 to 21 scrolls, and 21 to
            // 15 (for example after a delete) does not.
            public void submitMessages(@Nullable PagedList<MsgBean> messages) {

                Logger2.info(TAG, "initMessage onChanged size = " + messages.size() + " is = " + messages.toString());
                if (null != chatContentAdapter.getCurrentList() && chatContentAdapter.getCurrentList().equals(messages)) {
                    Logger2.info(TAG, "initMessage onChanged equals ...");
                    return;
                }

                Logger2.info(TAG, "initMessage onChanged not equals ...");
                chatContentAdapter.submitList(messages);

                if (lastMsgCount <= messages.size()) {
                    scrollToBottom();
                }
                lastMsgCount = messages.size();
            }
        });
    }

    /**
     * The first call waits 300 ms and hides the list until it has been positioned, so the jump to
     * the end is not seen; later calls wait 100 ms for the adapter to lay out.
     */
    public void scrollToBottom() {
        int delayMillis;
        if (firstLoad) {
            delayMillis = 300;
            firstLoad = false;
            messageRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            delayMillis = 100;
        }
        AppExecutors2.getMainThreadExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // Index of the last message; it is -1 when the adapter is empty.
                int num = chatContentAdapter.getItemCount() - 1;
                int lastCompletelyVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                int firstCompletelyVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                Logger2.debug(TAG, "lastCompletelyVisibleItem = " + lastCompletelyVisibleItem + " num = " + num + " firstCompletelyVisibleItem = " + firstCompletelyVisibleItem + " lastVisibleItem = " + linearLayoutManager.findLastVisibleItemPosition() + " firstVisibleItme = "  + linearLayoutManager.findFirstVisibleItemPosition() );
                // When every message fits on screen (first and last both fully visible),
                // stack-from-end is turned off so a short chat sits at the top. With three
                // messages all visible, first is 0 and last is 2, equal to num. Otherwise messages
                // are anchored to the bottom.
                if(lastCompletelyVisibleItem == num && firstCompletelyVisibleItem == 0){
                    Logger2.debug(TAG, "lastCompletelyVisibleItem == num");
                    linearLayoutManager.setStackFromEnd(false);
                } else {
                    Logger2.debug(TAG, "lastCompletelyVisibleItem != num");
                    linearLayoutManager.setStackFromEnd(true);
                }
                messageRecyclerView.scrollToPosition(num);
                if (messageRecyclerView.getVisibility() == View.INVISIBLE) {
                    messageRecyclerView.setVisibility(View.VISIBLE);
                }

            }
        }, delayMillis);
    }

    @Override
    public void clearInput() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The text is cleared on the main thread, because clearInput may be called from
                // another thread.
                inputEditText.setText("");
            }
        });
    }


    /**
     * Gives each message 7.5 dp above and below, so neighbouring messages end up 15 dp apart.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int distance = ScreenUtil.dpToPx(AppContext.application, 7.5f);
            outRect.set(0, distance, 0, distance);
        }
    };


    /**
     * Swaps the emoji button between its focused and normal icons as the emoji panel opens and
     * closes.
     */
    private OpenCloseListener emotionBoardListener = new OpenCloseListener() {
        @Override
        public void onOpen() {
            emojiButton.setImageResource(R.drawable.ic_chat_bottom_emoji_focus);
        }

        @Override
        public void onClose() {
            emojiButton.setImageResource(R.drawable.ic_chat_bottom_emoji_normal);
        }
    };

    /**
     * hide true shows the game list again. hide false means the keyboard or emoji panel opened:
     * the game list is hidden, the chat scrolls to the end and voice mode is left.
     */
    private ToggleListener inputHideListener = new ToggleListener() {
        @Override
        public void onToggle(boolean hide) {
            Logger2.debug(TAG, "OnEmotionOrInputLayoutHideListener onChanged  isHide = " + hide);
            if (hide) {
                ((GameBoxChatActivity) activity).setGameListMode(View.VISIBLE);
            } else {
                ((GameBoxChatActivity) activity).setGameListMode(View.GONE);
                scrollToBottom();
                resetVoiceState();
            }
        }
    };

    /**
     * Puts voice mode in state 1 and arms the mic image with the given touch listener. It runs
     * both when voice mode is first opened and after each recording ends, so any running timer is
     * cancelled and the progress and animation are cleared.
     */
    public void enterVoiceMode(View.OnTouchListener onTouchListener) {
        // Calls the same helper method that handleBackPressed uses, then hides the soft keyboard,
        // so the voice overlay does not share the screen with the emoji panel or keyboard.
        inputLayoutHelper.interceptBack();
        InputMethodUtil.hideSoftInput(activity, inputEditText);
        voiceButton.setImageResource(R.drawable.ic_chat_bottom_voice_on);
        voiceTipText.setText(R.string.press_say_msg);
        voiceProgressView.setBackground(null);
        voiceActionImage.setImageResource(R.drawable.keyboard_voice_n);
        voiceRootLayout.setVisibility(View.VISIBLE);
        voiceState = 1;
        voiceActionImage.setOnTouchListener(onTouchListener);
        // countDownTimer stays null until startRecordTimer runs, hence the check.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        recordSeconds = 0;
        voiceProgressView.setProgress(0f);
        stopVoiceAnimation();
    }

    /**
     * Returns early while either animation is running, because showVoiceRecordingState calls this
     * on every move event. A repeat count of -1 loops forever, and the right animation is turned
     * 180 degrees to mirror the left.
     */
    private void startVoiceAnimation() {
        if (rightVoiceAnim.isAnimating() || leftVoiceAnim.isAnimating()) {
            return;
        }
        leftVoiceAnim.setVisibility(View.VISIBLE);
        rightVoiceAnim.setVisibility(View.VISIBLE);

        leftVoiceAnim.setRepeatCount(-1);
        leftVoiceAnim.playAnimation();

        rightVoiceAnim.setRepeatCount(-1);
        rightVoiceAnim.setRotation(-180);
        rightVoiceAnim.playAnimation();
    }

    private void stopVoiceAnimation() {
        rightVoiceAnim.cancelAnimation();
        leftVoiceAnim.cancelAnimation();
        leftVoiceAnim.setVisibility(View.GONE);
        rightVoiceAnim.setVisibility(View.GONE);
    }

    /**
     * Point of the last ACTION_DOWN on the mic image, used to measure how far the finger has
     * dragged.
     */
    float touchDownX, touchDownY;


    /**
     * Installed after the 60 second limit sends a message. It swallows every event, and only the
     * next release re-arms the recording listener, so the finger still held at the limit cannot
     * start a new recording.
     */
    private class VoiceResetTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger2.debug(TAG, "action = " + event.getAction());

            if(event.getAction() == MotionEvent.ACTION_UP){
                enterVoiceMode(new VoiceRecordTouchListener());
            }

            return true;
        }
    }

    /**
     * Press starts recording (state 2). Dragging more than 200 px vertically switches to cancel
     * (state 3) and dragging back returns to 2. For example, a press at y=500 moved to y=280 is
     * 220 px away and cancels. Horizontal movement is only logged.
     */
    private class VoiceRecordTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger2.debug(TAG, "action = " + event.getAction());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    showVoiceRecordingState();
                    presenter.startRecordVoice();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX, moveY;
                    moveX = Math.abs(event.getX() - touchDownX);
                    moveY = Math.abs(event.getY() - touchDownY);
                    Logger2.debug(TAG, "moveX = " + moveX + " moveY = " + moveY);
                    if (moveY > 200.0f) {
                        showVoiceCancelState();
                    } else {
                        showVoiceRecordingState();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // voiceState at release decides the outcome. State 3 calls only
                    // cancelRecordVoice, and state 2 also passes recordSeconds to sendVoiceMessage.
                    // Any other state just resets.
                    if (voiceState == 3) {
                        //取消voice record
                        presenter.cancelRecordVoice();
                    } else if (voiceState == 2) {
                        //发送voice record
                        presenter.sendVoiceMessage(recordSeconds);
                        // After sending, the presenter's cancelRecordVoice is also called, the
                        // same call the cancel branch makes.
                        presenter.cancelRecordVoice();
                        scrollToBottom();
                        ((GameBoxChatActivity) activity).setGameListMode(View.VISIBLE);
                    }
                    // Re-arms a fresh recording listener in state 1, so the overlay stays open for
                    // the next message.
                    enterVoiceMode(new VoiceRecordTouchListener());
                    break;
                // A gesture taken away by the system discards the recording instead of sending it.
                case MotionEvent.ACTION_CANCEL:
                    //取消voice record
                    presenter.cancelRecordVoice();
                    enterVoiceMode(new VoiceRecordTouchListener());
                    break;
                default:
                    break;

            }
            // Consuming every event keeps the MOVE and UP events of this gesture coming to this
            // listener.
            return true;
        }
    }

    /**
     * Sets state 2, which ACTION_UP and the timer's onTick read. The tip shows the current
     * recordSeconds in black, with a blue progress colour and the wave animation.
     */
    public void showVoiceRecordingState() {
        voiceButton.setImageResource(R.drawable.ic_chat_bottom_voice_on);
        voiceTipText.setText(String.format(activity.getString(R.string.voice_recording_status_tip), String.valueOf(recordSeconds)));
        voiceTipText.setTextColor(Color.parseColor("#FF000000"));
        voiceProgressView.setBackground(null);
        voiceActionImage.setImageResource(R.drawable.keyboard_voice_p);
        voiceRootLayout.setVisibility(View.VISIBLE);
        voiceState = 2;
        voiceProgressView.setProgressBgColor(Color.parseColor("#FF00CEEE"));
        startVoiceAnimation();
    }

    /**
     * Sets state 3, which makes release cancel. The tip and progress turn red and the wave
     * animation stops.
     */
    public void showVoiceCancelState() {
        voiceButton.setImageResource(R.drawable.ic_chat_bottom_voice_on);
        voiceTipText.setText(String.format(activity.getString(R.string.voice_cancel_status_tip), String.valueOf(recordSeconds)));
        voiceTipText.setTextColor(Color.parseColor("#FFFF5656"));
        voiceProgressView.setBackground(null);
        voiceActionImage.setImageResource(R.drawable.keyboard_delete);
        voiceRootLayout.setVisibility(View.VISIBLE);
        voiceState = 3;
        voiceProgressView.setProgressBgColor(Color.parseColor("#FFFF5656"));
        stopVoiceAnimation();
    }

    /**
     * Returns to state 0 and hides the overlay. It also cancels the timer and zeroes seconds and
     * progress, so a later recording starts from nothing.
     */
    public void resetVoiceState() {
        voiceButton.setImageResource(R.drawable.ic_chat_bottom_voice);
        voiceTipText.setText("");
        voiceTipText.setTextColor(Color.parseColor("#FF000000"));
        voiceProgressView.setBackground(null);
        voiceActionImage.setImageDrawable(null);
        voiceRootLayout.setVisibility(View.GONE);
        voiceState = 0;
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        recordSeconds = 0;
        voiceProgressView.setProgress(0f);
        stopVoiceAnimation();
    }

    /**
     * Reached through the view contract. Each call assigns a new timer to countDownTimer, the one
     * that resetVoiceState, enterVoiceMode and onDestroy cancel.
     */
    @Override
    public void startRecordTimer() {

        // counts up to a 60 second recording limit, ticking every 50 ms
        countDownTimer = new CountDownTimer(60000L, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                Logger2.debug(TAG, "onTick millisUntilFinished = " + millisUntilFinished);
                // Elapsed time is derived from the time remaining: with 47,500 ms left, 12,500 ms
                // have passed, so recordSeconds is 12 and the progress is 12.5.
                recordSeconds = (int) ((60000L - millisUntilFinished) / 1000);
                voiceProgressView.setProgress((60000L - millisUntilFinished) / 1000f);
                if (voiceState == 2) {
                    voiceTipText.setText(String.format(activity.getString(R.string.voice_recording_status_tip), String.valueOf(recordSeconds)));
                } else if (voiceState == 3) {
                    voiceTipText.setText(String.format(activity.getString(R.string.voice_cancel_status_tip), String.valueOf(recordSeconds)));
                }

            }

            @Override
            public void onFinish() {
                Logger2.debug(TAG, "onFinish");
                presenter.sendVoiceMessage(recordSeconds);
                presenter.cancelRecordVoice();
                scrollToBottom();
                ((GameBoxChatActivity) activity).setGameListMode(View.VISIBLE);
                enterVoiceMode(new VoiceResetTouchListener());
            }
        };
        countDownTimer.start();
    }

    /**
     * Text messages are copied to the clipboard. Image messages have their local file path passed
     * to the media scanner, and a "saved" toast is shown.
     */
    private class CopySaveClickListener implements View.OnClickListener {
        private PopupWindow popupWindow;
        private MsgBean message;

        public CopySaveClickListener(PopupWindow popupWindow, MsgBean message) {
            this.popupWindow = popupWindow;
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            if (message instanceof MsgTxtBean) {
                Utilities2.copyToClipboard(((MsgTxtBean) message).msgTxt);
                ToastUtil.show(activity, R.string.game_box_copy_success, Toast.LENGTH_SHORT);
            } else if (message instanceof MsgImgBean) {
                ImageUtil.notifyMediaScanner(((MsgImgBean) message).msgFilePath);
                ToastUtil.show(activity, R.string.game_box_save_success, Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Deletes by msgId through the presenter; the list refreshes when the paged data changes.
     */
    private class DeleteMsgClickListener implements View.OnClickListener {
        private PopupWindow popupWindow;
        private MsgBean message;

        public DeleteMsgClickListener(PopupWindow popupWindow, MsgBean message) {
            this.popupWindow = popupWindow;
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            presenter.deleteMessage(message.msgId);
            popupWindow.dismiss();
        }
    }

    /**
     * itemType 1 labels the left button copy, itemType 2 labels it save, and any other type hides
     * it. The right button always deletes.
     */
    private void showMessageMenu(final MsgBean msgItem, View v) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_window_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView left_btn = view.findViewById(R.id.txt_left_btn);
        TextView right_btn = view.findViewById(R.id.txt_right_btn);
        switch (msgItem.itemType) {
            case 1:
                left_btn.setText(R.string.game_box_copy);
                left_btn.setVisibility(View.VISIBLE);
                break;
            case 2:
                left_btn.setText(R.string.save);
                left_btn.setVisibility(View.VISIBLE);
                break;
            default:
                left_btn.setVisibility(View.GONE);
                break;
        }
        left_btn.setOnClickListener(new CopySaveClickListener(popupWindow, msgItem));
        right_btn.setOnClickListener(new DeleteMsgClickListener(popupWindow, msgItem));

        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(v);
    }

    private ChatEmojiRcyAdapter.EmojiClickListener emojiClickListener = new ChatEmojiRcyAdapter.EmojiClickListener() {
        @Override
        public void onEmojiClick(String emojiText) {
            // Inserts the emoji at the start of the current selection, replacing nothing, then
            // reports the send event with the value "2".
            int start = inputEditText.getSelectionStart();
            inputEditText.getText().insert(start, emojiText);

            EventReporter.reportImMessageSend("2");
        }
    };

    /**
     * Returns this fragment as the contract view; createView passes it on.
     */
    protected ChatGameBoxContract.ChatGameBoxView createViewCallback() {
        return this;
    }
}
