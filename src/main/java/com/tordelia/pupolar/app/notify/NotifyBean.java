/*
 * Plain holder for one notification's content, icons, type, priority and flags; cancelable
 * defaults to true.
 */
package com.tordelia.pupolar.app.notify;

public class NotifyBean {
    public int type;
    public CharSequence title;
    public CharSequence message;
    public String avatarUrl;
    public int ignoreIconRes;
    public int agreeIconRes;
    public boolean cancelable = true;
    public int priority;
    public int flags;
}
