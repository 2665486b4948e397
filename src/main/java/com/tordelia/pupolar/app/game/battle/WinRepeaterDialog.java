/*
 * Full-screen, transparent dialog that shows the length of a win streak and offers a share action.
 * The constructor looks up the text and close views inside the supplied content view and installs
 * it as content. bind must be called before the dialog is useful: it fills the description with
 * the round count, wires close to dismiss and the share text to the share helper, and reports a
 * page view for gameId.
 */
package com.tordelia.pupolar.app.game.battle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.ShareUtil;
import com.tordelia.pupolar.app.util.EventReporter;

// 连胜分享弹窗
public class WinRepeaterDialog extends Dialog {
    private ImageView closeButton;
    private TextView descText;
    private TextView shareText;

    public WinRepeaterDialog(Context context, View content) {
        super(context);
        // A window feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        shareText = content.findViewById(R.id.txt_share);
        descText = content.findViewById(R.id.txt_desc);
        closeButton = content.findViewById(R.id.img_close);
        setContentView(content);

    }

    @Override
    protected void onStart() {
        // Runs on every show. The transparent background lets the layout's own background show,
        // and MATCH_PARENT makes the window cover the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void bind(Context context, int round, String gameId, String shareCode) {
        // The round number is formatted as text into the string resource's placeholder.
        descText.setText(context.getString(R.string.win_repeater_desc, String.valueOf(round)));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(context, round, gameId, shareCode);
            }
        });
        // Reported on every call to bind, not on every show.
        EventReporter.reportRepeatWinPage(gameId);
    }

    private void share(Context context, int round, String gameId, String shareCode) {
        EventReporter.reportEvent("repeat_win_share");
        // The round number is turned into a string before being passed to buildShareContent along
        // with shareCode.
        ShareUtil.share(context, ShareUtil.buildShareContent(context, shareCode, round + ""));
    }
}
