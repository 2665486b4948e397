/*
 * Shows the share page: a list of share platforms built from intent extras and a list of
 * recommended friends, or a no-data panel with an optional invite button. readIntentExtras runs
 * before initViews because the views use the title, content, channels and lists it prepares.
 * SharePresenter is created through onFragmentAction and stored via setPresenter. It gets
 * passed-in friends on the disk IO executor and receives activity and permission results. It
 * answers through showFriends, showToast, onPermissionHandled and the loading methods. Login
 * dialogs report back through LoginStateListener, which closes the page on success.
 */
package com.tordelia.pupolar.app.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.login.LoginDialogFragment;
import com.tordelia.pupolar.app.login.LoginView;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.share.adapter.InviteRcyAdapter;
import com.tordelia.pupolar.app.share.adapter.SharePlatformAdapter;
import com.tordelia.pupolar.app.share.helper.ShareHelper;
import com.tordelia.pupolar.app.share.search.ShareItem;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.LocationManagerUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.ShareUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.view.ConfirmDialog;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseMVPActivity implements View.OnClickListener, SharePageContract.View2 {
    /**
     * Holds the platform rows; SharePlatformAdapter also serves as its item-click listener.
     */
    private ListView listView;
    private SharePlatformAdapter adapter;
    private List<ShareItem> shareItemBeanList;
    private String title;
    private String content;

    private ArrayList<String> shareChannels;
    private RecyclerView mInviteRecycleview;
    private LinearLayout mNoDataLayout;
    private InviteRcyAdapter mInviteAdaper;
    /**
     * Holds a copy of the "values" extra. The same list is passed to the adapter and to
     * presenter.addFriends.
     */
    private List<FriendRecommendResponse> mInviteBeanList;
    private Button mInviteFacebookBtn;
    private SharePageContract.Presenter mPresenter;
    private ProgressAlertDialog mLoadingDialog;
    private String mEvent;
    private LoginDialogFragment mLoginDialog;
    private TextView dialogTitle;
    private TextView dialogContent;
    private View titleDivider;
    private LinearLayout buttonPanel;
    private TextView cancelButton;
    private TextView confirmButton;
    private ConfirmDialog confirmDialog;
    private boolean hasClickedLogin = false;
    // 从哪里进来的分享页面
    private int mFromType = 0;

    /**
     * The presenter comes from initView, which builds a SharePresenter; the naming is swapped
     * relative to the other activities.
     */
    @Override
    protected BasePresenter2 onFragmentAction() {
        return initView();
    }

    @Override
    protected BaseView2 createView() {
        // The view comes from createView3, which returns this activity.
        return createView3();
    }

    /**
     * 登录回调
     */
    private class LoginStateListener implements LoginView {
        @Override
        public void onComplete() {
            // A completed login closes the share page.
            finish();
        }

        @Override
        public void onFailure(int errorLoginType) {
            Logger2.info("ShareActivity", "errorLoginType = " + errorLoginType);
            // 如果已经登录成功则不需要再显示
            if (AccountManager.getInstance().isLoggedIn())
                return;
            // Reached only while the user is still logged out.
            showLoginForType(errorLoginType);
        }

        @Override
        public void onResult(boolean isSuccess) {

        }
    }

    /**
     * Shows a login dialog that cannot be closed. The first argument to newInstance differs
     * depending on whether an account is already logged in.
     */
    public void initPresenter() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            mLoginDialog = LoginDialogFragment.newInstance(-1, 2);
            mLoginDialog.show(getSupportFragmentManager(), "dialog");
        } else {
            mLoginDialog = LoginDialogFragment.newInstance(6, 2);
            mLoginDialog.show(getSupportFragmentManager(), "dialog");
        }
        mLoginDialog.setCloseable(false);
        mLoginDialog.setLoginView(new LoginStateListener());
    }

    /**
     * Only types 2 and 1 create and show a new dialog. For any other type, the listener is still
     * attached to whatever mLoginDialog already holds.
     */
    private void showLoginForType(int errorLoginType) {
        if (errorLoginType == 2) {
            mLoginDialog = LoginDialogFragment
                    .newInstance(2, 1);
            mLoginDialog.show(getSupportFragmentManager(), "dialog");
        } else if (errorLoginType == 1) {
            mLoginDialog = LoginDialogFragment
                    .newInstance(1, 1);
            mLoginDialog.show(getSupportFragmentManager(), "dialog");
        }
        mLoginDialog.setLoginView(new LoginStateListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarMode(this, true);
        setContentView(R.layout.activity_share);

        // 初始化变量和参数
        readIntentExtras();
        // 初始化view
        initViews();
    }

    private void readIntentExtras() {
        Intent data = getIntent();
        String titleExtra = data.getStringExtra("title");
        String contentExtra = data.getStringExtra("content");
        // A missing "from" extra counts as type 1.
        mFromType = data.getIntExtra("from", 1);
        mEvent = data.getStringExtra("logEvent");
        List<FriendRecommendResponse> friendRecommendList = (List<FriendRecommendResponse>) data.getSerializableExtra("values");
        List<ShareItem> shareItemList = (List<ShareItem>) data.getSerializableExtra("items");

        // A missing or empty "items" extra falls back to ShareHelper's default targets.
        if (shareItemList == null || shareItemList.size() <= 0) {
            shareItemList = ShareHelper.getShareTargets();
        }
        // The "other" entry is added to the list in use before it is copied, so it always ends up
        // last.
        shareItemList.add(new ShareItem("", R.string.share_other_str, R.drawable.more));
        shareItemBeanList = new ArrayList<>(shareItemList);
        title = TextUtils.isEmpty(titleExtra) ? getString(R.string.share) : titleExtra;
        content = TextUtils.isEmpty(contentExtra) ? ShareUtil.getDefaultShareContent(this) : contentExtra;
        // Channel package names are derived from the list after the "other" entry has been added.
        shareChannels = ShareHelper.getTargetPackageNames(shareItemList);
        mInviteBeanList = new ArrayList<>();

        if (friendRecommendList != null) {
            Logger2.info("ShareActivity", "friendsize = " + friendRecommendList.size() + " contained = " + friendRecommendList.toString());
            mInviteBeanList.addAll(friendRecommendList);
            // mRecommendRunnable runs on the disk IO executor, off the main thread, and hands the
            // copied friends to the presenter.
            AppExecutors2.getDiskIoExecutor().execute(mRecommendRunnable);
        }
        if (mFromType == 1) {
            // Only type 1 pages register presenter listeners; mPresenter must already be set.
            mPresenter.registerListeners();
        }
    }

    private void initViews() {

        TextView titleTv = findViewById(R.id.title);
        titleTv.setText(title);
        findViewById(R.id.back_arrow).setOnClickListener(this);

        listView = findViewById(R.id.listview);
        listView.setDivider(getResources().getDrawable(R.drawable.share_list_divider));
        // The adapter is created once and captures the title, content, event, channels and
        // from-type. A later call would only refresh its platforms.
        if (adapter == null) {
            adapter = new SharePlatformAdapter(this, title, content, mEvent, shareChannels, mFromType);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
        adapter.setPlatforms(shareItemBeanList);
        // Runs after the platforms are set, so it works with the final list.
        adapter.setListViewHeight(listView);

        mInviteFacebookBtn = findViewById(R.id.btn_facebook);
        mInviteRecycleview = findViewById(R.id.invite_recycle_view);
        mNoDataLayout = findViewById(R.id.llt_not_permission);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mInviteRecycleview.setLayoutManager(linearLayoutManager);
        mInviteRecycleview.setNestedScrollingEnabled(false);
        mInviteAdaper = new InviteRcyAdapter(this);
        mInviteAdaper.setFriendList(mInviteBeanList);
        mInviteRecycleview.setAdapter(mInviteAdaper);

        Logger2.info("ShareActivity", "mInviteBeanList.size = " + mInviteBeanList.size());
        // The starting state depends on the passed-in friends alone; showFriends changes it later.
        if (mInviteBeanList.size() > 0) {
            showRecommendView();
        } else {
            showNoDataView();
        }
        mLoadingDialog = new ProgressAlertDialog(this);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setMessage(getString(R.string.please_waiting));
        mInviteFacebookBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected SharePageContract.Presenter initView() {
        return new SharePresenter(this, this);
    }

    /**
     * Passes the shared mInviteBeanList to the presenter, so the list should not change while this
     * runs.
     */
    private Runnable mRecommendRunnable = new Runnable() {
        @Override
        public void run() {
            mPresenter.addFriends(mInviteBeanList);
        }
    };

    public void showNoDataView() {
        Logger2.info("ShareActivity", "showNoDataView");
        mInviteRecycleview.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.VISIBLE);
        // Type 1 shows the invite button only when the presenter reports location enabled, and
        // otherwise leaves its visibility as it was. Type 2 hides it, and any other type changes
        // nothing.
        if (mFromType == 1) {
            if (mPresenter.isLocationEnabled()) {
                mInviteFacebookBtn.setVisibility(View.VISIBLE);
            }
        } else if (mFromType == 2) {
            mInviteFacebookBtn.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams layoutParams= createInviteLayoutParams();

        // The sized layout is applied only to a visible button.
        if (mInviteFacebookBtn.getVisibility() == View.VISIBLE) {
            mInviteFacebookBtn.setLayoutParams(layoutParams);
        }
    }

    /**
     * Despite the name, this shows a confirm dialog. Confirm closes it and then, for from 1,
     * resumes the presenter or, for from 2, opens location settings. Cancel only closes it.
     */
    @Override
    public void showToast(String msg, int from) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_layout, null);
        dialogTitle = dialogView.findViewById(R.id.alertTitle);
        dialogContent = dialogView.findViewById(R.id.txt_content);
        titleDivider = dialogView.findViewById(R.id.titleDivider);
        buttonPanel = dialogView.findViewById(R.id.buttonPanel);
        cancelButton = dialogView.findViewById(R.id.cancel);
        confirmButton = dialogView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
                if (from == 1) {
                    mPresenter.onResume();
                } else if (from == 2) {
                    LocationManagerUtil.openLocationSettings(ShareActivity.this);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
            }
        });
        dialogTitle.setText(getString(R.string.tips));
        dialogContent.setText(msg);
        // Each call inflates a new view and replaces confirmDialog, so dismissConfirmDialog always
        // acts on the latest one.
        confirmDialog = new ConfirmDialog(this, dialogView);
        confirmDialog.setIcon(0);
        confirmDialog.show();
    }

    /**
     * Needs showToast to have run first, because confirmDialog is assigned only there.
     */
    public void dismissConfirmDialog() {
        confirmDialog.dismiss();
    }

    @Override
    public void showFriends(List<FriendRecommendResponse> friends) {
        hideLoading();
        // An empty result shows the no-data panel. The adapter and the reported count change
        // only when there are friends.
        if (friends.size() > 0) {
            showRecommendView();
            mInviteAdaper.setFriendList(friends);
            EventReporter.reportRecommendFriendNum(String.valueOf(friends.size()));
        } else {
            showNoDataView();
        }
    }

    public void showRecommendView() {
        Logger2.info("ShareActivity", "showRecommendView");
        mInviteRecycleview.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the given Bundle into the intent. Its keys, such as "title", "content", "from",
     * "values", "items" and "logEvent", are read back in readIntentExtras.
     */
    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_arrow) {
            onBackPressed();
        } else if (i == R.id.btn_facebook) {
            // The invite button's only action is to call the presenter's release.
            mPresenter.release();
        }
    }

    public void setPresenter(SharePageContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login dialog, if one was created, gets the result before the presenter.
        if (mLoginDialog != null)
            mLoginDialog.onActivityResult(requestCode, resultCode, data);
        mPresenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go straight to the presenter, which may then call
        // onPermissionHandled.
        mPresenter.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike the other screens, teardown here calls the presenter's destroy.
        mPresenter.destroy();

    }

    @Override
    public void showLoading() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && !mLoadingDialog.isShowing() && ActivityUtil.isActivityAlive(ShareActivity.this)) {
                    mLoadingDialog.show();
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing() && ActivityUtil.isActivityAlive(ShareActivity.this)) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }
    @Override
    public void onPermissionHandled() {
        // Re-applies the invite sizing after permission handling, but only while the button is
        // visible.
        LinearLayout.LayoutParams layoutParams= createInviteLayoutParams();
        if (mInviteFacebookBtn.getVisibility() == View.VISIBLE) {
            mInviteFacebookBtn.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds a fresh object on each call, so views never share layout params. The width is
     * match_parent, the height 40dp and the weight 1, with 16dp left, right and bottom margins
     * converted to pixels by ScreenUtil.dp2px.
     */
    private LinearLayout.LayoutParams createInviteLayoutParams() {
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(AppContext.application, 40.0F), 1.0F);
        layoutParams.leftMargin = ScreenUtil.dp2px(AppContext.application, 16.0F);
        layoutParams.rightMargin = ScreenUtil.dp2px(AppContext.application, 16.0F);
        layoutParams.bottomMargin = ScreenUtil.dp2px(AppContext.application, 16.0F);
        return layoutParams;
    }

    protected SharePageContract.View2 createView3() {
        return this;
    }
}
