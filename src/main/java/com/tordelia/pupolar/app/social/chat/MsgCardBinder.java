/*
 * Contract for one chat message row: createView inflates the row and stores its views, bind fills
 * them from a bean of type T, and setListener supplies row callbacks. In the implementations here,
 * bind reads view fields set by createView, so createView must be called first.
 */
package com.tordelia.pupolar.app.social.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.social.msg.MsgBean;

public interface MsgCardBinder<T extends MsgBean> {

    /**
     * 初始化 view
     * @return View
     */
    View createView(ViewGroup parent, LayoutInflater inflater);

    /**
     * 绑定消息到视图项上
     */
    void bind(@NonNull T msg);


    /**
     * ImageMsgBinder re-applies the message here, while SystemTipBinder and VictoryCardBinder
     * leave it empty.
     */
    void unbind(@NonNull T msg);

    /***
     * 绑定监听器listener
     * @param listener listener
     */
    void setListener(MsgActionListener listener);
}
