/*
 * Represents a top-level column with its carousel entries and page data, sortable by col_sort.
 * parseLunbo fills lunbolist from a JSON array with fastjson. getItemSize derives the row count
 * from pagerItem, plus one row for the carousel.
 */
package com.evtelor.entity;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class TitleFirst implements Comparable<TitleFirst> {
	public int col_sort;
	public int col_id;
	public String col_name;
	public String col_hpic;
	public String col_spic;
	public String videolist;
	public ArrayList<Lunbo> lunbolist=new ArrayList<Lunbo>();
	public PagerItem pagerItem;
	public int position;//该对象在列表中的位置
	public TitleFirst(int col_sort, int col_id, String col_name) {
		this.col_sort = col_sort;
		this.col_id = col_id;
		this.col_name = col_name;
	}

	@Override
	public int compareTo(TitleFirst arg0) {
		return Integer.valueOf(col_sort).compareTo(arg0.col_sort);
	}
	public void parseLunbo(String respone){
	
      // Replaces any earlier carousel list rather than appending to it.
      lunbolist= new ArrayList<Lunbo>();
      JSONArray ja=JSONArray.parseArray(respone);
		for(int i=0;i<ja.size();i++){
			JSONObject slider=ja.getJSONObject(i);
		   Lunbo temp=new Lunbo();
			temp.cid=slider.getIntValue("cid");
			temp.col_id=slider.getIntValue("col_id");
			temp.imgurl=slider.getString("imgurl");
			temp.name=slider.getString("name");
			temp.orderno=slider.getIntValue("orderno");
			temp.type=slider.getIntValue("type");
			temp.url=slider.getString("url");
			lunbolist.add(temp);	
		}
			Log.e("lunbo", ""+lunbolist.size());
	}
	/**栏目数量，有轮播图时再加一**/
	public int getItemSize(){
		// Gives 0 whenever pagerItem has no columns, even if carousel entries exist; 4 columns
		// with a carousel give 5.
		int ret=0;
		if(pagerItem==null||pagerItem.collist==null||pagerItem.collist.size()==0){
			return 0;
		}
       ret+=pagerItem.collist.size();
		if(lunbolist!=null&&lunbolist.size()>0){
			ret+=1;
		}
		return ret;
	}
}
