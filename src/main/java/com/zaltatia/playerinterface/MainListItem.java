package com.zaltatia.playerinterface;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local video as the player's list holds it ("video_list" extra): the fields of the app's
 * local video record, in its constructor order.
 */
public class MainListItem implements Parcelable {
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

	public MainListItem(Long id, Long media_store_id, String display_name, Long date_taken,
			Long duration, String mime_type, String data, Long size, Long date_modified) {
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

	protected MainListItem(Parcel in) {
		id = (Long) in.readValue(Long.class.getClassLoader());
		media_store_id = (Long) in.readValue(Long.class.getClassLoader());
		display_name = in.readString();
		date_taken = (Long) in.readValue(Long.class.getClassLoader());
		duration = (Long) in.readValue(Long.class.getClassLoader());
		mime_type = in.readString();
		data = in.readString();
		size = (Long) in.readValue(Long.class.getClassLoader());
		date_modified = (Long) in.readValue(Long.class.getClassLoader());
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeValue(media_store_id);
		dest.writeString(display_name);
		dest.writeValue(date_taken);
		dest.writeValue(duration);
		dest.writeString(mime_type);
		dest.writeString(data);
		dest.writeValue(size);
		dest.writeValue(date_modified);
	}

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
}
