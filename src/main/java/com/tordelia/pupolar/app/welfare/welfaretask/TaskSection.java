/*
 * Pairs a section heading with the task rows shown beneath it; both references are final.
 */
package com.tordelia.pupolar.app.welfare.welfaretask;

import java.util.List;

public class TaskSection {

    // 任务项的标题
    public final String title;
    public final List<WelfareTaskItem> items;

    public TaskSection(String title, List<WelfareTaskItem> items) {
        this.title = title;
        this.items = items;
    }

}
