/*
 * Shows stranger conversations in a vertical RecyclerView and lets the user delete one with a long
 * press. The fragment builds its presenter, sets up the list in onViewCreated, and then asks the
 * presenter to register its data listeners. Results come back through showStrangers, which shows
 * the list, or through initPresenter, which shows an empty-state panel instead. The card list is
 * shared between the adapter, the delete path and the presenter that last delivered it. Deletions
 * edit that list in place before removing the conversation from the message store.
 */
package com.tordelia.pupolar.app.social.module.stranger;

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
import com.tordelia.pupolar.app.view.CommonTitleView;
import com.tordelia.pupolar.app.view.ConfirmDialog;

import java.util.List;

public class StrangerFragment extends BaseMVPFragment implements View.OnClickListener, OnCardActionListener,
        StrangerContract.StrangerView {
    private StrangerContract.StrangerPresenter presenter;
    private CommonTitleView titleView;
    private View emptyView;
    private ViewStub emptyStub;
    private RecyclerView recyclerView;

    private SocialListCommonAdapter adapter;
    private List<BaseCardBean> strangers;
    /**
     * Index captured at long press and read when the dialog's delete action fires. It only points
     * at the intended card if the list is unchanged in between.
     */
    private int deletePosition;

    @Override
    protected BasePresenter2 createPresenter() {
        return initView();
    }

    @Override
    protected BaseView2 createView() {
        return createView4();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stranger, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.common_title_view);
        recyclerView = view.findViewById(R.id.list_contact);
        emptyStub = view.findViewById(R.id.vs_empty_tips);

        // strangers is still null here unless showStrangers has already run. The adapter gets its
        // real data later through updateCards.
        adapter = new SocialListCommonAdapter(getContext(), strangers, this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL
                ,1, getResources().getColor(R.color.rank_divider)));
        recyclerView.setAdapter(adapter);

        // Runs after the list is set up, because data the presenter delivers goes straight into
        // adapter and recyclerView. The presenter field must already be assigned through
        // setPresenter.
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
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the presenter with this fragment's context and the fragment itself as view. The
     * presenter later casts that context to FragmentActivity, so the fragment must be attached
     * when this runs.
     */
    protected StrangerContract.StrangerPresenter initView() {
        return new StrangerPresenterImpl(getContext(), this);
    }

    public void setPresenter(StrangerContract.StrangerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onItemClick(int position) {

    }

    /**
     * Keeps the delivered list as the fragment's own, so deleteStranger later edits the same
     * object the presenter holds. The empty panel is hidden only if it was ever inflated.
     */
    @Override
    public void showStrangers(List<BaseCardBean> strangers) {
        this.strangers = strangers;
        adapter.updateCards(this.strangers);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the screen to its empty state. The ViewStub is inflated only on the first call and
     * filled with the no-stranger image and tip text; later calls only toggle visibility.
     */
    @Override
    public void initPresenter() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
            ImageView emptyImage = emptyView.findViewById(R.id.img_empty);
            TextView tipsView = emptyView.findViewById(R.id.txt_tips);
            emptyImage.setImageResource(R.drawable.ic_messages_meet_nodata);
            tipsView.setText(getContext().getString(R.string.no_stranger_msg_tip));
        }
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Remembers the row so that the dialog's delete action knows which card to remove.
     */
    @Override
    public void onItemLongClick(int position) {
        this.deletePosition = position;
        showDeleteDialog();
    }

    /**
     * Inflates a fresh dialog layout each time. Tapping its delete text closes the dialog first
     * and then deletes the card at deletePosition.
     */
    private void showDeleteDialog() {
        View deleteView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, null);
        ConfirmDialog dialog = new ConfirmDialog(getContext(), deleteView);
        TextView deleteTxt = deleteView.findViewById(R.id.txt_delete);
        deleteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteStranger();
            }
        });
        dialog.setIcon(0);
        dialog.show();
    }

    /**
     * Only MsgListBean cards can be deleted; any other card at that position leaves the list
     * untouched. A message card is removed locally first, and the adapter is told which row went
     * and that the rows after it shifted. For example, removing index 2 from five cards leaves
     * four and rebinds rows 2 and 3. After that, the conversation is deleted from storage by
     * thread id and user id.
     */
    private void deleteStranger() {
        BaseCardBean bean = strangers.get(deletePosition);
        if (!(bean instanceof MsgListBean)) return;
        MsgListBean msgListBean = (MsgListBean) bean;
        strangers.remove(deletePosition);
        adapter.notifyItemRemoved(deletePosition);
        // After the removal, strangers.size() - deletePosition is the number of rows that moved up
        // one place.
        adapter.notifyItemRangeChanged(deletePosition, strangers.size() - deletePosition);
        // Falls back to the empty-state panel once the last card is gone.
        if (strangers.size() < 1) initPresenter();
        SocialMessageManager.getInstance().deleteConversationAndRecord(msgListBean.getThreadId(), msgListBean.getUserId());
    }

    /**
     * The fragment serves as its own view in the presenter pairing.
     */
    protected StrangerContract.StrangerView createView4() {
        return this;
    }
}
