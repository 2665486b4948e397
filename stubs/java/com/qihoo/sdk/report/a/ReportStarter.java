// Stand-in for the stats SDK's start-up send (com.qihoo.sdk.report.a.ReportStarter): sends what
// earlier runs left stored.
package com.qihoo.sdk.report.a;

import android.content.Context;

import com.qihoo.sdk.report.b.DataUploader;
import com.qihoo.sdk.report.common.CommonUtils;

public class ReportStarter {

    public static void start(Context context) {
        if (DataUploader.hasPendingData(context) && CommonUtils.isReportAllowed(context)) {
            DataUploader.upload(context, false);
        }
    }
}
