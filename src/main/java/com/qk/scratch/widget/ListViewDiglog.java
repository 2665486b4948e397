/*
 * Shows a centered dialog with no title bar, holding a title, a ListView of TimePoint rows and one
 * button, built from list_view_dialog_layout. Builder inflates the layout, its setters fill the
 * views, and create() wraps the tree in a new dialog that cannot be cancelled. onCreate then
 * centers the window, sets the animation style and wraps its size to the content. The constructors
 * are not private, so a dialog made directly has no content until setView is called.
 */
package com.qk.scratch.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qk.scratch.R;
import com.qk.scratch.adapter.DialogListAdapter;
import com.qk.scratch.bean.TimePoint;

import java.util.List;

public class ListViewDiglog extends Dialog {
    private Context mContext;

    private Window mWindow;

    public ListViewDiglog(@NonNull Context context) {
        this(context, R.style.Custom_DialogStyle);

    }


    /**
     * Captures the window early; setView and onCreate fetch it again before they use it.
     */
    public ListViewDiglog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mWindow = getWindow();
        this.mContext = context;
    }

    protected ListViewDiglog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * Call this before the dialog is first shown. requestFeature fails once the window has
     * content, so a second call after content has been set would throw.
     */
    public void setView(View view) {
        this.mWindow = getWindow();
        if (mWindow == null) {
            return;
        }
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setContentView(view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindow = this.getWindow();
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setWindowAnimations(R.style.alertdialog_bottom_to_up);
        WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
        // The null check skips the sizing step rather than failing when no attributes are
        // returned.
        if (layoutParams != null) {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindow.setAttributes(layoutParams);
        }
    }


    /**
     * Inflates once and writes directly into the views, so setter calls made in any order before
     * create() all end up in the same dialog.
     */
    public static class Builder {
        private View rootView;
        private Context context;
        private TextView titleView;
        private ListView contentList;
        private TextView buttonViw;

        /**
         * The title, list and button views are cached here; the list is the only one the setters
         * check for null.
         */
        public Builder(Context context) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.list_view_dialog_layout, null, false);
            titleView = rootView.findViewById(R.id.alertTitle);
            contentList = rootView.findViewById(R.id.lv_content);
            buttonViw = rootView.findViewById(R.id.bottom_btn);
        }

        public Builder setTitle(@NonNull String title) {
            titleView.setText(title);
            return this;
        }

        public Builder setTitle(@NonNull @StringRes int titleId) {
            titleView.setText(titleId);
            return this;
        }

        /**
         * Each call builds a new DialogListAdapter over the given list and replaces the previous
         * adapter. If the layout has no lv_content view, the call does nothing.
         */
        public Builder setListData(@NonNull List<TimePoint> timePoints) {
            if (contentList != null) {
                DialogListAdapter dialogListAdapter = new DialogListAdapter(context, timePoints);
                contentList.setAdapter(dialogListAdapter);
            }

            return this;
        }

        public Builder setButton(@NonNull String label, View.OnClickListener listener) {
            buttonViw.setText(label);
            buttonViw.setOnClickListener(listener);
            return this;
        }

        /**
         * The label is a string resource; as with the String overload, the listener replaces any
         * earlier one and does not dismiss the dialog.
         */
        public Builder setButton(@NonNull @StringRes int labelId, View.OnClickListener listener) {
            buttonViw.setText(labelId);
            buttonViw.setOnClickListener(listener);
            return this;
        }


        /**
         * The result cannot be dismissed by back or outside taps, so the button listener has to
         * close it. rootView is passed in as it is, so each Builder makes one dialog.
         */
        public ListViewDiglog create() {
            ListViewDiglog splashDialog = new ListViewDiglog(context);
            splashDialog.setCancelable(false);
            splashDialog.setView(rootView);
            return splashDialog;
        }
    }

}
