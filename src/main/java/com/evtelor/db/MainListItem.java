/*
 * Holds one local video's metadata as boxed, nullable fields, so a missing value stays null when
 * passed through a Parcel. writeToParcel writes the nine fields in a fixed order, and CREATOR
 * rebuilds an item with the Parcel constructor, which reads that same order.
 */
package com.evtelor.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local video, stored through MainListItemDao. Two items are equal when they have the same
 * path (data), so the adapters' selection maps treat a scanned item and its stored row as one.
 */
public class MainListItem implements Parcelable {

    /**
     * Boxed types let every field, the id included, be null, and both the Parcel code and equals
     * allow for that.
     */
    private Long id;
    private Long media_store_id;
    private String display_name;
    private Long date_taken;
    private Long duration;
    private String mime_type;
    private String data;
    private Long size;
    private Long date_modified;

    public MainListItem() {
    }

    public MainListItem(Long id, Long media_store_id, String display_name, Long date_taken, Long duration,
            String mime_type, String data, Long size, Long date_modified) {
        this.id = id;
        this.media_store_id = media_store_id;
        this.display_name = display_name;
        this.date_taken = date_taken;
        this.duration = duration;
        this.mime_type = mime_type;
        this.data = data;
        this.size = size;
        this.date_modified = date_modified;
    }

    /**
     * Reads in writeToParcel's order; writeValue keeps nulls as nulls.
     */
    protected MainListItem(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        media_store_id = (Long) in.readValue(Long.class.getClassLoader());
        // Strings use readString, which also returns null when writeString was given null.
        display_name = in.readString();
        date_taken = (Long) in.readValue(Long.class.getClassLoader());
        duration = (Long) in.readValue(Long.class.getClassLoader());
        mime_type = in.readString();
        data = in.readString();
        size = (Long) in.readValue(Long.class.getClassLoader());
        date_modified = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to turn a Parcel back into a MainListItem or to
     * allocate arrays of them.
     */
    public static final Creator<MainListItem> CREATOR = new Creator<MainListItem>() {
        @Override
        public MainListItem createFromParcel(Parcel in) {
            return new MainListItem(in);
        }

        @Override
        public MainListItem[] newArray(int size) {
            return new MainListItem[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMedia_store_id() {
        return media_store_id;
    }

    public void setMedia_store_id(Long media_store_id) {
        this.media_store_id = media_store_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public Long getDate_taken() {
        return date_taken;
    }

    public void setDate_taken(Long date_taken) {
        this.date_taken = date_taken;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(Long date_modified) {
        this.date_modified = date_modified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MainListItem)) {
            return false;
        }
        // Only the data path is compared; id, name and size are ignored. An item with id 1 and one
        // with id 5 that both hold data "/v.mp4" are equal, and two items whose data is null are
        // equal too.
        String other = ((MainListItem) o).data;
        return data == null ? other == null : data.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal items share a hash; a null path
        // hashes to 0.
        return data == null ? 0 : data.hashCode();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A field added here must be read back at the same position in the Parcel constructor, or
        // every later field is read shifted.
        parcel.writeValue(id);
        parcel.writeValue(media_store_id);
        parcel.writeString(display_name);
        parcel.writeValue(date_taken);
        parcel.writeValue(duration);
        parcel.writeString(mime_type);
        parcel.writeString(data);
        parcel.writeValue(size);
        parcel.writeValue(date_modified);
    }
}
