/*
 * Sends an add-friend request for one id when run, and hands the parsed result code to an optional
 * listener.
 */
package com.tordelia.pupolar.app.share.friend;

import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.util.Logger2;

public class AddFriendTask implements Runnable {

    private long friendId;
    private OnResultListener listener;

    public AddFriendTask(long friendId) {
        this.friendId = friendId;
    }

    @Override
    public void run() {
        // The request runs on whichever thread calls run. The listener is read only after the
        // reply arrives; with none set, the reply is not parsed at all but is still logged below.
        String result = ServerRequest.requestAddFriend(friendId);
        if (null != listener) {
            int code = ServerResultParser.parseCodeResult(result);
            listener.onResult(code);
        }
        Logger2.info("AddFriendRunnable", "AddFriendRunnable result = " + result);
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    public interface OnResultListener {
        void onResult(int code);
    }
}
