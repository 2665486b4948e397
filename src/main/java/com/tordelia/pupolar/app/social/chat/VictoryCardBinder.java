/*
 * Renders the winning-streak card in chat. bind keeps the bean and fills the title and description
 * by formatting the streak count into two string resources. A tap on the card opens a
 * WinRepeaterDialog for the streak and game, then reports the click with the formatted title as
 * its value. Listener and unbind calls are ignored, and createView must run before bind because
 * bind uses the view fields it sets.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.battle.WinRepeaterDialog;
import com.tordelia.pupolar.app.social.msg.VictoryMsgBean;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.view.RoundFrameLayout;

public class VictoryCardBinder implements MsgCardBinder<VictoryMsgBean> {

    private Context context;
    private RoundFrameLayout rootLayout;
    private ImageView bgImage;
    private TextView titleView;
    private TextView descView;
    private VictoryMsgBean message;

    public VictoryCardBinder(Context context) {
        this.context = context;
    }

    @Override
    public void bind(@NonNull VictoryMsgBean msg) {
        // Stored in the field that the click listener reads, so a tap always uses the bean from
        // the most recent bind of this row.
        message = msg;

        // continuousVictoryNum is a string placed into the format. The same formatted title is
        // sent again as the event value when the card is tapped.
        titleView.setText(String.format(context.getString(R.string.congratulations_continue_victory_tip), message.continuousVictoryNum));
        descView.setText(String.format(context.getString(R.string.continuous_victory_share_tip), message.continuousVictoryNum));

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inflated with no parent, because the view becomes the dialog's content rather
                // than part of the list row.
                View shareEntryView = LayoutInflater.from(context).inflate(R.layout.dialog_repeated_win, null);
                WinRepeaterDialog repeaterDialog = new WinRepeaterDialog(context, shareEntryView);
                // The dialog needs the count as an int, so a continuousVictoryNum that is not an
                // integer string throws NumberFormatException here, before the dialog is shown.
                repeaterDialog.bind(context, Integer.parseInt(message.continuousVictoryNum), message.gameId, message.gameName);
                repeaterDialog.show();

                String actionPid = "3";
                // 文案内容
                String actionValue = String.format(context.getString(R.string.congratulations_continue_victory_tip), message.continuousVictoryNum);
                // Reported after show(), so the event is sent only once the dialog has been
                // created and shown without throwing.
                EventReporter.reportOfficialMessageClick(actionPid, actionValue);
            }
        });
    }

    @Override
    public void unbind(@NonNull VictoryMsgBean msg) {

    }

    @Override
    public void setListener(MsgActionListener listener) {

    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view =  inflater.inflate(R.layout.chat_continuous_victory_item, parent, false);
        rootLayout = view.findViewById(R.id.root_view);
        bgImage = view.findViewById(R.id.img_victory_bg);
        titleView = view.findViewById(R.id.txt_victory_title);
        descView = view.findViewById(R.id.txt_victory_desc);
        return view;
    }
}
