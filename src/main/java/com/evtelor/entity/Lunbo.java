package com.evtelor.entity;

/**
 * Slider entry filled by TitleFirst.parseLunbo, copied without any checks.
 */
public class Lunbo{
	    //轮播图id
		public int cid;
		//对应的专辑id
		public int col_id;
		//轮播图地址
		public String imgurl;
		//轮播图名称
		public String name;
		//本地排序号
		public int orderno;
		//专辑类型
		public int type;
		//轮播图链接地址
		public String url;
}
