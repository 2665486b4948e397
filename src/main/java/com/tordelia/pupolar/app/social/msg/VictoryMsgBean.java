/*
 * Chat item, itemType 11, with streak count, game id and game name as strings.
 */
package com.tordelia.pupolar.app.social.msg;

public class VictoryMsgBean extends MsgBean{

    /**
     * 连胜次数
     */
    public String continuousVictoryNum;
    public String gameId;
    public String gameName;

    public VictoryMsgBean() {
        super(11);
    }
}
