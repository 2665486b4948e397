/*
 * Screen listing the people who sent friend requests to the current account, shown as cards in a
 * vertical RecyclerView under a custom back bar. onCreate lays out the views, then calls
 * presenter.registerListeners, which loads the list once and reports back through showFriendList
 * or showEmptyView. A long press opens a confirm dialog. Confirming removes the card at once and
 * deletes the matching request row on the disk IO executor. When the screen is launched with
 * start_main_view true, back opens GameMainActivity and finishes this screen.
 */
package com.tordelia.pupolar.app.social.module.newfriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.contract.RecycleViewDivider;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.FriendListBean;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.adapter.OnCardActionListener;
import com.tordelia.pupolar.app.social.adapter.SocialListCommonAdapter;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.view.ConfirmDialog;
import com.tordelia.pupolar.app.view.RedLabelTextView;
import com.tordelia.pupolar.social.SocialDatabaseHolder;

import java.util.ArrayList;
import java.util.List;

public class NewFriendNotifyActivity extends BaseMVPActivity implements View.OnClickListener, OnCardActionListener, NewFriendView {
    private RecyclerView recyclerView;
    private View emptyView;

    private SocialListCommonAdapter adapter;
    /**
     * Replaced by the presenter's list in showFriendList. deleteSelectedFriend removes from
     * whichever list is current.
     */
    private List<BaseCardBean> friendList;
    private int selectedPosition;

    private NewFriendPresenter presenter;
    private ImageView backButton;
    private TextView titleText;
    private RedLabelTextView redLabel;
    /**
     * Read from the start_main_view extra, false when absent. It decides what back does.
     */
    private boolean startMainView;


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
        StatusBarUtil2.setStatusBarColor(this, true, getColor(R.color.friend_item_bg));
        setContentView(R.layout.activity_added_list);

        getWindow().setBackgroundDrawable(null);
        initViews();

        // presenter must already be set through setPresenter. This starts the one-time load of
        // friend requests.
        presenter.registerListeners();
    }

    private void initViews() {
        startMainView = getIntent().getBooleanExtra("start_main_view", false);
        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        actionBar.setBackgroundColor(getColor(R.color.friend_item_bg));
        backButton = (ImageView) findViewById(R.id.img_back);
        titleText = (TextView) findViewById(R.id.txt_back);
        recyclerView = (RecyclerView) findViewById(R.id.list_contact);
        redLabel = (RedLabelTextView) findViewById(R.id.txt_red_label);

        friendList = new ArrayList<>();
        adapter = new SocialListCommonAdapter(this, friendList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.rank_divider)));
        recyclerView.setAdapter(adapter);

        backButton.setImageDrawable(getDrawable(R.drawable.back_select));
        backButton.setOnClickListener(this);
        titleText.setText(getString(R.string.friends_added_notify));
        titleText.setVisibility(View.VISIBLE);
        // The red label is hidden here, and nothing in this screen shows it again.
        redLabel.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if(startMainView){
            // Opens the main game screen and finishes this one instead of the default back
            // behaviour.
            startActivity(new Intent(this, GameMainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    protected NewFriendPresenter initPresenter() {
        return new NewFriendPresenterImpl(this, this);
    }

    public void setPresenter(NewFriendPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showFriendList(List<BaseCardBean> friendList) {
        // Holds the presenter's list object itself, so later deletions modify that same list.
        this.friendList = friendList;
        adapter.updateCards(this.friendList);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {
        // The stub is inflated once and the result cached, since a ViewStub cannot be inflated
        // twice.
        if (emptyView == null) {
            ViewStub emptyTips = (ViewStub) findViewById(R.id.vs_empty_tips);
            emptyView = emptyTips.inflate();

            ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.img_empty);
            TextView emptyTextView = (TextView) emptyView.findViewById(R.id.txt_tips);

            emptyImageView.setImageResource(R.drawable.ic_contacts_nodata);
            emptyTextView.setText(getString(R.string.empty_friend_apply));
        }
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onItemLongClick(int position) {
        selectedPosition = position;
        showDeleteDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            // Routes the back arrow through onBackPressed so it honours startMainView.
            onBackPressed();
        }
    }

    private void showDeleteDialog() {
        final View deleteView = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
        final ConfirmDialog dialog = new ConfirmDialog(this, deleteView);

        TextView deleteText = (TextView) deleteView.findViewById(R.id.txt_delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteSelectedFriend();
            }
        });

        dialog.setIcon(0);
        dialog.show();
    }

    private void deleteSelectedFriend() {
        // Takes the card before removing it so the database delete can still use it.
        BaseCardBean baseCardBean = friendList.get(selectedPosition);
        friendList.remove(selectedPosition);
        adapter.notifyItemRemoved(selectedPosition);
        // Rebinds the cards that shifted up. Example: 4 cards, position 1 removed, 3 remain, so
        // the range is (1, 2) and positions 1 and 2 are rebound.
        adapter.notifyItemRangeChanged(selectedPosition, friendList.size() - selectedPosition);
        // When the last card goes, switches to the empty view straight away instead of waiting for
        // a reload.
        if (friendList.size() < 1) showEmptyView();

        // The UI is updated first. The database delete runs afterwards, and its result is not
        // reported back.
        sendRemoveRequest(baseCardBean);
    }

    // 后台删除该条好友申请记录
    private void sendRemoveRequest(final BaseCardBean baseCardBean) {
        // Cards of other types are removed from the screen without touching the database.
        if (baseCardBean instanceof FriendListBean) {
            final FriendListBean fb = (FriendListBean) baseCardBean;
            AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Deletes the request row that matches the card's user id and the current
                    // account id, on the disk IO thread.
                    SocialDatabaseHolder.getInstance(AppContext.application).getUserDao()
                            .deleteByUserIdAndRelatedUserId(fb.getUserId(),ProfileUtil.getInstance(NewFriendNotifyActivity.this) .getCurrentProfile().getAccountId());
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter discard a load result that arrives after the screen is gone.
        presenter.onDestroy();
    }

    protected NewFriendView initView() {
        return this;
    }
}
