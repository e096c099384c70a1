/*
 * Carries one carousel item and can pass through an Android Parcel.
 */
package com.evtelor.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Special implements Parcelable{
	//轮播图id
	public int cid;
	//对应的专辑id
	public int col_id;
	//轮播图地址
	public String imgurl;
	//轮播图名称
	public String name;
	//本地排序号
	public int orderno;
	//专辑类型
	public int type;
	//轮播图链接地址
	public String url;
	public Special(){
		
	}
	/**
	 * Reads fields in the same order writeToParcel writes them: two ints, two strings, two ints,
	 * then one string. Changing only one of the two orders corrupts every field after the change.
	 */
	protected Special(Parcel in) {
		cid = in.readInt();
		col_id = in.readInt();
		imgurl = in.readString();
		name = in.readString();
		orderno = in.readInt();
		type = in.readInt();
		url = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cid);
		dest.writeInt(col_id);
		dest.writeString(imgurl);
		dest.writeString(name);
		dest.writeInt(orderno);
		dest.writeInt(type);
		dest.writeString(url);
	}
	/**
	 * Android uses this to rebuild Special objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Special> CREATOR = new Parcelable.Creator<Special>() {
		@Override
		public Special createFromParcel(Parcel in) {
			return new Special(in);
		}

		@Override
		public Special[] newArray(int size) {
			return new Special[size];
		}
	};

}
