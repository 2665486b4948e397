// Stand-in for the stats SDK's reporter hook (com.qihoo.sdk.report.Reporter): the type of
// StatAgent.reporter, which nothing in the app sets.
package com.qihoo.sdk.report;

public interface Reporter {
}
