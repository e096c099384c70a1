package com.evtelor.vr_view;

/**
 * 视频分集实体
 */
public class VRVideoInfo {
	public int cont_id; //分集id
	public int video_type; //视频类型
	public String is3D;
	/**
	 * Must not be null; the list adapter reads its length.
	 */
	public String cont_title; //分集名称
	/**
	 * Null or empty shows the default picture.
	 */
	public String small_pic; //分集小图
	public int cont_sort; //分集序号即第几集
}
