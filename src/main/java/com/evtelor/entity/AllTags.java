/*
 * Turns a JSON array of category objects, each holding a comma-separated valuelist, into one flat
 * list of cells for a grid NCOL cells wide. Each category with a non-empty valuelist becomes a
 * block: cell 0 is a fixed all-label, then its values, then blank cells up to a multiple of NCOL.
 * A fixed block of five sort labels comes last. Null or empty input, a missing valuelist key or
 * malformed JSON yields null.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import com.evtelor.common.L;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTags  {
	public  String value;
	public  int catoindex;//是几分类
	public  int selected;//是否选中某个标签
	public  int catosize;//总共分为几类
	/**
	 * Row width; every block is padded with empty-string cells to a whole number of rows.
	 */
	public static final int NCOL=6;


	public static ArrayList<AllTags> parse( String locallist) {
		ArrayList<AllTags>  datas=null;
		if(null==locallist||locallist.length()==0){
			return null;
		}
		datas=new ArrayList<AllTags>();

		int catsize=0;
		try {
			JSONArray ja=new JSONArray(locallist);
			// One slot per category plus one for the trailing sort block, reduced for each skipped
			// category; e.g. three categories with one empty valuelist give 3.
			catsize=ja.length()+1;
			JSONArray newArray = new JSONArray();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb=ja.getJSONObject(i);
				String jsonitem = jb.getString("valuelist");
				if(TextUtils.isEmpty(jsonitem)){
					catsize--;
					continue;
				}
				newArray.put(jb);
			}
			L.i("newArray="+newArray);

			for (int i = 0; i < newArray.length(); i++) {
				JSONObject jb=newArray.getJSONObject(i);
				String jsonitem = jb.getString("valuelist");
				if(TextUtils.isEmpty(jsonitem)){
					continue;
				}
				ArrayList<String> lst=new ArrayList<String>(Arrays.asList(jsonitem.split(",")));
				// Plus one for the leading all-cell: values a,b,c,d,e,f give size 7, and 7%6=1, so
				// truesize is 12, with cells 1-6 holding values and 7-11 blank.
				int size=lst.size()+1;
				int truesize;
				if(size%NCOL==0){//需要多少个格子
					truesize=(size/NCOL)*NCOL;
				}else{

					truesize=(size/NCOL+1)*NCOL;
				}

				for (int t= 0; t < truesize; t++) {
					AllTags tg=new AllTags();
					tg.catoindex=i;
					// Holds the cell's position inside its block, not a selection state.
					tg.selected=t;
					tg.catosize=catsize;
					if(t==0){
						tg.value="全部";
					}else{
						if(t>=size){
							tg.value="";
						}else{
							tg.value=lst.get(t-1);
						}
					}
					datas.add(tg);
					L.i("datas size"+datas.size());
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		ArrayList<String> lst=new ArrayList<String>(Arrays.asList(new String[]{"时间","评分","播放","下载","评论"}));

		int size=lst.size();
		int truesize;
		if(size%NCOL==0){//需要多少个格子
			truesize=(size/NCOL)*NCOL;
		}else{
			truesize=(size/NCOL+1)*NCOL;
		}
		for (int t= 0; t < truesize; t++) {
			AllTags tg=new AllTags();
			tg.selected=t;
			tg.catosize=catsize;
			// The sort block takes the last category index, right after the kept categories; its
			// five labels fill one row of 6 with one blank cell.
			tg.catoindex=catsize-1;
			if(t>=size){
				tg.value="";
			}else{
				tg.value=lst.get(t);
			}
			datas.add(tg);

		}


		return datas;
	}
	
	
	
}
