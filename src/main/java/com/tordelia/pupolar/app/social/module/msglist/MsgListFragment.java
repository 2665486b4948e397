/*
 * Shows the conversation list in a vertical RecyclerView and swaps to an empty-state view,
 * inflated on first use, when the presenter reports no data. The presenter drives it through
 * showMsgList and showEmptyView. The fragment forwards onViewCreated, onResume and onDestroy to
 * the presenter. A long press on a card opens a confirm dialog whose delete action removes that
 * conversation through SocialMessageManager and from the local list.
 */
package com.tordelia.pupolar.app.social.module.msglist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseMVPFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.contract.RecycleViewDivider;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.MsgListBean;
import com.tordelia.pupolar.app.social.adapter.OnCardActionListener;
import com.tordelia.pupolar.app.social.adapter.SocialListCommonAdapter;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class MsgListFragment extends BaseMVPFragment implements View.OnClickListener, OnCardActionListener, MsgListContract.MsgListView {

    private RecyclerView recyclerView;
    private View emptyView;
    private ViewStub emptyStub;
    /**
     * Captured in onAttach. initPresenter passes it as the presenter's context, so a presenter
     * created before onAttach would get null.
     */
    private Activity activity;

    private SocialListCommonAdapter adapter;
    /**
     * Starts as an empty list for the adapter, then is replaced by each list the presenter
     * delivers. deleteSelectedMessage indexes into whichever list is current.
     */
    private List<BaseCardBean> cardList;
    /**
     * Card index remembered from the last long press so the dialog's delete action knows which
     * card to remove.
     */
    private int selectedPosition;
    private MsgListContract.MsgListPresenter presenter;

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
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_contact);
        emptyStub = (ViewStub) view.findViewById(R.id.vs_empty_tips_msg_list);

        cardList = new ArrayList<>();
        adapter = new SocialListCommonAdapter(activity, cardList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1, 7));
        recyclerView.setAdapter(adapter);

        // Needs presenter already set through setPresenter. This starts the view model observation
        // that eventually calls showMsgList or showEmptyView.
        presenter.registerListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter drop pending results and unregister its account receiver once the
        // fragment is gone.
        presenter.onDestroy();
    }

    protected MsgListContract.MsgListPresenter initPresenter() {
        return new MsgListPresenterImpl(activity, this);
    }

    public void setPresenter(MsgListContract.MsgListPresenter presenter) {
        this.presenter = presenter;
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
    public void showMsgList(List<BaseCardBean> msgList) {
        // Keeps the presenter's list object itself, so later removals in deleteSelectedMessage act
        // on that same list.
        cardList = msgList;
        adapter.updateCards(cardList);
        // emptyView stays null until the first showEmptyView inflates the stub, so it is hidden
        // only if it exists.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {
        Logger2.info("MsgListFragment", "noDataContactView");
        // A ViewStub can be inflated only once, so the inflated view is cached and reused on later
        // empty results.
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
            ImageView emptyTips = (ImageView) emptyView.findViewById(R.id.img_empty);
            TextView textView = (TextView) emptyView.findViewById(R.id.txt_tips);

            emptyTips.setImageResource(R.drawable.ic_messages_nodata);
            textView.setText(activity.getString(R.string.empty_msg_list));
        }
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showPendingCount(int pending) {
    }


    protected MsgListContract.MsgListView initView() {
        return this;
    }

    private void showDeleteDialog() {
        final View deleteView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, null);
        final ConfirmDialog dialog = new ConfirmDialog(getContext(), deleteView);

        TextView deleteText = (TextView) deleteView.findViewById(R.id.txt_delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteSelectedMessage();
            }
        });
        dialog.setIcon(0);
        dialog.show();
    }

    private void deleteSelectedMessage() {

        // Expects selectedPosition to be a valid index into the current cardList.
        BaseCardBean baseCardBean = cardList.get(selectedPosition);
        // Cards of any other type are left in place and nothing is deleted.
        if(baseCardBean instanceof MsgListBean){
            MsgListBean msgListBean = (MsgListBean) baseCardBean;
            SocialMessageManager.getInstance().deleteConversation(msgListBean.getThreadId());
            cardList.remove(selectedPosition);
            adapter.notifyItemRemoved(selectedPosition);
            // Rebinds the cards that shifted up. Example: 5 cards, delete at 1, size becomes 4, so
            // the range is (1, 3) and positions 1 to 3 are rebound.
            adapter.notifyItemRangeChanged(selectedPosition, cardList.size()-selectedPosition);
        }
    }
}
