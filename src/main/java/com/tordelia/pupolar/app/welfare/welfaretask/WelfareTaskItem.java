/*
 * Mutable holder of the texts one task row displays and the TaskBean behind it.
 */
package com.tordelia.pupolar.app.welfare.welfaretask;

import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

public class WelfareTaskItem {
    // 任务项的一级标题
    public String title;
    // 任务项的二级标题
    public String subtitle;
    // 任务项的补充说明
    public String extra;
    // 任务项的按钮文案
    public String buttonText;
    // 任务bean
    public TaskBean task;

    /**
     * Takes extra before subtitle, unlike the field order, so callers must pass arguments in that
     * order.
     */
    public WelfareTaskItem(String title, String extra, String subtitle, String buttonText, TaskBean task) {
        this.title = title;
        this.subtitle = subtitle;
        this.extra = extra;
        this.buttonText = buttonText;
        this.task = task;
    }

}
