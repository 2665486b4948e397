/*
 * Wraps the caller's view in an AlertDialog. Each time it is shown, its window is set to the
 * screen width less 56 dp, to the height of its content, and to the centre of the screen.
 */
package com.tordelia.pupolar.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tordelia.pupolar.app.util.ScreenUtil;

/**
 * A centred dialog that shows the caller's content view; the caller wires its own buttons.
 */
public class ConfirmDialog extends AlertDialog {

    private Context context;

    public ConfirmDialog(Context context, View contentView) {
        super(context);
        this.context = context;
        setView(contentView);
    }

    @Override
    public void show() {
        // The window is resized only after super.show, once the dialog has set up its window.
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a 1080 px wide screen at density 3 gives 56 dp = 168 px, so the dialog is
        // 912 px wide and leaves 84 px on each side.
        params.width = context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dpToPx(context, 56.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }
}
