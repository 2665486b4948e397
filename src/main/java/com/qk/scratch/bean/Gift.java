/*
 * Plain data holder for one grid cell: an int type flag, an int icon resource, a remote icon
 * string and a double amount, all read and written through unchecked getters and setters.
 */
package com.qk.scratch.bean;

/**
 * One cell of the 3x3 card grid. TYPE_NORMAL shows only the icon; TYPE_AMOUNT also shows
 * "+amount".
 */
public class Gift {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_AMOUNT = 1;

    /**
     * Starts as TYPE_NORMAL, so a cell never given setType shows only the icon.
     */
    private int type = TYPE_NORMAL;
    private int resIcon;
    private String remoteResIcon;
    /**
     * Nothing here limits the sign or scale of acount.
     */
    private double acount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResIcon() {
        return resIcon;
    }

    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    public String getRemoteResIcon() {
        return remoteResIcon;
    }

    public void setRemoteResIcon(String remoteResIcon) {
        this.remoteResIcon = remoteResIcon;
    }

    public double getAcount() {
        return acount;
    }

    public void setAcount(double acount) {
        this.acount = acount;
    }
}
