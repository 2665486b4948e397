/*
 * Runs the withdrawal screen's three server calls as tasks on the network executor and hands each
 * result to the WithDrawListener given at construction. Each task catches any exception, logs it,
 * and still calls the listener from its finally block. On failure the listener therefore still
 * hears back, receiving null or a default value. queryCoin also pushes its result to TaskUtil, and
 * applyMoney reports a success or failure event before delivering its result. Apart from the
 * context and listener, the calls share no state.
 */
package com.tordelia.pupolar.app.welfare.withdrawal.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.welfare.TaskUtil;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.WelfareListReq;
import com.tordelia.pupolar.app.welfare.withdrawal.data.bean.WithDrawBean;
import com.tordelia.pupolar.app.welfare.withdrawal.data.bean.WithDrawStatusBean;

import java.util.Map;

public class WithDrawPresenter {

    private static String TAG = "WithDrawBasicPresenter";
    private WithDrawDataContract.WithDrawListener listener;
    private Context context;

    public WithDrawPresenter(Context context, WithDrawDataContract.WithDrawListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Fetches the withdraw config and parses it into a map keyed by integer; the listener receives
     * null when fetching or parsing throws.
     */
    public void queryWithDrawStatus() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Map<Integer, WithDrawStatusBean> withDrawStatusBeanMap = null;
                try {
                    withDrawStatusBeanMap = ServerResultParser.parseWithDrawStatusMap(ServerRequest.fetchWithdrawConfig());
                } catch (Exception e) {
                    Log.e(TAG, "queryWithDrawStatus error is "+e.getMessage());
                }
                finally {
                    listener.onWithDrawStatusLoaded(withDrawStatusBeanMap);
                }
            }
        };
        AppExecutors2.getNetworkExecutor().execute(runnable);
    }

    public void queryCoin() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Starts with an empty CoinBean so that the listener and TaskUtil get a non-null
                // object even when the request fails or ret is non-zero.
                CoinBean coinBean = new CoinBean();
                try {
                    String responseStr = ServerRequest.fetchSignInfo();
                    WelfareListReq.CoinReq coinReq = new Gson().fromJson(responseStr, WelfareListReq.CoinReq.class);
                    // Only ret 0 counts as success. A null response makes Gson return null, so
                    // getRet throws, the catch runs, and the empty bean is kept.
                    if (coinReq.getRet() == 0){
                        coinBean = coinReq.getData();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "queryCoin error is "+e.getMessage());
                }
                finally {
                    listener.onCoinLoaded(coinBean);
                    // Runs after the listener in the finally block, passing false and the bean on
                    // success and failure alike.
                    TaskUtil.getInstance(context).notifyCoinUpdated(false, coinBean);
                }
            }
        };
        AppExecutors2.getNetworkExecutor().execute(runnable);
    }

    /**
     * statusBean must be non-null: it is sent with the request, and its amount and type are read
     * for the event report in both outcomes.
     */
    public void applyMoney(WithDrawStatusBean statusBean) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WithDrawBean withDrawBean = null;
                try{
                    withDrawBean = ServerResultParser.parseWithDrawResult(ServerRequest.requestWithdraw(statusBean));
                }catch (Exception e){
                    Log.e(TAG, "applyMoney error is "+e.getMessage());
                }
                finally {
                    // Success means a parsed result with code 0. A null result from an exception,
                    // or any other code, is reported as a failure, and the listener receives the
                    // bean, possibly null, either way.
                    if (withDrawBean != null && withDrawBean.getCode() == 0){
                        // 上報提現成功
                        EventReporter.reportWelfareWithdraw(statusBean.getAmt(), true, statusBean.getType());
                        listener.onWithDrawResult(withDrawBean);
                    } else {
                        //上報提現失敗
                        EventReporter.reportWelfareWithdraw(statusBean.getAmt(), false, statusBean.getType());
                        listener.onWithDrawResult(withDrawBean);
                    }
                }
            }
        };
        AppExecutors2.getNetworkExecutor().execute(runnable);
    }
}
