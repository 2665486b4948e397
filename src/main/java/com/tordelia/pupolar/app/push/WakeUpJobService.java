/*
 * Job service whose jobs end at once: both callbacks only log and return false, telling the
 * scheduler that no work is still running and that a stopped job need not be rescheduled.
 */
package com.tordelia.pupolar.app.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.tordelia.pupolar.app.util.Logger2;

public class WakeUpJobService extends JobService {

    private static final String TAG = WakeUpJobService.class.getSimpleName();

    private final int jobId = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int eventId = msg.what;
        }
    };

    /**
     * Debounces change callbacks: each change cancels any queued message 0 and queues a new one a
     * second later, so a burst of changes yields a single message.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger2.debug(TAG, "ContentObserver onChange");
            handler.removeMessages(0);
            Message msg = Message.obtain();
            msg.what = 0;
            handler.sendMessageDelayed(msg, 1000);
        }
    };

    public WakeUpJobService() {

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger2.debug(TAG, "onStartJob");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger2.debug(TAG, "onStopJob");
        return false;
    }
}
