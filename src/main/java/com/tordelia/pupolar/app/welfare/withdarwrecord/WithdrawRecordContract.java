/*
 * Declares the two callbacks through which the withdrawal-record presenter hands results to its
 * screen.
 */
package com.tordelia.pupolar.app.welfare.withdarwrecord;

import com.tordelia.pupolar.app.welfare.withdarwrecord.bean.WithDrawRecordBean;

/**
 * 提现记录
 */
public class WithdrawRecordContract {

    public interface View2 {

        void showRecords(WithDrawRecordBean response);
        void showNoData();

    }

}
