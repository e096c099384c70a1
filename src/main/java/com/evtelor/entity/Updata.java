/*
 * Holds app update metadata parsed from one JSON object. getData reads the known keys with opt
 * lookups, so missing keys give empty strings and isForcedUpdate falls back to 2; getTest2 returns
 * a fixed instance with hard-coded values. Neither method sets packageName, createTime, md5Value,
 * appSize or appID.
 */
package com.evtelor.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新解析类
 *
 */
public class Updata {
	
	/**
	 * Returns a fixed sample instance; the second upLoadUrl assignment replaces the first, so only
	 * that one is kept.
	 */
	public static Updata getTest2(){
		Updata dat=new Updata();
		dat.name="3D搜搜";
		dat.isUpdate="y";
		dat.versionNum="2.0";
		dat.upLoadUrl="http://nj02all01.baidupcs.com/file/551878df4eb50b9fdf996838944ead24?" +
				"bkt=p3-000015a718ba0f8ea630023a894ae95f708d&fid=2148438701-250528-839422806680017&" +
				"time=1456208578&sign=FDTAXGERLBH-DCb740ccc5511e5e8fedcff06b081203-BU4bv%2FiWTGgf7" +
				"FnJ0gIXxxzWCeg%3D&to=nj2hb&fm=Nan,B,T,t&sta_dx=36&sta_cs=0&sta_ft=apk&sta_ct=0&" +
				"fm2=Nanjing02,B,T,t&newver=1&newfm=1&secfm=1&flow_ver=3&pkey=000015a718ba0f8ea" +
				"630023a894ae95f708d&sl=75497550&expires=8h&rt=sh&r=700249317&mlogid=12431187889" +
				"76846660&vuk=2148438701&vbdid=2750907457&fin=soso20.apk&fn=soso20.apk&slt=pm&uta=" +
				"0&rtype=1&iv=0&isw=0&dp-logid=1243118788976846660&dp-callid=0.1.1";
		dat.isForcedUpdate=2;
		
		dat.upLoadUrl="http://gdown.baidu.com/data/wisegame/faf7795f5e16ff68/weixin_740.apk";
		
		return dat;
	}
	
	/**
	 * 将数据转换成Updata类
	 * @param data
	 * @return
	 */
	public static Updata getData(String data){
		// The instance exists before parsing starts, so a JSONException still returns it with
		// default field values rather than null.
		Updata dat=new Updata();
		try {
			JSONObject json=new JSONObject(data);
			if(TextUtils.isEmpty(json.toString())){
				return null;
			}else{
				
				dat.name=json.optString("name");
				dat.isUpdate=json.optString("isUpdate");
				dat.versionNum=json.optString("versionNum");
				dat.upLoadUrl=json.optString("upLoadUrl");
				// Defaults to 2 when the key is absent or not numeric, the same value getTest2
				// uses.
				dat.isForcedUpdate=json.optInt("isForcedUpdate", 2);
				dat.cid=json.optString("cid");
				dat.updateDesc=json.optString("updateDesc");
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dat;
	}

	public String name;
	public String isUpdate;
	public String versionNum;
	public int isForcedUpdate;
	public String upLoadUrl;
	/**渠道号*/
	public  String cid;
	/**更新日志*/
	public String updateDesc;
	public String packageName;
	public String createTime;
	public String md5Value;
	public String appSize;
	public String appID;
	
}
