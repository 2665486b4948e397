package com.tordelia.pupolar.analytics;

public class StatConfig {
    //app channel id
    public String channel;

}
