/*
 * Shows four withdrawal options, keyed by type 1 to 4, with their amounts and conditions, plus the
 * user's coin balance, and submits a withdrawal for the option the user picks. onCreate binds the
 * views, starts the status and coin queries on WithDrawPresenter, and starts a LoginPresenter.
 * Status results come back through onWithDrawStatusLoaded, which stores them in map and posts them
 * to the handler so that updateWithDrawStatus runs on the main thread. Clicking an option sets
 * selectedStatus from map and rewrites the tip texts. The withdraw button then starts login, calls
 * applyMoney when the status is 0, or opens a condition dialog; a successful withdrawal or a
 * return from the sign screen queries the status again.
 */
package com.tordelia.pupolar.app.welfare.withdrawal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalrira.android.app.QKAlertDialog;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.login.LoginFlowContract;
import com.tordelia.pupolar.app.login.LoginPresenter;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;
import com.tordelia.pupolar.app.welfare.sign.SignActivity;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.withdarwrecord.WelfareWithdrawRecordActivity;
import com.tordelia.pupolar.app.welfare.withdrawal.data.WithDrawDataContract;
import com.tordelia.pupolar.app.welfare.withdrawal.data.WithDrawPresenter;
import com.tordelia.pupolar.app.welfare.withdrawal.data.bean.WithDrawBean;
import com.tordelia.pupolar.app.welfare.withdrawal.data.bean.WithDrawStatusBean;

import java.util.Iterator;
import java.util.Map;

/**
 * The activity is its own click listener, the login-flow callback passed to LoginPresenter, and
 * the listener that WithDrawPresenter reports its results to.
 */
public class WelfareWithdrawalActivity extends BaseActivity implements View.OnClickListener, LoginFlowContract.LoginFlowPresenter, WithDrawDataContract.WithDrawListener {

    private static final String TAG = WelfareWithdrawalActivity.class.getSimpleName();
    /**
     * Set to false only when the type 1 bean has status 1; every highlight method then keeps item
     * 1 on the disabled background instead of the checked or unchecked one.
     */
    private boolean enabled = true; //不能提现时为不能点击
    private Context appContext;

    /**
     * Set at the end of onCreate; onDestroy reports the elapsed whole seconds from this value.
     */
    private long startTime = 0L;
    private View firstItem1;
    private View firstItem2;
    private View firstItem3;
    private View secondItem1;

    private TextView item1Amount, item1Subtitle, item2Amount, item2Subtitle, item3Amount, item3Subtitle, secondItemAmount, secondItemSubtitle;

