package com.zaltatia.playerinterface;

import android.os.Parcel;

/**
 * One local video as the player's list holds it ("video_list" extra): the app's local video
 * record, parcelled back as this type.
 */
public class MainListItem extends com.evtelor.db.MainListItem {

	public MainListItem() {
	}

	public MainListItem(Long id, Long media_store_id, String display_name, Long date_taken,
			Long duration, String mime_type, String data, Long size, Long date_modified) {
		super(id, media_store_id, display_name, date_taken, duration, mime_type, data, size, date_modified);
	}

	protected MainListItem(Parcel in) {
		super(in);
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
