/*
 * Shows toasts with custom inflated layouts through one static Toast that every method replaces.
 * Each call first cancels the previous toast, so a new message cuts off the one on screen instead
 * of queuing behind it. makeImageText builds a centered icon-and-text toast and returns it without
 * showing it, so the caller must call show(). The two makeText overloads and makeWarnText show a
 * text toast near the bottom straight away.
 */
package com.qk.scratch.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qk.scratch.R;

/**
 * 替换系统提供的Toast，使用自定义的布局样式。
 */
public class HQToast {
    /**
     * The toast built most recently. It is null until the first call and is read only to cancel it
     * before a replacement is built.
     */
    private static Toast sToast = null;

    /**
     * icon is a drawable resource and text a string resource, both resolved here; duration is
     * passed to Toast.setDuration unchanged.
     */
    public static Toast makeImageText(Context context, int icon, int text, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        // The Toast, the inflater and the text lookup all use the application context, not the
        // Context passed in.
        sToast = new Toast(context.getApplicationContext());
        // 使用我们自己定义的Toast样式
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.image_toast, null);
        ImageView iv = view.findViewById(R.id.image);
        TextView tv = view.findViewById(R.id.message);
        iv.setImageResource(icon);
        tv.setText(context.getApplicationContext().getText(text));

        // Toast 最终显示的样式
        sToast.setView(view);
        sToast.setDuration(duration);
        sToast.setGravity(Gravity.CENTER, 0, 0);

        return sToast;
    }

    public static void makeText(Context context, int textId) {
        // Resolves the string resource and delegates, so both overloads share the same layout,
        // duration and placement.
        String txt = context.getResources().getString(textId);
        makeText(context, txt);
    }

    public static void makeText(Context context, String string) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = new Toast(context.getApplicationContext());
        //使用我们自己定义的Toast样式
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.text_toast, null);
        TextView tv = view.findViewById(R.id.message);
        tv.setText(string);
        //Toast最终显示的样式
        sToast.setView(view);
        sToast.setDuration(Toast.LENGTH_SHORT);
        // Sits 72 dp above the bottom edge, converted to pixels for the current screen;
        // makeWarnText uses no offset and rests on the bottom edge.
        sToast.setGravity(Gravity.BOTTOM, 0, HQToast.dp2px(context.getApplicationContext(), 72));
        sToast.show();
    }

    public static void makeWarnText(Context context, String string) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = new Toast(context.getApplicationContext());
        //使用我们自己定义的Toast样式
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.text_toast, null);
        TextView tv = view.findViewById(R.id.message);
        tv.setText(string);
        // The warn color is the only content difference from makeText.
        tv.setTextColor(context.getApplicationContext().getResources().getColor(R.color.warn_toast_color));
        //Toast最终显示的样式
        sToast.setView(view);
        sToast.setDuration(Toast.LENGTH_SHORT);
        sToast.setGravity(Gravity.BOTTOM, 0, 0);
        sToast.show();
    }

    /**
     * dp转pix
     */
    private static int dp2px(Context context, int dip) {
        // Adding 0.5 before the int cast truncates rounds to the nearest pixel for non-negative
        // values; e.g. 72 dp at density 1.33 is 95.76, plus 0.5 is 96.26, giving 96 instead of 95.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
