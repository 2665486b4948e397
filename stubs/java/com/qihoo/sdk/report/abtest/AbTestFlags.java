// Stand-in for the stats SDK's A/B-test debug flag (com.qihoo.sdk.report.abtest.AbTestFlags).
package com.qihoo.sdk.report.abtest;

public class AbTestFlags {
    public static volatile boolean active;
}
