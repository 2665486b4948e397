/*
 * One config entry: func type, section, priority and the raw JSON text of its data. It can be
 * written to a Parcel and read back with the constructor below, and it orders by ascending
 * priority so ConfigCache can sort section lists.
 */
package com.cmcm.cmgame.abconfig.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ConfigItem implements Parcelable, Serializable, Comparable {
    private int funcType;

    private String section;//对应value.section
    private int priority;
    private String data;


    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order requires
     * the same change in the other.
     */
    public ConfigItem(Parcel in) {
        super();
        funcType = in.readInt();
        section = in.readString();
        priority = in.readInt();
        data = in.readString();
    }

    public ConfigItem() {
    }

    public static final Parcelable.Creator<ConfigItem> CREATOR = new Parcelable.Creator<ConfigItem>() {
        public ConfigItem createFromParcel(Parcel in) {
            return new ConfigItem(in);
        }

        public ConfigItem[] newArray(int size) {
            return new ConfigItem[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void setFuncType(int funcType) {
        this.funcType = funcType;
    }


    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ConfigInfo [func_type=" + funcType + ", section=" + section + ", priority=" + priority + ", data="
                + data + "]";
    }

    /**
     * 按 priority 升序比较
     */
    public int comparePriority(ConfigItem ad) {
        // Example: comparing priority 2 with 5 gives -3, so the priority-2 item sorts first.
        return this.priority - ad.priority;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor.
        dest.writeInt(funcType);
        dest.writeString(section);
        dest.writeInt(priority);
        dest.writeString(data);
    }

    @Override
    public int compareTo(Object o) {
        // Passing anything that is not a ConfigItem throws ClassCastException.
        return comparePriority((ConfigItem) o);
    }
}
