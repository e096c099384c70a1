/*
 * Parses a search or recommendation response into VD entries ordered by cont_sort. parseList
 * records the response's type code and the number of entries read on this object. It keeps at most
 * 20 videos and stores the resulting list in list as well as returning it.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、搜索结果2、推荐结果
 * 
 */
public class SearchVideoInfo {
	/**
	 * Orders entries by ascending cont_sort.
	 */
	public class VD implements Comparable<VD> {
		@Override
		public int compareTo(VD arg0) {
			return Integer.valueOf(cont_sort).compareTo(arg0.cont_sort);
		}
		public int cont_id;
		public int cont_sort;
		public String year;
		public String big_pic;
		public String big_pic_copy;
		public String small_pic;// 小背景地址
		public String cont_title;
		public String scores;
		public String time;
	}
	/** 1、搜索结果 */
	public static final int SEARRESULT = 1;
	/** 2、推荐结果 */
	public static final int RECOMMOND = 2;
	public int size = 0;
	public ArrayList<VD> list;
	public int type = 0;

	public ArrayList<VD> parseList(String respone) {
		ArrayList<VD> ret = null;
		// Responses of two characters or fewer, such as '{}', are treated as empty and give null.
		if (!TextUtils.isEmpty(respone) && respone != null) {
			if (respone.length() <= 2) {
				return ret;
			}
		} else {
			return ret;
		}
		list = null;
		try {
			JSONObject jo = new JSONObject(respone);
			type = Integer.valueOf(jo.getString("type"));

			list = new ArrayList<VD>();
			JSONArray ja = jo.getJSONArray("videoList");
			if (ja == null || ja.length() == 0) {
				return ret;
			}

			size = ja.length();
			if (size > 20) {
				size = 20;
			}
			for (int i = 0; i < size; i++) {
				JSONObject jb = ja.getJSONObject(i);
				VD temp = new VD();
				temp.cont_id = jb.getInt("cont_id");
				temp.cont_sort = jb.getInt("cont_sort");
				temp.big_pic = jb.getString("big_pic");
				temp.big_pic_copy = jb.optString("big_pic");
				if (TextUtils.isEmpty(temp.big_pic_copy)) {
					temp.big_pic_copy = temp.big_pic;
				}
				// Stored as text, so a score of 8 becomes '8.0'.
				temp.scores = String.valueOf(jb.getDouble("scores"));
				String time = jb.getString("showDate");
				if (TextUtils.isEmpty(time)) {

				} else {

					// Only the first four characters of showDate are kept as year.
					if (time.length() > 3) {
						time = time.substring(0, 4);

					}
					temp.year = time;
				}
				temp.small_pic = jb.getString("small_pic");
				temp.cont_title = jb.getString("cont_title");
				list.add(temp);

			}
		} catch (JSONException e) {
			// On a parse error the entries read so far are still sorted and returned; if type
			// could not be read, list stays null and null is returned.
			e.printStackTrace();
		}
		if (list != null && list.size() > 0) {
			Collections.sort(list);
		}
		ret = list;
		return ret;
	}
}
