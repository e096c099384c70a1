/*
 * Turns a video page URL into playable stream addresses through a remote parsing service.
 * getVideoPlay trims the URL, queries the service with the URL and format, and returns the reply
 * unchanged unless its TYPE is "CUSTOM". In that case the source field picks a branch. One branch
 * fetches a second page and posts it back to the service. The other two extract addresses from
 * fetched text with a regex built from the ts and te fields and store them in V as maps keyed "U".
 * A null or empty url or format returns "", and a JSON error leaves the first reply.
 */
package com.norsaren.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUtils {
	public static String getVideoPlay(String url, String format){
		String returnResult = "";
		if(url != null && !url.isEmpty()){
			if(format != null && !format.isEmpty()){
				String api = "http://parse.example/parse_ios.php?";
				String param = "url="+url;
				try {
					String key = ".ystv";
					int keyIndex = url.indexOf(key);
					// Removes everything from ".ystv" on, so "a/b.ystv?x" becomes "a/b".
					if (keyIndex > -1) {
						url = url.substring(0, keyIndex);
					}
					param = "url="+url;
					String apiUrl = api+param;
					String format_param = "&format=";
					// Appends the format only when the URL does not already carry "&format".
					if (!url.contains("&format")) {
						apiUrl = apiUrl+format_param+format;
					}
					String return1 = ConnectUtils.getConnectGet(apiUrl, "");
					returnResult = return1;
					System.out.println("return1:"+return1);
					try {
						JSONObject jo = new JSONObject(return1);
						Object source = jo.get("source");
						Object TYPE = jo.get("TYPE");
						if("CUSTOM".equals(TYPE)){
							String addHeader = "";
							// In this branch the User-Agent inside HEADER is Base64-decoded and
							// sent as the header for fetching C. That page is then posted back to
							// the service as data=.
							if("优酷网".equals(source)){
								Object C = jo.get("C");
								Object headerJson = jo.get("HEADER");
								JSONObject jo1 = new JSONObject(headerJson.toString());
								Object uuAgent = jo1.get("User-Agent");
								byte[] dhead = Base64Utils2.decode(uuAgent.toString());
								String addHeader1 = new String(dhead,"utf-8");
								String return2 = ConnectUtils.getConnectGet(C.toString(), addHeader1);
								String post = ConnectUtils.getConnectPost(apiUrl, ("data="+return2).getBytes());
								returnResult = post;
							}else if("乐视网".equals(source)){
								Object C = jo.get("C");
								Object ts = jo.get("ts");
								Object te = jo.get("te");
								// The regex captures, after the ts text, every character up to the
								// first one that appears in te. For example, ts "src=" and te "\""
								// capture up to the next quote. ts is used as regex text, and te
								// is used as a character set.
								String regex = ts+"([^"+te+"]*)";
								String return2 = ConnectUtils.getConnectGet(C.toString(), addHeader);
								List<Map<String, String>> urlList = new ArrayList<Map<String, String>>();
								Pattern pattern = Pattern.compile(regex);  
						        Matcher matcher = pattern.matcher(return2); 
						        while (matcher.find()) {  
						            String finalUrl = matcher.group(1).toString();
						            // Turns JSON-escaped slashes back into plain ones.
						            if(finalUrl.contains("\\/")){
						            	finalUrl = finalUrl.replace("\\/", "/");
						            }
						            Map<String, String> map = new HashMap<String,String>();
						            map.put("U", finalUrl);
						            urlList.add(map);
						        }
						        jo.put("V", urlList);
						        returnResult = jo.toString();
							}else if("QQ".equals(source)){
								// Each element of V gives a URL C to fetch and a template U. Only
								// the text after the first occurrence of th is searched, and each
								// captured path replaces "${path}" in U.
								Object V = jo.get("V");
								Object ts = jo.get("ts");
								Object te = jo.get("te");
								String regex = ts+"([^"+te+"]*)";
								Object th = jo.get("th");
								JSONArray jsonArray = new JSONArray(V.toString());
								for(int j=0;j<jsonArray.length();j++){
									JSONObject jsonObj = jsonArray.getJSONObject(j);
									Object VC = jsonObj.get("C");
									Object VU = jsonObj.get("U");
									String return2 = ConnectUtils.getConnectGet(VC.toString(), addHeader);
									int markerIndex = return2.indexOf(th.toString());
									// Skips any element whose reply lacks the th marker.
									if (markerIndex < 0) {
										continue;
									}
									int tailStart = markerIndex+Integer.valueOf(th.toString().length());
									String tail = return2.substring(tailStart, return2.length());
									List<Map<String, String>> urlList = new ArrayList<Map<String, String>>();
									Pattern pattern = Pattern.compile(regex);  
							        Matcher matcher = pattern.matcher(tail); 
							        while (matcher.find()) {  
							        	String path = matcher.group(1).toString();
							        	String finalUrl = VU.toString().replace("${path}", path);
							        	 Map<String, String> map = new HashMap<String,String>();
							            map.put("U", finalUrl);
							            urlList.add(map);
							            // V is replaced with the current element's list, so after
							            // the loop it holds the list from the last element that
							            // produced a match.
							            jo.put("V", urlList);
							        }
								}
								returnResult = jo.toString();
							}
						}
					} catch (JSONException e) {
						System.out.println("JSONException"+e.toString());
					}
					
				} catch (UnsupportedEncodingException e) {
					System.out.println("UnsupportedEncodingException"+e.toString());
				}
				System.out.println("returnResult:"+returnResult);
			}
		}
		return returnResult;
	}
	
	/**
	 * Runs a sample lookup with format "super". getVideoPlay prints its own result.
	 */
	public static void main(String []args){
		String url = "http://v.youku.com/v_show/id_XMTY4Nzc0MDExNg==.html?beta&f=27922556&from=y1.3-idx-beta-1519-23042.223465.4-1";
		
		getVideoPlay(url, "super");
	}
}
