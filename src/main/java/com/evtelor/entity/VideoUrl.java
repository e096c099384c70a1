/*
 * Builds a VideoUrl from server JSON through three static factories, and all three return null on
 * a JSONException. getUrl and getMp4Url read a result object whose vlist entries are tagged by
 * vtype. From those entries they pick a play address (vurl) and a download address
 * (mp4DownloadUrl) by a fixed preference order, falling back to the first entry's vurl. getTrueUrl
 * reads a flat object instead and uses only the first element of its V array. The instances hold
 * plain public fields and no behaviour.
 */
package com.evtelor.entity;

import android.text.TextUtils;
import android.util.Log;

import com.evtelor.common.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrl {

	public String timestamp;
	public String title;

	public String vurl;
	public String mp4DownloadUrl;

	/**
	 * getJSONObject and getJSONArray throw when result or vlist is missing, so such a response
	 * ends in the catch and returns null; optString gives an empty string for absent keys, which
	 * is why the picks below test with TextUtils.isEmpty.
	 */
	public static VideoUrl getUrl(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		JSONObject result = null;
		try {
			result = jo.getJSONObject("result");
			if (result == null) {
				return null;
			}
			VideoUrl vu = new VideoUrl();
			vu.timestamp = result.optString("timestamp");
			vu.title = result.optString("title");

			JSONArray jarr = result.getJSONArray("vlist");
			if (jarr == null || jarr.length() <= 0) {
				return null;
			}
			String m3u8_1080p = "";
			String m3u8_720p = "";
			String mp4_1080p = "";
			String mp4_720p = "";
			// If two entries share a vtype, the later one wins. Example: entries 720P→a and 450P→b
			// leave m3u8_720p=a and mp4_720p=b, so vurl becomes a and mp4DownloadUrl becomes b.
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jo_1 = jarr.getJSONObject(i);
				if (jo_1.optString("vtype").equalsIgnoreCase("1080P")) {
					m3u8_1080p = jo_1.optString("vurl");
				} else if (jo_1.optString("vtype").equalsIgnoreCase("720P")) {
					m3u8_720p = jo_1.optString("vurl");

				} else if (jo_1.optString("vtype").equalsIgnoreCase("640P")) {
					mp4_1080p = jo_1.optString("vurl");
				} else if (jo_1.optString("vtype").equalsIgnoreCase("450P")) {
					mp4_720p = jo_1.optString("vurl");
				}
			}
			// Playback preference runs 1080P, 720P, 640P, then 450P; the download address
			// considers only the last two.
			if (!TextUtils.isEmpty(m3u8_1080p)) {
				vu.vurl = m3u8_1080p;
			} else if (!TextUtils.isEmpty(m3u8_720p)) {
				vu.vurl = m3u8_720p;
			} else if (!TextUtils.isEmpty(mp4_1080p)) {
				vu.vurl = mp4_1080p;
			} else if (!TextUtils.isEmpty(mp4_720p)) {
				vu.vurl = mp4_720p;
			} else {
				vu.vurl = "";
			}

			if (!TextUtils.isEmpty(mp4_1080p)) {
				vu.mp4DownloadUrl = mp4_1080p;
			} else if (!TextUtils.isEmpty(mp4_720p)) {
				vu.mp4DownloadUrl = mp4_720p;
			} else {
				vu.mp4DownloadUrl = "";
			}
			// When no entry had a recognised vtype, the first entry's vurl is used whatever its
			// type; if that is empty too, the method returns null rather than an object without an
			// address.
			if (TextUtils.isEmpty(vu.vurl)) {
				vu.vurl = jarr.getJSONObject(0).optString("vurl");
			}
			L.e("实际播放地址为" + vu.vurl);

			if (TextUtils.isEmpty(vu.vurl)) {
				vu = null;
			}
			return vu;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike getUrl, a missing or empty V array is not treated as failure: the object is still
	 * returned with vurl and timestamp left null and title taken by optString.
	 */
	public static VideoUrl getTrueUrl(String json) {
		Log.e("video", json);
		JSONObject result = null;
		try {
			result = new JSONObject(json);
			if (result == null) {
				return null;
			}
			VideoUrl vu = new VideoUrl();
			vu.title = result.optString("title");

			JSONArray jarr = result.optJSONArray("V");
			if (jarr != null && jarr.length() > 0) {
				try {
					// Only the first element is read, and its duration value is stored in
					// timestamp.
					vu.timestamp = jarr.getJSONObject(0).optString("duration");
					vu.vurl = jarr.getJSONObject(0).optString("U");
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}

			vu.mp4DownloadUrl = result.optString("thumb");
			return vu;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Takes the same input shape as getUrl but keeps only the 640P and 450P entries, so vurl and
	 * mp4DownloadUrl come out equal unless the first-entry fallback fills vurl. Example: entries
	 * 1080P→a and 450P→b give both fields b.
	 */
	public static VideoUrl getMp4Url(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		JSONObject result = null;
		try {
			result = jo.getJSONObject("result");
			if (result == null) {
				return null;
			}
			VideoUrl vu = new VideoUrl();
			vu.timestamp = result.optString("timestamp");
			vu.title = result.optString("title");

			JSONArray jarr = result.getJSONArray("vlist");
			if (jarr == null || jarr.length() <= 0) {
				return null;
			}

			String mp4_720p = "";
			String mp4_1080p = "";
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jo_1 = jarr.getJSONObject(i);
				if (jo_1.optString("vtype").equalsIgnoreCase("1080P")) {
					jo_1.optString("vurl");
				} else if (jo_1.optString("vtype").equalsIgnoreCase("720P")) {
					jo_1.optString("vurl");

				} else if (jo_1.optString("vtype").equalsIgnoreCase("640P")) {
					mp4_1080p = jo_1.optString("vurl");
				} else if (jo_1.optString("vtype").equalsIgnoreCase("450P")) {
					mp4_720p = jo_1.optString("vurl");
				}
			}

			if (!TextUtils.isEmpty(mp4_1080p)) {
				vu.vurl = mp4_1080p;
			} else if (!TextUtils.isEmpty(mp4_720p)) {
				vu.vurl = mp4_720p;
			} else {
				vu.vurl = "";
			}

			if (!TextUtils.isEmpty(mp4_1080p)) {
				vu.mp4DownloadUrl = mp4_1080p;
			} else if (!TextUtils.isEmpty(mp4_720p)) {
				vu.mp4DownloadUrl = mp4_720p;
			} else {
				vu.mp4DownloadUrl = "";
			}
			if (TextUtils.isEmpty(vu.vurl)) {
				vu.vurl = jarr.getJSONObject(0).optString("vurl");
			}
			L.e("实际播放地址为" + vu.vurl);

			if (TextUtils.isEmpty(vu.vurl)) {
				vu = null;
			}
			return vu;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
