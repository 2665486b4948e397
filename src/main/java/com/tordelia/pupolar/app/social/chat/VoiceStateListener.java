package com.tordelia.pupolar.app.social.chat;

import com.tordelia.pupolar.app.social.msg.MsgBean;

/**
 * msg chat voice play state
 */

public interface VoiceStateListener {
    /**
     * Called when voice playback stops or pauses, with the card's current bean.
     */
    void onStateChanged(MsgBean msgBean);
}
