/*
 * Parses a home-screen JSON response with fastjson into pagerList, one HomePager per column, each
 * holding its banner (Lunbo) and special (Special) entries. parse fills pagerList only when the
 * text is non-empty, "msg" equals 1 and "columnlist" has entries. Otherwise pagerList keeps its
 * previous value, which starts as null.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelor.common.L;

import java.util.ArrayList;

/**包含视频综合界面轮播图panel及其它的Pager
 */
public class VideoPager {
	
	/**
	 * Replaced by a fresh list on each parse that reaches the column loop.
	 */
	public ArrayList<HomePager> pagerList;
	
	public void parse(String json) {
		if(!TextUtils.isEmpty(json)){
			new JSONObject();
			JSONObject root = JSONObject.parseObject(json);
			// getIntValue gives 0 when "msg" is absent, so such responses are ignored.
			if(root.getIntValue("msg")==1){
				JSONArray ja = root.getJSONArray("columnlist");
				if(ja!=null&&ja.size()>0) {
					int size = ja.size();
					pagerList = new ArrayList<HomePager>();
					for(int t=0;t<size;t++){
						JSONObject column = ja.getJSONObject(t);
						HomePager pager = new HomePager();
						pager.col_hpic = column.getString("col_hpic");
						pager.col_id = column.getIntValue("col_id");
						pager.col_name = column.getString("col_name");
						pager.col_sort = column.getIntValue("col_sort");
						pager.col_spic = column.getString("col_spic");
						pager.col_type = column.getIntValue("col_type");
						pager.col_name = column.getString("col_name");
						pager.createTime = column.getString("createTime");
						// Every column must contain both sliderPoList and specialList, because
						// getJSONArray gives null for a missing key and the size() calls below
						// would then throw.
						JSONArray sliders = column.getJSONArray("sliderPoList");
						JSONArray specials = column.getJSONArray("specialList");
						
						L.e("video轮播大小="+sliders.size());
						L.e("video专题大小="+specials.size());
						pager.lunbolist = new ArrayList<Lunbo>();
						// i is declared outside the loop and reset to 0 when the specials loop
						// reuses it.
						int i=0;
						for(;i<sliders.size(); i++){
							JSONObject sliderJson = sliders.getJSONObject(i);
							Lunbo temp = new Lunbo();
							temp.cid = sliderJson.getIntValue("cid");
							temp.col_id = sliderJson.getIntValue("col_id");
							temp.imgurl = sliderJson.getString("imgurl");
							temp.name = sliderJson.getString("name");
							temp.orderno = sliderJson.getIntValue("orderno");
							temp.type = sliderJson.getIntValue("type");
							temp.url = sliderJson.getString("url");
							pager.lunbolist.add(temp);
						}
						pager.speciallist = new ArrayList<Special>();
						for( i=0;i<specials.size();i++){
							JSONObject specialJson = specials.getJSONObject(i);
							Special temp = new Special();
							temp.cid = specialJson.getIntValue("cid");
							temp.col_id = specialJson.getIntValue("col_id");
							temp.imgurl = specialJson.getString("imgurl");
							temp.name = specialJson.getString("name");
							temp.orderno = specialJson.getIntValue("orderno");
							temp.type = specialJson.getIntValue("type");
							temp.url = specialJson.getString("url");
							pager.speciallist.add(temp);
						}
						// Columns are appended in JSON order; nothing here sorts them by col_sort.
						pagerList.add(pager);
					}
				}
			}
		}
	}
}
