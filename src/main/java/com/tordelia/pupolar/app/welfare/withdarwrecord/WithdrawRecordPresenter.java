/*
 * Fetches one page of withdrawal records on the network executor and delivers the parsed result to
 * the view on the main thread. loadRecords posts code 10001 with the bean when it has items and
 * 10002 otherwise, and mainHandler turns these into showRecords or showNoData.
 */
package com.tordelia.pupolar.app.welfare.withdarwrecord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.welfare.withdarwrecord.bean.WithDrawRecordBean;

/**
 * 提现记录
 */
public class WithdrawRecordPresenter {


    private static String TAG = "WithDrawRecordPresenter";
    private Context context;

    private WithdrawRecordContract.View2 view;

    /**
     * Bound to the main looper, so view callbacks run on the UI thread whichever thread sends the
     * message.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 10001:
                    if (msg.obj instanceof WithDrawRecordBean) {
                        WithDrawRecordBean bean = (WithDrawRecordBean) msg.obj;
                        view.showRecords(bean);
                    }
                    break;
                case 10002:
                    view.showNoData();
                default:
                    break;
            }
        }
    };

    public WithdrawRecordPresenter(Context context, WithdrawRecordContract.View2 view) {
        this.context = context;
        this.view = view;
    }

    public void loadRecords(int page, int pageSize) {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                // Requests the time window from 0 to now, covering all records up to this moment,
                // for the given page and page size.
                String data = ServerRequest.requestTransactionPage(0L, System.currentTimeMillis(), page, pageSize);

                Log.e(TAG, "dsfsadfsadfasd = " + data);
                // 解析
                WithDrawRecordBean withDrawRecordBean = ServerResultParser.parseWithDrawRecord(data);
                // A null bean, a null item list and an empty item list all count as no data, so a
                // later page with zero items also reaches showNoData.
                if (withDrawRecordBean == null || withDrawRecordBean.getItems() == null || withDrawRecordBean.getItems().size() <= 0) {
                    mainHandler.sendEmptyMessage(10002);
                } else {
                    Message message = Message.obtain();
                    message.what = 10001;
                    message.obj = withDrawRecordBean;
                    mainHandler.sendMessage(message);
                }

            }
        };

        AppExecutors2.getNetworkExecutor().execute(runnable);
    }

}
