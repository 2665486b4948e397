/*
 * Builds a bottom-anchored, dimmed dialog that offers album, take-photo and an optional delete
 * action. The builder stores the listeners and the delete flag. build() inflates the layout, sizes
 * the window and then wires whichever listeners were given, so an option without a listener gets
 * no click handler.
 */
package com.tordelia.pupolar.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.ScreenUtil;

public class PhotoSelectDialog extends Dialog {

    public PhotoSelectDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Setters return the builder for chaining. Values set after build() do not reach a dialog that
     * is already built.
     */
    public static class PhotoSelectDialogBuilder {
        private Context context;
        private TextView titleView;
        private TextView albumView;
        private TextView takePhotoView;
        private View.OnClickListener albumListener;
        private View.OnClickListener takePhotoListener;
        private TextView deleteView;
        private View.OnClickListener deleteListener;
        private boolean showDelete;

        public PhotoSelectDialogBuilder(Context context) {
            this.context = context;
        }

        public PhotoSelectDialogBuilder setShowDelete(boolean showDelete) {
            this.showDelete = showDelete;
            return this;
        }

        public PhotoSelectDialogBuilder setTakePhotoListener(View.OnClickListener takePhotoListener){
            this.takePhotoListener = takePhotoListener;
            return this;
        }

        public PhotoSelectDialogBuilder setAlbumListener(View.OnClickListener albumListener) {
            this.albumListener = albumListener;
            return this;
        }

        public PhotoSelectDialogBuilder setDeleteListener(View.OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
            return this;
        }

        public PhotoSelectDialog build() {
            PhotoSelectDialog dialog = new PhotoSelectDialog(context);
            // Inflated without a parent; the layout parameters passed to setContentView give the
            // width and height instead.
            View contentView = LayoutInflater.from(context)
                    .inflate(R.layout.photo_select_dialog, null);
            // The window feature request must come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.photo_select_dialog_bg);
            // Bottom gravity with horizontal centering, so the y offset below is measured up from
            // the bottom edge and lifts the dialog by 7dp.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // Display width minus 16dp, which leaves 8dp on each side when the dialog is centered.
            params.width = window.getWindowManager().getDefaultDisplay().getWidth()
                    - ScreenUtil.dpToPx(context, 16.0F);
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.y = ScreenUtil.dpToPx(context, 7.0F);
            // Replaces all other window flags with dimming only; dimAmount 0.5 darkens the screen
            // behind by half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params); // 设置生效

            titleView = contentView.findViewById(R.id.txt_dialog_title);
            albumView = contentView.findViewById(R.id.txt_album);
            takePhotoView = contentView.findViewById(R.id.txt_take_photo);
            deleteView = contentView.findViewById(R.id.txt_delete_image);
            // A null listener leaves the option without a click handler, so tapping it does
            // nothing.
            if(albumListener != null) {
                albumView.setOnClickListener(albumListener);
            }
            if(null != takePhotoListener) {
                takePhotoView.setOnClickListener(takePhotoListener);
            }
            // The delete row appears only when requested; GONE also removes its space from the
            // layout.
            if(showDelete) {
                deleteView.setVisibility(View.VISIBLE);
                if(null != deleteListener) {
                    deleteView.setOnClickListener(deleteListener);
                }
            } else {
                deleteView.setVisibility(View.GONE);
            }
            return dialog;
        }
    }
}
