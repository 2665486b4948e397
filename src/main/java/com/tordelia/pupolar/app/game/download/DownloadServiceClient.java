/*
 * Sends game download requests from this app to a separate download service over a Messenger, and
 * turns the service's replies into listener callbacks. downloadGames binds if needed and hands a
 * request to runWhenConnected, which sends it at once or parks it in pendingTasks.
 * onServiceConnected registers replyMessenger with message 10, marks the connection ready and
 * drains the queue. ReplyHandler turns progress (13), completion (14) and failure (15) replies
 * into calls on every registered DownloadListener. Failures are also logged to analytics in the
 * background.
 */
package com.tordelia.pupolar.app.game.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * Singleton that binds through Messenger to the download service in package
 * "com.android.tordelia.gmbox". Requests made before the connection is ready wait in
 * pendingTasks.
 */
public class DownloadServiceClient {

    private static final String TAG = "GameDownloader";

    private volatile static DownloadServiceClient instance;

    private Context appContext;
    //连接状态  0:未连接状态  1:已经连接
    private int connectionState = 0;//连接状态
    /**
     * Held while runWhenConnected checks connectionState and queues, and while onServiceConnected
     * sets the state and drains the queue, so a request made during connection is either run
     * directly or queued and then drained.
     */
    private Object queueLock = new Object();   // 给后续任务加锁
    //待办任务  在连接成功后执行
    private Queue<Runnable> pendingTasks = new ArrayDeque<>();
    //下载服务的Messenger
    private Messenger service = null;
    /**
     * True from a successful bindService call until onServiceDisconnected. It stops repeat binds
     * and decides whether a request may wait in pendingTasks, even though the service Messenger is
     * not yet set.
     */
    private boolean connected;
    //连接service的状态 AssistServiceConnection 内部类
    private ServiceConnection serviceConnection = new AssistServiceConnection();
    //与远端(游戏下载服务)通信
    final Messenger replyMessenger = new Messenger(new ReplyHandler());
    //下载状态的监听器 里面包含进度  成功  错误 三个方法
    private List<DownloadListener> listeners = new ArrayList<>();

    private DownloadServiceClient(Context context) {
        // Keeps the application context rather than the caller's, because the singleton and its
        // service binding outlive any one caller.
        appContext = context.getApplicationContext();
    }

