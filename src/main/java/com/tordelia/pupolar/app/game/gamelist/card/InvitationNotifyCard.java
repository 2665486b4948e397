/*
 * Shows one friend-invitation row with a name, a message and an unread-count badge. A click
 * anywhere on it opens NewFriendNotifyActivity and logs an invite_enter_event. createView caches
 * the child views that bindView and hideDivider then update, so it must run first.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.AddFriendBean;
import com.tordelia.pupolar.app.social.module.newfriend.NewFriendNotifyActivity;
import com.tordelia.pupolar.app.util.AnalyticsUtil;

public class InvitationNotifyCard implements View.OnClickListener, CardBinder<AddFriendBean> {
    private ImageView headIcon;
    private TextView name;
    private TextView content;
    private TextView invitationCount;
    private Context mContext;
    private View divider;

    public InvitationNotifyCard(Context context) {
        mContext = context;
    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        // The cast requires the layout's root to be a RelativeLayout.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.layout_invitation_notify, null);
        headIcon = view.findViewById(R.id.img_head);
        name = view.findViewById(R.id.txt_name);
        content = view.findViewById(R.id.txt_msg);
        invitationCount = view.findViewById(R.id.red_label_count);
        divider = view.findViewById(R.id.divider);

        // The whole row is the click target.
        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void bindView(AddFriendBean addFriendBean, int position) {
        // A null bean leaves the views showing whatever they showed before.
        if (addFriendBean == null) {
            return;
        }
        // An empty name or message keeps the previous text, not a blank one.
        if (!TextUtils.isEmpty(addFriendBean.getName())) {
            name.setText(addFriendBean.getName());
        }

        if (!TextUtils.isEmpty(addFriendBean.getMessage())) {
            content.setText(addFriendBean.getMessage());
        }

        if (!TextUtils.isEmpty(addFriendBean.getCount())) {
            // A count of "0" hides the badge, and any other non-empty string such as "12" is shown
            // as is. An empty count leaves the badge's visibility unchanged.
            if ("0".equals(addFriendBean.getCount())) {
                invitationCount.setVisibility(View.GONE);
            } else {
                invitationCount.setVisibility(View.VISIBLE);
                invitationCount.setText(addFriendBean.getCount());
            }

        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, NewFriendNotifyActivity.class);
        mContext.startActivity(intent);

        reportInviteEvent();
    }

    private void reportInviteEvent() {
        Bundle bundle = new Bundle();
        // The event is logged with an empty bundle.
        AnalyticsUtil.logEvent("invite_enter_event", bundle);

    }


    public void hideDivider() {
        // The divider is null before createView, so calling this earlier does nothing.
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }
}
