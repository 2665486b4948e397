/*
 * Callback through which chat cards report a long-pressed message and the view that was pressed.
 */
package com.tordelia.pupolar.app.social.chat;

import android.view.View;

import com.tordelia.pupolar.app.social.msg.MsgBean;

/**
 * 监听消息事件
 */
public interface MsgActionListener {
    void onItemLongClick(MsgBean msgBean,View itemView);
}
