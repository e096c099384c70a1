/*
 * Builds one episode entry from a JSON object, copying each key only when it is present and not
 * JSON null, so absent keys keep Java defaults (0 or null). Fields are read in a fixed order
 * inside one try. Any exception, such as a value of the wrong type or a null argument, stops the
 * copy at that point, leaves every later field at its default, and is swallowed. The no-argument
 * constructor gives an all-default entry.
 */
package com.evtelor.entity;

import org.json.JSONObject;

public class EpisodeInfo {
	
    public long id;
    public long video_id;
    public String tv_title;
    public String tv_down_url;
    public String tv_size;
    public int tv_number;
    public String tv_play;
    public String tv_pic;
    public String tv_description;
    public String createTime;
    public int play_role;
    public int down_role;
    public int hasPlays;
    public int hasDowloads;
    public String showTag;
    public EpisodeInfo(JSONObject jblst){
    	try{
			if(!jblst.isNull("createTime")){
				createTime = jblst.getString("createTime");
			}
			if(!jblst.isNull("down_role")){
				 down_role= jblst.getInt("down_role");
			}
			if(!jblst.isNull("hasDowloads")){
				hasDowloads= jblst.getInt("hasDowloads");
			}
			if(!jblst.isNull("hasPlays")){
				hasPlays= jblst.getInt("hasPlays");
			}
			// A non-numeric id throws here, leaving play_role through showTag unset.
			if(!jblst.isNull("id")){
				 id= jblst.getLong("id");
			}
			if(!jblst.isNull("play_role")){
				play_role= jblst.getInt("play_role");
			}
			if(!jblst.isNull("tv_description")){
				tv_description = jblst.getString("tv_description");
			}
			if(!jblst.isNull("tv_down_url")){
				tv_down_url = jblst.getString("tv_down_url");
			}
			if(!jblst.isNull("tv_number")){
				tv_number= jblst.getInt("tv_number");
			}
			if(!jblst.isNull("tv_pic")){
				tv_pic = jblst.getString("tv_pic");
			}
			if(!jblst.isNull("tv_play")){
				tv_play = jblst.getString("tv_play");
			}
			if(!jblst.isNull("tv_size")){
				tv_size = jblst.getString("tv_size");
			}
			if(!jblst.isNull("tv_title")){
				 tv_title = jblst.getString("tv_title");
			}
			if(!jblst.isNull("video_id")){
				 video_id = jblst.getLong("video_id");
			}
			if(!jblst.isNull("showTag")){
				showTag = jblst.getString("showTag");
			}
		} catch (Exception e) {
			
		}
    	
    }
    public EpisodeInfo(){
    	
    }
}