    /**
     * Last status map received, keyed by option type 1 to 4. It is null until the first status
     * callback, and onClick ignores every click while it is null.
     */
    private Map<Integer, WithDrawStatusBean> map;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread creating the
     * activity, the main thread; it carries status maps and the item 2 preselection onto that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 100 carries the map passed to onWithDrawStatusLoaded.
                case 100:
                    if (msg != null && msg.obj != null) {
                        updateWithDrawStatus((Map) msg.obj);
                    }
                    break;
                // Message 101 is posted by updateWithDrawStatus when item 1 gets status 1.
                // Clicking item 2 in code selects it through the normal onClick path, which works
                // because map is assigned before message 100 is sent.
                case 101:
                    if (firstItem2 != null) {
                        firstItem2.performClick();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private WithDrawPresenter withdrawPresenter;

    private TextView getEasyMoneyButton;
    private TextView diamondTodayNum;
    private TextView diamondTotalNum;
    private TextView moneyTotal;
    private TextView wayTip;
    private TextView withdrawBtn;

    private TextView tipSubtitle, warnSubtitle1, warnSubtitle3, warnSubtitle4;

    private int passedColor, futureColor;
    private View tableLayout;
    private TextView day1Text, day2Text, day3Text, day4Text, day5Text, day6Text, day7Text;
    private Drawable checkedBg, uncheckedBg;
    /**
     * Overwritten by every non-null bean in updateWithDrawStatus, so the value from the last bean
     * iterated wins; it decides how many of the seven day labels are coloured as passed.
     */
    private int succSignDays; //成功连续签到天数
    private Drawable selectedBtnBg, unselectedBtnBg;
    /**
     * Bean of the option last clicked. It stays null if no option was clicked or if map has no
     * entry for that type; the withdraw button then shows the threshold toast.
     */
    private WithDrawStatusBean selectedStatus;

    /**
     * Created in onCreate with this activity as both the context and the callback; the withdraw
     * button and onFragmentAction drive it.
     */
    private LoginFlowContract.LoginFlowView loginPresenter;
    /**
     * Created when withdraw is tapped without the type 7 login; onBack shows it and onAgree
     * dismisses it.
     */
    private ProgressAlertDialog loadingDialog;
    /**
     * Shown while applyMoney runs; onWithDrawResult dismisses it on both success and failure.
     */
    private ProgressAlertDialog waitingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBar(this, true);
        appContext = getApplicationContext();
        // The layout must be set before initViews looks up views, and initViews must run before
        // initWithdrawData because that method writes to wayTip.
        setContentView(R.layout.welfare_withdraw_activity);
        initViews();
        initWithdrawData();
        loginPresenter = new LoginPresenter(this, this);
        loginPresenter.start();
        startTime = System.currentTimeMillis();

        // Every listener routes to onClick, which tells the views apart by id; the item views are
        // the same ones looked up in initViews.
        findViewById(R.id.welfare_withdraw_back_arrow).setOnClickListener(this);
        findViewById(R.id.welfare_get_easy_money).setOnClickListener(this);
        findViewById(R.id.welfare_withdraw_money_btn).setOnClickListener(this);
        findViewById(R.id.welfare_withdraw_mony_first_item1).setOnClickListener(this);
        findViewById(R.id.welfare_withdraw_mony_first_item2).setOnClickListener(this);
        findViewById(R.id.welfare_withdraw_mony_first_item3).setOnClickListener(this);
        findViewById(R.id.welfare_withdraw_mony_second_item1).setOnClickListener(this);
        findViewById(R.id.welfare_withdraw_record_btn_click).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the exiting flag is already set when the screen returns to the front, it stays set
        // and the screen closes straight away.
        if (isExiting()) {
            setExiting(true);
            finish();
        }
    }

    @Override
    public void onError(int loginFlow) {

    }

    @Override
    public void setPresenter(LoginFlowContract.LoginFlowView loginFlowView) {
    }

    /**
     * Acts only when checkNetwork(null) returns true: it asks the login presenter for error 2 and
     * clears its agreement check.
     */
    private void onFragmentAction() {
        ConnectivityMonitor connectivityMonitor = ConnectivityMonitor.getInstance(AppContext.application);
        if (connectivityMonitor.checkNetwork(null)) {
            loginPresenter.showError(2);
            loginPresenter.setAgreeChecked(false);
        }
    }

    /**
     * The status and coin results arrive later through onWithDrawStatusLoaded and onCoinLoaded;
     * these methods do not change the UI here.
     */
    private void initWithdrawData() {
        withdrawPresenter = new WithDrawPresenter(appContext, this);
        withdrawPresenter.queryWithDrawStatus();
        withdrawPresenter.queryCoin();
        // The way tip depends on whether the account is logged in as type 7; onDisagree repeats
        // the same choice after a login attempt.
        if (AccountManager.getInstance().isLoggedInAsType7()) {
            wayTip.setText(getString(R.string.welfare_withdraw_weixin_bind));
        } else {
            wayTip.setText(getString(R.string.welfare_withdraw_weixin_unbind));
        }
    }

