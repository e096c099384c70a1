/*
 * Parses the home page JSON with fastjson into a new HomePager: the status code, the first
 * column's attributes, its carousel entries and its special entries. getItemSize and
 * getFoundItemSize then count the list rows a screen needs from pagerItem.collist and those two
 * lists. parse does not fill pagerItem and never alters the object it is called on.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelor.common.L;

import java.util.ArrayList;

public class HomePager {
	public PagerItem pagerItem=new PagerItem();
	public String col_name;
	public String col_hpic;
	public int col_id;
	public int col_sort;
	public String col_spic;
	public int col_type;
	public String createTime;
	public int msg;
	public ArrayList<Lunbo> lunbolist;
	
	public ArrayList<Special> speciallist;
	/**
	 * One row per column in collist, plus one row each for a non-empty carousel list and special
	 * list; e.g. 3 columns, 2 carousel entries and no specials give 4.
	 */
	public int getItemSize(){
		int size = 0;
		if(pagerItem != null && pagerItem.collist!= null && pagerItem.collist.size() !=0 ){
			size = size + pagerItem.collist.size();
		}else{
			size = 0;
		}
		if(lunbolist != null && lunbolist.size() > 0){
			size++;
		}
		if(speciallist != null && speciallist.size() > 0){
			size++;
		}
		return size;
	}
	/***
	 * 发现页面的条目数
	 */
    public int getFoundItemSize(){
    	// One row for the column block, another when the first column has more than five videos,
    	// plus one each for a non-empty carousel list and special list; e.g. 8 videos with both
    	// lists filled give 4.
    	int size = 0;
		if(pagerItem != null && pagerItem.collist!= null && pagerItem.collist.size() !=0 ){
			size++ ;//上面1个
			if(pagerItem.collist.get(0).videolist != null && pagerItem.collist.get(0).videolist.size() > 5){// 5个
			size++;
			}
		}else{
			size = 0;
		}
		if(lunbolist != null && lunbolist.size() > 0){
			size++;
		}
		if(speciallist != null && speciallist.size() > 0){
			size++;
		}
		return size;
	}
    public HomePager parse(String json){
	      HomePager pager=new HomePager();
	  	// Empty or null input returns a pager with msg -1 and null lists.
	  	if(TextUtils.isEmpty(json)){
	  		pager.msg=-1;
	  		return pager;
	  	}else{
	  		JSONObject root=new JSONObject();
	  		 root=JSONObject.parseObject(json);
	  		 pager.msg=root.getIntValue("msg");
	  		 // Only the first column is read; the input must carry a non-empty columnlist, and its
	  		 // first entry must hold sliderPoList and specialList arrays.
	  		 JSONObject column=root.getJSONArray("columnlist").getJSONObject(0);

	  		 pager.col_hpic=column.getString("col_hpic");
	  		 pager.col_id=column.getIntValue("col_id");
	  		 pager.col_name=column.getString("col_name");
	  		 pager.col_sort=column.getIntValue("col_sort");
	  		 pager.col_spic=column.getString("col_spic");
	  		 pager.col_type=column.getIntValue("col_type");
	  		 pager.col_name=column.getString("col_name");
	  		 pager.createTime=column.getString("createTime");

	  		/**************************  解析轮播和专题 ******************************/
	  		JSONArray sliders=column.getJSONArray("sliderPoList");
	  		JSONArray specials=column.getJSONArray("specialList");
	  		L.e("轮播大小="+sliders.size());
			L.e("专题大小="+specials.size());
			int i = 0;
	  		// Both lists are created even when their arrays are empty, so the row counters see
	  		// them as present but empty and add no row.
	  		pager.lunbolist= new ArrayList<Lunbo>();
	  		for (i = 0; i < sliders.size(); i++) {
	  			JSONObject sliderJson=sliders.getJSONObject(i);
	  			Lunbo temp=new Lunbo();
	  			temp.cid=sliderJson.getIntValue("cid");
	  			temp.col_id=sliderJson.getIntValue("col_id");
	  			temp.imgurl=sliderJson.getString("imgurl");
	  			temp.name=sliderJson.getString("name");
	  			temp.orderno=sliderJson.getIntValue("orderno");
	  			temp.type=sliderJson.getIntValue("type");
	  			temp.url=sliderJson.getString("url");
	  			pager.lunbolist.add(temp);
	  		
	  		}
	  		pager.speciallist= new ArrayList<Special>();
	  		for ( i = 0; i < specials.size(); i++) {
	  			JSONObject specialJson=specials.getJSONObject(i);
	  			Special temp=new Special();
	  			temp.cid=specialJson.getIntValue("cid");
	  			temp.col_id=specialJson.getIntValue("col_id");
	  			temp.imgurl=specialJson.getString("imgurl");
	  			temp.name=specialJson.getString("name");
	  			temp.orderno=specialJson.getIntValue("orderno");
	  			temp.type=specialJson.getIntValue("type");
	  			temp.url=specialJson.getString("url");
	  			pager.speciallist.add(temp);
	  			
	  		}
	  		 
	  	}
		return pager;
}
}
