package com.tordelia.pupolar.ad;

/**
 * Both values are read once, when the class loads. A property changed later takes effect only
 * after the process restarts.
 */
class AdDebugConfig {

    // When this system property is "1", ads run in test mode.
    private static final String TEST_MODE_KEY = "debug.haiqi.gmbox.ad.test";


    private static final String TEST_DEVICE_ID_KEY = "debug.haiqi.gmbox.ad.testdev";

    static final boolean testMode = "1".equals(SystemPropertyReader.getSystemProperty(TEST_MODE_KEY, "0"));

    static final String testDeviceId = SystemPropertyReader.getSystemProperty(TEST_DEVICE_ID_KEY, "");

}
