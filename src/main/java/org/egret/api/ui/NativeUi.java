/*
 * Native Android handling of UI requests: toast, a loading overlay, a modal dialog, an action
 * sheet and a navigation bar style request that does nothing. Each handler shows its widget and
 * reports back through the request object's succeed or result methods. The loading overlay is one
 * full-screen FrameLayout added to the host container in the constructor. Its spinner, message and
 * mask button are created on first use and then reused, and resetLoading hides them between shows.
 */
package org.egret.api.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.egret.api.Bridge;
import org.egret.ui.ActionSheet;
import org.egret.ui.HideLoading;
import org.egret.ui.HideToast;
import org.egret.ui.NavigationBarStyle;
import org.egret.ui.ShowLoading;
import org.egret.ui.ShowModal;
import org.egret.ui.ShowToast;
import org.egret.ui.UiHandler;

public class NativeUi implements UiHandler {
    private final Activity activity;
    private final Bridge host;
    /**
     * The last toast shown, kept so hideToast can cancel it; it is null once hidden.
     */
    private Toast toast;
    /**
     * Full-screen overlay holding the spinner, message and mask; it is invisible while no loading
     * is shown.
     */
    private FrameLayout container;
    private SpinnerView spinner;
    private Button cancelButton;
    private TextView messageView;

    public NativeUi(Activity activity, Bridge host) {
        this.activity = activity;
        this.host = host;

        container = new FrameLayout(this.activity);
        this.host.getContainer().addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The overlay starts hidden, so it does not cover the host until a loading request
        // arrives.
        resetLoading();
    }

    @Override
    public void handleShowToast(ShowToast request) {
        // Each call replaces the reference, so hideToast cancels only the most recent toast.
        toast = Toast.makeText(this.activity, request.title, Toast.LENGTH_LONG);
        toast.show();
        request.succeed();
    }

    @Override
    public void handleHideToast(HideToast request) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        request.succeed();
    }

    @Override
    public void handleShowLoading(ShowLoading request) {
        // Earlier loading state is cleared first, so a title or mask from a previous call does not
        // linger when this call omits it.
        resetLoading();
        container.bringToFront();
        final int parentWidth = container.getWidth();
        final int parentHeight = container.getHeight();
        if (spinner == null) {
            // The spinner is sized once, from the container size at its first show. For a 1080 by
            // 1920 container it is 108 by 192 at margins 486 and 864, which centres it, since 45%
            // plus half of 10% is 50%.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(parentWidth/10, parentHeight/10);
            layoutParams.leftMargin = parentWidth*45/100;
            layoutParams.topMargin = parentHeight*45/100;
            spinner = new SpinnerView(activity);
            container.addView(spinner, layoutParams);
        }
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);

        // An empty title leaves the message hidden, as resetLoading left it.
        if (!request.title.isEmpty()) {
            if (messageView == null) {
                messageView = new TextView(this.activity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                // The spinner spans 45% to 55% of the height, so the message starts just below it.
                layoutParams.topMargin = parentHeight*55/100;
                container.addView(messageView, layoutParams);
            }
            messageView.setText(request.title);
            messageView.setVisibility(View.VISIBLE);
        }
        if (request.mask) {
            if (cancelButton == null) {
                cancelButton = new Button(this.activity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Index -1 appends the button last, so it is drawn on top. As a clickable
                // transparent view filling the overlay, it takes touches before they reach the
                // views beneath.
                container.addView(cancelButton, -1, layoutParams);
                cancelButton.setBackgroundColor(0);
            }
            cancelButton.setVisibility(View.VISIBLE);
        }
        container.setVisibility(View.VISIBLE);
        request.succeed();
    }

    /**
     * Stops the spinner's animation, blanks and hides the message, hides the mask, then hides the
     * whole overlay; any view not yet created is skipped.
     */
    private void resetLoading() {
        if (spinner != null) {
            spinner.stopAnimation();
        }
        if (messageView != null) {
            messageView.setText("");
            messageView.setVisibility(View.INVISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public void handleHideLoading(HideLoading hideLoading) {
        resetLoading();
        hideLoading.succeed();
    }

    @Override
    public void handleShowModal(final ShowModal modal) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this.activity);
        dlg.setTitle(modal.title);
        dlg.setMessage(modal.content);
        // The dialog closes only through a button, so a result is always reported.
        dlg.setCancelable(false);
        dlg.setPositiveButton(modal.confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirm reports confirm=true and cancel=false; the cancel button reports the
                // reverse.
                modal.succeedWithConfirmCancel(true, false);
            }
        });

        // Without showCancel the dialog offers only the confirm button.
        if (modal.showCancel) {
            dlg.setNegativeButton(modal.cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    modal.succeedWithConfirmCancel(false, true);
                }
            });
        }

        AlertDialog modalDlg = dlg.create();
        modalDlg.show();
    }

    @Override
    public void handleActionSheet(final ActionSheet sheet) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this.activity, android.R.style.Theme_Holo_Light_Dialog);
        // The result is the zero-based index of the tapped row.
        ab.setItems(sheet.items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sheet.succeedWithTapIndex(which);
            }
        });
        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sheet.cancel();
            }
        });
        ab.setCancelable(false);
        ab.show();
    }

    @Override
    public void handleNavigationBarStyle(NavigationBarStyle request) {
        // No native bar is styled; the request simply succeeds.
        request.succeed();
    }
}
