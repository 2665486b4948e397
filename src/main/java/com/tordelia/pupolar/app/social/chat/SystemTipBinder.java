/*
 * Shows the same "unsupported message type" tip for any message, so it can stand in for message
 * types that have no dedicated binder. The bean's content is ignored, and no listener or unbind
 * work is done. bind writes to the TextView found in createView, so createView must run first.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.social.msg.MsgBean;

public class SystemTipBinder implements MsgCardBinder<MsgBean> {

    private Context context;
    private TextView tipView;

    public SystemTipBinder(Context context) {
        this.context = context;
    }

    @Override
    public void bind(@NonNull MsgBean msg) {
        // A string resource is used, so the tip follows the app's current locale.
        tipView.setText(R.string.not_support_msg_type_tip);
    }

    @Override
    public void unbind(@NonNull MsgBean msg) {

    }

    @Override
    public void setListener(MsgActionListener listener) {

    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view =  inflater.inflate(R.layout.chat_msg_system_tip_item, parent, false);
        tipView = view.findViewById(R.id.txt_msg_system_tips);
        return view;
    }
}
