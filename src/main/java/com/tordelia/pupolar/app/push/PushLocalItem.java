/*
 * Defines a fixed catalogue of local push cards, each pairing a category code with the drawable
 * and string resource ids for its icon, title, description and button label. Callers pick a
 * category through getItems, which filters the constants by that code in declaration order, and
 * then read the ids through the getters.
 */
package com.tordelia.pupolar.app.push;

import com.tordelia.pupolar.R;

import java.util.ArrayList;
import java.util.EnumSet;

public enum PushLocalItem {

    /**
     * Category 2: the three cards use icons 3, 2 and 1 in that order, each with its own no_used
     * strings.
     */
    NO_USED_ITEM1(2, R.drawable.push_local_icon_3,
            R.string.push_local_no_used_title_1,
            R.string.push_local_no_used_desc_1,
            R.string.push_local_no_used_button_1),
    NO_USED_ITEM2(2, R.drawable.push_local_icon_2,
            R.string.push_local_no_used_title_2,
            R.string.push_local_no_used_desc_2,
            R.string.push_local_no_used_button_2),
    NO_USED_ITEM3(2, R.drawable.push_local_icon_1,
            R.string.push_local_no_used_title_3,
            R.string.push_local_no_used_desc_3,
            R.string.push_local_no_used_button_3),

    /**
     * Category 1 reuses the normal title, description and button strings and differs from category
     * 0 only in the first card's icon.
     */
    NO_GAME_ITEM1(1, R.drawable.push_local_icon_3,
            R.string.push_local_normal_title_1,
            R.string.push_local_normal_desc_1,
            R.string.push_local_normal_button_1),
    NO_GAME_ITEM2(1, R.drawable.push_local_icon_2,
            R.string.push_local_normal_title_2,
            R.string.push_local_normal_desc_2,
            R.string.push_local_normal_button_2),
    NO_GAME_ITEM3(1, R.drawable.push_local_icon_1,
            R.string.push_local_normal_title_3,
            R.string.push_local_normal_desc_3,
            R.string.push_local_normal_button_3),

    /**
     * Category 0 has the same strings as category 1, but its first card takes icon 4 instead of
     * icon 3.
     */
    NORMAL_ITEM1(0, R.drawable.push_local_icon_4,
            R.string.push_local_normal_title_1,
            R.string.push_local_normal_desc_1,
            R.string.push_local_normal_button_1),
    NORMAL_ITEM2(0, R.drawable.push_local_icon_2,
            R.string.push_local_normal_title_2,
            R.string.push_local_normal_desc_2,
            R.string.push_local_normal_button_2),
    NORMAL_ITEM3(0, R.drawable.push_local_icon_1,
            R.string.push_local_normal_title_3,
            R.string.push_local_normal_desc_3,
            R.string.push_local_normal_button_3);


    // 0普通 1无游戏 2不活跃
    private int type;
    private int iconRes;
    private int titleRes;
    private int descriptionRes;
    private int buttonRes;

    /**
     * Stores the five values exactly as given; nothing is checked here.
     */
    private PushLocalItem(int type, int iconRes, int titleRes, int descriptionRes, int buttonRes) {
        this.type = type;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.buttonRes = buttonRes;
    }

    public int getType() {
        return type;
    }

    public int getIconResId() {
        return iconRes;
    }

    public int getTitleResId() {
        return titleRes;
    }

    public int getDescriptionResId() {
        return descriptionRes;
    }

    public int getButtonTextResId() {
        return buttonRes;
    }

    /**
     * Walks every constant in declaration order and keeps those whose code equals type, so
     * getItems(1) returns NO_GAME_ITEM1, NO_GAME_ITEM2, NO_GAME_ITEM3; a code outside 0 to 2
     * yields an empty list, never null, and each call builds a new list.
     */
    public static ArrayList<PushLocalItem> getItems(int type) {
        EnumSet<PushLocalItem> set = EnumSet.allOf(PushLocalItem.class);
        ArrayList<PushLocalItem> items = new ArrayList<>();
        for (PushLocalItem localItem : set) {
            if (localItem.getType() == type) {
                items.add(localItem);
            }
        }
        return items;
    }

}
