/*
 * Builds the sorted list of top-level columns from a columnlist response.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleFirstPaser {
	/**
	 * col_id, col_sort and col_name are required: a missing one in any element, or a missing
	 * columnlist, gives null for the whole list. The other fields are each read in their own try,
	 * so one missing field does not skip the rest.
	 */
	public static ArrayList<TitleFirst> getList(String respone){
		ArrayList<TitleFirst> columns;
		if (TextUtils.isEmpty(respone)) {
			return null;
		} else {
			columns = new ArrayList<TitleFirst>();
		}
		try {
			JSONObject jb=new JSONObject(respone);
			JSONArray jarray=jb.getJSONArray("columnlist");
			for(int i=0;i<jarray.length();i++){
				int col_id=jarray.getJSONObject(i).getInt("col_id");
				int col_sort=jarray.getJSONObject(i).getInt("col_sort");
				String col_name=jarray.getJSONObject(i).getString("col_name");
				TitleFirst temp_first=new TitleFirst(col_sort,col_id,col_name);
				//以下字段可能缺失，缺失时忽略
				try{
				temp_first.col_hpic=jarray.getJSONObject(i).getString("col_hpic");
				}catch(JSONException e){
					
				}
				try{
				temp_first.col_spic=jarray.getJSONObject(i).getString("col_spic");
				}catch(JSONException e){
					
				}
			try{
				// Kept as raw JSON text rather than parsed here.
				temp_first.videolist=jarray.getJSONObject(i).getJSONArray("videolist").toString();
				}catch(JSONException e){
					
				}
			try{
				String lunbojson=jarray.getJSONObject(i).getJSONArray("sliderPoList").toString();
				temp_first.parseLunbo(lunbojson);
				}catch(Exception e){
					
				}
				columns.add(temp_first);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// Sorts by ascending col_sort; the sort is stable, so equal values keep server order.
		Collections.sort(columns);
		return columns;
	}
	
}
