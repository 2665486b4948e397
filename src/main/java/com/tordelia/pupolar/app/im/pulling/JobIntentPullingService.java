/*
 * Runs PullingWorker start and stop requests as queued background work. Callers enqueue an intent
 * through startJobIntentPullingService with WORK_TYPE set to START_WORK or STOP_WORK. onHandleWork
 * then calls the matching method on the PullingWorker singleton.
 */
package com.tordelia.pupolar.app.im.pulling;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.tordelia.pupolar.app.util.Logger2;

public class JobIntentPullingService extends JobIntentService {

    private static final String TAG = "JobIntentPullingService";

    public static final String WORK_TYPE = "WORK_TYPE";
    public static final int START_WORK = 1;
    public static final int STOP_WORK = 2;

    // Unique job ID for this service.
    private static final int JOB_ID = 10011;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A missing extra defaults to 0, which matches neither constant, so the intent is ignored.
        int work_type = intent.getIntExtra(WORK_TYPE ,0);
        Logger2.info(TAG , "onHandlerWork  work_type = " + work_type);
        try {
            if (work_type == START_WORK) {
                PullingWorker.getInstance().startWork();
            } else if(work_type == STOP_WORK){
                PullingWorker.getInstance().stopWork();
            }
        } catch (Exception exception) {
            // Exceptions are only logged, so a failing start or stop still ends the work item
            // normally.
            Log.e(TAG, TAG + " exception : " + exception.getMessage());
        }
    }

    public static void startJobIntentPullingService(Context context, Intent work){
        // Every enqueue uses the same JOB_ID, as enqueueWork expects a consistent id per service
        // class.
        enqueueWork(context, JobIntentPullingService.class, JOB_ID, work);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }
}
