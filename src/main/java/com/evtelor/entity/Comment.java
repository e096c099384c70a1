/*
 * Serves both as one comment and as the container that parses a page of comments from JSON.
 * parse(String) reads timelist, sorts it newest first by createTime, appends it to list and
 * records timeTotal; addZanById then edits like counts in list in place. The comparators are
 * instance fields, so each Comment object carries its own pair.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	public ArrayList<Comment> hotlist;
	public int hotsize;//热门评论
	public ArrayList<Comment> timelist;
	/**
	 * Accumulates every parsed batch across calls, whereas timelist keeps only the first non-empty
	 * batch.
	 */
	public ArrayList<Comment> list = new ArrayList<>();
	public String headUrl ;
	public String createTime ;
	public String createTimeshow;
	public int id;
	public String content ;
	public String pic;
	public int type;
	public String username ;
	public int zanNum;
	public int viewtype;
	public boolean iszan;
	public int cont_id;
	public String nickname; 
	public int timeTotal = 0;
	public boolean parse(String json){
		boolean result = false;
		if(json == null || json.length() <= 0){
			return result;
		}
		
		try {
			JSONObject jb=new JSONObject(json);
			// 缺少 hotlist 时按解析失败处理
			jb.getJSONArray("hotlist");
			
			
			JSONArray ja = jb.getJSONArray("timelist");
			try{
			timeTotal = jb.getInt("timeTotal");
			}catch(Exception e){
				timeTotal = 0;
			}
			// Yields null for an empty array, which leaves list untouched and makes parse return
			// false.
			ArrayList<Comment> timetemp = parse(ja,timeComparator);
			if(timelist == null || timelist.size() ==0){
				if(timetemp != null && timetemp.size() > 0){
					timelist = timetemp;
					list.addAll(timetemp);
				}
			}else{
				if( timetemp != null){
					list.addAll(timetemp);
				}
			}
			
			if(timetemp != null && timetemp.size() > 0){
				result = true;
			}else{
				result = false;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	
	public Comparator<Comment> zanComparator = new Comparator<Comment>() {
		
		@Override
		public int compare(Comment jc1, Comment jc2) {
			if(jc2.zanNum<jc1.zanNum){
				   return -1;
			   }else if(jc2.zanNum==jc1.zanNum){
				   return 0;
			   }else{
				   return 1;
			   }
		}
	};
	
	
	
	public Comparator<Comment> timeComparator= new Comparator<Comment>() {
		@Override
		public int compare(Comment jc1, Comment jc2) {
			
			// Descending string comparison of createTime, so the order is chronological only for
			// fixed-width timestamps written most significant part first.
			return  jc2.createTime.compareTo(jc1.createTime);
		}
	};
	/**
	 * Matches cont_id against each item's id field. Type 1 adds a like and marks it, type 2
	 * removes one and clears the mark, and any other type changes nothing. Every item with that id
	 * is updated.
	 */
	public void addZanById(int type,int cont_id){
		if(list == null || list.size() <=0){
			return;
		}
		for (Comment temp : list) {
			if(temp.id == cont_id){
				if(type == 1){
					temp.zanNum++;
					temp.iszan = true;
				}else if( type == 2){
					temp.zanNum--;
					temp.iszan = false;
				}
			}
			
		}
	}
	public ArrayList<Comment> parse(JSONArray ja ,Comparator<Comment> comparator) {
		ArrayList<Comment> lst=null;
		if ( ja == null ||ja.length()<=0) {
			return lst;
		}
		lst = new ArrayList<Comment>();
		for (int i = 0; i < ja.length(); i++) {
			// Each element is guarded on its own, so a malformed entry is skipped and the rest are
			// still added.
			try {
				JSONObject js=ja.getJSONObject(i);
				Comment vi=new Comment();
				vi.cont_id=js.optInt("cont_id");
				vi.content=js.optString("content");
				vi.createTime=js.optString("createTime");
				vi.id=js.optInt("id");
				vi.username=js.optString("username");
				vi.zanNum=js.optInt("zanNum");
				vi.headUrl=js.optString("headUrl");
				vi.iszan = js.optBoolean("iszan");
				vi.nickname = js.optString("nickname");
				// Fallback display name: no nickname and no username gives the fixed guest label;
				// username abcdefg gives the fixed prefix plus defg; a username shorter than four
				// characters is appended whole.
				if(TextUtils.isEmpty(vi.nickname)){
					if(TextUtils.isEmpty(vi.username)){
						vi.nickname="有哇游客";
					}else{
						if(vi.username.length()>=4){
							vi.nickname ="有哇"+vi.username.substring(vi.username.length()-4,vi.username.length());
						}else{
							vi.nickname ="有哇"+vi.username;
						}
						
						
					}
				}
				
				lst.add(vi);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		Collections.sort(lst, comparator);
		return lst;
	}
	

}
