// Stand-in for the vendor OS config API class com.fighter.vulcanconfig.AppConfig (not on any public
// repository): one app's entry in the vendor's auto-start ("vulcan") list.
package com.fighter.vulcanconfig;

public class AppConfig {

    public String packageName;
    public int color;

    public AppConfig(String packageName, int color) {
        this.packageName = packageName;
        this.color = color;
    }
}
