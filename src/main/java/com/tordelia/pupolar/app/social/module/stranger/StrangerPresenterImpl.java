/*
 * Loads stranger conversations for the stranger view. registerListeners observes the stranger list
 * in an activity-scoped ViewModel. Each emission triggers a query on the disk executor that turns
 * the records into message cards. The result is posted to a main-thread Handler, which either
 * passes the cards to the view or tells the view there are none. The last delivered list is kept
 * here, and it is the same object the view then shows and edits.
 */
package com.tordelia.pupolar.app.social.module.stranger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.MsgListBean;
import com.tordelia.pupolar.app.social.helper.MsgSocialDBHelper;
import com.tordelia.pupolar.app.social.viewmodel.StrangerListViewModel;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.social.entity.StrangerRecord;

import java.util.List;

public class StrangerPresenterImpl implements StrangerContract.StrangerPresenter {
    private Context context;
    private List<BaseCardBean> strangers;
    private StrangerContract.StrangerView view;
    private StrangerListViewModel viewModel;
    private Observer<List<StrangerRecord>> strangerObserver;

    /**
     * Bound to the main looper so that calls into the view happen on the UI thread, even though
     * the query runs on a background executor.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001://获取消息
                    // Empties the previously delivered list before replacing it. The view holds
                    // that same object, so its old list is emptied too.
                    if (strangers != null) strangers.clear();
                    if (msg.obj instanceof List) {
                        strangers = (List<BaseCardBean>) msg.obj;
                        view.showStrangers(strangers);
                    }
                    break;
                case 10002://没有记录
                    // initPresenter on the view switches the view to its empty state.
                    view.initPresenter();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public StrangerPresenterImpl(Context context, StrangerContract.StrangerView view) {
        this.context = context;
        this.view = view;
    }


    @Override
    public void start() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void registerListeners() {
        // The ViewModel is scoped to the activity, so the context must be a FragmentActivity, and
        // every fragment in that activity shares one LiveData.
        viewModel = ViewModelProviders.of((FragmentActivity) context).get(StrangerListViewModel.class);
        // The observer follows the view's lifecycle when the view is a fragment, otherwise the
        // activity's, and every emission starts a fresh query.
        if (strangerObserver != null) viewModel.getStrangerList().removeObserver(strangerObserver);
        strangerObserver = new Observer<List<StrangerRecord>>() {
            @Override
            public void onChanged(@Nullable List<StrangerRecord> strangerRecords) {
                queryMessages(strangerRecords);
            }
        };
        viewModel.getStrangerList().observe(getObserverOwner(), strangerObserver);
    }

    /**
     * Prefers the fragment's view lifecycle so that observation stops when the view is destroyed.
     * Before a view exists it falls back to the fragment itself, and for a view that is not a
     * fragment it falls back to the activity.
     */
    private LifecycleOwner getObserverOwner() {
        if (view instanceof Fragment) {
            Fragment fragment = (Fragment) view;
            return fragment.getView() != null ? fragment.getViewLifecycleOwner() : fragment;
        }
        return (FragmentActivity) context;
    }

    /**
     * The parameter shadows the field, so inside this method strangers means the observed records,
     * not the delivered cards.
     */
    private void queryMessages(List<StrangerRecord> strangers) {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. A null or empty result sends message 10002; any other
                // result, for example a two-item list, is posted as 10001 carrying that list.
                List<MsgListBean> queryMsgs = MsgSocialDBHelper.getInstance().getAllStrangerMsgBean(strangers);
                if (queryMsgs == null || queryMsgs.size() == 0) {
                    handler.sendEmptyMessage(10002);
                }else {
                    handler.sendMessage(handler.obtainMessage(10001, queryMsgs));
                }
            }
        });
    }
}
