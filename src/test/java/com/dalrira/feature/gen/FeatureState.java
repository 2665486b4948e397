// Test stand-in for the vendor OS feature table com.dalrira.feature.gen.FeatureState (part of the
// vendor's framework on its phones, not on any repository): it reports the "vulcanconfig" feature
// as on, as such a phone does, so the auto-start control talks to the VulcanConfigApi stand-in.
package com.dalrira.feature.gen;

import java.util.HashMap;

public class FeatureState {
    public static Integer vulcanconfig = 7;
    private static HashMap<Integer, Boolean> sFeatureCache = new HashMap<>();
    private static HashMap<String, Integer> sFeatureMapping = new HashMap<>();

    static {
        sFeatureCache.put(vulcanconfig, true);
        sFeatureMapping.put("vulcanconfig", vulcanconfig);
    }
}