    /**
     * The four option views share one item layout, so each amount and subtitle is looked up inside
     * its own item view using the same ids.
     */
    private void initViews() {
        View diamondLayout = findViewById(R.id.welfare_withdraw_diamond_layout);
        diamondTodayNum = diamondLayout.findViewById(R.id.welfare_diamond_today_num);
        diamondTotalNum = diamondLayout.findViewById(R.id.welfare_diamond_total_num);
        moneyTotal = diamondLayout.findViewById(R.id.welfare_money_total);
        getEasyMoneyButton = diamondLayout.findViewById(R.id.welfare_get_easy_money);
        wayTip = (TextView) findViewById(R.id.welfare_withdraw_way_tip);
        getEasyMoneyButton.setText(getResources().getString(R.string.welfare_withdraw_getmoney_title_str));

        firstItem1 = findViewById(R.id.welfare_withdraw_mony_first_item1);
        item1Amount = firstItem1.findViewById(R.id.welfare_withdraw_money_amount);
        item1Subtitle = firstItem1.findViewById(R.id.welfare_withdraw_money_subtitle);

        firstItem2 = findViewById(R.id.welfare_withdraw_mony_first_item2);
        item2Amount = firstItem2.findViewById(R.id.welfare_withdraw_money_amount);
        item2Subtitle = firstItem2.findViewById(R.id.welfare_withdraw_money_subtitle);

        firstItem3 = findViewById(R.id.welfare_withdraw_mony_first_item3);
        item3Amount = firstItem3.findViewById(R.id.welfare_withdraw_money_amount);
        item3Subtitle = firstItem3.findViewById(R.id.welfare_withdraw_money_subtitle);

        secondItem1 = findViewById(R.id.welfare_withdraw_mony_second_item1);
        secondItemAmount = secondItem1.findViewById(R.id.welfare_withdraw_money_amount);
        secondItemSubtitle = secondItem1.findViewById(R.id.welfare_withdraw_money_subtitle);

        withdrawBtn = findViewById(R.id.welfare_withdraw_money_btn);

        tipSubtitle = findViewById(R.id.welfare_withdraw_tip_subtitle);
        warnSubtitle1 = findViewById(R.id.welfare_withdraw_warn_subtitle1);
        warnSubtitle3 = findViewById(R.id.welfare_withdraw_warn_subtitle3);
        warnSubtitle4 = findViewById(R.id.welfare_withdraw_warn_subtitle4);

        tableLayout = findViewById(R.id.welfare_withdraw_table_view_layout);
        day1Text = tableLayout.findViewById(R.id.welfare_withdraw_day1);
        day2Text = tableLayout.findViewById(R.id.welfare_withdraw_day2);
        day3Text = tableLayout.findViewById(R.id.welfare_withdraw_day3);
        day4Text = tableLayout.findViewById(R.id.welfare_withdraw_day4);
        day5Text = tableLayout.findViewById(R.id.welfare_withdraw_day5);
        day6Text = tableLayout.findViewById(R.id.welfare_withdraw_day6);
        day7Text = tableLayout.findViewById(R.id.welfare_withdraw_day7);

        // These drawables and colours are loaded once and reused by the highlight methods and
        // updateDayColors.
        checkedBg = getResources().getDrawable(R.drawable.welfare_withdraw_shape_checked, null);
        uncheckedBg = getResources().getDrawable(R.drawable.welfare_withdraw_shape_unchecked, null);
        passedColor = getResources().getColor(R.color.welfare_day_passed, null);
        futureColor = getResources().getColor(R.color.welfare_day_future, null);
        selectedBtnBg = getResources().getDrawable(R.drawable.welfare_withdraw_selected_btn, null);
        unselectedBtnBg = getResources().getDrawable(R.drawable.welfare_withdraw_unselected_btn, null);
        // The button stays on the unselected background until updateTipForType switches it after
        // the first option is clicked.
        withdrawBtn.setBackground(unselectedBtnBg);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // This check comes before the switch, so even the back arrow does nothing until a status
        // map has arrived.
        if (map == null) {
            return;
        }
        switch (viewId) {
            case R.id.welfare_withdraw_back_arrow:
                finish();
                break;
            case R.id.welfare_get_easy_money:
                // Setting the exiting flag before finishing is what onResume and the dialog
                // confirm also rely on to close the screen.
                setExiting(true);
                finish();
                break;
            case R.id.welfare_withdraw_money_btn:
                // Without the type 7 login, the loading dialog is built here but not shown; onBack
                // shows it. Login navigation starts, onFragmentAction runs its network check, and
                // login type "5" is reported.
                if (!AccountManager.getInstance().isLoggedInAsType7()) {
                    loadingDialog = new ProgressAlertDialog(this);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(appContext.getString(R.string.logining));
                    loginPresenter.navigateHome();
                    onFragmentAction();
                    EventReporter.reportLoginType("5");
                } else {
                    if (selectedStatus != null) {
                        // Only status 0 sends a withdrawal request; any other status opens the
                        // condition dialog explaining why.
                        if (selectedStatus.getStatus() == 0) {
                            // A new dialog is built on every tap and is cancelable false, so it
                            // stays up until onWithDrawResult dismisses it.
                            waitingDialog = new ProgressAlertDialog(this);
                            waitingDialog.setCancelable(false);
                            waitingDialog.setMessage(appContext.getString(R.string.please_waiting));
                            if (waitingDialog != null && !waitingDialog.isShowing()) {
                                waitingDialog.show();
                            }
                            withdrawPresenter.applyMoney(selectedStatus);
                        } else {
                            showWithdrawDialog(selectedStatus);
                        }
                    } else {
                        // Reached when no option is selected yet, or when map had no bean for the
                        // clicked type.
                        Toast.makeText(appContext, appContext.getString(R.string.welfare_withdraw_tip_threshold_str), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.welfare_withdraw_mony_first_item1:
                // Each option case highlights its item, sets selectedStatus from map by the key 1
                // to 4, and updates the tips; map.get returns null when that key is absent.
                highlightItem1();
                selectedStatus = map.get(1);
                updateTipForType(1);
                break;
            case R.id.welfare_withdraw_mony_first_item2:
                highlightItem2();
                selectedStatus = map.get(2);
                updateTipForType(2);
                break;
            case R.id.welfare_withdraw_mony_first_item3:
                highlightItem3();
                selectedStatus = map.get(3);
                updateTipForType(3);
                break;
            case R.id.welfare_withdraw_mony_second_item1:
                highlightItem4();
                selectedStatus = map.get(4);
                updateTipForType(4);
                break;
            case R.id.welfare_withdraw_record_btn_click:
                Intent intent = new Intent(this, WelfareWithdrawRecordActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Exactly one item gets the checked background. Item 1 keeps the disabled background whenever
     * enabled is false, even when it is the item being highlighted.
     */
    private void highlightItem1() {
        if (enabled) {
            firstItem1.setBackground(checkedBg);
        } else {
            firstItem1.setBackground(getDrawable(R.drawable.welfare_withdraw_shape_disable));
        }
        firstItem2.setBackground(uncheckedBg);
        firstItem3.setBackground(uncheckedBg);
        secondItem1.setBackground(uncheckedBg);
    }

    /**
     * Same pattern as highlightItem1, with item 2 checked.
     */
    private void highlightItem2() {
        if (enabled) {
            firstItem1.setBackground(uncheckedBg);
        } else {
            firstItem1.setBackground(getDrawable(R.drawable.welfare_withdraw_shape_disable));
        }
        firstItem2.setBackground(checkedBg);
        firstItem3.setBackground(uncheckedBg);
        secondItem1.setBackground(uncheckedBg);
    }

    /**
     * Same pattern as highlightItem1, with item 3 checked.
     */
    private void highlightItem3() {
        if (enabled) {
            firstItem1.setBackground(uncheckedBg);
        } else {
            firstItem1.setBackground(getDrawable(R.drawable.welfare_withdraw_shape_disable));
        }
        firstItem2.setBackground(uncheckedBg);
        firstItem3.setBackground(checkedBg);
        secondItem1.setBackground(uncheckedBg);
    }

    /**
     * Same pattern as highlightItem1, with the second-row item checked.
     */
    private void highlightItem4() {
        if (enabled) {
            firstItem1.setBackground(uncheckedBg);
        } else {
            firstItem1.setBackground(getDrawable(R.drawable.welfare_withdraw_shape_disable));
        }
        firstItem2.setBackground(uncheckedBg);
        firstItem3.setBackground(uncheckedBg);
        secondItem1.setBackground(checkedBg);
    }

    /**
     * Marks the withdraw button as selected and fills the tip and warning texts for the type. Only
     * type 2 shows the seven-day table. Any other type value changes the button background and
     * nothing else.
     */
    private void updateTipForType(final int type) {
        withdrawBtn.setBackground(selectedBtnBg);
        switch (type) {
            case 1:
                tipSubtitle.setText(getString(R.string.welfare_withdraw_tip_novel_sub_str));
                tableLayout.setVisibility(View.GONE);
                warnSubtitle1.setText(getString(R.string.welfare_withdraw_warn_sub_1_1_str));
                warnSubtitle3.setText(getString(R.string.welfare_withdraw_warn_sub_3_str));
                warnSubtitle4.setText(getString(R.string.welfare_withdraw_warn_sub_4_str));
                break;
            case 2:
                tipSubtitle.setText(getString(R.string.welfare_withdraw_tip_continue_sub_str));
                warnSubtitle1.setText(getString(R.string.welfare_withdraw_warn_sub_1_str));
                warnSubtitle3.setText(getString(R.string.welfare_withdraw_warn_sub_3_str));
                warnSubtitle4.setText(getString(R.string.welfare_withdraw_warn_sub_4_1_str));
                // The day colours are refreshed from the latest succSignDays before the table
                // becomes visible.
                updateDayColors(succSignDays);
                tableLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                tipSubtitle.setText(getString(R.string.welfare_withdraw_tip_free_sub_str));
                warnSubtitle1.setText(getString(R.string.welfare_withdraw_warn_sub_1_str));
                warnSubtitle3.setText(getString(R.string.welfare_withdraw_warn_sub_3_1_str));
                warnSubtitle4.setText(getString(R.string.welfare_withdraw_warn_sub_4_1_str));
                tableLayout.setVisibility(View.GONE);
                break;
            case 4:
                tipSubtitle.setText(getString(R.string.welfare_withdraw_tip_free_sub_str));
                warnSubtitle1.setText(getString(R.string.welfare_withdraw_warn_sub_1_str));
                warnSubtitle3.setText(getString(R.string.welfare_withdraw_warn_sub_3_2_str));
                warnSubtitle4.setText(getString(R.string.welfare_withdraw_warn_sub_4_1_str));
                tableLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Day n is drawn as passed when signedDays is greater than n minus 1. For example, 3 colours
     * days 1 to 3 as passed and days 4 to 7 as future; 7 or more colours all seven as passed, and
     * 0 or less colours none.
     */
    private void updateDayColors(int signedDays) {
        if (signedDays > 0) {
            day1Text.setTextColor(passedColor);
        } else {
            day1Text.setTextColor(futureColor);
        }
        if (signedDays > 1) {
            day2Text.setTextColor(passedColor);
        } else {
            day2Text.setTextColor(futureColor);
        }
        if (signedDays > 2) {
            day3Text.setTextColor(passedColor);
        } else {
            day3Text.setTextColor(futureColor);
        }
        if (signedDays > 3) {
            day4Text.setTextColor(passedColor);
        } else {
            day4Text.setTextColor(futureColor);
        }
        if (signedDays > 4) {
            day5Text.setTextColor(passedColor);
        } else {
            day5Text.setTextColor(futureColor);
        }
        if (signedDays > 5) {
            day6Text.setTextColor(passedColor);
        } else {
            day6Text.setTextColor(futureColor);
        }
        if (signedDays > 6) {
            day7Text.setTextColor(passedColor);
        } else {
            day7Text.setTextColor(futureColor);
        }
    }


    /**
     * Runs on the main thread through handler message 100. A null map logs and returns. An empty
     * map falls back to showDefaultAmounts. Otherwise each non-null bean fills the amount and
     * subtitle of its own item; keys other than 1 to 4 only change succSignDays.
     */
    private void updateWithDrawStatus(Map<Integer, WithDrawStatusBean> mapStatus) {
        if (mapStatus == null) {
            Log.e(TAG, "excepiton updateWithDrawStatus");
            return;
        }
        if (mapStatus.size() > 0) {
            Iterator<Integer> iterator = mapStatus.keySet().iterator();
            while (iterator.hasNext()) {
                int type = iterator.next();
                WithDrawStatusBean withDrawStatusBean = mapStatus.get(type);
                if (withDrawStatusBean == null) {
                    continue;
                }
                succSignDays = withDrawStatusBean.getSuccSignDays();
                Log.i(TAG, "updateView bean " + withDrawStatusBean.toString());
                if (type == 1) {
                    // For type 1, status 1 disables item 1 and posts message 101, which moves the
                    // selection to item 2. Any other status enables item 1 again on the unchecked
                    // background.
                    if (withDrawStatusBean.getStatus() == 1) {
                        //设置为不能提现
                        enabled = false;
                        firstItem1.setEnabled(false);
                        firstItem1.setBackground(getDrawable(R.drawable.welfare_withdraw_shape_disable));
                        handler.sendEmptyMessage(101);
                    } else {
                        enabled = true;
                        firstItem1.setEnabled(true);
                        firstItem1.setBackground(getDrawable(R.drawable.welfare_withdraw_shape_unchecked));
                    }
                    // The amount is divided by 100.0F and concatenated as a float, so an amount of
                    // 30 shows as "0.3" and 500 shows as "5.0", the same form as the defaults.
                    item1Amount.setText(getString(R.string.welfare_withdraw_money_num_str, "" + withDrawStatusBean.getAmt() / 100.0F));
                    item1Subtitle.setText(withDrawStatusBean.getText());
                } else if (type == 2) {
                    item2Amount.setText(getString(R.string.welfare_withdraw_money_num_str, "" + withDrawStatusBean.getAmt() / 100.0F));
                    item2Subtitle.setText(withDrawStatusBean.getText());
                } else if (type == 3) {
                    item3Amount.setText(getString(R.string.welfare_withdraw_money_num_str, "" + withDrawStatusBean.getAmt() / 100.0F));
                    item3Subtitle.setText(withDrawStatusBean.getText());
                } else if (type == 4) {
                    secondItemAmount.setText(getString(R.string.welfare_withdraw_money_num_str, "" + withDrawStatusBean.getAmt() / 100.0F));
                    secondItemSubtitle.setText(withDrawStatusBean.getText());
                }
            }
        } else {
            showDefaultAmounts();
        }
    }

    /**
     * Fixed amounts and subtitles shown when the status map is empty, written in the same form as
     * the divided server amounts.
     */
    private void showDefaultAmounts() {
        item1Amount.setText(getString(R.string.welfare_withdraw_money_num_str, "0.3"));
        item1Subtitle.setText(getString(R.string.welfare_withdraw_money_num_novel_str));
        item2Amount.setText(getString(R.string.welfare_withdraw_money_num_str, "5.0"));
        item2Subtitle.setText(getString(R.string.welfare_withdraw_money_num_continue_str));
        item3Amount.setText(getString(R.string.welfare_withdraw_money_num_str, "50.0"));
        item3Subtitle.setText(getString(R.string.welfare_withdraw_money_num_free_str));
        secondItemAmount.setText(getString(R.string.welfare_withdraw_money_num_str, "100.0"));
        secondItemSubtitle.setText(getString(R.string.welfare_withdraw_money_num_free_str));
    }

    @Override
    public void onWithDrawStatusLoaded(Map<Integer, WithDrawStatusBean> mapStatus) {
        // map is assigned before the handler message is sent, so clicks made while the message is
        // pending already see the new map.
        map = mapStatus;
        // Points selectedStatus at the fresh bean of the same type, so the next withdraw tap uses
        // the updated status. If the new map lacks that type, the old bean is kept.
        if (selectedStatus != null && map != null) {
            int type = selectedStatus.getType();
            if (map.containsKey(type)) {
                selectedStatus = map.get(type);
            }
        }
        // The UI update is posted to the handler instead of being done here; updateWithDrawStatus
        // then runs on the handler's thread.
        Message message = handler.obtainMessage();
        message.what = 100;
        message.obj = mapStatus;
        handler.sendMessage(message);
    }

    @Override
    public void onCoinLoaded(CoinBean coinBean) {
        final CoinBean coin = coinBean;
        // The view update runs through runOnUiThread. Any exception it throws is caught and
        // ignored, so the labels simply keep their previous text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null coin or an exchange rate of 0 shows all zeros instead of the real
                    // counts.
                    if (coin != null && coin.getExRate() != 0) {
                        int todayCoin = coin.getTodayCoin();
                        int remainCoin = coin.getTotalRemainCoin();
                        int exRate = coin.getExRate();
                        showDiamondInfo(todayCoin, remainCoin, exRate);
                    } else {
                        showDiamondInfo(0, 0, 0);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The money text comes from Utilities2.formatRatio(remainCoin, exRate); the two coin counts
     * are shown as plain decimal strings.
     */
    private void showDiamondInfo(int todayCoin, int remainCoin, int exRate) {
        String exchangeMoney = Utilities2.formatRatio(remainCoin, exRate);
        diamondTodayNum.setText("" + todayCoin);
        diamondTotalNum.setText("" + remainCoin);
        moneyTotal.setText(getResources().getString(R.string.welfare_diamond_money_str, "" + exchangeMoney));
    }

    @Override
    public void onWithDrawResult(WithDrawBean mapWithDraw) {
        // Success means a non-null result with code 0; any other result only dismisses the waiting
        // dialog.
        if (mapWithDraw != null && mapWithDraw.getCode() == 0) {
            Log.e(TAG, "apply money success ");
            if (selectedStatus != null) {
                // Marking the selection with status 1 locally means a second tap opens the
                // condition dialog instead of applying again, until the fresh status map replaces
                // this bean.
                selectedStatus.setStatus(1);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(WelfareWithdrawalActivity.this, getResources().getString(R.string.welfare_withdraw_succ), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(WelfareWithdrawalActivity.this, WelfareWithdrawRecordActivity.class);
                    startActivity(intent);
                }
            });
            // The status and coin queries run again; their callbacks replace map, selectedStatus
            // and the balance shown.
            withdrawPresenter.queryWithDrawStatus();
            withdrawPresenter.queryCoin();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The branches are checked in order and the first match wins. Type 1 with status 1 shows only
     * the tip text. Type 2 with status 3 shows the sign icon and confirm button. Status 2, or
     * types 2 to 4 with status 1, shows the count icon. Any combination that matches none keeps
     * the layout's own content.
     */
    private void showWithdrawDialog(WithDrawStatusBean status) {
        if (status == null) {
            Log.e(TAG, "exception in withdraw == null");
            return;
        }
        //弹出提现条件提示对话框
        final WithDrawStatusBean withDrawStatusBean = status;
        // Inflated with no parent because the dialog created below hosts the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.welfare_withdraw_dialog_tip, null);
        ImageView centerIcon = dialogView.findViewById(R.id.welfare_dialog_center_icon);
        TextView dialogTip = dialogView.findViewById(R.id.welfare_dialog_withdraw_tip);
        TextView dialogConfirm = dialogView.findViewById(R.id.welfare_dialog_confirm);
        ImageView dialogClose = dialogView.findViewById(R.id.welfare_dialog_close);

        //根据提现类型和状态设置对话框内容
        if (status.getStatus() == 2 ||
                ((status.getType() == 2 || status.getType() == 3 || status.getType() == 4) && status.getStatus() == 1)) {
            centerIcon.setVisibility(View.VISIBLE);
            dialogConfirm.setVisibility(View.VISIBLE);
            centerIcon.setBackground(getResources().getDrawable(R.drawable.welfare_withdraw_dialog_count, null));
            dialogConfirm.setText(getResources().getString(R.string.welfare_withdraw_cond_confirm_getmoney));
            if (status.getType() == 1) {
                dialogTip.setText(getResources().getString(R.string.welfare_withdraw_cond_tip_wait));
            } else {
                dialogTip.setText(getResources().getString(R.string.welfare_withdraw_cond_tip_already));
            }
        } else if (status.getStatus() == 4) {
            centerIcon.setVisibility(View.VISIBLE);
            dialogConfirm.setVisibility(View.VISIBLE);
            centerIcon.setBackground(getResources().getDrawable(R.drawable.welfare_withdraw_dialog_diamond, null));
            dialogConfirm.setText(getResources().getString(R.string.welfare_withdraw_cond_confirm_getdiamond));
            dialogTip.setText(getResources().getString(R.string.welfare_withdraw_cond_tip_nodiamond));
        } else if (status.getType() == 1 && status.getStatus() == 1) {
            centerIcon.setVisibility(View.GONE);
            dialogConfirm.setVisibility(View.GONE);
            dialogTip.setText(getResources().getString(R.string.welfare_withdraw_cond_tip_novel));
        } else if (status.getType() == 2 && status.getStatus() == 3) {
            centerIcon.setVisibility(View.VISIBLE);
            dialogConfirm.setVisibility(View.VISIBLE);
            centerIcon.setBackground(getResources().getDrawable(R.drawable.welfare_withdraw_dialog_sign, null));
            dialogConfirm.setText(getResources().getString(R.string.welfare_withdraw_cond_confirm_show));
            dialogTip.setText(getResources().getString(R.string.welfare_withdraw_cond_tip_continue));
        } else if ((status.getType() == 3 || status.getType() == 4) && status.getStatus() == 4) {
            centerIcon.setVisibility(View.VISIBLE);
            dialogConfirm.setVisibility(View.VISIBLE);
            centerIcon.setBackground(getResources().getDrawable(R.drawable.welfare_withdraw_dialog_diamond, null));
            dialogConfirm.setText(getResources().getString(R.string.welfare_withdraw_cond_confirm_getdiamond));
            dialogTip.setText(getResources().getString(R.string.welfare_withdraw_cond_tip_nodiamond));
        } else if (status.getType() == 3 || status.getType() == 4) {
            centerIcon.setVisibility(View.VISIBLE);
            dialogConfirm.setVisibility(View.VISIBLE);
            centerIcon.setBackground(getResources().getDrawable(R.drawable.welfare_withdraw_dialog_diamond, null));
            dialogConfirm.setText(getResources().getString(R.string.welfare_withdraw_cond_confirm_getdiamond));
            dialogTip.setText(getResources().getString(R.string.welfare_withdraw_cond_tip_nodiamond));
        }

        // The dialog is shown before the listeners are attached. Both listeners capture tipDialog,
        // so each can close this same dialog.
        QKAlertDialog tipDialog = new QKAlertDialog.Builder(this).setView(dialogView).create();
        tipDialog.show();
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 2, 4 or 5 sets the exiting flag, closes the dialog and finishes the
                // screen. Otherwise, type 2 opens the sign screen. Any other case leaves the
                // dialog open.
                if (withDrawStatusBean.getStatus() == 2 ||
                        withDrawStatusBean.getStatus() == 4 ||
                        withDrawStatusBean.getStatus() == 5) {
                    setExiting(true);
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    finish();
                } else if (withDrawStatusBean.getType() == 2) { //显示签到界面
                    Intent intent = new Intent(WelfareWithdrawalActivity.this, SignActivity.class);
                    // Request code 1000 is what onActivityResult matches to refresh the status
                    // after the sign screen returns.
                    startActivityForResult(intent, 1000);
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                }
            }
        });
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the withdrawal status is queried again, whatever the result code; the coin balance
        // is not refreshed here.
        if (requestCode == 1000) {
            if (withdrawPresenter != null) {
                withdrawPresenter.queryWithDrawStatus();
            }
        }
    }

    /**
     * Login callback: shows the loading dialog on the main thread, but only if the dialog was
     * created by the withdraw tap and the activity is still alive.
     */
    @Override
    public void onBack() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && !loadingDialog.isShowing() && ActivityUtil.isActivityAlive(WelfareWithdrawalActivity.this)) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Login callback: dismisses the loading dialog if it is showing and the activity is still
     * alive, also on the main thread.
     */
    @Override
    public void onAgree() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing() && ActivityUtil.isActivityAlive(WelfareWithdrawalActivity.this)) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * After this login callback, the status and coins are queried again and the way tip is chosen
     * again, because the login type may have changed. Task "1" is then stored with status 1
     * through TaskDao.
     */
    @Override
    public void onDisagree() {
        if (withdrawPresenter != null) {
            withdrawPresenter.queryWithDrawStatus();
            withdrawPresenter.queryCoin();
        }
        if (AccountManager.getInstance().isLoggedInAsType7()) {
            wayTip.setText(getString(R.string.welfare_withdraw_weixin_bind));
        } else {
            wayTip.setText(getString(R.string.welfare_withdraw_weixin_unbind));
        }
        TaskDao.updateTaskStatus(appContext, String.valueOf(1), 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the page view duration in whole seconds, truncated; for example, 95400 ms since
        // onCreate reports "95".
        EventReporter.reportPageView("welfare_withdraw", "" + (System.currentTimeMillis() - startTime) / 1000L);
    }
}
