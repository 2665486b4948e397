/*
 * Shows friends in an indexable RecyclerView and opens a chat when a friend is tapped. The
 * presenter, supplied through setPresenter, pushes cards into showFriends and is forwarded
 * onResume and onDestroy. An optional "params" argument, subject to a check on it, is sent to the
 * tapped friend as a type 9 IM message on the disk IO executor before the chat opens 500 ms later.
 * An IM listener is registered in onViewCreated and removed in onDestroy.
 */
package com.tordelia.pupolar.app.social.module.friendlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseMVPFragment;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.FriendListBean;
import com.tordelia.pupolar.app.im.Callback;
import com.tordelia.pupolar.app.im.IMManager;
import com.tordelia.pupolar.app.im.IMMessage;
import com.tordelia.pupolar.app.im.MessageService;
import com.tordelia.pupolar.app.im.message.IMMessageImpl;
import com.tordelia.pupolar.app.im.message.SendCallback;
import com.tordelia.pupolar.app.remote.PendingRequest;
import com.tordelia.pupolar.app.social.adapter.OnCardActionListener;
import com.tordelia.pupolar.app.social.adapter.SocialListCommonAdapter;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.social.util.ImMessageFactory;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.view.indexbar.IndexableRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends BaseMVPFragment implements FriendListContract.View2{

    private FriendListContract.Presenter presenter;
    private IndexableRecyclerView recyclerView;
    private SocialListCommonAdapter adapter;
    private List<BaseCardBean> friends;
    private View emptyView;
    private ViewStub emptyStub;
    private Activity activity;
    private MessageService imManager;
    /**
     * Read from the "params" key of the arguments. It stays null when the key is absent or the
     * arguments are null.
     */
    private String params;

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

        // Null args make getString throw. The exception is caught and logged, and params stays
        // null.
        try {
            params = args.getString("params");
        } catch (Exception e) {
            Log.e("FriendListFragment", "e = " + e.getMessage() );
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.list_contact);
        emptyStub = view.findViewById(R.id.vs_empty_tips);
        // The same list object is given to the adapter, so showFriends refills it in place instead
        // of replacing it.
        friends = new ArrayList<>();
        adapter = new SocialListCommonAdapter(activity, friends, itemClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // The service is initialised before it is fetched. onDestroy dereferences imManager, so it
        // relies on this method having run.
        IMManager.init(activity);
        imManager = IMManager.get(MessageService.class);
        imManager.registerListener(imListener, true);

        // presenter is only assigned through setPresenter, so that call must have happened before
        // the view is created.
        presenter.registerListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener with the same object that was registered, then lets the presenter
        // clean up.
        imManager.registerListener(imListener, false);
        presenter.onDestroy();

    }

    protected FriendListContract.Presenter initPresenter() {
        return new FriendListPresenter(activity, this);
    }

    protected FriendListContract.View2 initView() {
        return this;
    }

    public void setPresenter(FriendListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private Callback<IMMessage> imListener = new Callback<IMMessage>() {
        @Override
        public void onResult(IMMessage data) {

        }
    };

    @Override
    public void showFriends(List<BaseCardBean> friendList) {
        friends.clear();
        friends.addAll(friendList);
        adapter.updateCards(friends);

        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);

        // A list of zero or one card counts as empty, for example a single card shows the tips.
        // The recycler view stays visible under them.
        if(friendList.size() <= 1) {
            showEmptyTips();
        }
    }


    public void showEmptyTips() {
        if(emptyView == null) {
            // A ViewStub can only be inflated once, so it is inflated and filled on the first call
            // and reused after that.
            emptyView = emptyStub.inflate();
            ImageView imageView = emptyView.findViewById(R.id.img_empty);
            TextView textView = emptyView.findViewById(R.id.txt_tips);
            imageView.setImageResource(R.drawable.ic_newfriends_nodata);
            textView.setText(activity.getString(R.string.empty_friend_list));
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Both results are ignored, so a failed send of the forwarded params message is never
     * reported.
     */
    private SendCallback sendCallback  = new SendCallback() {
        @Override
        public void onSendResponse(PendingRequest request) {

        }

        @Override
        public void onSendResult(int errCode) {

        }
    };

    private OnCardActionListener itemClickListener = new OnCardActionListener() {

        @Override
        public void onItemClick(int position) {
            // Only FriendListBean cards react to a tap. Taps on any other card type do nothing.
            if(friends.get(position) instanceof FriendListBean) {
                final FriendListBean friend = (FriendListBean)friends.get(position);
                if(!com.g.a.b.b.a.d.a_2.a(params)){
                    Log.i("FriendListFragment", "message = "+params);
                    // The message is built on the main thread and sent on the disk IO executor
                    // through sendCallback.
                    final IMMessageImpl message = ImMessageFactory.createImMessage(params, 9, friend.getUserId());
                    AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            imManager.send(message, sendCallback);
                        }

                    });

                }
                // The chat opens 500 ms later on the main thread whether or not the send has
                // finished. It is given the friend's thread id, chat type 1, the user id and an
                // empty string.
                AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxChatActivity.startChat(activity, friend.getThreadId(), 1, friend.getUserId(), "");
                    }
                }, 500);
            }
        }

        @Override
        public void onItemLongClick(int position) {
        }
    };
}
