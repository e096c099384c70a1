/*
 * Parses a list response into VDInfo items, either grouped by their NodeName into up to six lists
 * or as one flat list. parseResponse keeps the distinct node names in tip in first-seen order. A
 * name's position in tip picks its list through getListIndex, and paseSon copies the display
 * fields. A negative ResultType stores the server message in msg instead. tip, index, current and
 * the six lists live on the object and are not reset, so a second call appends to the first call's
 * results.
 */
package com.evtelor.entity;

import com.evtelor.common.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 发现当前试例
 * 
 *
 */
public class FDInfo implements BaseP {
	
	public static final String NodeName = "NodeName";
	public static final String Title = "Title";
	public static final String Place = "Place";
	public static final String ImageUrl = "ImageUrl";
	public static final String LinkUrl = "LinkUrl";
	public static final String INTIME = "INTIME";
    
	public static final String SubTitle = "SubTitle";
	public static final String Summary = "Summary";
	public static final String Source = "Source"; // 来源
	public static final String Director = "Director";// 导演
	public static final String Actor = "Actor";// 演员
	public static final String Timelong = "Timelong";// 时长
	
	
	public  ArrayList<String> tip = new ArrayList<String>();
	public ArrayList<VDInfo> lst1 = new ArrayList<VDInfo>();
	public ArrayList<VDInfo> lst2 = new ArrayList<VDInfo>();
	public ArrayList<VDInfo> lst3 = new ArrayList<VDInfo>();
	public ArrayList<VDInfo> lst4 = new ArrayList<VDInfo>();
	public ArrayList<VDInfo> lst5 = new ArrayList<VDInfo>();
	public ArrayList<VDInfo> lst6 = new ArrayList<VDInfo>();
	public boolean isOk = false;
	public String msg = "";
	/**
	 * Counts distinct node names seen in parseResponse; the target list comes from the name's
	 * position in tip, not from this counter.
	 */
	public int index=0;
	public ArrayList<VDInfo> current = lst1;
	@Override
	public  void  parseResponse(JSONObject response){
		try {
			int success = response.getInt(ISOK);
			if (success < 0) {
				msg = response.getString(MESSAGE);
			} else {
				JSONArray dat = response.getJSONArray(DATA);
				int size = dat.length();
				L.e("size",""+size);
				JSONObject temp =  new JSONObject();
				// E.g. names A, B, A, C give tip [A, B, C]: items 0 and 2 go to lst1, item 1 to
				// lst2, and item 3 to lst3.
				for (int i = 0; i < size; i++) {
					VDInfo vdInfo = new VDInfo();
					 temp = dat.getJSONObject(i);
					String tempStr = temp.optString(NodeName);
					if (i == 0) {
						tip.add(tempStr);
						index = 1;
						current = lst1;
						paseSon(vdInfo, temp);
						current.add(vdInfo);
					} else if (!tip.contains(tempStr)) {
						tip.add(tempStr);
						index++;
						current =getListIndex(tip.indexOf(tempStr));
						paseSon(vdInfo, temp);
						current.add(vdInfo);
					}else{
						current =getListIndex(tip.indexOf(tempStr));
						paseSon(vdInfo, temp);
						current.add(vdInfo);
					}
					
					
				}
				
			}
		} catch (JSONException e) {
			// A failure partway through keeps the items already added.
			e.printStackTrace();
		}
		
	}
	/**
	 * Copies items the same way as parseResponse but returns a new flat list in response order; a
	 * negative ResultType returns it empty, and an exception returns whatever was added before it.
	 */
	public ArrayList<VDInfo> parseResponseTolst(JSONObject response){
		ArrayList<VDInfo>lst=new ArrayList<VDInfo>(); 
		try {
			int success = response.getInt(ISOK);
			if ((response == null) || (success < 0)) {
				msg = response.getString(MESSAGE);
			} else {
				JSONArray dat = response.getJSONArray(DATA);
				int size = dat.length();
				if(size ==0){
					return lst;
				}
				JSONObject temp =  new JSONObject();
				for (int i = 0; i < size; i++) {
					VDInfo vdInfo = new VDInfo();
					temp = dat.getJSONObject(i);
				
						paseSon(vdInfo, temp);
						lst.add(vdInfo);
					}

					
					
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lst;
	}
	/**
	 * optString yields an empty string for an absent key, so every copied field is non-null.
	 */
	public void paseSon(VDInfo vdInfo,JSONObject temp){
		vdInfo.title  = temp.optString(Title);
		vdInfo.subTile  = temp.optString(SubTitle);
		vdInfo.imageUrl = temp.optString(ImageUrl);
		vdInfo.vdUrl = temp.optString(LinkUrl);
		vdInfo.summary = temp.optString(Summary);
		vdInfo.source = temp.optString(Source);
		vdInfo.director = temp.optString(Director);
		vdInfo.actor = temp.optString(Actor);
		vdInfo.timelong  = temp.optString(Timelong);
	}
	
	
	/**
	 * Positions 0 to 5 map to lst1 to lst6; any other position, including a seventh name or a
	 * negative value, shares lst6.
	 */
	public ArrayList<VDInfo> getListIndex(int index ){
		ArrayList<VDInfo> lst;
		switch (index) {
		case 0:
			lst = lst1;
			break;
		case 1:
			lst = lst2;
			break;
		case 2:
			lst = lst3;
			break;
		case 3:
			lst = lst4;
			break;
		case 4:
			lst = lst5;
			break;
		case 5:
			lst = lst6;
			break;
		default:
			lst = lst6;
			break;
		}
		return lst;
	}

	
}