    /**
     * 上传下载失败的消息
     *
     * @param gameId  游戏id
     * @param message 错误信息
     */
    private void reportFailure(final String gameId, final String message) {
        // The lookup runs on the disk IO executor, away from the main thread where replies arrive;
        // the event is logged only for games GameDao finds, and carries name, id and message.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GameInfo2 game = GameDao.getGame(AppContext.application, gameId);
                if (game == null) {
                    return;
                }
                Bundle params = new Bundle();
                params.putString("game_name", game.getName());
                params.putString("game_id", gameId);
                params.putString("message", message);
                AnalyticsUtil.logEvent("down_load_fail", params);
            }
        });
    }

    /**
     * 获取 DownloadServiceClient 的实例  DCL+单例
     *
     * @param context 上下文
     * @return
     */
    public static synchronized DownloadServiceClient getInstance(Context context) {
        // The first call creates the instance; later calls get that same instance whatever context
        // they pass.
        if (instance == null) {
            synchronized (DownloadServiceClient.class) {
                if (instance == null) {
                    instance = new DownloadServiceClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * 添加状态监听器
     */
    public void addListener(DownloadListener listener) {
        // There is no duplicate check, so a listener added twice is called twice per event.
        listeners.add(listener);
    }

    /**
     * 移除下载服务端状态监听器
     */
    public void removeListener(DownloadListener listener) {
        // ArrayList.remove drops only the first matching entry.
        listeners.remove(listener);
    }

    /**
     * 开启游戏下载管理线程
     *
     * @param gameIds 开启下载的多个游戏ids
     */
    public void downloadGames(final String[] gameIds) {
        Logger2.debug(TAG, "start: " + Arrays.toString(gameIds));
        // Binding first sets connected, so the request below is queued rather than skipped while
        // the service is still attaching.
        bindService();
        //将下载任务加入待办队列 在连接成功后自动开始下载
        runWhenConnected(new Runnable() {//RUNNING
            @Override
            public void run() {
                sendDownloadRequest(gameIds);
            }
        });
    }

    /**
     * 通知service开启本地线程开始下载
     *
     * @param gameIds 需要下载的游戏id
     */
    private void sendDownloadRequest(final String[] gameIds) {
        // Message 12 carries the ids as a Bundle in obj; it is sent on whichever thread runs the
        // task, the caller's or the main thread during the drain.
        Message msg = Message.obtain();
        //开始下载
        msg.what = 12;
        //将数据打包 便于进程间关联
        msg.obj = buildIdsBundle(gameIds);
        try {
            service.send(msg);
        } catch (final RemoteException e) {//捕获所有调用Binder进程后可能出现的异常
            e.printStackTrace();
            // Send failures are posted to the main thread so listeners see errors on the same
            // thread as ReplyHandler's replies; each id gets its own onError.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (String gameId : gameIds) {
                        notifyError(gameId, String.valueOf(e));
                    }
                }
            });
        }
    }

    /**
     * 将发给service的内容打包
     *
     * @param gameIds 游戏的id集合
     * @return Bundle
     */
    private Bundle buildIdsBundle(String[] gameIds) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("gameIds", gameIds);
        return bundle;

    }

    /**
     * 在connected状态下(已经连接成功)执行任务
     *
     * @param task 要开启的任务
     */
    private void runWhenConnected(final Runnable task) {
        synchronized (queueLock) {
            // State 1 means the service Messenger is set, so the task runs at once on the caller's
            // thread. Otherwise it waits only while a bind is pending; if binding failed
            // (connected false) the task is neither run nor queued.
            if (connectionState == 1) {
                task.run();
            } else if (connected) {
                pendingTasks.offer(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                    }
                });
            }
        }
    }


    /**
     * 连接服务端
     */
    private void bindService() {
        if (!connected) {
            Intent intent = new Intent();
            intent.setAction("com.tordelia.pupolar.ACTION_DOWNLOAD");
            intent.setPackage("com.android.tordelia.gmbox");
            // BIND_AUTO_CREATE starts the remote service if needed. A false return leaves
            // connected false, so the next downloadGames tries to bind again.
            if (appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                connected = true;
            } else {
                Log.e(TAG, "Bind Assist Service failed!");
            }
        }
    }

    /**
     * 取消bind状态
     */
    private void resetConnection() {
        // Clearing the Messenger and both flags makes the next downloadGames bind again; requests
        // still queued are discarded rather than sent later.
        service = null;
        connected = false;
        connectionState = 0;
        synchronized (queueLock) {
            pendingTasks.clear();
        }
    }

    /**
     * 告知下载状态监听器进度
     *
     * @param gameId   下载的游戏id
     * @param progress 进度比例
     * @param url      游戏链接
     */
    private void notifyProgress(String gameId, int progress, String url) {
        // Walks the live list by index and skips null entries; the same pattern is used by
        // notifyComplete and notifyError.
        for (int i = 0; i < listeners.size(); i++) {
            DownloadListener listener = listeners.get(i);
            if (listener != null) {
                listener.onProgress(gameId, progress, url);
            }
        }
    }

    /**
     * 下载完成  执行监听器的完成方法
     *
     * @param gameId  下载的游戏id
     * @param fileUrl 游戏链接
     */
    private void notifyComplete(String gameId, String fileUrl) {
        for (int i = 0; i < listeners.size(); i++) {
            DownloadListener listener = listeners.get(i);
            if (listener != null) {
                listener.onComplete(gameId, fileUrl);
            }
        }
    }

    /**
     * 告知下载状态监听器错误信息
     *
     * @param gameId  下载的游戏id
     * @param message 游戏错误的一些消息
     */
    private void notifyError(String gameId, String message) {
        for (int i = 0; i < listeners.size(); i++) {
            DownloadListener listener = listeners.get(i);
            if (listener != null) {
                listener.onError(gameId, message);
            }
        }
    }

    public interface DownloadListener {
        //下载状态监听器接口
        void onProgress(String gameId, int progress, String url);
        void onComplete(String gameId, String url);

        void onError(String gameId, String message);
    }

    /**
     * 连接 service 状态  onServiceConnected()  onServiceDisconnected()
     */
    private class AssistServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {//将DownloadService的 IBinder 回调给 DownloadServiceClient
            Logger2.debug(TAG, "onServiceConnected");
            // Later sends from sendDownloadRequest go through this wrapper of the service binder.
            DownloadServiceClient.this.service = new Messenger(service);
            try {
                //向远程service注册客户端(10)
                Message msg = Message.obtain(null, 10);
                msg.replyTo = replyMessenger;//直接用于接收信息的Messenger对象  获取service返回值的管道
                //虽然这里Client 和 Service 都使用了msg  但是 Client的msg没有传任何返回值
                DownloadServiceClient.this.service.send(msg);//向远程service发送singal 10
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            synchronized (queueLock) {//对待办队列加锁
                // Set under the lock so runWhenConnected cannot queue a task after this drain has
                // finished; the drained tasks run on the main thread while the lock is held.
                connectionState = 1; // normal
                if (!pendingTasks.isEmpty()) {//connected状态的待执行任务不为空
                    while (!pendingTasks.isEmpty()) {//循环开启队列中的任务
                        Runnable task = pendingTasks.poll();
                        if (task != null) {
                            task.run();
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger2.error(TAG, "onServiceDisconnected onExit");
            resetConnection();
        }
    }

    /**
     * 与远端(游戏下载服务)通信 内部类
     */
    class ReplyHandler extends Handler {
        ReplyHandler() {//The Handler will be associated with the thread containing the looper
            // Bound to the main looper, so every listener callback that comes from a service reply
            // runs on the main thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Each reply is read as a Bundle holding gameId and extra; progress replies also carry
            // an int under percent.
            Bundle data = (Bundle) msg.obj;
            String info = data.getString("extra");
            String gameId = data.getString("gameId");
            switch (msg.what) {
                case 13://下载进度 int percent, String gameId, String extra
                    int progress = data.getInt("percent");
                    notifyProgress(gameId, progress, info);
                    break;
                case 14://下载完成 String gameId, String extra
                    //info 传入的是 game的最新链接
                    Logger2.debug(TAG, "MSG_ON_COMPLETE---gameId: " + gameId + ", info: " + info);
                    // A completion without a url in extra is passed on as an error that carries
                    // the same empty value.
                    if (TextUtils.isEmpty(info)) {
                        notifyError(gameId, info);
                    } else {
                        notifyComplete(gameId, info);
                    }
                    break;
                case 15://下载失败 String gameId, String error
                    Logger2.debug(TAG, "MSG_ON_ERROR---gameId: " + gameId + ", error: " + info);
                    notifyError(gameId, info);
                    // Only explicit failures (15) reach analytics; an empty completion turned into
                    // an error above does not.
                    reportFailure(gameId, info);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


}
