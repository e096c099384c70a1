/*
 * Represents one video item and turns a JSON array of items into a list sorted by cont_sort
 * through compareTo. Both getVideoInfoList overloads return null for null, empty or malformed
 * input, and any missing required key throws and discards the whole list. The two-argument form
 * also drops items whose cont_id already appears in the list it is given.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个视频信息
 */
public class VideoInfo implements Comparable<VideoInfo>{
	
	public int cont_id;//视频id
	public String cont_title;//视频标题
	public String big_pic;//视频大图
	public String big_pic_copy;//视频大图copy
	public String cont_sub_title;//二级标题
	public String scores;//视频评分
	public String small_pic;
	
	public String netUrl;//点击网络图片跳转到对应的地址

	public int cont_sort;//排序
	
	public String is3D;//是否3D
	public int hasPlay;//播放次数
	public int minuteLong;//影片时长
	
	/**
	 * 将视频信息转换成VideoInfo列表，并将其按cont_sort排序
	 * @param response
	 * @param videoList 已有列表，其中已存在的cont_id将被跳过
	 * @return ArrayList<VideoInfo>
	 */
	public static ArrayList<VideoInfo> getVideoInfoList(String response,ArrayList<VideoInfo> videoList){
		ArrayList<VideoInfo> list=new ArrayList<VideoInfo>();
		if (response != null&&response.length()>0) {
			try {
				JSONArray jarray=new JSONArray(response);
				// Returns 1 when cont_ids match and 0 otherwise; the loop below uses it only as an
				// equality test, never for sorting.
				Comparator<VideoInfo> comparatorContid = new Comparator<VideoInfo>() {

					@Override
					public int compare(VideoInfo lhs, VideoInfo rhs) {
						return lhs.cont_id==rhs.cont_id?1:0;
					}
				};
				
				
				for(int i=0;i<jarray.length();i++){
					
					JSONObject js=jarray.getJSONObject(i);
					VideoInfo vi=new VideoInfo();
					// big_pic and big_pic_copy read the same key, so the empty check below can
					// only copy an empty value onto itself.
					vi.big_pic=js.getString("big_pic");
					vi.big_pic_copy=js.getString("big_pic");
					if(TextUtils.isEmpty(vi.big_pic_copy)){
						vi.big_pic_copy=vi.big_pic;
					}
					vi.cont_title=js.getString("cont_title");
					
					// getInt and getString throw on a missing key, so one bad entry makes the
					// whole call return null.
					vi.cont_id=js.getInt("cont_id");
					vi.cont_sub_title=js.getString("cont_sub_title");
					vi.scores=js.getString("scores");
					vi.small_pic=js.getString("small_pic");
					vi.netUrl=js.optString("netUrl");
					
					vi.is3D=js.getString("is3D");
					vi.hasPlay=js.getInt("hasPlays");
					vi.minuteLong=js.getInt("minuteLong");
					boolean shouldAdd = true;
					// Scans videoList once for each new item, e.g. when cont_id 7 is already
					// present, the new item with id 7 is dropped.
					if(videoList != null) {
						for (VideoInfo temp:videoList) {
							if(comparatorContid.compare(temp,vi)==1){
								vi = null;
								shouldAdd = false;
								break;
							}
						}
					}
					if(shouldAdd) {
						list.add(vi);
					}
				}
				
				// Collections.sort is stable and uses compareTo, so items with equal cont_sort
				// keep their JSON order.
				Collections.sort(list);
				
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			
		}else{
			return null;
		}
		
		
		
		return list;
	}
	/**
	 * 将视频信息转换成VideoInfo列表，并将其按cont_sort排序
	 * @param response
	 * @return ArrayList<VideoInfo>
	 */
	public static ArrayList<VideoInfo> getVideoInfoList(String response){
		// Same parsing as the overload above, but with no de-duplication against an existing list.
		ArrayList<VideoInfo> list=new ArrayList<VideoInfo>();
		if (response != null&&response.length()>0) {
			try {
				JSONArray jarray=new JSONArray(response);
				
				for(int i=0;i<jarray.length();i++){
					
						JSONObject js=jarray.getJSONObject(i);
						VideoInfo vi=new VideoInfo();
						vi.big_pic=js.getString("big_pic");
						vi.big_pic_copy=js.getString("big_pic");
						vi.cont_title=js.getString("cont_title");
						
						vi.cont_id=js.getInt("cont_id");
						vi.cont_sub_title=js.getString("cont_sub_title");
						vi.scores=js.getString("scores");
						vi.small_pic=js.getString("small_pic");
						vi.netUrl=js.optString("netUrl");
						
						vi.is3D=js.getString("is3D");
						vi.hasPlay=js.getInt("hasPlays");
						vi.minuteLong=js.getInt("minuteLong");
						
						list.add(vi);
					
				}
				
				Collections.sort(list);
				
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			
		}else{
			return null;
		}
		
		
		
		return list;
	}


	@Override
	public int compareTo(VideoInfo another) {
		
			// Orders by cont_sort ascending, e.g. 2 comes before 5.
			return  Integer.valueOf(this.cont_sort).compareTo(Integer.valueOf(another.cont_sort));
	}
}
