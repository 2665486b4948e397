/*
 * Renders an official image-and-text message card. createView inflates the layout and caches its
 * child views; bind then fills them from an MsgOfficialGraphicBean, so createView must run first
 * or the view fields are still null. A tap runs the bean's action through CardHelper and reports a
 * click event tagged "1". A long press passes the last bound bean to the listener given to
 * setListener. The title and description each hide when empty, and the action button follows the
 * bean's btn flag.
 */
package com.tordelia.pupolar.app.social.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gamelib.core.base.common.lang.util.StringUtil2;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.social.msg.MsgOfficialGraphicBean;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.view.RoundFrameLayout;

public class GraphicMsgHolder implements MsgCardBinder<MsgOfficialGraphicBean> {

    private Context context;
    private RoundFrameLayout rootView;
    private ImageView bgImage;
    private TextView titleView;
    private TextView descView;
    private TextView actionView;
    private MsgActionListener listener;
    /**
     * Last bean passed to bind. The long-click listener created once in createView reads this
     * field when pressed.
     */
    private MsgOfficialGraphicBean msg;

    public GraphicMsgHolder(Context context) {
        this.context = context;
    }

    @Override
    public void bind(@NonNull MsgOfficialGraphicBean msg) {
        this.msg = msg;
        // A new click listener is set on every bind and captures that call's bean, so a recycled
        // view always acts on the message it currently shows.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardHelper.getInstance().handleAction(context, msg.actionType, msg.action);
                EventReporter.reportOfficialMessageClick("1", msg.title);
            }
        });
        // Loading with the application context ties the request to the application's lifecycle,
        // not to an activity's. DiskCacheStrategy.ALL keeps both the source and the decoded image
        // on disk.
        Glide.with(AppContext.application).load(msg.imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(bgImage);
        if (StringUtil2.isEmpty(msg.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(msg.title);
        }
        if (StringUtil2.isEmpty(msg.des)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(msg.des);
        }
        // btn 1 shows the button, using the click_to_see_more string when btnTxt is empty. btn 0
        // hides it. Any other value leaves the visibility as the previous bind on this view left
        // it.
        if (msg.btn == 1) {
            if (StringUtil2.isEmpty(msg.btnTxt)) {
                actionView.setText(context.getString(R.string.click_to_see_more));
            } else {
                actionView.setText(msg.btnTxt);
            }
            actionView.setVisibility(View.VISIBLE);
        } else if (msg.btn == 0) {
            actionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void unbind(@NonNull MsgOfficialGraphicBean msg) {

    }

    @Override
    public void setListener(MsgActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(ViewGroup parentView, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.chat_offficial_msg_graphic_item, parentView, false);
        rootView = view.findViewById(R.id.root_view);
        bgImage = view.findViewById(R.id.img_graphic_bg);
        titleView = view.findViewById(R.id.txt_graphic_title);
        descView = view.findViewById(R.id.txt_graphic_desc);
        actionView = view.findViewById(R.id.btn_graphic);
        // This listener is wired once per view and reads the msg field, so it reports whichever
        // bean was bound last. The press is consumed when a listener handles it, so the click
        // action does not also fire on release.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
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
