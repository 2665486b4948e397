/*
 * Shows a single entry summarizing messages from strangers and opens StrangerActivity when it is
 * tapped. createView inflates the row and caches its views. bindView copies the name and message
 * from a MsgListBean and hides the unread count label.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.MsgListBean;
import com.tordelia.pupolar.app.social.module.stranger.StrangerActivity;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.view.RedLabelTextView;

public class StrangerNotifyCard implements View.OnClickListener, CardBinder<MsgListBean> {

    private Context context;

    private ImageView avatar;
    private TextView nameText;
    private TextView messageText;
    private RedLabelTextView countLabel;

    public StrangerNotifyCard(Context context) {
        this.context = context;
    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {

        // Inflated with no parent, so the layout's own root params are not applied here.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.layout_stranger_notify, null);

        avatar = view.findViewById(R.id.img_head);
        nameText = view.findViewById(R.id.txt_name);
        messageText = view.findViewById(R.id.txt_msg);
        countLabel = view.findViewById(R.id.red_label_count);

        // The whole row is the only click target, so onClick needs no id check.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void bindView(MsgListBean msgListBean, int position) {
        // A null bean leaves the text and label from the previous bind untouched.
        if (msgListBean == null) {
            return;
        }

        String name = msgListBean.getName();
        // An empty name or message keeps the text that was already shown.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }

        String msg = msgListBean.getMessage();
        if (!TextUtils.isEmpty(msg)) {
            messageText.setText(msg);
        }

        // Hidden on every non-null bind; nothing in this card ever shows the label.
        countLabel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // No extras are attached, and the click is reported after the activity is started.
        Intent it = new Intent(context, StrangerActivity.class);
        context.startActivity(it);
        EventReporter.reportStrangerEnterClick();
    }
}
