/*
 * Models a page of columns, each holding a list of videos, and fills it from JSON with the
 * fastjson library. parse turns a response with a columnlist array into a new PagerItem. It keeps
 * only columns that carry at least one video and derives each column's style code from its
 * styleColumnPo key through getStyle. parseColumn reads the videos of a single column. Neither
 * parser changes the PagerItem it is called on; each returns a fresh object or null.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelor.common.L;

import java.util.ArrayList;

public class PagerItem {
	
	/**
	 * Non-static inner class, so a Column can only be created through a PagerItem instance, as
	 * both parsers do with their own receiver.
	 */
	public class Column {
		public String col_hpic;//col_type=1,为背景大图 3:4
		public int col_id; //栏目id
		public String col_name;
		public String col_resource;
		public int col_sort;//排序优先级
		public String col_spic;
		public int col_type; // 1为 广告位， 2 为“看点”（有女/有鱼/有你）
		public String createTime;
		public int nums;//解析失败时为3
		public ArrayList<Video> videolist;//视频列表
		public int pagestart = 0;//分页查询起始点
		public String skey;
		public int sytleid;
	}

	public class Video {
		public String big_pic;// 大背景地址
		public String big_pic_copy;// 大背景地址
		public int cont_id;// 视频id
		public int cont_sort;//视频是第几集
		public String cont_sub_title;//col_type=3时，标题导视
		public String cont_title;// 标题
		public int minuteLong;// 时长
		public String is3d;//是否为3D片源
		public int playsSum;//播放量
		public float scores;//电影评分
		public String small_pic;// 小背景地址
		public int video_type;//1.影视，5纪录片
	}

	public PagerItem() {
		collist = new ArrayList<Column>();
	}

	public ArrayList<Column> collist;
	public int msg;



	public Column getFoundColumn(){	
		if(collist==null||collist.size()==0){
			return null;
		}else{
			return collist.get(0);
		}
	}
	/**
	 * Maps a style key to a code, comparing case-insensitively. Null, empty, '22' and unknown keys
	 * give 22. The two keys containing letters map to other numbers: '3a' gives 35 and '3aa' gives
	 * 33.
	 */
	public int getStyle(String s){
		int ret=22;
		if(!TextUtils.isEmpty(s)&&!s.equalsIgnoreCase("22")){	
			if(s.equalsIgnoreCase("23")){
				ret=23;
			}else if(s.equalsIgnoreCase("12")){
				ret=12;
			}else if(s.equalsIgnoreCase("11")){
				ret=11;
			}else if(s.equalsIgnoreCase("31")){
				ret=31;
			}else if(s.equalsIgnoreCase("3a")){
				ret=35;
			}else if(s.equalsIgnoreCase("3aa")){
				ret=33;
			}else if(s.equalsIgnoreCase("32")){
				ret=32;
			}
		}
		return ret;
	}


	/**
	 * Reads videos from videoList, falling back to videolist when the first is absent or empty.
	 * pagestart of the new column counts the videos read, starting from 0. When neither array has
	 * entries, videolist stays null but the column is still returned. Returns null for an empty
	 * response or when fastjson yields no object.
	 */
	public Column parseColumn(String respone,int col_sort,int pagestart) {
		Column data = new Column();
		L.e("data==null"+(data == null));
		if (TextUtils.isEmpty(respone)) {
			L.e("empty json");
			return null;
		}
		// 创建JSON对象
		JSONObject json = new JSONObject();
		// 创建json解析类
		json = JSONObject.parseObject(respone);
		if (json == null) {
			L.e("msg!=1");
			return null;
		}

		JSONArray vd = json.getJSONArray("videoList");
		if(vd==null||vd.size()==0){
			vd = json.getJSONArray("videolist");
		}
		if (vd != null && vd.size() > 0) {
			data.videolist = new ArrayList<Video>();
			for (int t = 0; t < vd.size(); t++) {
				JSONObject vdjs = vd.getJSONObject(t);
				data.pagestart++;
				Video v = new Video();
				v.cont_id = vdjs.getIntValue("cont_id");
	            v.cont_sort = vdjs.getIntValue("cont_sort");
				v.cont_title = vdjs.getString("cont_title");
	            v.playsSum = vdjs.getIntValue("playsSum");
	            v.cont_sub_title=vdjs.getString("cont_sub_title");
				v.is3d = vdjs.getString("is3D");
				v.scores = vdjs.getFloat("scores");
				v.small_pic = vdjs.getString("small_pic");
				v.big_pic = vdjs.getString("big_pic");
				v.big_pic_copy = vdjs.getString("big_pic");
				if (TextUtils.isEmpty(v.big_pic_copy)) {
					v.big_pic_copy = v.big_pic;
				}
				v.minuteLong = vdjs.getIntValue("minuteLong");
				v.video_type = vdjs.getIntValue("video_type");
				data.videolist.add(v);

			}
		}

		return data;
	}

	/**
	 * Returns a new PagerItem with msg set to 1, or null when the response is empty or has no
	 * columnlist entries.
	 */
	public PagerItem parse(String respone) {
		PagerItem data = new PagerItem();
		if (TextUtils.isEmpty(respone)) {
			data.msg = -1;
			return null;
		}
		// 创建JSON对象
		JSONObject json = new JSONObject();
		// 创建json解析类
		json = JSONObject.parseObject(respone);
		JSONArray columns = json.getJSONArray("columnlist");//视频列表

		if (columns != null && columns.size() > 0) {
			data.msg = 1;
			data.collist = new ArrayList<Column>();
		} else {
			return null;
		}

		int len = columns.size();

		for (int i = 0; i < len; i++) {
			JSONObject js = columns.getJSONObject(i);
			Column temp = new Column();
			temp.col_hpic=js.getString("col_hpic");
			temp.col_id=(js.getIntValue("col_id"));
			temp.col_name=(js.getString("col_name"));
			temp.col_resource=(js.getString("col_resource"));
			temp.col_sort=(js.getIntValue("col_sort"));
			temp.col_spic=(js.getString("col_spic"));

			temp.col_type=(js.getIntValue("col_type"));
			temp.createTime=(js.getString("createTime"));

			// When styleColumnPo is missing, reading it throws, so nums falls back to 3, skey
			// stays null and sytleid stays at 0 rather than getStyle's default 22.
			try{
			temp.nums=(js.getJSONObject("styleColumnPo").getIntValue("nums"));
			temp.skey=(js.getJSONObject("styleColumnPo").getString("skey"));
			temp.sytleid=getStyle(temp.skey);

			}catch(Exception e){
				temp.nums=3;
			}

			JSONArray vd = js.getJSONArray("videolist");
			if (vd != null && vd.size() > 0) {
				temp.videolist = new ArrayList<Video>();
				// pagestart starts at 0, so it becomes the number of videos in this first page: 6
				// videos give 6.
				temp.pagestart += vd.size();
				int length=vd.size();
				for (int t = 0; t < length; t++) {
					JSONObject vdjs = vd.getJSONObject(t);

					Video v = new Video();
					v.cont_id = vdjs.getIntValue("cont_id");
		            v.cont_sort = vdjs.getIntValue("cont_sort");
					v.cont_title = vdjs.getString("cont_title");

					v.cont_sub_title=vdjs.getString("cont_sub_title");
					v.is3d = vdjs.getString("is3D");
					v.small_pic = vdjs.getString("small_pic");
					v.big_pic = vdjs.getString("big_pic");
					v.big_pic_copy = vdjs.getString("big_pic");
					if (TextUtils.isEmpty(v.big_pic_copy)) {
						v.big_pic_copy = v.big_pic;
					}
					v.playsSum = vdjs.getIntValue("playsSum");
					v.minuteLong = vdjs.getIntValue("minuteLong");
					v.scores = vdjs.getFloat("scores");
					v.video_type = vdjs.getIntValue("video_type");
					temp.videolist.add(v);

				}
			}
			// Columns without videos are dropped, so an index into collist can differ from the
			// same column's index in columnlist.
			if (temp.videolist != null && temp.videolist.size() > 0) {
				data.collist.add(temp);
			}
		}
		return data;
	}
}
