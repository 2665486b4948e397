/*
 * Binds one friend row. createView inflates the row, fixes its height and wires the click
 * handlers, and bindView fills the name and avatar from a FriendListBean. Row taps and long
 * presses report the stored position to the OnCardActionListener given through
 * setAdapterAndPosition. An avatar tap opens the friend's profile by user id.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.FriendListBean;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.social.adapter.OnCardActionListener;
import com.tordelia.pupolar.app.util.ImageUtil;

public class FriendCard implements View.OnClickListener, CardBinder<FriendListBean> {
    private Context context;
    private RelativeLayout rootView;
    private ImageView avatarView;
    private TextView nameView;
    private FriendListBean friend;
    private OnCardActionListener adapter;
    private int position;
    private View dividerView;

    public FriendCard(Context context) {
        this.context = context;
    }

    @Override
    public void bindView(FriendListBean itemdata, int position) {
        friend = itemdata;
        if (friend != null) {
            // An empty name leaves the text view as it was.
            if (!TextUtils.isEmpty(itemdata.getName())) {
                nameView.setText(itemdata.getName());
            }

            // With no header icon, the default avatar resource is loaded as a circle; otherwise
            // the URL is loaded with that same resource as the fallback.
            if (TextUtils.isEmpty(friend.getHeaderIcon())) {
                ImageUtil.loadCircleResource(context, R.drawable.avatar_male, avatarView, R.drawable.avatar_male);
            } else {
                ImageUtil.loadCircleImage(context, itemdata.getHeaderIcon(), avatarView, R.drawable.avatar_male);
            }
        }
    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        // Inflated without a parent, so the row is given explicit full-width params with the
        // friend_item_height height.
        rootView = (RelativeLayout) inflater.inflate(R.layout.layout_contract_friend, null);
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.friend_item_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
        rootView.setLayoutParams(params);
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (adapter != null) adapter.onItemLongClick(position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        avatarView = rootView.findViewById(R.id.img_head);
        nameView = rootView.findViewById(R.id.txt_name);
        rootView.setOnClickListener(this);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until bind has set a non-null friend.
                if (friend == null) return;
                PersonProfileActivity.launch(context, String.valueOf(friend.getUserId()));
            }
        });
        dividerView = rootView.findViewById(R.id.divider);
        return rootView;
    }

    /**
     * Both the row tap and the long press report the position stored here to this listener.
     */
    public void setAdapterAndPosition(OnCardActionListener adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void hideDivider() {
        dividerView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClick(position);
    }
}
