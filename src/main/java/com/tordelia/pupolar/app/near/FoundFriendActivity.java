/*
 * Shows a two-column grid of nearby friends, filled page by page by a FoundFriendContract
 * presenter that calls back into showFirstPageFriends and showMoreFriends. Those callbacks rebuild
 * or extend displayList, which holds friend entries plus header entries of type 0 and 1 and a type
 * 4 footer. The span lookup gives types 0, 1, 4 and 5 a full row. Scrolling to the bottom and
 * onResume ask the presenter for pages of 20, and a shorter page ends paging through hasMore.
 * Login, permission and activity results go to the login dialog and to the presenter, which
 * onDestroy releases.
 */
package com.tordelia.pupolar.app.near;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.login.LoginDialogFragment;
import com.tordelia.pupolar.app.login.LoginView;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.network.entity.FoundFriendResponse;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.LocationManagerUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.view.ConfirmDialog;
import com.tordelia.pupolar.app.view.LoadingView;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FoundFriendActivity extends BaseMVPActivity implements View.OnClickListener, FoundFriendContract.FoundFriendView {
    private LoadingView loadingView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ConfirmDialog confirmDialog;
    private RelativeLayout nearLabelLayout;
    private TextView getButton;
    private RecyclerView recyclerView;
    /**
     * The two sections are kept apart so either can be replaced while displayList is rebuilt from
     * both; each gets its header entry inserted at index 0 when it is shown.
     */
    private List<FoundFriendResponse> firstPageFriends;
    private List<FoundFriendResponse> secondPageFriends;
    private FoundFriendAdapter adapter;
    private boolean permissionRequested = false;
    private ProgressAlertDialog loadingDialog;
    private LoginDialogFragment loginDialog;

    private FoundFriendContract.FoundFriendPresenter presenter;
    /**
     * Page number of the second section; starts at 1 and goes up by one before each bottom-of-list
     * load.
     */
    private int page = 1;
    private Handler handler;
    /**
     * Set by showMoreFriends: true after a page of 20 or more, false after a shorter non-empty
     * page. It gates onReachBottom.
     */
    private boolean hasMore;
    /**
     * Wrapped with Collections.synchronizedList so single calls such as get, add and clear lock
     * the list; the same object is read by the span lookup and handed to the adapter.
     */
    private List<FoundFriendResponse> displayList = Collections.synchronizedList(new ArrayList<FoundFriendResponse>());

    private String title;
    private TextView alertTitle;
    private TextView content;

    /**
     * Set by the txt_get button or by the first onResume that can load more; once it is true,
     * onResume no longer resets page to 1.
     */
    private boolean getClicked;

    /**
     * The grid has two spans. Entries of type 0, 1, 4 or 5 fill a whole row and every other entry
     * takes half, so after a type 0 header at position 0, positions 1 and 2 share the next row. An
     * empty list or a position past the end gets 0.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (displayList.size() == 0) {
                return 0;
            } else if (position < displayList.size()) {
                FoundFriendResponse f = displayList.get(position);
                return (f.getType() == 1
                        || f.getType() == 0 || f.getType() == 4 || f.getType() == 5) ? 2 : 1;
            }
            return 0;
        }
    };


    @Override
    protected BasePresenter2 onFragmentAction() {
        return buildPresenter();
    }

    @Override
    protected BaseView2 createView() {
        return buildView();
    }

    /**
     * Opens a login dialog whose first argument depends on whether the account is already logged
     * in, then attaches a LoginResultListener to whichever dialog was created.
     */
    public void initPresenter(){
        if(!AccountManager.getInstance().isLoggedIn()){
            loginDialog = LoginDialogFragment.newInstance(-1, 2);
            loginDialog.show(getSupportFragmentManager(), "dialog");
        }else{
            loginDialog= LoginDialogFragment.newInstance(6, 2);
            loginDialog.show(getSupportFragmentManager(), "dialog");
        }
        loginDialog.setLoginView(new LoginResultListener());

    }

    /**
     * For error type 2 or 1, opens a new non-closeable login dialog. For any other type no dialog
     * is created, and the one already held in loginDialog is made non-closeable and given a fresh
     * listener.
     */
    private void showLoginDialogByType(int errorLoginType){
        if(errorLoginType == 2){
            loginDialog = LoginDialogFragment.newInstance(2,1);
            loginDialog.show(getSupportFragmentManager(), "dialog");
        }else if(errorLoginType == 1){
            loginDialog = LoginDialogFragment.newInstance(1,1);
            loginDialog.show(getSupportFragmentManager(), "dialog");
        }
        loginDialog.setCloseable(false);
        loginDialog.setLoginView(new LoginResultListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setLightStatusBar(this, true);
        setContentView(R.layout.activity_found_friend);
        readIntentTitle();
        initViews();

    }

    /**
     * Falls back to the found_friend_title string when the intent has no title or an empty one. It
     * also registers the presenter's listeners, so presenter must be set before onCreate reaches
     * this.
     */
    private void readIntentTitle() {
        //读取传过来的并标题
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.found_friend_title);
        }

        presenter.registerListeners();
    }

    private void initViews() {
        ((TextView)findViewById(R.id.title)).setText(title);
        findViewById(R.id.back_arrow).setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (RecyclerView) findViewById(R.id.list_content);
        nearLabelLayout = (RelativeLayout) findViewById(R.id.rlayout_near_label);
        getButton = (TextView) findViewById(R.id.txt_get);
        getButton.setOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(FoundFriendActivity.this, 2);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FoundFriendAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // The adapter receives the same displayList object that the later callbacks clear and
        // refill.
        adapter.setItems(displayList);

        // The list stays hidden behind the loading view until updateListVisibility finds entries.
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        handler = new Handler();
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener() {
            @Override
            public void onReachBottom() {
                // Posting to the handler runs the load as a later main-thread message rather than
                // inside the scroll callback. page advances only when the presenter reports it can
                // load more, and 20 matches the size showMoreFriends uses to detect the last page.
                if (hasMore) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.canLoadMore()) {
                                page++;
                                presenter.loadFriends(page, 20);
                            }
                        }
                    });
                }
            }
        });

        // Starts the first load as soon as the views and the adapter exist.
        presenter.refresh();

        loadingDialog = new ProgressAlertDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage(getString(R.string.please_waiting));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is requested at most once per activity instance, and only while the network
        // provider is on and the user is logged in; permissionRequested stays false otherwise, so
        // a later resume tries again.
        if (LocationManagerUtil.isNetworkProviderEnabled() && !permissionRequested) {
            if(AccountManager.getInstance().isLoggedIn()) {
                LocationManagerUtil.getInstance().requestLocation(FoundFriendActivity.this, true);
                permissionRequested = true;
            }
        }

        // When the presenter can load more, each resume reloads the current page, and the first
        // such resume before txt_get was pressed resets page to 1 and sets getClicked. Otherwise
        // the near label is shown instead.
        if(presenter.canLoadMore()){
            nearLabelLayout.setVisibility(View.GONE);

            if(getClicked == false){
                getClicked = true;
                page = 1;
            }
            presenter.loadFriends(page, 20);
        }else{
            nearLabelLayout.setVisibility(View.VISIBLE);
        }
    }

    protected FoundFriendContract.FoundFriendPresenter buildPresenter() {
        return new FoundFriendPresenterImpl(this, this);
    }

    @Override
    public void showFirstPageFriends(List<FoundFriendResponse> friends) {
        this.firstPageFriends = friends;

        // Rebuilds the whole list. A type 0 header is inserted into the given friends list itself,
        // then the second section is appended as it stands, already carrying its type 1 header if
        // showMoreFriends set it. A null or empty first page adds no header.
        displayList.clear();
        if (firstPageFriends != null && firstPageFriends.size() > 0) {
            FoundFriendResponse label = new FoundFriendResponse();
            label.setType(0);
            firstPageFriends.add(0, label);
            displayList.addAll(firstPageFriends);
        }

        if (secondPageFriends != null && secondPageFriends.size() > 0) {
            displayList.addAll(secondPageFriends);
        }

        adapter.setItems(displayList);
        updateListVisibility();
    }

    /**
     * Shows the grid whenever there is any entry, headers and footer included; otherwise the
     * loading view shows its no-data state.
     */
    private void updateListVisibility() {
        if (displayList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showNoData();
        }
    }

    @Override
    public void showMoreFriends(int pageToLoad, List<FoundFriendResponse> friends) {
        // Counted before a header is inserted into friends below.
        int loadedCount = friends == null ? 0 : friends.size();
        // Page 1 replaces the second section and rebuilds displayList from the first section plus
        // this page behind a type 1 header. Later pages are appended to both lists only when
        // secondPageFriends does not already contain all of them by equals, so a repeated page is
        // skipped.
        if (pageToLoad == 1) {
            this.secondPageFriends = friends;

            displayList.clear();
            if (firstPageFriends != null && firstPageFriends.size() > 0) {
                displayList.addAll(firstPageFriends);
            }
            if (secondPageFriends != null && secondPageFriends.size() > 0) {
                FoundFriendResponse label = new FoundFriendResponse();
                label.setType(1);
                secondPageFriends.add(0, label);
                displayList.addAll(secondPageFriends);
            }

            adapter.setItems(displayList);
        } else if (friends != null && friends.size() > 0) {
            if (secondPageFriends == null) {
                secondPageFriends = new ArrayList<>();
            }
            if(!secondPageFriends.containsAll(friends)) {
                secondPageFriends.addAll(friends);
                displayList.addAll(friends);
                adapter.notifyDataSetChanged();
            }
        }

        // a page shorter than the page size is the last one: append the no-more footer
        // For example, 20 items keep hasMore true, while 7 items add the type 4 footer and set
        // hasMore false. No items, or null, leave hasMore unchanged.
        if (loadedCount > 0 && loadedCount < 20) {
            // Checks the last entry so that a repeated short page does not add a second footer.
            if (displayList.isEmpty() || displayList.get(displayList.size() - 1).getType() != 4) {
                FoundFriendResponse noMore = new FoundFriendResponse();
                noMore.setType(4);
                displayList.add(noMore);
                adapter.notifyDataSetChanged();
            }

            hasMore = false;
        } else if (loadedCount >= 20) {
            hasMore = true;
        }
        updateListVisibility();
    }

    /**
     * Launch helper; a null bundle starts the activity with no extras, so readIntentTitle uses the
     * default title.
     */
    public static void start(Context context, Bundle bundle) {
        Intent starter = new Intent(context, FoundFriendActivity.class);
        if (bundle != null) {
            starter.putExtras(bundle);
        }
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_arrow) {
            onBackPressed();
        } else if (id == R.id.txt_change) {
            if (presenter != null) {
                presenter.refresh();
                EventReporter.reportEvent("found_friend_click_change");
            }
        } else if (id == R.id.txt_get) {
            // Setting getClicked keeps the next onResume on the current page instead of resetting
            // it to 1; then the presenter is asked for nearby friends.
            getClicked = true;
            presenter.loadNearFriends();
        }
    }

    /**
     * Builds a new confirm dialog on each call, and the view fields now point at that dialog's
     * views. Confirm dismisses it and opens the location settings, while cancel only dismisses.
     */
    @Override
    public void showConfirmDialog(String msg) {
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_layout, null);
        alertTitle = (TextView) dialogContentView.findViewById(R.id.alertTitle);
        content = (TextView) dialogContentView.findViewById(R.id.txt_content);
        cancelButton = (TextView) dialogContentView.findViewById(R.id.cancel);
        confirmButton = (TextView) dialogContentView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                LocationManagerUtil.openLocationSettings(FoundFriendActivity.this);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        alertTitle.setText(getString(R.string.tips));
        content.setText(msg);
        confirmDialog = new ConfirmDialog(FoundFriendActivity.this, dialogContentView);
        confirmDialog.setIcon(0);
        confirmDialog.show();
    }

    /**
     * Presenter used by every lifecycle and callback method here; it must be set before onCreate
     * runs readIntentTitle.
     */
    public void setPresenter(FoundFriendContract.FoundFriendPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login dialog sees each result before the presenter does, and both get every result
        // whatever its requestCode.
        if(loginDialog != null){
            loginDialog.onActivityResult(requestCode, resultCode, data);
        }
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Holding either fine or coarse location permission at destroy time triggers the TaskDao
        // update; the presenter is released afterwards in every case.
        if(hasLocationPermission()) {
            TaskDao.updateTaskStatus(getApplicationContext(), String.valueOf(3), 1);
        }
        presenter.release();
    }

    public boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(AppContext.application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(AppContext.application, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showLoading() {
        // Both loading methods run their dialog work through AppExecutors2's main-thread executor.
        // The isShowing checks make repeated calls harmless, and isActivityValid keeps the dialog
        // off an activity that ActivityUtil reports as invalid.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog != null && ! loadingDialog.isShowing() && ActivityUtil.isActivityValid(FoundFriendActivity.this)){
                    loadingDialog.show();
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog!=null && loadingDialog.isShowing() && ActivityUtil.isActivityValid(FoundFriendActivity.this)){
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void hideNearLabel() {
        nearLabelLayout.setVisibility(View.GONE);
    }

    /**
     * A login failure while already logged in is ignored and any other failure reopens a dialog
     * through showLoginDialogByType. Completion finishes the activity, and onResult does nothing.
     */
    private class LoginResultListener implements LoginView {

        @Override
        public void onFailure(int errorLoginType) {
            Logger2.info("ShareActivity", "errorLoginType = " + errorLoginType);
            if(AccountManager.getInstance().isLoggedIn()){
                return;
            }else{
                showLoginDialogByType(errorLoginType);
            }
        }

        @Override
        public void onResult(boolean result) {

        }

        @Override
        public void onComplete() {
            finish();
        }
    }
    /**
     * Returns this activity as the view, which createView passes on.
     */
    protected FoundFriendContract.FoundFriendView buildView() {
        return this;
    }
}
