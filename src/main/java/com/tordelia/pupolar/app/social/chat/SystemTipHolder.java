/*
 * Shows the low-version tip text in the shared system-tip layout. createView inflates it and
 * caches the text view, and then bind sets msgLowVersionTipTxt on that view. Unlike the other tip
 * holders, unbind leaves the view unchanged, so it keeps the last bound text until the next bind.
 * setListener keeps nothing, so the card reports no user actions.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.social.msg.MsgLowVersionBean;

public class SystemTipHolder implements MsgCardBinder<MsgLowVersionBean> {

    private Context context;
    private TextView tipView;

    public SystemTipHolder(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(MsgActionListener listener) {

    }

    @Override
    public void bind(@NonNull MsgLowVersionBean msg) {
        tipView.setText(msg.msgLowVersionTipTxt);
    }

    @Override
    public void unbind(@NonNull MsgLowVersionBean msg) {

    }

    @Override
    public View createView(ViewGroup parentView, LayoutInflater layoutInflater) {
        View contentView = layoutInflater.inflate(R.layout.chat_msg_system_tip_item, parentView, false);
        tipView = contentView.findViewById(R.id.txt_msg_system_tips);
        return contentView;
    }
}
