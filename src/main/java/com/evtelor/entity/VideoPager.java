package com.evtelor.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelor.common.L;

import java.util.ArrayList;

/**包含视频综合界面轮播图panel及其它的Pager
 */
public class VideoPager {
	
	public ArrayList<HomePager> pagerList;
	
	/**
	 * An empty input or a msg other than 1 leaves pagerList unchanged. pagerList is replaced only
	 * when columnlist has entries.
	 */
	public void parse(String json) {
		if(!TextUtils.isEmpty(json)){
			new JSONObject();
			// Malformed JSON makes fastjson throw, and nothing here catches it.
			JSONObject j = JSONObject.parseObject(json);
			// getIntValue gives 0 when "msg" is missing.
			if(j.getIntValue("msg")==1){
				JSONArray ja = j.getJSONArray("columnlist");
				if(ja!=null&&ja.size()>0) {
					int size = ja.size();
					pagerList = new ArrayList<HomePager>();
					for(int t=0;t<size;t++){
						JSONObject j2 = ja.getJSONObject(t);
						HomePager pager = new HomePager();
						pager.col_hpic = j2.getString("col_hpic");
						pager.col_id = j2.getIntValue("col_id");
						pager.col_name = j2.getString("col_name");
						pager.col_sort = j2.getIntValue("col_sort");
						pager.col_spic = j2.getString("col_spic");
						pager.col_type = j2.getIntValue("col_type");
						pager.col_name = j2.getString("col_name");
						pager.createTime = j2.getString("createTime");
						// Both arrays must be present, because size() is called on them without a
						// null check.
						JSONArray l = j2.getJSONArray("sliderPoList");
						JSONArray s = j2.getJSONArray("specialList");
						
						L.e("video轮播大小="+l.size());
						L.e("video专题大小="+s.size());
						pager.lunbolist = new ArrayList<Lunbo>();
						int i=0;
						for(;i<l.size(); i++){
							JSONObject j3 = l.getJSONObject(i);
							Lunbo temp = new Lunbo();
							temp.cid = j3.getIntValue("cid");
							temp.col_id = j3.getIntValue("col_id");
							temp.imgurl = j3.getString("imgurl");
							temp.name = j3.getString("name");
							temp.orderno = j3.getIntValue("orderno");
							temp.type = j3.getIntValue("type");
							temp.url = j3.getString("url");
							pager.lunbolist.add(temp);
						}
						pager.speciallist = new ArrayList<Special>();
						// The loop counter is shared with the carousel loop above and reset to 0
						// here.
						for( i=0;i<s.size();i++){
							JSONObject j4 = s.getJSONObject(i);
							Special temp = new Special();
							temp.cid = j4.getIntValue("cid");
							temp.col_id = j4.getIntValue("col_id");
							temp.imgurl = j4.getString("imgurl");
							temp.name = j4.getString("name");
							temp.orderno = j4.getIntValue("orderno");
							temp.type = j4.getIntValue("type");
							temp.url = j4.getString("url");
							pager.speciallist.add(temp);
						}
						pagerList.add(pager);
					}
				}
			}
		}
	}
}
