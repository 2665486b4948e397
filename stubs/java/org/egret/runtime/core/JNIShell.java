// Stand-in for the Egret runtime's JNI shell (org.egret.runtime.core.JNIShell): options come from
// those set on the player stand-in.
package org.egret.runtime.core;

public class JNIShell {

    public static String getOption(String key) {
        return AndroidNativePlayer.getOption(key);
    }
}
