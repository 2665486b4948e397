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
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.gamelist.bean.MsgListBean;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.social.adapter.OnCardActionListener;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.ImageUtil;

/**
 * Chat thread row with name, last message, time, unread badge and avatar. A click opens the chat
 * and a long click forwards the position.
 */
public class MessageCard implements View.OnClickListener, View.OnLongClickListener, CardBinder<MsgListBean> {
    private Context context;
    private View itemView;
    private TextView nameView;
    private ImageView headView;
    private TextView messageView;
    private TextView timeView;
    private int position;
    private OnCardActionListener adapter;
    private TextView countView;
    private MsgListBean data;

    public MessageCard(Context context) {
        this.context = context;
    }

    @Override
    public void bindView(MsgListBean data, int position) {
        this.data = data;
        // Null data, or an empty field, leaves the views showing what the previous bind wrote.
        if(data != null) {
            if(!TextUtils.isEmpty(data.getName())) {
                SocialFriendManager instance = SocialFriendManager.getInstance();
                //判断是否为官方小助手
                boolean systemUserId = instance.isSystemUserId(data.getUserId());
                // A system user gets the assistant string formatted with the app name instead of
                // data's name, but only when that name is non-empty.
                if(systemUserId) {
                    nameView.setText(String.format(AppContext.application.getString(R.string.officail_assistant), AppContext.application.getString(R.string.app_name)));
                } else {
                    nameView.setText(data.getName());
                }

            }

            if(!TextUtils.isEmpty(data.getMessage())) {
                messageView.setText(data.getMessage());
            }

            if(!TextUtils.isEmpty(data.getTime())) {
                timeView.setText(data.getTime());
            }

            // "0" or an empty count hides the badge. The test is on length, not value: "100" shows
            // "99+", "42" shows "42".
            if(!TextUtils.isEmpty(data.getCount())) {
                if("0".equalsIgnoreCase(data.getCount())) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setVisibility(View.VISIBLE);
                    if(data.getCount().length() >= 3) {
                        countView.setText("99+");
                    } else {
                        countView.setText(data.getCount());
                    }
                }
            } else {
                countView.setVisibility(View.GONE);
            }


            SocialFriendManager instance = SocialFriendManager.getInstance();
            //判断是否为官方小助手
            boolean systemUserId = instance.isSystemUserId(data.getUserId());
            // A system user always gets the launcher icon. Other users without an icon URL get
            // avatar_male.
            if(systemUserId) {
                ImageUtil.loadCircleResource(context, R.drawable.ic_launcher, headView, R.drawable.avatar_male);
            } else {
                if(TextUtils.isEmpty(data.getHeaderIcon())) {
                    ImageUtil.loadCircleResource(context, R.drawable.avatar_male, headView, R.drawable.avatar_male);
                } else {
                    ImageUtil.loadCircleImage(context, data.getHeaderIcon(), headView, R.drawable.avatar_male);
                }
            }
        }
    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        itemView = inflater.inflate(R.layout.layout_msg_item, null);
        // A fixed height from the dimen resource replaces the inflated layout params.
        int minHight = context.getResources().getDimensionPixelSize(R.dimen.invitation_notify_layout_height);
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, minHight);
        itemView.setLayoutParams(lp);
        nameView = (TextView) itemView.findViewById(R.id.txt_name);
        headView = (ImageView) itemView.findViewById(R.id.img_head);
        messageView = (TextView) itemView.findViewById(R.id.txt_msg);
        timeView = (TextView) itemView.findViewById(R.id.txt_time);
        countView = (TextView) itemView.findViewById(R.id.red_label_count);

        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads data at click time, so it follows the latest bind.
                PersonProfileActivity.launch(context, String.valueOf(data.getUserId()));
            }
        });

        return itemView;
    }

    @Override
    public void onClick(View v) {
        if(data != null) {
            GameBoxChatActivity.startChat(context, data.getThreadId(), 1, data.getUserId(), "");
        }

        // The adapter is notified even when data is null.
        if(adapter != null) {
            adapter.onItemClick(position);
        }
    }

    /**
     * Call this on each bind to keep position current; until then position is 0.
     */
    public void setListener(OnCardActionListener adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        if(adapter != null) {
            adapter.onItemLongClick(position);
        }
        // Returning true consumes the long press.
        return true;
    }
}
