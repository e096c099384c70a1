/*
 * Parses a video detail JSON response into one VideoDetails object. getVideoDetail reads
 * "videoCondition" for metadata, "videoLikeList" for related videos through
 * VideoInfo.getVideoInfoList, "epiDataPo" for episodes and "newUrlList" for playback sources, each
 * of which gets a logo drawable chosen from its name. Besides filling fields it sets the static
 * StereoPlayerController.videoMode from the "is3D" text, so each call changes player state shared
 * outside this object. A JSONException partway through stops parsing but still returns the partly
 * filled object.
 */
package com.evtelor.entity;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatia.playercontroller.StereoPlayerController;
import com.evtelor.R;
import com.evtelor.common.DateUtil;
import com.evtelor.common.L;
import com.evtelor.common.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情解析类
 *
 */
public class VideoDetails {

	public String tempName;
	public String cont_title;
	/** 导演 */
	public String director;
	public String actor;
	/** 标签 */
	public String tags;
	public String region;
	/** 是否可下载 */
	public boolean down_role_is;
	public String show;
	public String timelong;
	public double scores;
	public String big_pic;
	public String summary;
	public String small_pic;

	public String contentTag = "其它";

	public String if3d;

	public String hasPlays;


	public int episodes_total = 0;

	/**
	 * Always returns null.
	 */
	public static ArrayList<String> getString() {
		return null;
	}

	public static VideoDetails getVideoDetail(String response) {
		// Null or empty input returns null, and so does a response without "videoCondition".
		if (response == null || response.length() == 0) {
			return null;
		}
		VideoDetails detailData = new VideoDetails();

		try {
			JSONObject root = new JSONObject(response);

			JSONObject jb = root.optJSONObject("videoCondition");

			JSONObject episodeData = root.optJSONObject("epiDataPo");

			if (jb == null) {
				return null;
			}

			// getString throws when "videoLikeList" is absent, which skips every later field;
			// getVideoInfoList gives null for empty or malformed text.
			detailData.videoAbout = VideoInfo.getVideoInfoList(root
					.getString("videoLikeList"));
			// Keeps the first 10 related videos, in the cont_sort order that getVideoInfoList
			// produced.
			if (detailData.videoAbout != null && detailData.videoAbout.size() > 10) {
				detailData.videoAbout = new ArrayList<>(detailData.videoAbout.subList(0, 10));
			}

			detailData.cont_title = jb.optString("cont_title");
			detailData.actor = jb.optString("performer");
			detailData.director = jb.optString("director");
			detailData.scores = jb.optDouble("scores");
			detailData.tempName = jb.optString("tempName");
			// Commas in cont_tag become slashes, e.g. "a,b" is shown as "a/b".
			detailData.tags = jb.optString("cont_tag").replace(",", "/");
			detailData.hasPlays = jb.optString("hasPlays");
			Tag tag;
			// getJSONArray throws when "tagList" is missing, ending the parse here with only the
			// fields above set.
			L.i("jb.getJSONArray(\"tagList\")=" +
					jb.getJSONArray("tagList").toString());
			// A non-null Tag replaces the region, director and actor values read earlier from the
			// flat fields.
			if ((tag = Tag.parse(jb.getJSONArray("tagList"))) != null) {
				detailData.region = tag.region;
				detailData.director = tag.director;
				detailData.actor = tag.actor;
			}
			// Play and download flags default to true when the keys are absent.
			detailData.play_role_is = jb.optBoolean("play_role_is",true);
			detailData.down_role_is = jb.optBoolean("down_role_is",true);
			detailData.summary = jb.optString("cont_description");
			detailData.if3d = jb.optString("is3D");
			if(!TextUtils.isEmpty(detailData.if3d)){

				// Text containing "2d" or "2D" sets mode 2 and any other non-empty value sets 3;
				// empty text leaves the static mode at whatever an earlier call set.
				if(detailData.if3d.contains("2d")||detailData.if3d.contains("2D")){
					StereoPlayerController.videoMode = 2;
				}else {
					StereoPlayerController.videoMode = 3;
				}
			}
			detailData.small_pic = jb.optString("small_pic");
			detailData.big_pic = jb.optString("big_pic");
			detailData.show = DateUtil.getFormatDate(jb
					.optString("showDate"));
			detailData.timelong = TimeUtil.getTimeLong(jb.optInt(
					"minuteLong"));
			detailData.video_type = jb.optInt("video_type");
			detailData.episodes = new ArrayList<EpisodeInfo>();
			if (episodeData != null) {
				JSONArray episodePoList = episodeData.optJSONArray("episodePoList");
				if (episodePoList != null) {
					for (int i = 0; i < episodePoList.length(); i++) {
						JSONObject jblst = episodePoList.getJSONObject(i);
						// Episodes lacking tv_number or tv_play are skipped; without epiDataPo,
						// episodes stays an empty list and episodes_total stays 0.
						if (!jblst.isNull("tv_number") && !jblst.isNull("tv_play")) {
							EpisodeInfo temp = new EpisodeInfo(jblst);
							detailData.episodes.add(temp);
						}
					}
				}
				detailData.episodes_total = episodeData.optInt("total");
			}
			//解析source数据
			JSONArray newUList = jb.optJSONArray("newUrlList");
			// newUrlList stays null when the key is absent, unlike episodes, which is always set
			// to a list once parsing gets this far.
			if (newUList != null) {
				detailData.newUrlList = new ArrayList<Source>();
				for (int i = 0; i < newUList.length(); i++) {
					JSONObject jblst = newUList.getJSONObject(i);
					Source temp = new Source();
					// Sources without a name or URL list are skipped.
					if (jblst.isNull("name") || jblst.isNull("play_url_List")) {
						continue;
					}
					temp.name = jblst.getString("name");
					// The logo is picked by substring checks on the name; an empty or unmatched
					// name uses the cloud logo.
					if (TextUtils.isEmpty(temp.name))
						temp.resource = R.drawable.channal_logo_cloud;
					else if (temp.name.contains("爱奇艺"))
						temp.resource = R.drawable.channal_logo_iqiyi;
					else if (temp.name.contains("优酷"))
						temp.resource = R.drawable.channal_logo_youku;
					else if (temp.name.contains("芒果") || temp.name.contains("mgo"))
						temp.resource = R.drawable.channal_logo_imgotv;
					else if (temp.name.contains("bilibili") || temp.name.equalsIgnoreCase("BiliBili"))
						temp.resource = R.drawable.channal_logo_bilibili;
					else
						temp.resource = R.drawable.channal_logo_cloud;

					JSONArray jalst = jblst.optJSONArray("play_url_List");
					new ArrayList<String>();

					// A source is kept only when it has at least one play URL.
					if (jalst != null && jalst.length() > 0) {
						for (int t = 0; t < jalst.length(); t++) {
							temp.play_url_List.add(jalst.getString(t));
						}
						detailData.newUrlList.add(temp);
					}
				}
			}
			// getJSONArray throws when "down_url_List" is missing, which leaves down_url_List
			// null.
			JSONArray down = jb.getJSONArray("down_url_List");
			detailData.down_url_List = new ArrayList<String>();
			for (int i = 0; i < down.length(); i++) {
				detailData.down_url_List
						.add(down.getString(i));
			}


		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("33333333", e.toString());
		}

		return detailData;
	}

	public ArrayList<EpisodeInfo> episodes;

	public ArrayList<VideoInfo> videoAbout;
	public List<String> play_url_List;

	public List<String> down_url_List;
	public ArrayList<Source> newUrlList;
	/** 是否可播放 */
	public boolean play_role_is;
	public int video_type;


}
