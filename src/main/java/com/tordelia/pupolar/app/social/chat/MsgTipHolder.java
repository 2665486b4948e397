/*
 * Shows a plain system tip line. createView inflates the shared system-tip layout and caches its
 * text view, which must happen before bind or unbind. Both bind and unbind write the bean's
 * tipText into that view. setListener keeps nothing, so long presses are not reported and the card
 * does not react to touches.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.social.msg.MsgTipBean;

public class MsgTipHolder implements MsgCardBinder<MsgTipBean> {
    
    private TextView tipView;
    private Context context;

    public MsgTipHolder(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(MsgActionListener listener) {

    }

    @Override
    public void bind(MsgTipBean msg) {
        tipView.setText(msg.tipText);
    }

    @Override
    public void unbind(@NonNull MsgTipBean msg) {
        tipView.setText(msg.tipText);
    }

    @Override
    public View createView(ViewGroup parentView, LayoutInflater layoutInflater) {
        View contentView = layoutInflater.inflate(R.layout.chat_msg_system_tip_item, parentView, false);
        tipView = contentView.findViewById(R.id.txt_msg_system_tips);
        return contentView;
    }
}
