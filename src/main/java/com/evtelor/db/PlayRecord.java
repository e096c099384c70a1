/*
 * Holds one record with a name, a path, three URL fields, a picture URL and several numeric
 * fields. PlayRecordDao stores it in the PLAY_RECORD table, and the Parcelable methods move it
 * between Android components. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order. The static helpers look only at playnd, playhd and playsd, always in that
 * order, treating them as the bits 0x1, 0x2 and 0x4.
 */
package com.evtelor.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class PlayRecord implements Parcelable {
	public Long id;

	public String name;    //视频名称
	public String path;        //缓存url
	public String playnd;      //标清链接
	public String playhd;      //超清链接
	public String playsd;     //4K 链接

	public Integer videomode;//播放模式
	public Long playtime;//播放时间
	public String picurl;//图片url

	public Integer iflocal;//是否本地视频
	public Long media_store_id;// 媒体ID
	public Long duration; // 片长

	/**
	 * Starts with a default value, but neither the parcel methods nor PlayRecordDao carry it, so
	 * after either round trip it holds that default again.
	 */
	public String is3D = "3D";

	/**
	 * Reads fields in exactly the order writeToParcel writes them; because nulls are written as 0
	 * or "", a null id or duration comes back as 0 and a null name as "", never as null.
	 */
	protected PlayRecord(Parcel in) {
		id = in.readLong();
		name = in.readString();
		path = in.readString();
		playnd = in.readString();
		playhd = in.readString();
		playsd = in.readString();
		videomode = in.readInt();
		playtime = in.readLong();
		picurl = in.readString();
		iflocal = in.readInt();
		media_store_id = in.readLong();
		duration = in.readLong();
	}

	public static final Creator<PlayRecord> CREATOR = new Creator<PlayRecord>() {
		@Override
		public PlayRecord createFromParcel(Parcel in) {
			return new PlayRecord(in);
		}

		@Override
		public PlayRecord[] newArray(int size) {
			return new PlayRecord[size];
		}
	};

	/**
	 * True when none of the three URLs is set, the same case in which getClearType returns 0 and
	 * getClearList returns an empty list.
	 */
	public boolean ifLostPlayUrl(){
		return TextUtils.isEmpty(playnd) && TextUtils.isEmpty(playhd) && TextUtils.isEmpty(playsd);
	}



	public PlayRecord() {
	}

	public PlayRecord(Long id) {
		this.id = id;
	}

	public PlayRecord(Long id, String name, String path, String playnd, String playhd, String playsd,
			Integer videomode, Long playtime, String picurl, Integer iflocal, Long media_store_id, Long duration) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.playnd = playnd;
		this.playhd = playhd;
		this.playsd = playsd;
		this.videomode = videomode;
		this.playtime = playtime;
		this.picurl = picurl;
		this.iflocal = iflocal;
		this.media_store_id = media_store_id;
		this.duration = duration;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPlaynd() {
		return this.playnd;
	}

	public void setPlaynd(String playnd) {
		this.playnd = playnd;
	}

	public String getPlayhd() {
		return this.playhd;
	}

	public void setPlayhd(String playhd) {
		this.playhd = playhd;
	}

	public String getPlaysd() {
		return this.playsd;
	}

	public void setPlaysd(String playsd) {
		this.playsd = playsd;
	}

	public Integer getVideomode() {
		return this.videomode;
	}

	public void setVideomode(Integer videomode) {
		this.videomode = videomode;
	}

	public Long getPlaytime() {
		return this.playtime;
	}

	public void setPlaytime(Long playtime) {
		this.playtime = playtime;
	}

	public String getPicurl() {
		return this.picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public Integer getIflocal() {
		return this.iflocal;
	}

	public void setIflocal(Integer iflocal) {
		this.iflocal = iflocal;
	}

	public Long getMedia_store_id() {
		return media_store_id;
	}

	public void setMedia_store_id(Long media_store_id) {
		this.media_store_id = media_store_id;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	/**
	 * Orders by id from largest to smallest, so higher ids sort first; both ids must be non-null
	 * because the less-than check unboxes them.
	 */
	public static Comparator<PlayRecord> idDescComparator = new Comparator<PlayRecord>() {

		@Override
		public int compare(PlayRecord o1, PlayRecord o2) {
			if (o2.id < o1.id) {
				return -1;
			} else if (o2.id.equals(o1.id)) {
				return 0;
			} else {
				return 1;
			}
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Null numbers are written as 0 and null or empty strings as "", so the reading
		// constructor always finds a value in every slot.
		parcel.writeLong(id == null ? 0 : id);
		parcel.writeString(TextUtils.isEmpty(name) ? "" : name);
		parcel.writeString(TextUtils.isEmpty(path) ? "" : path);
		parcel.writeString(TextUtils.isEmpty(playnd) ? "" : playnd);
		parcel.writeString(TextUtils.isEmpty(playhd) ? "" : playhd);
		parcel.writeString(TextUtils.isEmpty(playsd) ? "" : playsd);
		parcel.writeInt(videomode == null ? 0 : videomode);
		parcel.writeLong(playtime == null ? 0 : playtime);
		parcel.writeString(TextUtils.isEmpty(picurl) ? "" : picurl);
		parcel.writeInt(iflocal == null ? 0 : iflocal);
		parcel.writeLong(media_store_id == null ? 0 : media_store_id);
		parcel.writeLong(duration == null ? 0 : duration);
	}

	/**
	 * 在本地放音缓存里得到清晰度的url
	 */
	public static String getClearUrl(int clearType, PlayRecord data) {

		// clearType takes a single flag; any other value, including a combined mask from
		// getClearType, falls back to playhd. The result may be null or empty.
		if (clearType == 0x1) {//标清
			return data.playnd;
		} else if (clearType == 0x2) {//高清
			return data.playhd;
		} else if (clearType == 0x4) {//4k
			return data.playsd;
		} else {//高清
			return data.playhd;
		}
	}

	/**
	 * 得到清晰的类型
	 */
	public static int getClearType(PlayRecord data) {

		// Builds a bit mask from the URLs that are set: with playnd and playsd set and playhd
		// empty it is 0x1 + 0x4 = 5; a null record or one with no URLs gives 0.
		int clearType = 0;

		if (data != null) {
			if (!TextUtils.isEmpty(data.playnd))
				clearType += 0x1;
			if (!TextUtils.isEmpty(data.playhd))
				clearType += 0x2;
			if (!TextUtils.isEmpty(data.playsd))
				clearType += 0x4;
		}
		return clearType;
	}

	/**
	 * 得到清晰度的集合
	 */
	public static ArrayList<String> getClearList(PlayRecord data) {
		// A null record gives null and a record with no URLs gives an empty list; empty URLs are
		// skipped, so an index in the list does not map to a fixed quality.
		if (data == null) {
			return null;
		} else {
			ArrayList<String> mlist = new ArrayList<String>();
			if (!TextUtils.isEmpty(data.playnd))
				mlist.add(data.playnd);
			if (!TextUtils.isEmpty(data.playhd))
				mlist.add(data.playhd);
			if (!TextUtils.isEmpty(data.playsd))
				mlist.add(data.playsd);

			return mlist;
		}
	}
}
