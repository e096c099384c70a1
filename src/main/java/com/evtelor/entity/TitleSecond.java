/*
 * Turns the JSON of a video home sub-page into a list of TitleSecond sections, each with a sort
 * key, column id, name and a short VideoInfo list. getSecondList first adds a banner section from
 * "picList" tagged with col_sort -1, then one section per "columnlist" entry;
 * getSecondListWithOutLunbo does only the columns. Both pass item parsing to the two getSecondLst
 * overloads, which append to the shared result list only when the item array has entries. Sections
 * compare by col_sort, so sorting puts the banner (-1) ahead of any column with a higher col_sort.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频主界面二级页面数据
 */
public class TitleSecond implements Comparable<TitleSecond>{

	public int col_sort;
	
	public int col_id;
	
	public String col_name;
	
	public ArrayList<VideoInfo> videoList;
	
	public int position;
	
	@Override
	public int compareTo(TitleSecond another) {
		
		// Compares col_sort numerically without subtraction, e.g. -1 against 3 gives a negative
		// result, so the banner section sorts first.
		return Integer.valueOf(this.col_sort).compareTo(Integer.valueOf(another.col_sort));
	}

	
	/**
	 * 获取video主界面二级页面数据
	 * @param response
	 * @return
	 */
	public static List<TitleSecond> getSecondList(String response){
		// A null response gives null rather than an empty list, so callers must tell "no response"
		// apart from "no sections".
		if(response==null)return null;
		
		List<TitleSecond> lst=new ArrayList<TitleSecond>();
		
		try {
			JSONObject json=new JSONObject(response);
			// getJSONArray throws when "picList" is missing, which abandons the whole parse and
			// returns null through the catch below.
			JSONArray lunbo=json.getJSONArray("picList");
			getSecondLst(lst,lunbo,-1);
			
			JSONArray acolumn=json.getJSONArray("columnlist");
			if(acolumn!=null && acolumn.length()>0){
				
				for(int i=0;i<acolumn.length();i++){
					JSONObject jb2=acolumn.getJSONObject(i);
					if(jb2!=null){
						TitleSecond temp=new TitleSecond();
						// A missing col_sort, col_id, col_name or videolist throws and discards
						// every section collected so far, because the catch returns null.
						temp.col_sort=jb2.getInt("col_sort");
						temp.col_id=jb2.getInt("col_id");
						temp.col_name=jb2.getString("col_name");
						
						JSONArray ja2 = jb2.getJSONArray("videolist");
						
						// The TitleSecond overload fills temp.videoList and adds temp only when
						// videolist has entries, so columns with an empty list are dropped.
						getSecondLst(lst,ja2,temp);
					}
				}
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			return null;
		}
		
		return lst;
	}
	
	/**
	 * 获取没有轮播图的video主界面二级页面数据
	 * @param response
	 * @return
	 */
	public static List<TitleSecond> getSecondListWithOutLunbo(String response){
		// Parses columns the same way as getSecondList but never reads "picList", so the response
		// does not need that key.
		if(response==null)return null;
		
		List<TitleSecond> lst=new ArrayList<TitleSecond>();
		
		try {
			JSONObject json=new JSONObject(response);
			
			JSONArray acolumn=json.getJSONArray("columnlist");
			if(acolumn!=null && acolumn.length()>0){
				
				for(int i=0;i<acolumn.length();i++){
					JSONObject jb2=acolumn.getJSONObject(i);
					if(jb2!=null){
						TitleSecond temp=new TitleSecond();
						temp.col_sort=jb2.getInt("col_sort");
						temp.col_id=jb2.getInt("col_id");
						temp.col_name=jb2.getString("col_name");
						
						JSONArray ja2 = jb2.getJSONArray("videolist");
						
						getSecondLst(lst,ja2,temp);
					}
				}
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			return null;
		}
		
		return lst;
	}
	
	/**
	 * 解析轮播图等模块的videoInfoList(最多取前6个)
	 * @param secondList 结果列表
	 * @param items 模块数据
	 * @param sort 模块分类,轮播图模块为-1
	 * @return secondList
	 */
	public static List<TitleSecond> getSecondLst(List<TitleSecond> secondList,JSONArray items,int sort) {
			// Builds one section tagged with sort; nothing is added when items is null or empty.
			if(items!=null && items.length()>0){
				TitleSecond temp=new TitleSecond();
				temp.col_sort=sort;
				
				temp.videoList=new ArrayList<VideoInfo>();
				// Reads at most the first 6 items, e.g. 9 items gives length 6.
				int length=items.length()>=6?6:items.length();
				for(int i=0;i<length;i++){
					// A JSONException on one item skips only that item; the rest still load.
					try {
						JSONObject jb1 = items.getJSONObject(i);
						if(jb1!=null){
							VideoInfo vi=new VideoInfo();
							vi.big_pic=jb1.getString("imgurl");
							// Banner items (sort -1) take a link from "url"; other sections take
							// "col_id" into cont_id.
							if(sort==-1){
								vi.netUrl=jb1.getString("url");
							}else{
								vi.cont_id=jb1.getInt("col_id");
							}
							vi.cont_sort=jb1.getInt("orderno");
							vi.cont_title=jb1.getString("name");
							vi.scores=jb1.optString("scores");
							// The same "imgurl" value fills both big_pic and small_pic.
							vi.small_pic=jb1.getString("imgurl");
							
							temp.videoList.add(vi);
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				
				//轮播图只保留后5个
				int size=temp.videoList.size();
				// For the banner only the last 5 parsed items stay: with 6 parsed, subList(1, 6)
				// keeps the 2nd to 6th. Copying into a new ArrayList keeps the result independent
				// of the old list.
				if(sort==-1 && size>5){
					temp.videoList=new ArrayList<VideoInfo>(temp.videoList.subList(size-5, size));
				}
				
				secondList.add(temp);
			}
		
		return secondList;
	}
	
	/**
	 * 解析每个模块的videoInfoList(最多取前10个)
	 * @param secondList 结果列表
	 * @param items 模块数据
	 * @param temp 模块
	 * @return secondList
	 */
	public static List<TitleSecond> getSecondLst(List<TitleSecond> secondList,JSONArray items,TitleSecond temp) {
			// When items is null or empty, temp is not added to the list.
			if(items!=null && temp!=null && items.length()>0){
				// Replaces any videoList already on temp.
				temp.videoList=new ArrayList<VideoInfo>();
				int len=items.length();
				// Caps the section at 10 items, e.g. 14 entries reads only indexes 0 to 9.
				len=len>10?10:len;
				for(int i=0;i<len;i++){
					try {
						JSONObject jb1 = items.getJSONObject(i);
						if(jb1!=null){
							VideoInfo vi=new VideoInfo();
							// A missing big_pic throws and skips this item; big_pic_copy reads the
							// same key and falls back to big_pic when empty.
							vi.big_pic=jb1.getString("big_pic");
							vi.big_pic_copy=jb1.optString("big_pic");
							if(TextUtils.isEmpty(vi.big_pic_copy)){
								vi.big_pic_copy=vi.big_pic;
							}
							vi.cont_id=jb1.getInt("cont_id");
							vi.cont_sort=jb1.getInt("cont_sort");
							vi.cont_sub_title=jb1.getString("cont_sub_title");
							vi.cont_title=jb1.getString("cont_title");
							vi.scores=jb1.getString("scores");
							vi.small_pic=jb1.getString("small_pic");
							temp.videoList.add(vi);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// temp is appended even if every item failed to parse, which leaves it with an
				// empty videoList.
				secondList.add(temp);
			}
		
		return secondList;
	}
	
}
