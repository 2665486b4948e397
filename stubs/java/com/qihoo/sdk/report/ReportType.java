// Stand-in for the stats SDK's report type (com.qihoo.sdk.report.ReportType): A is the normal
// app report.
package com.qihoo.sdk.report;

public enum ReportType {
    A,
    B
}
