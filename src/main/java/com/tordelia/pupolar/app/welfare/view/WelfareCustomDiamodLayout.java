/*
 * Custom RelativeLayout that turns today's coin count into one of six tiers against five ascending
 * thresholds and shows five task items, one per id in TASK_IDS. refreshProgress stores the count
 * and the presenter, sets the progress bar to the tier and passes each item through
 * updateTaskItem. That method puts the item in state 0 (below its tier), 1 (reached but task
 * progress 0, shaking and clickable) or 2 (opened), and saves the state in TaskDao and in a static
 * map. The map, the thresholds and today's count are static, so a new instance restores item
 * states and the bar in its constructor. setTaskProgress replaces thresholds with numbers parsed
 * from task intros.
 */
package com.tordelia.pupolar.app.welfare.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.TaskUtil;
import com.tordelia.pupolar.app.welfare.WelfareCallback;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelfareCustomDiamodLayout extends RelativeLayout {

    private View diamondLayout;
    private View currentTaskLayout;
    private TextView diamondTodayNum;
    private TextView diamondTotalNum;
    private TextView moneyTotal;
    private TextView easyMoneyText;
    private ProgressBar currentTaskProgress;
    //任务进度文本
    private TextView process1Text;
    private TextView process2Text;
    private TextView process3Text;
    private TextView process4Text;
    private TextView process5Text;
    //任务item默认背景图
    private ImageView process1Default;
    private ImageView process2Default;
    private ImageView process3Default;
    private ImageView process4Default;
    private ImageView process5Default;
    //任务item正在打开状态背景图
    private ImageView process1IconOpening;
    private ImageView process2IconOpening;
    private ImageView process3IconOpening;
    private ImageView process4IconOpening;
    private ImageView process5IconOpening;
    private View process1Layout;
    private View process2Layout;
    private View process3Layout;
    private View process4Layout;
    private View process5Layout;
    private Drawable defaultDrawable;
    private Drawable openedDrawable;
    private Drawable openingDrawable;
    private Context context;

    /**
     * Static, so it is shared by every instance and survives re-inflation; values are 0 for
     * default, 1 for reachable and 2 for opened.
     */
    private static Map<Integer, Integer> taskStates = new HashMap<Integer, Integer>();//> key : taskId, value: 状态
    /**
     * Ascending list indexed 0 to 4 to match TASK_IDS; getProgressTier relies on both its order
     * and its five entries.
     */
    private static List<Integer> thresholds = new ArrayList<>();//> 任务达成阈值

    //任务id
    public static final int[] TASK_IDS = new int[]{15, 16, 17, 18, 19};

    private WelfareCallback customDialogListener;

    /** 今日获得赛点数 */
    private static int todayCoin;
    private TaskBasicPresenter taskController;

    public WelfareCustomDiamodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.welfare_custom_diamond_layout, this, true);
        diamondLayout = findViewById(R.id.welfare_diamond_layout);
        currentTaskLayout = findViewById(R.id.welfare_current_task_layout);
        diamondTodayNum = findViewById(R.id.welfare_diamond_today_num);
        diamondTotalNum = findViewById(R.id.welfare_diamond_total_num);
        moneyTotal = findViewById(R.id.welfare_money_total);
        easyMoneyText = findViewById(R.id.welfare_get_easy_money);
        currentTaskProgress = findViewById(R.id.welfare_current_task_progress);

        defaultDrawable = getResources().getDrawable(R.drawable.welfare_task_default, null);
        openedDrawable = getResources().getDrawable(R.drawable.welfare_task_opened, null);
        openingDrawable = getResources().getDrawable(R.drawable.welfare_task_openning, null);

        // Each init call restores its item from taskStates; this can run before the thresholds
        // check because restoring does not read thresholds.
        initProcess1View();

        initProcess2View();

        initProcess3View();

        initProcess4View();

        initProcess5View();

        // Defaults are added only while the shared list is empty, so thresholds set by
        // setTaskProgress survive the creation of later instances.
        if (thresholds.size() <= 0) {
            thresholds.add(50);
            thresholds.add(250);
            thresholds.add(500);
            thresholds.add(750);
            thresholds.add(1000);
        }

        // A zero count leaves the bar at its layout default.
        if (todayCoin != 0)
            updateProgressBar(todayCoin);
    }

    public void setTaskProgress(Map<Integer, TaskBean> beans) {
        // A null map, or one without exactly five entries, resets only the labels. Thresholds keep
        // their previous values, so labels and tiers can disagree.
        if (beans == null || beans.size() != 5) {
            process1Text.setText("50");
            process2Text.setText("250");
            process3Text.setText("500");
            process4Text.setText("750");
            process5Text.setText("1000");
        } else {
            // Each missing bean falls back to its default. A present bean's intro must parse as a
            // decimal integer; otherwise Integer.parseInt throws a NumberFormatException after the
            // list has already been cleared.
            thresholds.clear();
            thresholds.add(Integer.parseInt(beans.get(TASK_IDS[0]) == null ? "50" :beans.get(TASK_IDS[0]).getIntro()));
            thresholds.add(Integer.parseInt(beans.get(TASK_IDS[1]) == null ? "250" :beans.get(TASK_IDS[1]).getIntro()));
            thresholds.add(Integer.parseInt(beans.get(TASK_IDS[2]) == null ? "500" :beans.get(TASK_IDS[2]).getIntro()));
            thresholds.add(Integer.parseInt(beans.get(TASK_IDS[3]) == null ? "750" :beans.get(TASK_IDS[3]).getIntro()));
            thresholds.add(Integer.parseInt(beans.get(TASK_IDS[4]) == null ? "1000" :beans.get(TASK_IDS[4]).getIntro()));
            process1Text.setText(beans.get(TASK_IDS[0]) == null ? "50" : beans.get(TASK_IDS[0]).getIntro());
            process2Text.setText(beans.get(TASK_IDS[1]) == null ? "250" : beans.get(TASK_IDS[1]).getIntro());
            process3Text.setText(beans.get(TASK_IDS[2]) == null ? "500" : beans.get(TASK_IDS[2]).getIntro());
            process4Text.setText(beans.get(TASK_IDS[3]) == null ? "750" : beans.get(TASK_IDS[3]).getIntro());
            process5Text.setText(beans.get(TASK_IDS[4]) == null ? "1000" : beans.get(TASK_IDS[4]).getIntro());
        }

        // Items are redrawn with the new thresholds only once a refreshProgress call has supplied
        // a presenter.
        if (taskController != null)
            refreshProgress(todayCoin, taskController);
    }

    public void setTaskProcessItems(Map<Integer, TaskBean> beans) {
        // Beans are stored in TaskUtil first because updateTaskItem reads them from there; they
        // are then read back to set the thresholds.
        TaskUtil.getInstance(context).setTaskBeans(beans);
        setTaskProgress(TaskUtil.getInstance(context).getTaskBeans());
    }

    public void setWithBtnText(String val) {
        easyMoneyText.setText(val);
    }

    public void setTaskProgressVisible(boolean val) {
        currentTaskLayout.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a count to a tier from 0 to 5. With the defaults 50, 250, 500, 750, 1000: 30 gives 0,
     * 100 gives 1, 600 gives 3 and 1200 gives 5. The outer test picks tier 1 for counts from
     * thresholds[0] up to, but not including, thresholds[1]; the other ranges are checked inside
     * it.
     */
    private int getProgressTier(int todayPoint) {
        if (todayPoint >= thresholds.get(1) || todayPoint < thresholds.get(0)) {
            if (todayPoint < thresholds.get(2) && todayPoint >= thresholds.get(1)) {
                return 2;
            } else if (todayPoint < thresholds.get(3) && todayPoint >= thresholds.get(2)) {
                return 3;
            } else if (todayPoint < thresholds.get(4) && todayPoint >= thresholds.get(3)) {
                return 4;
            } else if (todayPoint >= thresholds.get(4)) {
                return 5;
            } else
                return 0;
        } else {
            return 1;
        }
    }

    private void setOpenImageAnimat(ImageView image) {
        image.setVisibility(VISIBLE);
        image.setBackground(defaultDrawable);
        wobbleView(image);

        // One-second timer with no tick work; onFinish switches to the opened image and clears the
        // wobble, which also lasts 1000 ms.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                image.setBackground(openedDrawable);
                image.clearAnimation();
            }
        }.start();
    }



    private void updateTaskItem(int position, int progressTier, int targetTier, ImageView defaultImg, ImageView openingImg, TextView valText) {
        // Returns with no change when TaskUtil holds no bean for this task id.
        final int taskId = TASK_IDS[position];
        if (!TaskUtil.getInstance(context).getTaskBeans().containsKey(taskId))
            return;
        TaskBean taskBean = TaskUtil.getInstance(context).getTaskBeans().get(taskId);
        if (taskBean == null)
            return;

        // The item is reached once the current tier is at least its own tier; the bean's progress
        // of 0 then chooses the opening state over the opened state.
        if (progressTier >= targetTier) {
            if (taskBean.getProgress() == 0) {
                //标记类型是正在打开随后的可点击打开
                taskStates.put(taskId, 1);
                TaskDao.updateTaskStatus(context, "" + taskId, 1);
                defaultImg.setVisibility(View.GONE);
                openingImg.setVisibility(VISIBLE);
                openingImg.setBackground(openingDrawable);
                shakeView(openingImg);

                valText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                valText.setTypeface(valText.getTypeface(), Typeface.BOLD);
                valText.setBackground(getResources().getDrawable(R.drawable.welfare_btn_task_process_shape, null));
                //点击事件
                openingImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭正在打开item，启动默认item并变换成已经开启类型图片
                        openingImg.setVisibility(View.GONE);
                        openingImg.clearAnimation();
                        setOpenImageAnimat(defaultImg);
                        //修改任务状态
                        taskStates.put(taskId, 2);
                        TaskDao.updateTaskStatus(context, "" + taskId, 2);
                        if (taskController != null) {
                            taskController.reportProgressTask(taskBean, TASK_IDS, false);
                            taskBean.setProgress(1);

                            valText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                            valText.setBackground(getResources().getDrawable(R.drawable.welfare_withdraw_unselected_btn, null));
                        }

                    }
                });
            } else {
                //标记类型是已经打开
                TaskDao.updateTaskStatus(context,"" + taskId,2);
                taskStates.put(taskId, 2);
                openingImg.clearAnimation();
                openingImg.setVisibility(View.GONE);
                defaultImg.setBackground(openedDrawable);
                defaultImg.setVisibility(View.VISIBLE);
                // A no-op listener replaces any opening listener left from an earlier refresh, so
                // the hidden opening image can no longer report the task.
                openingImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                valText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                valText.setBackground(getResources().getDrawable(R.drawable.welfare_withdraw_unselected_btn, null));
            }
        } else {
            TaskDao.updateTaskStatus(context,""+taskId, 0);
            //标记类型是默认状态
            taskStates.put(taskId, 0);

            openingImg.setVisibility(GONE);
            openingImg.clearAnimation();
            defaultImg.setBackground(defaultDrawable);
            defaultImg.setVisibility(VISIBLE);
            //点击事件
            defaultImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customDialogListener != null && Integer.valueOf(0).equals(taskStates.get(taskId)))
                        customDialogListener.onDone();
                }
            });
        }

    }

    /**
     * @param customDialogListener 回调
     */
    public void setCustomDialogListener(WelfareCallback customDialogListener) {
        this.customDialogListener = customDialogListener;
    }

    private void updateProgressBar(int todayPoint) {
        int point = getProgressTier(todayPoint);
        // post runs the update from the view's message queue; when called from the constructor, it
        // waits until the view is attached.
        currentTaskProgress.post(new Runnable() {
            @Override
            public void run() {
                currentTaskProgress.setProgress(point);
            }
        });

    }


    /**刷新页面
     * @param todayPoint 今日签到点
     * @param presenter 任务控制类
     */
    public void refreshProgress(int todayPoint, TaskBasicPresenter presenter) {
        // Today's count and the presenter are saved first because setTaskProgress and later
        // instances reuse them. Each item i is compared with tier i+1, so with the default
        // thresholds a count of 300 (tier 2) reaches items 1 and 2 only.
        Log.e("tag", "today coin is :" + todayPoint);
        taskController = presenter;
        todayCoin = todayPoint;
        updateProgressBar(todayCoin);
        int point = getProgressTier(todayPoint);
        updateTaskItem(0, point, 1, process1Default, process1IconOpening, process1Text);
        updateTaskItem(1, point, 2, process2Default, process2IconOpening, process2Text);
        updateTaskItem(2, point, 3, process3Default, process3IconOpening, process3Text);
        updateTaskItem(3, point, 4, process4Default, process4IconOpening, process4Text);
        updateTaskItem(4, point, 5, process5Default, process5IconOpening, process5Text);
    }

    /**
     * 恢复item布局的状态
     */
    private void restoreItemState(int position, ImageView defaultImg, ImageView openingImg, TextView valText) {
        // Only states 1 and 2 change the views; an absent id or state 0 leaves the layout as
        // inflated. No click listeners are set here; they come from the next refreshProgress.
        if (position > 4)
            return;
        if (taskStates.containsKey(TASK_IDS[position])) {
            if (taskStates.get(TASK_IDS[position]) == 1) {
                defaultImg.setVisibility(View.GONE);
                openingImg.setBackground(openingDrawable);
                openingImg.setVisibility(View.VISIBLE);
                valText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                valText.setBackground(getResources().getDrawable(R.drawable.welfare_btn_task_process_shape, null));
            } else if (taskStates.get(TASK_IDS[position]) == 2) {
                defaultImg.setVisibility(View.VISIBLE);
                defaultImg.setBackground(openedDrawable);
                openingImg.setVisibility(View.GONE);
                valText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                valText.setBackground(getResources().getDrawable(R.drawable.welfare_withdraw_unselected_btn, null));
            }
        }
    }

    private void initProcess1View() {
        process1Layout = findViewById(R.id.welfare_current_process_1);
        process1Default = process1Layout.findViewById(R.id.welfare_current_process_item_default);
        process1IconOpening = process1Layout.findViewById(R.id.welfare_current_process_item_icon_opening);
        process1Text = process1Layout.findViewById(R.id.welfare_current_process_item_text);
        restoreItemState(0, process1Default, process1IconOpening, process1Text);
    }

    private void initProcess2View() {
        process2Layout = findViewById(R.id.welfare_current_process_2);
        process2Default = process2Layout.findViewById(R.id.welfare_current_process_item_default);
        process2IconOpening = process2Layout.findViewById(R.id.welfare_current_process_item_icon_opening);
        process2Text = process2Layout.findViewById(R.id.welfare_current_process_item_text);
        restoreItemState(1, process2Default, process2IconOpening, process2Text);
    }

    private void initProcess3View() {
        process3Layout = findViewById(R.id.welfare_current_process_3);
        process3Default = process3Layout.findViewById(R.id.welfare_current_process_item_default);
        process3IconOpening = process3Layout.findViewById(R.id.welfare_current_process_item_icon_opening);
        process3Text = process3Layout.findViewById(R.id.welfare_current_process_item_text);
        restoreItemState(2, process3Default, process3IconOpening, process3Text);
    }

    private void initProcess4View() {
        process4Layout = findViewById(R.id.welfare_current_process_4);
        process4Default = process4Layout.findViewById(R.id.welfare_current_process_item_default);
        process4IconOpening = process4Layout.findViewById(R.id.welfare_current_process_item_icon_opening);
        process4Text = process4Layout.findViewById(R.id.welfare_current_process_item_text);
        restoreItemState(3, process4Default, process4IconOpening, process4Text);
    }

    private void initProcess5View() {
        process5Layout = findViewById(R.id.welfare_current_process_5);
        process5Default = process5Layout.findViewById(R.id.welfare_current_process_item_default);
        process5IconOpening = process5Layout.findViewById(R.id.welfare_current_process_item_icon_opening);
        process5Text = process5Layout.findViewById(R.id.welfare_current_process_item_text);
        restoreItemState(4, process5Default, process5IconOpening, process5Text);
    }

    private void shakeView(View view) {
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        // Repeats in reverse without end until clearAnimation is called, either on click or on a
        // later refresh.
        shake.setRepeatCount(Animation.INFINITE);
        shake.setRepeatMode(Animation.REVERSE);
        view.startAnimation(shake);
    }


    /**
     * Moves the view vertically from -3 to 3 px; CycleInterpolator(3) makes three back-and-forth
     * cycles over the 1000 ms duration.
     */
    private void wobbleView(View view) {
        //构造平移动画
        TranslateAnimation animation = new TranslateAnimation(0, 0, -3, 3);
        //设定循环次数
        animation.setInterpolator(new CycleInterpolator(3));
        animation.setDuration(1000);
        //设置播放动画
        view.startAnimation(animation);
    }

}
