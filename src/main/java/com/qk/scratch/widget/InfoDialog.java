/*
 * Shows a centered dialog with no title bar, built from the info_dialog_layout resource, with an
 * optional icon, a title, a message and one button. Its constructors are private, so instances
 * come only from Builder. The Builder inflates the layout when it is constructed, each setter
 * writes straight into the inflated views, and create() hands that view tree to a new dialog that
 * cannot be cancelled. Gravity, animation and sizing are applied later in onCreate, which the
 * Dialog framework runs on first show, after the content is already set.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.qk.scratch.R;

public class InfoDialog extends Dialog {
    private static final String TAG = "InfoDialog";
    private Window mWindow;

    /**
     * The constructor Builder.create uses; it applies the Custom_DialogStyle theme.
     */
    private InfoDialog(@NonNull Context context) {
        this(context, R.style.Custom_DialogStyle);
    }

    private InfoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mWindow = getWindow();
    }

    private InfoDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * The title feature is requested before the content is set, because Window.requestFeature
     * throws once content has been added. If the window is null, the dialog is left without
     * content.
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
        if (layoutParams != null) {
            // Both dimensions wrap the content, so the dialog takes the size of the inflated
            // layout rather than the theme's default width.
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindow.setAttributes(layoutParams);
        }
    }

    /**
     * Holds a single inflated view tree. create() passes that same tree to the dialog, so one
     * Builder serves one dialog.
     */
    public static class Builder {
        private View rootView;
        private Context context;

        private ImageView iconView;
        private TextView titleView;
        private TextView messageView;
        private TextView buttonViw;

        /**
         * Inflates with no parent and no attachment, then caches the four child views the setters
         * fill. If the layout lacks one of these ids, that field is null and its setter throws
         * NullPointerException.
         */
        public Builder(Context context) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.info_dialog_layout, null, false);
            iconView = rootView.findViewById(R.id.icon);
            titleView = rootView.findViewById(R.id.alertTitle);
            messageView = rootView.findViewById(R.id.message);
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

        public Builder setIcon(@NonNull String url) {
            iconView.setVisibility(View.VISIBLE);
            // Glide loads the url asynchronously into the icon view, with the load tied to the
            // Builder's context.
            Glide.with(context).load(url).into(iconView);
            return this;
        }

        public Builder setIcon(@NonNull @DrawableRes int iconId) {
            // Visibility is set explicitly, so the icon shows whatever visibility the layout gives
            // it.
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconId);
            return this;
        }

        public Builder setMessage(@NonNull String msg) {
            messageView.setText(msg);
            return this;
        }

        public Builder setMessage(@NonNull @StringRes int msgId) {
            messageView.setText(msgId);
            return this;
        }

        /**
         * The listener replaces any earlier one and does not close the dialog by itself. Because
         * the dialog is not cancelable, this listener is what has to dismiss it.
         */
        public Builder setButton(@NonNull String label, View.OnClickListener listener) {
            buttonViw.setText(label);
            buttonViw.setOnClickListener(listener);
            return this;
        }

        public Builder setButton(@NonNull @StringRes int labelId, View.OnClickListener listener) {
            buttonViw.setText(labelId);
            buttonViw.setOnClickListener(listener);
            return this;
        }


        public InfoDialog create() {
            InfoDialog splashDialog = new InfoDialog(context);
            // With cancelable false, the back key and touches outside the dialog do not dismiss
            // it.
            splashDialog.setCancelable(false);
            splashDialog.setView(rootView);
            return splashDialog;
        }


    }

}
