/*
 * Holds one playback line; the constructor starts its URL list empty, so entries can be added at
 * once.
 */
package com.evtelor.entity;

import java.util.ArrayList;

public class Source{
		//线路名称
		public String name;
		//清晰度
		public int resource;
		//源在当前界面的排序位置
		public int trueposition;
		public int code;
		//播放地址列表
		public ArrayList<String> play_url_List;
		public Source(){
			play_url_List=new ArrayList<String>();
		}
	}
