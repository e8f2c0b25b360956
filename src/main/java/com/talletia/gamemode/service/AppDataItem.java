/*
 * A Parcelable record for one option sent over the AppDataManager binder: its key, display title,
 * a selected flag and an enabled flag. Both ends must use this class, because the parcel holds the
 * fields in a fixed order and carries no field names.
 */
package com.talletia.gamemode.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AppDataItem
 */
public class AppDataItem implements Parcelable {
    private String key;

    private String title;

    private boolean enabled;

    private boolean selected;

    /**
     * The read order must match writeToParcel exactly: key, title, selected, enabled. Selected
     * comes before enabled here, which is not the order the fields are declared in, so a reorder
     * on only one side would swap the two flags.
     */
    protected AppDataItem(Parcel in) {
        key = in.readString();
        title = in.readString();
        selected = in.readByte() != 0;
        enabled = in.readByte() != 0;
    }

    /**
     * Fields stay null or false until the setters fill them in, as GameAppDataService does.
     */
    public AppDataItem() {
    }

    /**
     * getKey
     *
     * @return string
     */
    public String getKey() {
        return key;
    }

    /**
     * getTitle
     *
     * @return string
     */
    public String getTitle() {
        return title;
    }

    /**
     * isEnabled
     *
     * @return boolean
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * isSelected
     *
     * @return boolean
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Parcel.createTypedArrayList in the proxy uses this to rebuild each item that writeTypedList
     * sent.
     */
    public static final Creator<AppDataItem> CREATOR = new Creator<AppDataItem>() {
        @Override
        public AppDataItem createFromParcel(Parcel in) {
            return new AppDataItem(in);
        }

        @Override
        public AppDataItem[] newArray(int size) {
            return new AppDataItem[size];
        }
    };

    /**
     * describeContents
     *
     * @return int
     */
    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and bytes and no file descriptors.
        return 0;
    }

    /**
     * writeToParcel
     *
     * @param dest dest
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    /**
     * setKey
     *
     * @param key key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * setTitle
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * setEnabled
     *
     * @param enabled enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * setSelected
     *
     * @param selected selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
