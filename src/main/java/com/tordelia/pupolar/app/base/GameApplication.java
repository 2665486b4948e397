/*
 * Application entry point that runs different startup work depending on which of the app's
 * processes it is in. onCreate runs common initialisation first. Only after the privacy page has
 * been shown does it start battle, remote config and a 20 ms delayed ad setup.
 * createProcessStarter picks a Releasable by process name, and onCreate calls its release right
 * away. The main process also gets game helper setup, auto-start status and welfare reminders. The
 * runtime process listens for a broadcast that toggles event statistics, and WebView processes
 * only get a separate WebView data directory.
 */
package com.tordelia.pupolar.app.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.dalrira.lib.autostartctrl.AutoStartHelper;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.analytics.StatConfig;
import com.tordelia.pupolar.analytics.StatManager;
import com.tordelia.pupolar.app.baoqu.CmGameHelper;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.im.IMManager;
import com.tordelia.pupolar.app.log.SelfServerLogManager;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.setting.SettingsBean;
import com.tordelia.pupolar.app.setting.SettingsProvider;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.AppInitializer;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.welfare.TaskTimerManager;
import com.tordelia.pupolar.data.GameContract;

import java.util.List;

public class GameApplication extends Application {

    private final String logTag = "GameApplication";
    Handler handler;

    public GameApplication() {
        // Handler() binds to the looper of the thread that constructs the application; message
        // 1000 is the delayed trigger for AdManager.init that onCreate sends.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        //延迟20ms加载广告
                        AdManager.getInstance(getApplicationContext()).init(getApplicationContext());
                        break;
                }
            }

        };
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so AppContext holds the application before any of the startup code
        // below.
        AppContext.setApplication(this);


    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppInitializer.getInstance().start();
        Logger2.debug(logTag, "-------onCreate--------" + AppInfoUtil.getVersionName(this));

        AppContext.init(this);
        IMManager.init(this);

        // Everything in this block waits until the privacy page has been shown; otherwise none of
        // it runs.
        if(AccountManager.getInstance().isPrivacyPageShown()) {
            BattleManager.init(GameApplication.this);

            // 请求全局远程配置数据
            GlobalConfigLoader.getInstance().start();
            // 20ms加载广告
            handler.sendEmptyMessageDelayed(1000, 20);
        }

        // An unrecognised process name yields null, so neither release nor the process-specific
        // branches below run.
        Releasable starter = createProcessStarter();
        if (null != starter) {
            starter.release();
        }

        // Only the main process gets a MainProcessStarter.
        if (starter instanceof MainProcessStarter) {
            if(AccountManager.getInstance().isPrivacyPageShown()) {
                CmGameHelper.getInstance().init(this);
            }
            try {
                // Any failure while marking the package's auto-start status is ignored, and
                // startup continues.
                AutoStartHelper.setPkgStatus(this, getPackageName(), true);
            } catch (Throwable th) {

            }

            TaskTimerManager.getInstance().startRemind();//游戏福利定时提醒
        }

        if (starter instanceof EmptyReleasable) {
            Logger2.debug(logTag, "Web process, don't do other things");
            return;
        }
    }

    private void reportUserExperience(final String processName) {
        // Runs on the disk-I/O executor. The main process reads the join-user-experience setting
        // from its own settings, and other processes ask the content provider. The result enables
        // or disables server events before statistics are initialised.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean isJoin = true;
                if ("com.android.tordelia.gmbox".equals(processName)) {
                    SettingsBean settingsBean = SettingsProvider.getSettings(getApplicationContext());
                    if (null != settingsBean) {
                        isJoin = settingsBean.getJoinUserExperience();
                    }
                } else {
                    Bundle bundle = getContentResolver().call(GameContract.CONTENT_URI, "isJoinUserExperience", null, null);
                    isJoin = bundle.getBoolean("isJoinUserExperience");
                }
                SelfServerLogManager.getInstance().setEventEnabled(isJoin);

                StatConfig statConfig = new StatConfig();
                statConfig.channel = AppInfoUtil.getChannelTag();
                StatManager.init(getApplicationContext(), statConfig);
                StatManager.initApplication(GameApplication.this);
            }

        });
    }

    private Releasable createProcessStarter() {
        String processName = getProcessName(this);
        Releasable result = null;

        // User-experience reporting starts here as a side effect, only once the privacy page has
        // been shown.
        if(AccountManager.getInstance().isPrivacyPageShown()) {
            reportUserExperience(processName);
        }

        if ("com.android.tordelia.gmbox".equals(processName)) {
            result = new MainProcessStarter(this);
        } else if ("com.android.tordelia.gmbox:runtime".equals(processName)) {
            registerStateReceiver();
            result = new EmptyProcessStarter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(processName);
            }
        } else {
            // Any other process whose name ends with the web-view suffix resource is treated as a
            // WebView process.
            String suffix = getString(R.string.web_view_process_suffix);
            if (null != processName && processName.endsWith(suffix)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WebView.setDataDirectorySuffix(processName);
                }
                result = new EmptyReleasable();
            }
        }

        Logger2.debug(logTag, "Create split process: " + processName);
        return result;
    }

    public String getProcessName(Context cxt) {
        ActivityManager am = ((ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE));
        // Returns null when the system service is missing; if several entries match this pid, the
        // last one wins.
        if (am == null) return null;
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo != null && proInfo.pid == android.os.Process.myPid()) {
                processName = proInfo.processName;
            }
        }
        return processName;
    }

    private void registerStateReceiver() {
        IntentFilter updateFilter = new IntentFilter("com.gambox.STATE_STATUS_CHANGED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to true, so events stay enabled unless the broadcast
                // says false.
                boolean eventEnable = intent.getBooleanExtra("eventEnable", true);
                Log.e("StateChangedReceiver", "onReceive : " + intent.getAction() + ";" + "eventEnable" + " : " + eventEnable);
                StatManager.setEventEnabled(eventEnable);
            }
        }, updateFilter);
    }

}
