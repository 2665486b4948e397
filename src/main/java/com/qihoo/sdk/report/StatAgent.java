/*
 * Exposes the static entry points of the reporting SDK: one-time initialization, activity session
 * tracking, custom events, error and crash reporting, and report-policy and channel settings.
 * Almost every public method wraps its work in a Task and hands it to ReportExecutor.get(context),
 * catching Throwable so callers do not see exceptions. Session state lives in static fields:
 * recordResume stamps sessionStartTime, resumeElapsed and currentActivity, and recordPause later
 * uses them to compute a duration and post a page event. Lifecycle data comes either from
 * registerActivityCallbacks or from manual onResume/onPause calls, which are ignored once
 * callbacks are registered. Background tasks call init again lazily, so work queued before
 * initialization still sets the SDK up.
 */
package com.qihoo.sdk.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.sdk.report.a.EventRecorder;
import com.qihoo.sdk.report.a.ReportExecutor;
import com.qihoo.sdk.report.a.ReportScheduler;
import com.qihoo.sdk.report.a.ReportStarter;
import com.qihoo.sdk.report.abtest.AbTestAgent;
import com.qihoo.sdk.report.abtest.AbTestConfig;
import com.qihoo.sdk.report.abtest.AbTestFlags;
import com.qihoo.sdk.report.b.DataUploader;
import com.qihoo.sdk.report.common.AppUtils;
import com.qihoo.sdk.report.common.CommonUtils;
import com.qihoo.sdk.report.common.ConfigStore;
import com.qihoo.sdk.report.common.CrashHandler;
import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.MultiprocessSharedPreferences;
import com.qihoo.sdk.report.common.NetworkMonitor;
import com.qihoo.sdk.report.common.PrefUtils;
import com.qihoo.sdk.report.common.PrefsReader;
import com.qihoo.sdk.report.common.PrefsWriter;
import com.qihoo.sdk.report.common.ReportState;
import com.qihoo.sdk.report.common.SessionManager;
import com.qihoo.sdk.report.d.DataReporter;
import com.qihoo.sdk.report.network.NetworkClient;
import com.qihoo.sdk.report.network.NetworkSetup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatAgent {

    // ===== 核心静态字段 =====
    static long sessionStartTime;
    public static Reporter reporter;

    // ===== 上传失败标志 =====
    static boolean uploadFailed = false;

    /**
     * Only Page.name() is used, as the suffix of the DataUploadLevel preference key read in
     * postActivityInfo.
     */
    public enum PageTag {
        Page
    }

    /**
     * Passed through unchanged to ReportExecutor.submit; reportEventMap always uses A.
     */
    public enum ReportPlan {
        A,
        B,
        NONE
    }

    /**
     * resolveEventLevel maps a configured level of 5 or 9 to L5 or L9. postActivityInfo parses a
     * stored string with valueOf, so stored values must match these names exactly.
     */
    public enum ReportLevel {
        L1,
        L5,
        L9
    }

    /**
     * recordResume sets this to true when a new session's config event could not be uploaded
     * because reporting was not allowed. NetworkReportListener then forces an upload once a
     * network is available.
     */
    public static void setUploadFailed(boolean isUploadFailed) {
        CommonUtils.logInfo("QHStatAgent", "setUploadFailed isUploadFailed: " + isUploadFailed);
        uploadFailed = isUploadFailed;
    }

    // ===== 默认实例 =====
    private static StatAgent instance = new StatAgent();

    // ===== 运行时标志位 =====
    private static boolean initialized = false;
    /**
     * When false, recordPause still saves pause data but posts no page event.
     */
    private static boolean pauseReportEnabled = true;
    /**
     * Shared with NetworkReportListener as a re-entry guard around forced uploads.
     */
    static boolean uploadInProgress = false;
    private static boolean loggingEnabled = false;
    /**
     * Set by the lifecycle callback's onActivityResumed. While it is false, onActivityPaused first
     * back-fills a resume using the time at which the callbacks were created.
     */
    private static boolean resumed = false;
    /**
     * Once true, the manual onResume and onPause entry points do nothing, leaving session tracking
     * to the lifecycle callbacks.
     */
    private static boolean activityCallbacksRegistered = false;
    /**
     * Ensures initSurvivalFeedback registers its NetworkMonitor callback at most once.
     */
    private static boolean feedbackRegistered = false;

    // ===== 配置值 =====
    private static String appKey;
    /**
     * An in-memory copy returned by getChannel; setChannel also persists it through ConfigStore.
     */
    private static String channel;
    private static boolean enabled = true;
    private static HandlerThread handlerThread = null;
    private static long timeoutMillis = 5000L;

    // ===== 崩溃处理 =====
    private static CrashHandler crashHandler;

    // ===== Session追踪 =====
    private static long resumeElapsed;
    private static long pausedElapsed;
    private static long lastReport;
    /**
     * Set by recordResume and used as the page name when the manual onPause path records a pause.
     */
    private static String currentActivity;

    // ===== 私有构造函数 =====
    private StatAgent() {
    }

    /**
     * synchronized together with the initialized flag makes initialization run once per process.
     * The flag is set at the end even when setup threw, so a failed init is not attempted again.
     */
    public static synchronized void init(Context context) {
        CommonUtils.logInfo("QHStatAgent", "init");
        if (initialized)
            return;
        Context ctx;
        // Falls back to the given context if getApplicationContext throws.
        try {
            ctx = context.getApplicationContext();
        } catch (Throwable t) {
            ctx = context;
        }
        try {
            final Context appContext = ctx;
            // Preference and app utilities are initialized synchronously on the caller's thread;
            // network, native and reporter setup runs in the background task below.
            MultiprocessSharedPreferences.Initializer.init(appContext);
            AppUtils.init(appContext);
            // Each A/B config field is overwritten only when its source is non-empty or non-null,
            // so AbTestConfig keeps its defaults otherwise. The manifest channel and saved uid are
            // read through the original context, not appContext.
            if (SdkConfig.isAbTestEnabled()) {
                AbTestConfig abCfg = new AbTestConfig();
                if (!TextUtils.isEmpty(CommonUtils.getManifestChannel(context))) {
                    abCfg.channel = CommonUtils.getManifestChannel(context);
                }
                if (isLoggingEnabled()) {
                    AbTestFlags.active = true;
                }
                if (SdkConfig.isReportingEnabled(context)) {
                    abCfg.reportEnabled = true;
                }
                abCfg.enabled = true;
                String savedUid = PrefUtils.getString(context, "uid", "");
                if (!TextUtils.isEmpty(savedUid)) {
                    abCfg.uid = savedUid;
                }
                if (SdkConfig.getAbTestGroup() != null) {
                    abCfg.group = SdkConfig.getAbTestGroup();
                }
                AbTestAgent.init(context, CommonUtils.getAppKey(context), abCfg);
            }
            // The scheduler and the survival-feedback listener start synchronously, before the
            // background task is queued.
            ReportScheduler.start(appContext);
            initSurvivalFeedback(appContext);
            Runnable task = new Task(false) {
                @Override
                public void doRun() {
                    try {
                        PrefsWriter.initialize(appContext);
                        NetworkClient.init(appContext);
                        try {
                            CommonUtils.logInfo("QHStatAgent", "startListener");
                            // A failure to register the listener is logged and does not stop the
                            // rest of the background setup.
                            NetworkMonitor.register(appContext, new NetworkReportListener(appContext));
                        } catch (Throwable e) {
                            CommonUtils.logWithThrowable("QHStatAgent", "startListener", e);
                        }
                        AppUtils.setup(appContext);
                        
                        NativeModule.init(appContext);

                        // DataReporter starts only when SdkConfig reports the app as neither
                        // blocked nor restricted.
                        if (!SdkConfig.isBlocked(context) && !SdkConfig.isRestricted(context)) {
                            DataReporter.start(appContext);
                        }

                        // A missing appkey or channel is only logged, and initialization
                        // continues.
                        if (TextUtils.isEmpty(CommonUtils.getAppKey(appContext))) {
                            CommonUtils.logError("QHStatAgent", "Qdas SDK error appkey=null  please set appkey");
                        }
                        if (TextUtils.isEmpty(CommonUtils.getManifestChannel(appContext))) {
                            CommonUtils.logWarn("QHStatAgent", "Qdas SDK error channel=null  please set channel");
                        }

                        ReportStarter.start(appContext);
                        
                    } catch (Throwable e) {
                        // 顶层兜底，不向外抛出
                        CommonUtils.logWithThrowable("QHStatAgent", "init", e);
                    }
                }
            };
            // The task is handed to ReportExecutor, and init then marks itself initialized
            // regardless of when the task actually runs.
            ReportExecutor.get(appContext).execute(task);
        } catch (Throwable e2) {
            // Setup failures are reported as dcsdk errors only when log level 2 is enabled.
            // reportError stops sending dcsdk errors after three.
            if (CommonUtils.isLevelEnabled(AppUtils.getLogLevel(), 2)) {
                reportError(context, CommonUtils.stackTraceOf(e2), "dcsdk");
            }
            CommonUtils.logWithThrowable("QHStatAgent", "", e2);
        }
        // Reached on both the success path and the failure path.
        StatAgent.initialized = true;
    }

    /**
     * Returns early for a null app or a repeat call.
     */
    public static void registerActivityCallbacks(Application app) {

        CommonUtils.logInfo("QHStatAgent", "registerActivity: application " + app);
        try {

            CommonUtils.logInfo("registerActivity", "init");
            if (app == null)
                return;
            if (activityCallbacksRegistered)
                return;
            // The flag is set before registration, so a registration that throws is not attempted
            // again.
            activityCallbacksRegistered = true;
            // Lifecycle callbacks are registered only on API 14 and above. Below that, the flag is
            // still set, which also disables manual onResume/onPause tracking.
            if (Build.VERSION.SDK_INT >= 14) {
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    // Captured when this callbacks object is created. It stands in as the resume
                    // time when an activity pauses before any resume has been seen.
                    final long startTime = SystemClock.elapsedRealtime();

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        try {
                            Context ctx = AppUtils.toAppContext(activity);
                            String activityName = activity.getLocalClassName();
                            long currentElapsed = SystemClock.elapsedRealtime();
                            CommonUtils.logInfo("registerActivity", "onActivityPaused:" + activityName);
                            // For example, with callbacks created at elapsed 10000 ms and a first
                            // pause at 13000 ms, recordResume sets resumeElapsed to 10000, so the
                            // recorded duration is 3000 ms.
                            if (!StatAgent.resumed) {
                                StatAgent.recordResume(ctx, activityName, startTime);
                                CommonUtils.logInfo("registerActivity",
                                        "是在onResume之后调用的初始化。需要补上onResume(" + startTime + "),使用时长为:"
                                                + (currentElapsed - startTime));
                            }
                            // The event timestamp comes from the wall clock, while the duration
                            // comes from elapsedRealtime so that clock changes do not affect it.
                            StatAgent.recordPause(ctx, activityName, System.currentTimeMillis(),
                                    currentElapsed - StatAgent.resumeElapsed);
                        } catch (Throwable e) {
                            CommonUtils.logWithThrowable("QHStatAgent", "onActivityPaused", e);
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        try {
                            // Set before recording, so later pauses measure from a real resume
                            // instead of the back-filled start time.
                            StatAgent.resumed = true;
                            String activityName = activity.getLocalClassName();
                            CommonUtils.logInfo("registerActivity", "onActivityResumed:" + activityName);
                            StatAgent.recordResume(AppUtils.toAppContext(activity), activityName,
                                    SystemClock.elapsedRealtime());
                        } catch (Throwable e) {
                            CommonUtils.logWithThrowable("QHStatAgent", "onActivityResumed", e);
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }
                });
            }
        } catch (Throwable e2) {
            CommonUtils.logWithThrowable("QHStatAgent", "registerActivity", e2);
        }
    }

    /**
     * Runs init first, then queues a task that installs the CrashHandler singleton, holding the
     * app context, as the default uncaught-exception handler.
     */
    public static void registerCrashHandler(Context context) {

        CommonUtils.logInfo("QHStatAgent", "onError: context: " + context);
        try {
            init(context);
            final Context appContext = AppUtils.toAppContext(context);
            Thread task = new Thread(new Task(false) {
                @Override
                public void doRun() throws Throwable {
                    // 实例化crashhandler
                    StatAgent.crashHandler = CrashHandler.getInstance();
                    CrashHandler handler = StatAgent.crashHandler;
                    
                    // 将上下文对象传给crashhandler
                    handler.context = appContext;
                    // Keeps the previous default handler for chaining unless it is already this
                    // handler, so a repeat call cannot make the handler chain to itself.
                    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                    if (previous != handler) {
                        handler.defaultHandler = previous;
                    }
                    Thread.setDefaultUncaughtExceptionHandler(handler);
                }
            });
            ReportExecutor.get(appContext).execute(task);
        } catch (Throwable e2) {
            CommonUtils.logWithThrowable("QHStatAgent", "onError", e2);
        }
    }

    /**
     * Queues an error event built from the message, tag, current activity, time and process id.
     * The event is stored under the current session id and uploaded immediately when reporting is
     * enabled and allowed.
     */
    public static void reportError(Context context, String msg, String tag) {

        CommonUtils.logInfo("QHStatAgent", "onError: context: " + context + " error: " + msg + " level: " + tag);
        try {
            Context appContext = AppUtils.toAppContext(context);

            Runnable task = new Task(true) {
                @Override
                public void doRun() throws Throwable {
                    
                    try {
                        // Calls init inside the task so that errors reported before initialization
                        // still set the SDK up.
                        StatAgent.init(appContext);
                        // Errors tagged dcsdk, which this class uses for its own internal
                        // failures, are capped. Counts 0, 1 and 2 pass and increment the counter,
                        // and from the fourth call on the task returns without sending.
                        if (tag != null && tag.equalsIgnoreCase("dcsdk")) {
                            if (AppUtils.errorCount >= 3) {
                                return;
                            }
                            AppUtils.errorCount++;
                        }

                        JSONObject errorData = EventBuilder.buildErrorEvent(msg, tag,
                                CommonUtils.getCurrentActivity(appContext), System.currentTimeMillis(),
                                AppUtils.getProcessId());

                        CommonUtils.logInfo("QHStatAgent", errorData.toString());
                        Context safeContext = AppUtils.toAppContext(appContext);
                        // The event is always stored first; if the upload is not triggered here,
                        // it waits for a later flush.
                        DataUploader.uploadEvent(safeContext, SessionManager.getSessionId(safeContext), errorData);
                        if (SdkConfig.isReportingEnabled(safeContext)
                                && CommonUtils.isReportAllowed(safeContext)) {
                            CommonUtils.triggerUpload(appContext, true);
                        }

                    } catch (Throwable e) {
                        CommonUtils.logWithThrowable("QHStatAgent", "postErrorInfo", e);
                    }
                }
            };
            ReportExecutor.get(appContext).execute(task);
        } catch (Throwable e2) {
            CommonUtils.logWithThrowable("QHStatAgent", "onError", e2);
        }
    }

    /**
     * All three public event methods funnel into sendEvent, passing null for extra and type.
     */
    public static void reportEvent(Context context, String eventId, String label, int increment, ReportLevel level,
            ReportPlan plan) {
        CommonUtils.logInfo("QHStatAgent", "onEvent: context: " + context + " event_id: " + eventId
                + " label: " + label + " acc: " + increment + " level: " + level + " plan: " + plan);
        sendEvent(context, eventId, label, null, increment, level, plan, null, null);
    }

    public static void reportEventMap(Context context, String eventId, Map<String, String> attributes) {
        CommonUtils.logInfo("QHStatAgent", "onEvent: context: " + context + " event_id: " + eventId
                + " map: " + attributes);
        // The map variant defaults to increment 1, level L5 and plan A.
        sendEvent(context, eventId, null, attributes, 1, ReportLevel.L5, ReportPlan.A, null, null);
    }

    public static void reportEventWithParams(Context context, String eventId, Map<String, String> attributes,
            int increment, ReportLevel level, ReportPlan plan) {

        CommonUtils.logInfo("QHStatAgent", "onEvent: context: " + context + " event_id: " + eventId
                + " map: " + attributes + " acc: " + increment + " level: " + level + " plan: " + plan);
        sendEvent(context, eventId, null, attributes, increment, level, plan, null, null);
    }

    /**
     * Copies the inputs, saves the session start on the caller's thread, and queues the submit
     * work.
     */
    private static void sendEvent(Context context, final String eventId, final String label,
            Map<String, String> attributes, final int increment, final ReportLevel level,
            final ReportPlan plan, final String extra, final ReportType type) {
        try {
            final Context safeContext = AppUtils.toAppContext(context);
            SessionManager.saveSessionStart(safeContext, sessionStartTime);
            // Attributes are copied into a new HashMap before queuing, so later changes to the
            // caller's map do not affect the event. Null or empty attributes give an empty map.
            final Map<String, String> paramMap = new HashMap<>();
            if (attributes != null && attributes.size() > 0) {
                paramMap.putAll(attributes);
            }
            Runnable task = new Task(false) {
                @Override
                public void doRun() throws Throwable {
                    // The level is resolved inside the task, so preference reads stay off the
                    // caller's thread.
                    ReportLevel effectiveLevel = resolveEventLevel(safeContext, eventId, level);
                    ReportExecutor.submit(safeContext, eventId, label, paramMap, increment, effectiveLevel, plan,
                            extra, type);
                }
            };
            ReportExecutor.get(safeContext).execute(task);
        } catch (Throwable e) {
            CommonUtils.logWithThrowable("QHStatAgent", "onEvent", e);
        }
    }

    /**
     * Looks up eventId in the SP_EVENTLIST_FILE_NAME preference store. A missing or empty entry
     * keeps the caller's level.
     */
    private static ReportLevel resolveEventLevel(Context context, String eventId, ReportLevel defaultLevel) {
        try {
            String eventConfig = PrefsReader.getString(context, "SP_EVENTLIST_FILE_NAME", eventId);
            if (TextUtils.isEmpty(eventConfig)) {
                CommonUtils.logInfo("QHStatAgent", "onEvent eventName is not in control eventList" + " eventName: " + eventId);
                return defaultLevel;
            }
            JSONObject config = new JSONObject(eventConfig);
            // A t key marks the event for timed recording, independent of the level.
            if (config.has("t")) {
                EventRecorder.recordTimedEvent(context, eventId);
            }
            // For example, {"l":9} returns L9. {"l":1}, or any value other than 5 or 9, falls
            // through to the default level. Malformed JSON does the same, because its exception is
            // swallowed.
            if (config.has("l")) {
                int tagLevel = config.getInt("l");
                if (tagLevel == 5) {
                    return ReportLevel.L5;
                } else if (tagLevel == 9) {
                    return ReportLevel.L9;
                }
            }
        } catch (Throwable e) {
        }
        return defaultLevel;
    }

    /**
     * This manual path is used only when lifecycle callbacks are not registered. Without a prior
     * onResume, sessionStartTime is still 0, so recordPause drops the call.
     */
    public static void onPause(Context context) {
        CommonUtils.logInfo("QHStatAgent", "onPause: context: " + context);
        try {
            if (!activityCallbacksRegistered) {
                recordPause(AppUtils.toAppContext(context), currentActivity,
                        System.currentTimeMillis(), SystemClock.elapsedRealtime() - resumeElapsed);
            }
        } catch (Throwable e) {
            CommonUtils.logWithThrowable("QHStatAgent", "onPause", e);
        }
    }

    /**
     * Needs a session start from a prior recordResume. It queues persistence of the pause time and
     * session pause data, and then posts the page event.
     */
    private static void recordPause(Context context, final String activityName,
            final long timestamp, final long duration) {
        try {
            if (sessionStartTime <= 0) {
                if (isLoggingEnabled()) {
                    Log.w("QHStatAgent", "start is " + 0);
                }
                return;
            }
            // Captures the start time now, because a later resume can overwrite sessionStartTime
            // before the task runs.
            final long savedSessionStart = sessionStartTime;
            Runnable task = new Task(true) {
                @Override
                public void doRun() throws Throwable {
                    try {
                        // The pause time is stored both through SessionManager and under
                        // session_last_onpause_time; recordResume resets the latter to 0.
                        SessionManager.saveLastPause(context, timestamp);
                        PrefsReader.writeValue(context, "QH_SDK_sessionID", "session_last_onpause_time",
                                timestamp);
                        try {
                            if (!initialized) {
                                StatAgent.init(context);
                            }
                            SessionManager.saveSessionPause(context, activityName, duration, timestamp);
                            // The page event is posted with ReportType.A and with a null session
                            // id and page key.
                            if (pauseReportEnabled) {
                                postActivityInfo(context, activityName, savedSessionStart, timestamp, duration, null,
                                        null, ReportType.A);
                            }
                        } catch (Throwable e2) {
                            CommonUtils.logWithThrowable("QHStatAgent", "postOnPauseInfo", e2);
                        }
                    } catch (Throwable e) {
                        // This outer catch is reached only when one of the two pause-time writes
                        // fails, because the rest has its own catch.
                        if (CommonUtils.isLevelEnabled(AppUtils.getLogLevel(), 2)) {
                            reportError(context, CommonUtils.stackTraceOf(e), "dcsdk");
                        }
                    }
                }
            };
            ReportExecutor.get(context).execute(task);
        } catch (Throwable e2) {
            CommonUtils.logWithThrowable("QHStatAgent", "onPause", e2);
        }
    }

    /**
     * The manual resume path, skipped once lifecycle callbacks are registered.
     */
    public static void onResume(Context context) {

        CommonUtils.logInfo("QHStatAgent", "onResume: context: " + context);
        try {
            if (!activityCallbacksRegistered) {
                recordResume(AppUtils.toAppContext(context), CommonUtils.getCurrentActivity(context),
                        SystemClock.elapsedRealtime());
            }
        } catch (Throwable e) {
            CommonUtils.logWithThrowable("QHStatAgent", "onResume", e);
        }
    }

    /**
     * Stamps the static session fields synchronously, then in the background decides whether a new
     * session starts. If it does, it marks StartDate and uploads a config event.
     */
    private static void recordResume(Context context, String activityName, long timestamp) {
        try {
            // The session start uses the wall clock, while resumeElapsed keeps the elapsedRealtime
            // value used for pause durations.
            sessionStartTime = System.currentTimeMillis();
            resumeElapsed = timestamp;
            currentActivity = activityName;
            CommonUtils.logInfo("Session", "onResume------->" + currentActivity);
            Runnable task = new Task(true) {
                @Override
                public void doRun() throws Throwable {
                    try {
                        // Resets the last-pause time that recordPause writes, before the
                        // new-session decision is made.
                        PrefsReader.writeValue(context, "QH_SDK_sessionID", "session_last_onpause_time", 0L);
                        StatAgent.init(context);
                        Boolean newSession = SessionManager.shouldStartNewSession(context, sessionStartTime);
                        if (newSession) {
                            // This StartDate mark is what lets NetworkReportListener's
                            // triggerReport go past its first check.
                            ReportState.markDate(context, ReportState.DateKey.StartDate.name());
                            JSONObject configEvent = ConfigStore.buildConfig(context, CommonUtils.getAppKey(context));
                            CommonUtils.logInfo("QHStatAgent", configEvent.toString());
                            // newSession is always true inside this branch, so the value passed is
                            // always 3L.
                            DataUploader.uploadEvent(context, configEvent, newSession ? 3L : 0L, ReportLevel.L5);
                            if (CommonUtils.isReportAllowed(context)) {
                                CommonUtils.triggerUpload(context, newSession);
                            } else {
                                CommonUtils.logInfo("clientData", configEvent.toString());
                                // When reporting is not allowed, the flag makes
                                // NetworkReportListener force an upload on the next available
                                // network.
                                setUploadFailed(true);
                            }
                        }
                    } catch (Throwable e2) {
                        if (CommonUtils.isLevelEnabled(AppUtils.getLogLevel(), 2)) {
                            reportError(context, CommonUtils.stackTraceOf(e2), "dcsdk");
                        }
                    }
                }
            };
            ReportExecutor.get(context).execute(task);
        } catch (Throwable e) {
            CommonUtils.logWithThrowable("QHStatAgent", "", e);
        }
    }

    /**
     * Stores one page event through DataUploader when feature flag 11 and the activity page
     * permission both allow it, then uploads immediately when reporting is enabled and allowed.
     */
    private static void postActivityInfo(Context context, final String pageName, final long startTime,
            final long endTime, final long duration, final String sessionId, final String pageKey,
            final ReportType type) {
        Runnable task = new Task(true) {
            @Override
            public void doRun() throws Throwable {
                try {
                    if (!initialized) {
                        StatAgent.init(context);
                    }
                    if (AppUtils.getFeatureFlags(context).isEnabled(11)
                            && AppUtils.isPageAllowed(context, "activity")) {
                        // The stored level defaults to L5. A stored name outside L1, L5 and L9
                        // makes valueOf throw IllegalArgumentException, which the catch below logs
                        // and may report.
                        String levelStr = PrefUtils.getString(context,
                                "DataUploadLevel" + PageTag.Page.name(), "L5");
                        JSONObject activityEvent = EventBuilder.buildPageEvent(pageName, startTime, endTime,
                                duration, sessionId, pageKey, type);
                        CommonUtils.logInfo("QHStatAgent", activityEvent.toString());
                        String currentSessionId = SessionManager.getSessionId(context);
                        ReportLevel reportLevel = ReportLevel.valueOf(levelStr);
                        // Creates the uploader lazily on first use.
                        if (DataUploader.instance == null) {
                            DataUploader.initInstance(context);
                        }
                        String currentAppKey = CommonUtils.getAppKey(context);
                        DataUploader.instance.insert(context, currentAppKey, "activity", currentSessionId,
                                activityEvent, reportLevel);
                        // Notifies DataUploader only after the insert has completed.
                        DataUploader.notifyInserted(context);
                        if (SdkConfig.isReportingEnabled(context) && CommonUtils.isReportAllowed(context)) {
                            CommonUtils.logInfo("activityInfo", activityEvent.toString());
                            CommonUtils.triggerUpload(context, true);
                        }
                    } else {
                        // 没有 '页面访问路径' 权限或者设置了'采样' ...
                        CommonUtils.logWarn("QHStatAgent", "Qdas SDK 没有开通'页面访问路径'权限或者设置了'采样'，如有问题请联系数据中心");
                        CommonUtils.logInfo("QHStatAgent",
                                "ActivityFlag:" + AppUtils.getFeatureFlags(context).isEnabled(11)
                                        + ",shouldReport:" + AppUtils.isPageAllowed(context, "activity"));
                    }
                } catch (Exception e) {
                    if (CommonUtils.isLevelEnabled(AppUtils.getLogLevel(), 2)) {
                        reportError(context, CommonUtils.stackTraceOf(e), "dcsdk");
                    }
                    CommonUtils.logWithThrowable("QHStatAgent", "", e);
                }
            }
        };
        ReportExecutor.get(context).execute(task);

    }

    @SuppressLint({ "InlinedApi" })
    public static void setReportPolicy(Context context, int policy) {
        CommonUtils.logInfo("QHStatAgent", "setDefaultReportPolicy: context: " + context + " reportModel: " + policy);
        try {
            init(context);
            Context safeContext = AppUtils.toAppContext(context);
            CommonUtils.logInfo("reportType", String.valueOf(policy));
            // Only policies 0 and 1 are acted on; any other value is ignored and not stored.
            if (policy == 0 || policy == 1) {
                // Switching to 1 from a stored 0 triggers an upload, and switching to 0 from a
                // stored 1 resets the policy.
                if (policy == 1 && CommonUtils.getReportPolicy(safeContext) == 0) {
                    CommonUtils.triggerUpload(safeContext, false);
                } else if (policy == 0 && CommonUtils.getReportPolicy(safeContext) == 1) {
                    CommonUtils.resetReportPolicy(safeContext);
                }
                // The new policy is stored as a Long, whether or not it changed.
                PrefsWriter.put(safeContext, "local_report_policy", Long.valueOf(policy));
            }
        } catch (Throwable e) {
            CommonUtils.logWithThrowable("QHStatAgent", "setDefaultReportPolicy", e);
        }
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingEnabled(boolean enableLogging) {
        CommonUtils.logInfo("QHStatAgent", "setLoggingEnabled enableLogging: " + enableLogging);
        loggingEnabled = enableLogging;
    }

    public static void setChannel(Context context, String channelId) {
        CommonUtils.logInfo("QHStatAgent", "setChannel: context: " + context + " channel: " + channelId);
        try {
            // The in-memory value is set before persisting, so getChannel returns it even if the
            // ConfigStore write throws.
            StatAgent.channel = channelId;
            ConfigStore.put(context, CommonUtils.getAppKey(context), "ch", channelId);
        } catch (Throwable e) {
            CommonUtils.logWithThrowable("QHStatAgent", "setChannel", e);
        }
    }

    /**
     * Ignores context and returns only what setChannel set in this process, or null before any
     * call.
     */
    public static String getChannel(Context context) {
        return channel;
    }

    public static String getUniqueId(Context context) {

        try {
            // Returns null when the read throws.
            return CommonUtils.readDeviceId(context);
        } catch (Throwable e) {
            CommonUtils.logWithThrowable("QHStatAgent", "getM2", e);
        }
        return null;
    }

    @Deprecated
    public static void initSurvivalFeedback(Context context) {
        CommonUtils.logInfo("QHStatAgent", "survivalFeedback context: " + context);
        try {
            final Context appContext = AppUtils.toAppContext(context);
            // NetworkSetup runs on every call; only the listener registration below is guarded by
            // feedbackRegistered.
            NetworkSetup.setup(appContext);
            if (feedbackRegistered) {
                return;
            }
            feedbackRegistered = true;
            NetworkMonitor.register(appContext, new NetworkMonitor.ConnectivityCallback() {
                // Ignores the availability arguments and only re-saves the session start time,
                // unless SdkConfig reports the app as blocked or restricted.
                private void handleNetworkEvent() {
                    try {
                        if (SdkConfig.isBlocked(appContext)) {
                            return;
                        }
                        if (SdkConfig.isRestricted(appContext)) {
                            return;
                        }
                        SessionManager.saveSessionStart(appContext, sessionStartTime);
                    } catch (Throwable e) {
                        CommonUtils.logWithThrowable("QHStatAgent", "", e);
                    }
                }

                @Override
                public void onConnectivityChanged(boolean networkAvailable, int networkType) {
                    handleNetworkEvent();
                }

                @Override
                public void onScreenOn(boolean networkAvailable, int networkType) {
                    handleNetworkEvent();
                }

                @Override
                public void onIdle() {
                }
            });
        } catch (Throwable e2) {
            CommonUtils.logWithThrowable("QHStatAgent", "survivalFeedback", e2);
        }
    }
}
