// Stand-in for the stats SDK's reporting start (com.qihoo.sdk.report.d.DataReporter): starts the
// upload timer.
package com.qihoo.sdk.report.d;

import android.content.Context;

import com.qihoo.sdk.report.a.ReportScheduler;

public class DataReporter {

    public static void start(Context context) {
        ReportScheduler.start(context);
    }
}
