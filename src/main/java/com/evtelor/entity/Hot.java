/*
 * Holds one video entry for lists such as recommendations, search results and specials, and turns
 * server JSON into lists of such entries. Each parser reads a JSON array, either the whole
 * response or one field of a response object, and copies fields element by element into new
 * instances. Each returns null rather than an empty list when the input is empty, has no elements
 * or fails to parse. parseSmallVideo also inserts header rows and sets type to 0, 1 or 2, so a
 * list can tell date headers, first videos of a day and other videos apart. parseSearch is an
 * instance method: besides the list, it writes total and searchtype on the object it is called on.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import com.evtelor.common.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//{"cont_title":"","big_pic":"22222","is3D":"0","cont_id":3817716,"simple":0,"video_type":0,"total":0,"name":"张继科/马龙/周雨/丁宁,2012诺维奇欧洲乒乓球团体赛中国VS瑞士","type":2,"msg":1,"searchtype":0,"scores":0.0,"minuteLong":1,"small_pic":"33333","index":0,"hasPlays":0}
public class Hot {
	//视频id
	public int cont_id;
	//视频3D
	public String is3D;
	//1.影视，5纪录片
	public int video_type;
	//0请求成功     非0 详情查看http访问返回数值对应说明
	public int msg=1;
	//猜你喜欢的大图
	public String big_pic;
	//猜你喜欢的小图
	public String small_pic;
	//猜你喜欢的名称
	public String name;
	//搜索结果视频的评分
	public double scores;
	//搜索结果视频播放时长
	public int minuteLong;
	//搜索结果视频总集数
	public int total;
	//搜索结果视频播放总量
	public int hasPlays;
	//视频标题
	public String cont_title;
	//视频副标题
	public String cont_sub_title;
	//网络返回的图片地址，NoHttpImageView会改变这个地址,所以来个备份
	public String big_pic_copy;
	//展示日期
	public String showDate;
	//0为日期标题，1为日期标题后的第一个视频，2为普通视频
	public int type=2;
	//搜索的结果类别
	public int searchtype;
	//视频展示在播放列表中的下标
	public int index;

	/**
	 * Expects the response to be a top-level JSON array of video objects; the opt getters turn a
	 * missing number into 0, a missing string into an empty string and a missing score into NaN.
	 */
	public static ArrayList<Hot> parse(String response) {
		ArrayList<Hot> ret = null;
		if (TextUtils.isEmpty(response)) {
		} else {
			try {
				JSONArray ja = new JSONArray(response);
				if (ja != null && ja.length() > 0) {
					ret = new ArrayList<Hot>();
				} else {
					return ret;
				}
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jb = ja.getJSONObject(i);
					if (!TextUtils.isEmpty(jb.toString())) {
						Hot temp = new Hot();
						temp.video_type = jb.optInt("video_type");
						temp.cont_id = jb.optInt("cont_id");
						temp.big_pic = jb.optString("big_pic");
						temp.big_pic_copy = jb.optString("big_pic");
						if (TextUtils.isEmpty(temp.big_pic_copy)) {
							temp.big_pic_copy = temp.big_pic;
						}
						temp.small_pic = jb.optString("small_pic");
						temp.name = jb.optString("name");
						temp.cont_title = jb.optString("cont_title");
						temp.hasPlays = jb.optInt("hasPlays");
						temp.is3D = jb.optString("is3D");
						temp.minuteLong = jb.optInt("minuteLong");
						temp.scores = jb.optDouble("scores");
						temp.showDate = jb.optString("showDate");
						ret.add(temp);
					}
				}
			} catch (JSONException e) {
				// Text that is not an array, or any element that is not an object, discards the
				// whole list rather than returning the elements read so far.
				e.printStackTrace();
				ret = null;
			}
		}

		return ret;
	}

	/**
	 * Takes the same input as parse but builds a grouped list: the first item gets a '#今日推荐'
	 * header before it, and each later item whose showDate differs from the entry just added gets
	 * a date header. For items A and B on one day and C on the next, the result is header, A(1),
	 * B(2), header, C(1). Unlike parse, it does not read small_pic or video_type.
	 */
	public static ArrayList<Hot> parseSmallVideo(String response) {
		ArrayList<Hot> ret = null;
		if (TextUtils.isEmpty(response)) {
		} else {
			try {
				JSONArray ja = new JSONArray(response);
				if (ja != null && ja.length() > 0) {
					ret = new ArrayList<Hot>();
				} else {
					return ret;
				}
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jb = ja.getJSONObject(i);
					if (!TextUtils.isEmpty(jb.toString())) {
						Hot temp = new Hot();
						temp.cont_id = jb.optInt("cont_id");
						temp.big_pic = jb.optString("big_pic");
						temp.big_pic_copy = jb.optString("big_pic");
						if (TextUtils.isEmpty(temp.big_pic_copy)) {
							temp.big_pic_copy = temp.big_pic;
						}
						temp.name = jb.optString("name");
						temp.cont_title = jb.optString("cont_title");
						temp.hasPlays = jb.optInt("hasPlays");
						temp.is3D = jb.optString("is3D");
						temp.cont_id = jb.optInt("cont_id");
						temp.minuteLong = jb.optInt("minuteLong");
						temp.scores = jb.optDouble("scores");
						temp.showDate = jb.optString("showDate");
						if (i == 0) {
							Hot temp2=new Hot();
							temp2.name="#今日推荐";
							temp2.type=0;
							temp2.showDate=temp.showDate;
							ret.add(temp2);
						} else {
							//每一天第一个视频前面增加一个日期标题
							if (!TextUtils.isEmpty(temp.showDate)&&!temp.showDate.equalsIgnoreCase(ret.get(ret.size()-1).showDate)) {
								Hot temp2=new Hot();
								L.e("temp.showDate="+temp.showDate+"temp.showDate.substring(5,6)="+temp.showDate.substring(5,6)+"temp.showDate.substring(8,9)="+temp.showDate.substring(8,9));
								// Builds the header text from fixed positions in showDate:
								// characters 5–6 are the month and 8–9 the day, so showDate must
								// be at least 10 characters long here.
								temp2.name="#"+temp.showDate.substring(5,7)+"月"+temp.showDate.substring(8,10)+"日";
								temp2.type=0;
								temp2.showDate=temp.showDate;
								ret.add(temp2);
							}

						}
						// An item placed right after a header becomes the day's first item (type
						// 1); all others keep the default type 2.
						if (ret.size()>0&&ret.get(ret.size()-1).type==0) {
							temp.type=1;
						}	
						if (ret.get(ret.size()-1).type==1&&(TextUtils.isEmpty(temp.showDate)||temp.showDate.equalsIgnoreCase(ret.get(ret.size()-1).showDate))) {
							temp.type=2;
						}	
						ret.add(temp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret = null;
			}
		}

		return ret;
	}

	/**
	 * Reads an object with total, type and videoList. total and the type code are stored on this
	 * instance as total and searchtype, while each videoList element becomes a new Hot. An empty
	 * response sets searchtype to 3 and returns null; a missing total or type, or an empty
	 * videoList, also returns null.
	 */
	public ArrayList<Hot> parseSearch(String response) {
		ArrayList<Hot> ret = null;
		if (TextUtils.isEmpty(response)) {
			searchtype = 3;
		} else {
			try {
				JSONObject jo = new JSONObject(response);
				if (jo != null && jo.length() > 0) {
					ret = new ArrayList<Hot>();
				} else {
					return ret;
				}
				total = jo.getInt("total");
				searchtype = jo.getInt("type");
				JSONArray ja = jo.getJSONArray("videoList");
				if (ja != null && ja.length() > 0) {
					ret = new ArrayList<Hot>();
				} else {
					return null;
				}
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jb = ja.getJSONObject(i);
					if (!TextUtils.isEmpty(jb.toString())) {
						Hot temp = new Hot();
						temp.big_pic = jb.optString("big_pic");
						temp.big_pic_copy = jb.optString("big_pic");
						if (TextUtils.isEmpty(temp.big_pic_copy)) {
							temp.big_pic_copy = temp.big_pic;
						}
						temp.name = jb.optString("name");
						temp.small_pic = jb.optString("small_pic");
						temp.cont_title = jb.optString("cont_title");
						temp.hasPlays = jb.optInt("hasPlays");
						temp.is3D = jb.optString("is3D");
						temp.cont_id = jb.optInt("cont_id");
						temp.minuteLong = jb.optInt("minuteLong");
						ret.add(temp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret = null;
			}
		}

		return ret;
	}

	/**
	 * Reads the array under specialVideoList in a response object; unlike the other parsers it
	 * fills cont_sub_title, while scores, showDate and small_pic stay unset.
	 */
	public static ArrayList<Hot> parseSpecial(String response) {
		ArrayList<Hot> ret = null;
		if (TextUtils.isEmpty(response)) {
		} else {
			try {
				JSONObject jo = new JSONObject(response);
				if (jo != null && jo.length() > 0) {
					ret = new ArrayList<Hot>();
				} else {
					return ret;
				}
				JSONArray ja = jo.getJSONArray("specialVideoList");
				if (ja != null && ja.length() > 0) {
					ret = new ArrayList<Hot>();
				} else {
					return null;
				}
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jb = ja.getJSONObject(i);
					if (!TextUtils.isEmpty(jb.toString())) {
						Hot temp = new Hot();
						temp.big_pic = jb.optString("big_pic");
						temp.big_pic_copy = jb.optString("big_pic");
						if (TextUtils.isEmpty(temp.big_pic_copy)) {
							temp.big_pic_copy = temp.big_pic;
						}
						temp.name = jb.optString("name");
						temp.cont_id = jb.optInt("cont_id");
						temp.video_type = jb.optInt("video_type");
						temp.cont_title = jb.optString("cont_title");
						temp.cont_sub_title = jb.optString("cont_sub_title");
						temp.hasPlays = jb.optInt("hasPlays");
						temp.is3D = jb.optString("is3D");
						temp.minuteLong = jb.optInt("minuteLong");
						ret.add(temp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret = null;
			}
		}

		return ret;
	}
}
