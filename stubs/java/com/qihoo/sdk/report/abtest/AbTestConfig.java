// Stand-in for the stats SDK's A/B-test settings (com.qihoo.sdk.report.abtest.AbTestConfig).
package com.qihoo.sdk.report.abtest;

public class AbTestConfig {
    public String channel;
    public String uid;
    public String group;
    public boolean reportEnabled;
    public boolean enabled;
}
