/*
 * Shows the user's black list in a vertical RecyclerView, with a placeholder area that shows a
 * loading spinner until data arrives and an empty-list message when nothing is left. The base MVP
 * fragment obtains the presenter through createPresenter and this fragment through createView.
 * Once the views are built, onViewCreated asks the presenter to load, and the result comes back
 * through showBlackList. Deletions are driven by the adapter, which reports start, end and an
 * emptied list through its listener, so this fragment can show a blocking dialog and switch to the
 * empty state.
 */
package com.tordelia.pupolar.app.social.module.blacklist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseMVPFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.social.adapter.BlackListRcyAdapter;
import com.tordelia.pupolar.app.social.msg.BlackListBean;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.view.CommonTitleView;
import com.tordelia.pupolar.app.view.LoadingDrawable;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;

import java.util.List;

public class GameBoxBlackListFragment extends BaseMVPFragment implements BlackListContract.BlackListView {

    private Activity activity;
    private BlackListRcyAdapter adapter;
    private RecyclerView recyclerView;
    private BlackListContract.BlackListPresenter mPresenter;
    private CommonTitleView titleView;
    private View noDataLayout;
    private ProgressAlertDialog loadingDialog;
    private ImageView tipsImage;
    private TextView tipsText;

    @Override
    protected BasePresenter2 createPresenter() {
        return initPresenter();
    }

    @Override
    protected BaseView2 createView() {
        return initView();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is cached here and used as the Context for the presenter, dialog, layout
        // manager, adapter and placeholders, so those must be created after attach.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_box_black_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.common_title_view);
        recyclerView = view.findViewById(R.id.recycle_view);
        noDataLayout = view.findViewById(R.id.flt_no_data_layout);
        tipsImage = view.findViewById(R.id.img_tips_1);
        tipsText = view.findViewById(R.id.txt_tips);

        loadingDialog = new ProgressAlertDialog(activity);
        // Not cancelable, so the dialog stays up until the adapter calls onDeleteFinish.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.please_waiting));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new BlackListRcyAdapter(activity);

        adapter.setListener(new BlackListRcyAdapter.BlackListListener() {
            @Override
            public void onDeleteStart() {
                loadingDialog.show();
            }

            @Override
            public void onDeleteFinish() {
                loadingDialog.dismiss();
            }

            @Override
            public void onListEmpty() {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                showEmptyState();
            }
        });
        recyclerView.setAdapter(adapter);
        // mPresenter must already have been set through setPresenter at this point. The load
        // finishes on a worker and posts back to the main looper, so showLoadingState below still
        // runs before showBlackList.
        mPresenter.registerListeners();

        // 初始化为加载中状态
        showLoadingState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a delete in progress from leaving the dialog showing after the
        // fragment is gone.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected BlackListContract.BlackListPresenter initPresenter() {
        // Uses the activity stored in onAttach, so it gets a null context if called before
        // attachment.
        return new BlackListPresenterImpl(activity, this);
    }

    protected BlackListContract.BlackListView initView() {
        return this;
    }

    public void setPresenter(BlackListContract.BlackListPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showBlackList(List<BlackListBean> blackList) {
        // Example: three entries show the list and hand them to the adapter, while zero entries
        // hide the list and show the placeholder with the empty message, the same result as
        // onListEmpty.
        if (blackList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            adapter.setBlackUsers(blackList);
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            showEmptyState();
        }
    }

    /**
     * 显示加载中状态
     */
    private void showLoadingState() {
        LoadingDrawable loadingDrawable = new LoadingDrawable(activity);
        tipsImage.setImageDrawable(loadingDrawable);
        loadingDrawable.setAutoStart(true);
        loadingDrawable.start();
        tipsText.setText(activity.getString(R.string.gmbox_loading));
    }

    /**
     * 显示空列表状态
     */
    private void showEmptyState() {
        // Resizes the image to a fixed 96 dp square for the no-data picture, replacing its earlier
        // layout params; ScreenUtil converts the 96 to pixels for the current screen.
        tipsImage.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dp2px(activity, 96.0F),
                ScreenUtil.dp2px(activity, 96.0F)));
        tipsImage.setImageResource(R.drawable.ic_no_data);
        tipsText.setText(activity.getString(R.string.empty_black_list));
    }
}
