/*
 * Shows a time divider row. createView inflates the layout and caches the text view, and bind
 * writes into it. bind formats the bean's createTime against System.currentTimeMillis() through
 * DateTimeUtils.formatTimestamp, using the application context. The shown text reflects the moment
 * of binding and is not refreshed afterwards. unbind and setListener do nothing, so the row
 * ignores user actions.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.c.DateTimeUtils;
import com.tordelia.pupolar.app.social.msg.MsgTimeBean;

public class TimeHolder implements MsgCardBinder<MsgTimeBean> {

    private Context context;
    private TextView timeView;

    public TimeHolder(Context context) {
        this.context = context;
    }

    @Override
    public void bind(@NonNull MsgTimeBean msg) {
        timeView.setText(DateTimeUtils.formatTimestamp(AppContext.application, System.currentTimeMillis(),
                msg.createTime, false));
    }

    @Override
    public void unbind(@NonNull MsgTimeBean msg) {

    }

    @Override
    public void setListener(MsgActionListener listener) {

    }

    @Override
    public View createView(ViewGroup parentView, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.chat_msg_time_item, parentView, false);
        timeView = view.findViewById(R.id.txt_msg_time);
        return view;
    }
}
