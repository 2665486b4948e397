/*
 * Builds UserProfile objects for a chat partner from whatever fields the caller has. The shorter
 * overloads fill the other fields with fixed defaults, and all of them delegate to the
 * eight-argument version.
 */
package com.tordelia.pupolar.app.social.util;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.social.entity.UserProfile;

public class ChatItemFactory {
    @NonNull
    public static UserProfile createChatItem(long friendId) {
        // Delegates with an empty head image URL and an empty name, so only the account id carries
        // information.
        return createChatItem(friendId, "", "");
    }

    @NonNull
    public static UserProfile createChatItem(long friendId, String friendName) {
        // These are the defaults the short overloads use: sex 0, age -1, constellation 0, empty
        // birthday and empty title.
        return createChatItem(friendId, 0, -1, 0, "", "", friendName, "");
    }

    @NonNull
    public static UserProfile createChatItem(long friendId, String headImgUrl, String friendName) {
        return createChatItem(friendId, 0, -1, 0, "", headImgUrl, friendName, "");
    }

    @NonNull
    public static UserProfile createChatItem(long friendId, int isMan, int age, int constellation, String birthday,
                                             String headImgUrl, String friendName, String title) {
        UserProfile profile = new UserProfile();
        profile.accountId = friendId;
        profile.sex = isMan;
        profile.age = age;
        profile.birthday = birthday;
        profile.headImgUrl = headImgUrl;
        profile.nickName = friendName;
        // The title argument is stored in the region field.
        profile.region = title;
        profile.constellation = constellation;
        return profile;
    }

    /**
     * Makes the same assignments as the eight-argument builder, plus four profile extras. It does
     * not call that builder, so a change to the shared fields has to be made in both places.
     */
    @NonNull
    public static UserProfile createChatItemFull(long friendId, int isMan, int age, int constellation, String birthday,
                                      String headImgUrl, String friendName, String title, int personLike, String personSign,
                                      String personVoice, String headerBanner) {
        UserProfile profile = new UserProfile();
        profile.accountId = friendId;
        profile.sex = isMan;
        profile.age = age;
        profile.birthday = birthday;
        profile.headImgUrl = headImgUrl;
        profile.nickName = friendName;
        profile.region = title;
        profile.constellation = constellation;
        profile.personLike = personLike;
        profile.personSign = personSign;
        profile.personVoice = personVoice;
        profile.headerBanner = headerBanner;
        return profile;

    }
}
