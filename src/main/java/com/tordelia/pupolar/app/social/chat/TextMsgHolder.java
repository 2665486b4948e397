/*
 * Renders an official text message as a left-side bubble with the app icon as the avatar.
 * createView inflates the layout, caches its views and wires a long-click listener once; bind must
 * follow it. bind fills in the title and body and sets a click listener that runs the bean's
 * action through CardHelper and reports a click tagged "2". The msg field links the two methods,
 * so long presses report the most recently bound bean.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gamelib.core.base.common.lang.util.StringUtil2;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.social.msg.MsgOfficialTxtBean;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ImageUtil;

public class TextMsgHolder implements MsgCardBinder<MsgOfficialTxtBean> {
    private Context context;
    private RelativeLayout leftLayout;
    private ImageView headImage;
    private LinearLayout textArea;
    private TextView titleView;
    private TextView msgView;
    private MsgActionListener listener;
    private MsgOfficialTxtBean msg;

    public TextMsgHolder(Context context) {
        this.context = context;
    }

    @Override
    public void bind(@NonNull MsgOfficialTxtBean msg) {
        this.msg = msg;
        // The avatar is always the launcher icon drawn as a circle, whatever the bean holds.
        ImageUtil.loadCircleResource(context, R.drawable.ic_launcher, headImage, R.drawable.ic_launcher);
        // Visibility follows whether the title is empty, but the text is set either way. So an
        // empty title also clears old text left on a recycled view.
        if (StringUtil2.isEmpty(msg.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(msg.title);
        msgView.setText(msg.des);
        // Unlike the graphic card, only the text area reacts to taps, and a new listener is set on
        // each bind with this call's bean.
        textArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardHelper.getInstance().handleAction(context, msg.actionType, msg.action);
                EventReporter.reportOfficialMessageClick("2", msg.title);
            }
        });
    }

    @Override
    public void unbind(@NonNull MsgOfficialTxtBean msg) {

    }

    @Override
    public void setListener(MsgActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(ViewGroup parentView, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.chat_offficial_msg_txt_item, parentView, false);
        leftLayout = view.findViewById(R.id.left_layout);
        headImage = view.findViewById(R.id.left_img_head);
        textArea = view.findViewById(R.id.llt_txt_area);
        titleView = view.findViewById(R.id.left_txt_title);
        msgView = view.findViewById(R.id.left_txt_msg);
        // This listener is set once and reads the msg field, so it follows the latest bind.
        // The press is consumed when a listener handles it, so the click action does not also
        // fire on release.
        textArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(msg, v);
                    return true;
                }
                return false;
            }
        });
        return view;
    }

}
