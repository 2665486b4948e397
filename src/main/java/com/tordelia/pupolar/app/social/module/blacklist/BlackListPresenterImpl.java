/*
 * Fetches black list entries on the network executor and hands them to the view on the main
 * thread. registerListeners starts loadBlackList, which runs loadTask off the UI thread. loadTask
 * parses the server response and posts it as message 10001 to a main-looper Handler, whose
 * handleMessage passes the list to view.showBlackList.
 */
package com.tordelia.pupolar.app.social.module.blacklist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.social.msg.BlackListBean;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.List;

public class BlackListPresenterImpl implements BlackListContract.BlackListPresenter{
    /**
     * Bound to the main looper so showBlackList touches views on the UI thread even though
     * loadTask posts from a worker; view is read at delivery time, and any other message code is
     * ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                List<BlackListBean> blackListBeans = (List<BlackListBean>) msg.obj;
                view.showBlackList(blackListBeans);
            }
            super.handleMessage(msg);
        }
    };

    private BlackListContract.BlackListView view;
    private Context context;

    public BlackListPresenterImpl(Context context, BlackListContract.BlackListView view) {
        this.context = context;
        this.view = view;
    }


    @Override
    public void start() {

    }

    @Override
    public void registerListeners() {
        loadBlackList();
    }

    public void loadBlackList() {
        AppExecutors2.getNetworkExecutor().execute(loadTask);
    }

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            List<BlackListBean> blackListBeans = ServerResultParser.parseBlackList(ServerRequest.getFriendList());

            Logger2.info("GameBoxBlackListPresent", "blackListBeans size = " + blackListBeans.size());

            handler.sendMessage(handler.obtainMessage(10001, blackListBeans));
        }
    };
}
