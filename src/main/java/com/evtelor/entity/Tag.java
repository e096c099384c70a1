/*
 * Builds a Tag from a JSON array of key/value objects describing a video.
 */
package com.evtelor.entity;

import com.evtelor.common.L;

import org.json.JSONArray;
import org.json.JSONException;

public class Tag {
	String tags;//标签
	String region;//地区
	String actor;//演员
	String director;//导演
	String contentTag;//关于什么
	/**
	 * Recognises the keys area, type, director and main; commas become ' / ', so 'a,b' reads 'a /
	 * b'. Later duplicates overwrite earlier ones, and contentTag is not set. An empty array or a
	 * non-object element gives null.
	 */
	public static Tag parse(JSONArray jsonArray){
		if(jsonArray==null||jsonArray.length()==0){
			return null;
		}
		Tag tag=new Tag();
		try {
		for(int i=0;i<jsonArray.length();i++){		
			String key = jsonArray.getJSONObject(i).optString("key");
			String value = jsonArray.getJSONObject(i).optString("value");
			L.i("key"+key+"value"+value);
			if(key.equals("area")){
				tag.region=value;
			}else if(key.equals("type")){
				tag.tags=value.replace(",", " / ");
			}else if(key.equals("director")){
				tag.director=value.replace(",", " / ");
			}else if(key.equals("main")){
				tag.actor=value.replace(",", " / ");
			}
			
		}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		L.i("tag"+tag.region+tag.contentTag+tag.director+tag.actor);
		return tag;	
	}
}
