/*
 * Full-screen gift screen that plays a coin sound and drops coins through FallingView when it
 * opens. Its result tells the caller how it closed: the start button sets RESULT_OK and the close
 * button sets RESULT_CANCELED. A tap outside the gift or the back key sets nothing, which leaves
 * the activity's default canceled result. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, logs exits by home key or shutdown. onStop reports a task each time
 * the screen stops.
 */
package com.tordelia.pupolar.app.welfare.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.ToggleListener;
import com.tordelia.pupolar.app.welfare.view.fallingview.FallingCoinConfig;
import com.tordelia.pupolar.app.welfare.view.fallingview.FallingView;

/*
    新增金币雨 activity
 */
public class NewUserGoldActivity extends BaseActivity {

    private  Context context;
    private View rootLayout;
    private View giftView;
    private RelativeLayout startLayout;
    private ImageView closeButton;
    private FallingView fallingView;
    private FallingCoinConfig fallingParams;
    private MediaPlayer coinPlayer;
    /**
     * Only two cases are logged: ACTION_CLOSE_SYSTEM_DIALOGS whose reason extra equals homekey,
     * and ACTION_SHUTDOWN. Any other reason, or a missing one, is ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        reportExit("home_key");
                    }
                }
            } else if (Intent.ACTION_SHUTDOWN.equalsIgnoreCase(action)) {
                reportExit("shutdown");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBar(this, false);
        setContentView(R.layout.welfare_newpeople_gold_layout);
        context = this;
        rootLayout = findViewById(R.id.root_layout);
        giftView = findViewById(R.id.gift_view);
        startLayout = (RelativeLayout) findViewById(R.id.start_layout);
        closeButton = (ImageView) findViewById(R.id.img_close);
        fallingView = (FallingView)findViewById(R.id.fallingView);
        fallingParams = new FallingCoinConfig.FallingCoinConfigBuilder(
                context.getResources().getDrawable(R.drawable.welfare_coin_rain_icon))
                .setSpeed(10, true)
                .setSize(80, 80, true)
                .setWind(5, true, true)
                .build();
        // Tapping the dimmed area closes the screen without setting a result.
        rootLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                AnalyticsUtil.logEvent("gift_out_touch_click", null);
            }
        });
        // The empty listener still makes giftView clickable. Taps on the gift itself are therefore
        // consumed and never reach the root listener that would close the screen.
        giftView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        //前往查看按钮
        startLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AnalyticsUtil.logEvent("gift_start_click", null);
                setResult(RESULT_OK);
                finish();
            }
        });
        Animation sizeanim = AnimationUtils.loadAnimation(this,R.anim.size_anim);
        startLayout.startAnimation(sizeanim);



        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AnalyticsUtil.logEvent("gift_close_click", null);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The player is created before the start check below. MediaPlayer.create returns null on
        // failure and any exception is swallowed, so in either case no sound plays.
        onFragmentAction();
        if (coinPlayer != null && !coinPlayer.isPlaying()) {
            coinPlayer.start();
        }
        if(null != fallingParams && null != fallingView){
            fallingView.addFallObject(fallingParams, 25) ;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        // Must stay paired with unregisterReceiver in onDestroy, which releases the receiver when
        // the screen goes away.
        this.registerReceiver(homeKeyReceiver, intentFilter);
        Bundle bundle = new Bundle();
        bundle.putString("is_played_game", ProfileUtil.getInstance(this).getHasGamesFlag());
        AnalyticsUtil.logEvent("new_people_open_gift", bundle);
    }

    /**
     * Any exception from creating the player is printed and swallowed, which leaves coinPlayer
     * null.
     */
    private void onFragmentAction() {

        try {
            coinPlayer = MediaPlayer.create(context, R.raw.coin_down);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // 通知task
        TaskBasicPresenter taskBasicPresenter = new TaskBasicPresenter(this, null);
        taskBasicPresenter.reportTask(69, 1, new ToggleListener() {
            @Override
            public void onToggle(boolean isOn) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
            // Releasing and nulling the player frees its resources. The null check covers a create
            // that failed.
            if(null != coinPlayer){
                coinPlayer.release();
                coinPlayer = null ;
            }
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public void onBackPressed() {
        // The default handler finishes the activity before the event is logged.
        super.onBackPressed();
        AnalyticsUtil.logEvent("gift_back_click",null);
    }

    /**
     * Sends new_people_gift_exit with the given reason, which the receiver above passes as
     * home_key or shutdown.
     */
    private void reportExit(String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("reason", reason);
        AnalyticsUtil.logEvent("new_people_gift_exit", bundle);
    }
}
