/*
 * Declares the callback interface through which withdrawal data results reach a listener: the
 * withdrawal status map, the coin info, and the outcome of a withdrawal request.
 */
package com.tordelia.pupolar.app.welfare.withdrawal.data;

import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.withdrawal.data.bean.WithDrawBean;
import com.tordelia.pupolar.app.welfare.withdrawal.data.bean.WithDrawStatusBean;

import java.util.Map;

public class WithDrawDataContract {

    public interface WithDrawListener{
        void onWithDrawStatusLoaded(Map<Integer, WithDrawStatusBean> withDrawStatusBeanMap);
        void onCoinLoaded(CoinBean coinBean);
        void onWithDrawResult(WithDrawBean withDrawBean);
    }

}
