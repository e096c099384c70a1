/*
 * Mutable bean for one video's playback record: content and media-store ids, cover and play
 * addresses, local path, duration and resume position in milliseconds, display mode, local/online
 * flag, last update time, and optional series fields. Every field is a boxed type or reference, so
 * any of them may be null. The no-argument and id-only constructors leave the other fields null,
 * while the long constructor fills all twenty by position. No method here checks or derives
 * anything; each getter returns exactly what was last set.
 */
package com.evtelor.db;

import java.util.Date;

public class VideoRecord {

	/**
	 * Boxed, so a record can carry a null id; the id-only constructor sets nothing else.
	 */
	private Long   		id;
	/**
	 * Long here, whereas the series id episodecontid is an Integer, so the two are not
	 * interchangeable without conversion.
	 */
	private Long 		contid;
	/**
	 * Kept as a String and independent of videomode; nothing in this class keeps the two
	 * consistent.
	 */
	private String     	is3d;
	private String 		playurl;
	private String 		picurl;
	private String 		title;
	/**
	 * Three parallel address strings stored side by side; this class never chooses between them or
	 * falls back from one to another.
	 */
	private String 		playnd;
	private String 		playhd;
	private String 		playsd;
	private String 		path;
	
	
	private Long		duration;				//毫秒，时长
	private Long 		playtime;				//毫秒，播放时间
	private Long 		media_store_id;			//在系统的媒体库中的id
	private Integer 	videomode;				//0=手动选择，1=2D，2=裸眼3D，3=眼镜3D左右，4=眼镜3D上下
	private Integer 	iflocal;				//是否是手机本地媒体：0=在线，1=本地
	/**
	 * setUpdate stores the caller's Date reference as is, so later changes to that same Date
	 * object show through getUpdate.
	 */
	private Date 	    update;					//记录更新日期
	
	private String      episodename;			//多集剧名称，普通视频此字段不会被赋值
	private Integer     episodecontid;			//多集剧id，普通视频此字段不会被赋值
	private Integer     episodeindex;			//当前集 的序号
	private Integer     episodesum;				//集数总和
	
	public VideoRecord() {
	}

	public VideoRecord(Long id) {
		this.id = id;
	}

	/**
	 * Arguments are positional and many share a type (duration, playtime and media_store_id are
	 * all Long, and several Strings run in a row), so a swapped pair compiles and silently lands
	 * in the wrong field.
	 */
	public VideoRecord(Long id, Long contid,String is3d, String playurl, String picurl,
			String title,  String playnd,String playhd,String playsd,
			String path,Long duration,Long playtime,Long media_store_id,
			Integer videomode,Integer iflocal,Date update,
			String episodename,Integer episodecontid,Integer episodeindex,Integer episodesum){
		this.id = id;
		this.contid = contid;
		this.is3d = is3d;
		this.playurl = playurl;
		this.picurl = picurl;
		this.title  = title;
		this.playnd = playnd;
		this.playhd = playhd;
		this.playsd = playsd;
		this.path   = path;
		this.duration = duration;
		this.playtime = playtime;
		this.media_store_id = media_store_id;
		this.videomode = videomode;
		this.iflocal   = iflocal;
		this.update    = update;
		this.episodename = episodename;
		this.episodecontid = episodecontid;
		this.episodeindex = episodeindex;
		this.episodesum = episodesum;
	}

	public Long getId() {
		return id;
	}
	
	public Long getContid(){
		return contid;
	}
	
	public void setContid(Long contid){
		this.contid = contid;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIs3d() {
		return is3d;
	}

	public void setIs3d(String is3d) {
		this.is3d = is3d;
	}

	public String getPlayurl() {
		return playurl;
	}

	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlaynd() {
		return playnd;
	}

	public void setPlaynd(String playnd) {
		this.playnd = playnd;
	}

	public String getPlayhd() {
		return playhd;
	}

	public void setPlayhd(String playhd) {
		this.playhd = playhd;
	}

	public String getPlaysd() {
		return playsd;
	}

	public void setPlaysd(String playsd) {
		this.playsd = playsd;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Long getPlaytime() {
		return playtime;
	}

	public void setPlaytime(Long playtime) {
		this.playtime = playtime;
	}

	public Long getMedia_store_id() {
		return media_store_id;
	}

	public void setMedia_store_id(Long media_store_id) {
		this.media_store_id = media_store_id;
	}

	public Integer getVideomode() {
		return videomode;
	}

	public void setVideomode(Integer videomode) {
		this.videomode = videomode;
	}

	public Integer getIflocal() {
		return iflocal;
	}

	public void setIflocal(Integer iflocal) {
		this.iflocal = iflocal;
	}
	
	public Date getUpdate() {
		return update;
	}

	public void setUpdate(Date update) {
		this.update = update;
	}
	
	public String getEpisodename() {
		return episodename;
	}

	public void setEpisodename(String episodename) {
		this.episodename = episodename;
	}
	
	public Integer getEpisodecontid() {
		return episodecontid;
	}

	public void setEpisodecontid(Integer episodecontid) {
		this.episodecontid = episodecontid;
	}

	public Integer getEpisodeindex() {
		return episodeindex;
	}

	public void setEpisodeindex(Integer episodeindex) {
		this.episodeindex = episodeindex;
	}

	public Integer getEpisodesum() {
		return episodesum;
	}

	public void setEpisodesum(Integer episodesum) {
		this.episodesum = episodesum;
	}
	
	
	
}
