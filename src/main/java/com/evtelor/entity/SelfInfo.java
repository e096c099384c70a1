/*
 * Holds a user profile, filled from a JSON object by parse.
 */
package com.evtelor.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfo {
	public boolean ifLogin=false;
	public String nickname;
	public String username;
	public int accountType;
	public int sex=3;
	public String headUrl;
	public String birthday;
	public String introduction;
	public String password;
	public int id;
	/**
	 * Fields are read in order, and a missing required key stops the rest while leaving earlier
	 * fields set. Only sex has a default, -1, so its absence never aborts. ifLogin and password
	 * are not touched.
	 */
	public static void parse(SelfInfo selfInfo, JSONObject jb) {
		try {
			selfInfo.nickname=jb.getString("nickname");
			selfInfo.username=jb.getString("username");
			selfInfo.accountType=jb.getInt("accountType");
			selfInfo.sex=jb.optInt("sex",-1);
			selfInfo.headUrl=jb.getString("headUrl");
			selfInfo.birthday=jb.getString("birthday");
			selfInfo.introduction=jb.getString("introduction");
			selfInfo.id=jb.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
