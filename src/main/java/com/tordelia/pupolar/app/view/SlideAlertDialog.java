/*
 * Shows a bottom-anchored AlertDialog holding a caller-supplied view that slides in from the left
 * or right. The gravity and direction are read on each show(), so setGravity and setFromLeft take
 * effect on the next show.
 */
package com.tordelia.pupolar.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.ScreenUtil;

/**
 * slide alert dialog, such as photo select dialog
 */

public class SlideAlertDialog extends AlertDialog {

    private Context context;
    private boolean fromLeft;
    private int gravity;

    public SlideAlertDialog(Context context, View contentView) {
        super(context);
        this.context = context;
        this.gravity = Gravity.BOTTOM;
        setView(contentView);
    }

    @Override
    public void show() {
        // Window attributes are applied after super.show(): the width is the display width minus
        // 28dp, and y offsets the dialog 8dp from the gravity edge.
        super.show();
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.photo_select_dialog_bg);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = window.getWindowManager().getDefaultDisplay().getWidth()
                - ScreenUtil.dpToPx(context, 28.0F);
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.y = ScreenUtil.dpToPx(context, 8);  //设置Y坐标
        window.setAttributes(params); // 设置生效
        window.setGravity(gravity); // 设置对话框位置

        //设置窗口动画
        if(fromLeft) {
            window.setWindowAnimations(R.style.alertdialog_left_in);
        } else {
            window.setWindowAnimations(R.style.alertdialog_right_in);
        }
    }


    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setFromLeft(boolean fromLeft) {
        this.fromLeft = fromLeft;
    }
}
