/*
 * Voice chat item, itemType 5, holding the recording's file path, its length in voiceTime and
 * whether it has been played. Its fields come from the JSON handled by VoiceMsgWrapper. equals and
 * hashCode extend the base versions with these three fields.
 */
package com.tordelia.pupolar.app.social.msg;

import java.util.Objects;

public class MsgVoiceBean extends MsgBean {

    public String voiceFilePath;
    public int voiceTime;

    /**
     * Set from the JSON flag voice_is_played, which VoiceMsgWrapper.parseJson treats as true when
     * it is absent.
     */
    public boolean voicePlayed;
    public MsgVoiceBean() {
        super(5);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MsgVoiceBean)) return false;
        // super.equals already requires the exact same class, so a subclass instance never equals
        // a plain MsgVoiceBean.
        if (!super.equals(o)) return false;
        MsgVoiceBean that = (MsgVoiceBean) o;
        // voiceFilePath may be null here. The base fields are checked again after
        // super.equals.
        return voiceTime == that.voiceTime &&
                voicePlayed == that.voicePlayed &&
                Objects.equals(voiceFilePath, that.voiceFilePath) &&
                userId == that.userId &&
                itemType == that.itemType &&
                direction == that.direction &&
                sendStatus == that.sendStatus &&
                Objects.equals(userNickName, that.userNickName) &&
                Objects.equals(headUrl, that.headUrl) &&
                Objects.equals(msgId, that.msgId);
    }

    @Override
    public int hashCode() {
        // Mixes the base hash, which skips sendStatus, with the three voice fields.
        return Objects.hash(super.hashCode(), voiceFilePath, voiceTime, voicePlayed);
    }

    @Override
    public String toString() {
        return "MsgVoiceBean{" +
                "voiceFilePath='" + voiceFilePath + '\'' +
                ", voiceTime=" + voiceTime +
                ", userNickName='" + userNickName + '\'' +
                ", userId=" + userId +
                ", headUrl='" + headUrl + '\'' +
                ", createTime=" + createTime +
                ", mItemType=" + itemType +
                ", mDirection=" + direction +
                ", msgId='" + msgId + '\'' +
                ", msgSendStatus=" + sendStatus +
                '}';
    }
}
