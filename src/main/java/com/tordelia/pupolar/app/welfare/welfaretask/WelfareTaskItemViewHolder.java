/*
 * Binds one task row of the welfare list. It fills the texts from a WelfareTaskItem, picks one of
 * two layouts by task type, and works out the action button's label and background from the task's
 * type, id, progress and status. For types 1, 3 and 4, an unfinished task is checked with
 * TaskDao.isTaskActive. An active task shows the receive label in red and has its status set to 1
 * on the shared TaskBean, while an inactive one gets an id-specific call to action in yellow. Taps
 * anywhere on the click layout go to the TaskClickListener.
 */
package com.tordelia.pupolar.app.welfare.welfaretask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

public class WelfareTaskItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private View layout;
    private final View extraNovelLayout;
    private final TextView extraNovelText;
    private final TextView extraDialyText;
    private final TextView secondLineNovelText;
    private final View secondLineDialyLayout;
    private final TextView secondLineDialyText;
    private final TextView executeButton;
    /**
     * Background from the inflated layout, read once before any binding; type 2 rows restore it,
     * since a recycled holder may still carry a drawable set by an earlier bind.
     */
    private final Drawable defaultButtonBackground;
    private View secondItemLayout;
    private View clickLayout;

    public WelfareTaskItemViewHolder(View v) {
        super(v);
        titleText = v.findViewById(R.id.welfare_task_item_first_line);
        layout = v.findViewById(R.id.welfare_task_item_layout);
        extraNovelLayout = v.findViewById(R.id.welfare_task_item_extra_novel_layout);
        extraNovelText = v.findViewById(R.id.welfare_task_item_extra_novel_txt);
        extraDialyText = v.findViewById(R.id.welfare_task_item_extra_dialy);
        secondLineNovelText = v.findViewById(R.id.welfare_task_item_second_line_novel);
        secondLineDialyLayout = v.findViewById(R.id.welfare_task_item_second_line_dialy_layout);
        secondLineDialyText = v.findViewById(R.id.welfare_task_item_second_line_dialy_txt);
        executeButton = v.findViewById(R.id.welfare_task_item_execute);
        defaultButtonBackground = executeButton.getBackground();
        secondItemLayout = v.findViewById(R.id.welfare_task_secont_item_layout);
        clickLayout = v.findViewById(R.id.item_click_layout);
    }

    public void bind(Context context, WelfareTaskItem item, TaskClickListener listener) {

        // The item's own button text is the default; the branches below overwrite it only for
        // types 1, 3 and 4 and only in the progress cases they handle, e.g. a type 1 task with
        // progress 2 and status 0 keeps it.
        executeButton.setText(item.buttonText);
        titleText.setText(item.title);

        // Types 1, 3 and 4 use the novel layout for the extra and subtitle texts, type 2 the dialy
        // layout; any other type changes no visibility, so it keeps whatever the recycled holder
        // last showed.
        int type = item.task.getType();
        if (type == 1 || type == 3 || type == 4) {
            extraNovelLayout.setVisibility(View.VISIBLE);
            extraNovelText.setText(item.extra);
            extraDialyText.setVisibility(View.GONE);
            secondLineDialyLayout.setVisibility(View.GONE);

            secondLineNovelText.setVisibility(View.VISIBLE);
            secondLineNovelText.setText(item.subtitle);
            secondLineDialyLayout.setVisibility(View.GONE);
        } else if (type == 2) {
            extraNovelLayout.setVisibility(View.GONE);
            secondLineDialyLayout.setVisibility(View.VISIBLE);

            extraDialyText.setVisibility(View.VISIBLE);
            extraDialyText.setText(item.extra);
            secondLineNovelText.setVisibility(View.GONE);
            secondLineDialyLayout.setVisibility(View.VISIBLE);
            secondLineDialyText.setText(item.subtitle);
            executeButton.setBackground(defaultButtonBackground);
        }
        int progress = item.task.getProgress();

        if (type == 1) {
            // Type 1 counts as finished at progress 1 or status 3; otherwise only progress 0
            // updates the button.
            if(progress == 1 || item.task.getStatus() == 3){
                executeButton.setText(context.getString(R.string.welfare_invite_task_finish));
                executeButton.setBackground(context.getDrawable(R.drawable.welfare_withdraw_unselected_btn));
            } else if(progress == 0){
                // The id is turned into a string key for the TaskDao lookup. Setting status 1 here
                // changes the same TaskBean that the click listener later receives.
                if (TaskDao.isTaskActive(AppContext.application, item.task.getId() + "")) {
                    executeButton.setText(context.getString(R.string.welfare_receive));
                    executeButton.setBackground(context.getDrawable(R.drawable.welfare_task_red_background));
                    item.task.setStatus(1);
                } else {
                    // Inactive type 1 tasks: id 1 shows bind, id 2 more, ids 3 and 4 open, any
                    // other id the generic go-to label.
                    if (item.task.getId() == 1) {
                        executeButton.setText(context.getString(R.string.welfare_content_to_bind));
                    } else if (item.task.getId() == 2) {
                        executeButton.setText(context.getString(R.string.welfare_content_to_more));
                    } else if (item.task.getId() == 3 || item.task.getId() == 4) {
                        executeButton.setText(context.getString(R.string.welfare_content_to_open));
                    }else{
                        executeButton.setText(context.getString(R.string.welfare_go_to));
                    }
                    executeButton.setBackground(context.getDrawable(R.drawable.welfare_task_yellow_background));

                }
            }
        }else if(type == 3){
                // Type 3 tasks finish at an id-specific progress: ids 21, 23 and 26 at 3, id 24 at
                // 5, any other id at 1. For example, id 24 with progress 3 is not finished and
                // goes to applyButtonState.
                if (item.task.getId() == 21) {
                    if(progress == 3){
                        executeButton.setText(context.getString(R.string.welfare_invite_task_finish));
                        executeButton.setBackground(context.getDrawable(R.drawable.welfare_withdraw_unselected_btn));
                    }else{
                        applyButtonState(AppContext.application, item.task);
                    }
                } else if (item.task.getId() == 23) {
                    if(progress == 3){
                        executeButton.setText(context.getString(R.string.welfare_invite_task_finish));
                        executeButton.setBackground(context.getDrawable(R.drawable.welfare_withdraw_unselected_btn));
                    }else{
                        applyButtonState(AppContext.application, item.task);
                    }
                } else if (item.task.getId() == 24) {
                    if(progress == 5){
                        executeButton.setText(context.getString(R.string.welfare_invite_task_finish));
                        executeButton.setBackground(context.getDrawable(R.drawable.welfare_withdraw_unselected_btn));
                    }else{
                        applyButtonState(AppContext.application, item.task);
                    }
                } else if (item.task.getId() == 26) {
                    if(progress == 3){
                        executeButton.setText(context.getString(R.string.welfare_invite_task_finish));
                        executeButton.setBackground(context.getDrawable(R.drawable.welfare_withdraw_unselected_btn));
                    }else{
                        applyButtonState(AppContext.application, item.task);
                    }
                } else {
                    if(progress == 1){
                        executeButton.setText(context.getString(R.string.welfare_invite_task_finish));
                        executeButton.setBackground(context.getDrawable(R.drawable.welfare_withdraw_unselected_btn));
                    }else{
                        applyButtonState(AppContext.application, item.task);
                    }
                }
        } else if(type == 4){
            // Type 4 is finished when progress equals the task limit; with limit 3, progress 3
            // shows the finished label and progress 2 falls through to the active check.
            if(item.task.getLimit() == progress){
                executeButton.setText(context.getString(R.string.welfare_invite_task_finish));
                executeButton.setBackground(context.getDrawable(R.drawable.welfare_withdraw_unselected_btn));
            }else{
                // 未完成
                if (TaskDao.isTaskActive(AppContext.application, item.task.getId() + "")) {
                    executeButton.setText(context.getString(R.string.welfare_receive));
                    item.task.setStatus(1);
                    executeButton.setBackground(context.getDrawable(R.drawable.welfare_task_red_background));
                } else {
                    // Id 31 gets the share label; every other inactive type 4 task gets the
                    // invitation label.
                    if (item.task.getId() == 31) {
                        executeButton.setText(context.getString(R.string.welfare_content_to_share));
                    } else {
                        executeButton.setText(context.getString(R.string.welfare_content_to_invitation));
                    }
                    executeButton.setBackground(context.getDrawable(R.drawable.welfare_task_yellow_background));
                }
            }
        }

        // A new listener replaces the previous one on each bind, so a recycled row reports only
        // its current task; the button view is passed so the listener can change it.
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTaskClick(item.task, executeButton);
            }
        });
    }

    /**
     * Sets the button for an unfinished type 3 task; bind passes AppContext.application here, so
     * strings and drawables come from that context rather than the bind context.
     */
    private void applyButtonState(Context context, TaskBean taskBean) {
        // 若任务已激活，则显示领取按钮
        if (TaskDao.isTaskActive(AppContext.application, taskBean.getId() + "")) {
            executeButton.setText(context.getString(R.string.welfare_receive));
            taskBean.setStatus(1);
            executeButton.setBackground(context.getDrawable(R.drawable.welfare_task_red_background));
        } else {//任务未激活
            // Inactive ids map to labels: 20 play, 21 hi, 22 to 24 challenge, 25 to 27 pk, 29
            // guard; 28 and any unlisted id get the finish label.
            if (taskBean.getId() == 20) {
                executeButton.setText(context.getString(R.string.welfare_content_to_play));
            } else if (taskBean.getId() == 21) {
                executeButton.setText(context.getString(R.string.welfare_content_to_hi));
            } else if (taskBean.getId() == 22 || taskBean.getId() == 23 || taskBean.getId() == 24) {
                executeButton.setText(context.getString(R.string.welfare_content_to_challenge));
            } else if (taskBean.getId() == 25 || taskBean.getId() == 26 || taskBean.getId() == 27) {
                executeButton.setText(context.getString(R.string.welfare_content_to_pk));
            } else if (taskBean.getId() == 28) {
                executeButton.setText(context.getString(R.string.welfare_content_to_finish));
            } else if (taskBean.getId() == 29) {
                executeButton.setText(context.getString(R.string.welfare_content_guard));
            } else {
                executeButton.setText(context.getString(R.string.welfare_content_to_finish));
            }

            executeButton.setBackground(context.getDrawable(R.drawable.welfare_task_yellow_background));

        }

    }

}
