/*
 * Plain holder for one video list entry's display text, image URL and video URL, with no behavior.
 */
package com.evtelor.entity;

/**
 * 视频列表条目
 *
 */
public class VDInfo {

	public String title;
	public String subTile;
	public String summary;
	public String actor;//主演
	public String director;
	public String timelong;
	public String source;
	public String imageUrl;
	public String vdUrl;
	
}
