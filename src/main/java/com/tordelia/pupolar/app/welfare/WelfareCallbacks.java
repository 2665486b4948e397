/*
 * Holds the WelfareDataCallback interface, which carries loaded welfare data to its implementer:
 * the sign-in list with target total and current days, sectioned task lists, tasks keyed by an
 * integer index, and whether a sign attempt succeeded, together with its CoinBean.
 */
package com.tordelia.pupolar.app.welfare;

import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import java.util.ArrayList;
import java.util.Map;

public class WelfareCallbacks {
    public interface WelfareDataCallback {
        // 刷新签到榜单接口
        public void onSignListLoaded(ArrayList<SignBean> list, int targetDailySignTotalDays, int targetDailySignCurrDays);

        // 刷新任务列表接口
        public void onTaskListLoaded(ArrayList<TaskSection> list);

        public void onTaskMapLoaded(Map<Integer, TaskBean> taskIndexMap);

        public void onSignResult(boolean isSuccess, CoinBean coinBean);
    }
}
