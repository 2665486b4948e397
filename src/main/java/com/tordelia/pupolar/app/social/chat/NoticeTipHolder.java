/*
 * Shows a notice line in the same system-tip layout that the other tip holders use. createView
 * inflates it and caches its text view, which bind and unbind need. Both bind and unbind write the
 * bean's noticeText into that view. setListener stores nothing, so this card reports no long
 * presses or clicks.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.social.msg.MsgNoticeBean;

public class NoticeTipHolder implements MsgCardBinder<MsgNoticeBean> {

    private TextView tipView;
    private Context context;

    public NoticeTipHolder(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(MsgActionListener listener) {

    }

    @Override
    public void bind(MsgNoticeBean msg) {
        tipView.setText(msg.noticeText);
    }

    @Override
    public void unbind(@NonNull MsgNoticeBean msg) {
        tipView.setText(msg.noticeText);
    }

    @Override
    public View createView(ViewGroup parentView, LayoutInflater layoutInflater) {
        View contentView = layoutInflater.inflate(R.layout.chat_msg_system_tip_item, parentView, false);
        tipView = contentView.findViewById(R.id.txt_msg_system_tips);
        return contentView;
    }
}
