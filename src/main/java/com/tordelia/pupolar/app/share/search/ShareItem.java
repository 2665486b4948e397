package com.tordelia.pupolar.app.share.search;

import java.io.Serializable;

/**
 * One share target: the package the share goes to (empty for the system chooser), and the string
 * and drawable resources shown for it.
 */
public class ShareItem implements Serializable {
    private String packageName;
    private int name;
    private int icon;

    public ShareItem(String packageName, int labelResId, int iconResId) {
        this.packageName = packageName;
        this.name = labelResId;
        this.icon = iconResId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
