/*
 * Static helpers for list and player screens. They check the device against build identifiers,
 * filter out repeated clicks within 800 ms and format durations and play counts for display.
 */
package com.evtelor.common;

import android.os.Build;
import android.text.TextUtils;

import com.evtelor.base.MyApplication;
import com.evtelor.entity.Hot;
import com.evtelor.entity.PagerItem;

import java.util.Formatter;
import java.util.Locale;

public class CommonUtils {
	public static boolean is3DPhone() {
		
		// True only when the device matches ifshowDDD and MyApplication.VRMode is zero or
		// negative.
		if (ifshowDDD()&&MyApplication.VRMode<=0) {
			return true;
		}
		return false;
	}
	
	public static boolean ifshowDDD() {
		// 手机型号到fingerprint中找，分辨率到product中找

				String fingerprint = Build.FINGERPRINT;
				String product =Build.PRODUCT;
				String system = Build.MODEL+fingerprint;
			
				// Replacing an empty product with a fixed string keeps the contains checks below
				// from failing on null.
				if(TextUtils.isEmpty(product)){
					product = "android";
				}
				boolean ifMyPhone =false;
				// With an empty fingerprint the result is false, whatever the product is.
				if(TextUtils.isEmpty(fingerprint)){
					ifMyPhone = false;
				}else if ((product.contains("3Di_") 
						|| fingerprint.contains("yunshi") 
						||fingerprint.contains("qishang6752_lwt_kk:4.4.4/KTU84P/1436956128")
						||system.contains("K3DX-V5G")
						|| system.contains("PP6000")
						|| system.contains("InFocus M550 3D")
						|| (product.contains("P853A01PRO")&&Build.SERIAL.contains("aa2ac6c4")&&Build.MODEL.contains("ZTE C2017")&&Build.FINGERPRINT.contains("ZTE/P853A01PRO/alice:6.0.1"))
						)
					) {
					ifMyPhone =true;
				}else{
					ifMyPhone= false;
				}
		return ifMyPhone;
	}
	/**
	 * Shared by isFastDoubleClick and isFastDoubleRequest, so a click and a request each count
	 * against the other's 800 ms window.
	 */
	private static long lastClickTime;
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A repeat within 800 ms returns true without moving lastClickTime, so the window runs
		// from the last accepted call. For example, calls at 1000, 1500 and 1900 ms return false,
		// true and false. A gap of zero or less, such as the same millisecond, is accepted.
		if ( 0<timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public static boolean isFastDoubleRequest() {
		long time = System.currentTimeMillis();   
		long timeD = time - lastClickTime;  
		if (0<timeD && timeD < 800) {   
		    return true;   
		}   
		lastClickTime = time;   
		return false;  
		}

	public static String getTime(PagerItem.Video video) {
		// 视频、音频文件时长计算规则
		String timeType = "";
		int duration = video.minuteLong;
		
		// Types 1 and 2 treat minuteLong as minutes, type 3 treats it as seconds, and any other
		// type returns "". For example, 75 gives "1:15:00", 65 gives "1:05:00", 45 gives "45:00"
		// and 5 gives "05:00".
		if(video.video_type==1 || video.video_type==2){
			if(duration>=70){
				String s = "";
				s = (duration%60)<10 ? "0"+(duration%60) : (""+(duration%60));
				timeType = "" + (duration / 60) + ":"+s+":00";
			}else if(duration>=60){
				timeType = "" + (duration / 60) + ":0" + (duration % 60) + ":00";
			}else if(duration>=10){
				timeType = "" + (duration) + ":00";
			}else if(duration<10){
				timeType = "0" + (duration) + ":00";
			}
		}else if(video.video_type==3){
			timeType = stringForTime(duration);
		}
		return timeType;
	}

	public static String getPlays(int hasPlays) {
		// 点击量计算规则
		String hasPlay = "";
		if (hasPlays<=9999) {
			hasPlay = ""+hasPlays;
		}
		if (hasPlays>9999) {
			// Rounds to one decimal place of ten-thousands: 12345 / 10000 = 1.2345, which times 10
			// rounds to 12, giving "1.2万".
			hasPlay = (Math.round(hasPlays / 10000f * 10)) / 10f+"万";	
		}
		
		
		
		return hasPlay;
	}

	public static String getTime(Hot hot) {
		String timeType = "";
		// Same rules as getTime(PagerItem.Video), applied to a Hot item.
		int duration = hot.minuteLong;
		
		if(hot.video_type==1 || hot.video_type==2){
			if(duration>=70){
				String s = "";
				s = (duration%60)<10 ? "0"+(duration%60) : (""+(duration%60));
				timeType = "" + (duration / 60) + ":"+s+":00";
			}else if(duration>=60){
				timeType = "" + (duration / 60) + ":0" + (duration % 60) + ":00";
			}else if(duration>=10){
				timeType = "" + (duration) + ":00";
			}else if(duration<10){
				timeType = "0" + (duration) + ":00";
			}
		}else if(hot.video_type==3){
			timeType = stringForTime(duration);
		}
		return timeType;
	}
	
	private static String stringForTime(int totalSeconds) {

        // For example, 3725 seconds gives hours 1, minutes 2, seconds 5, formatted as "1:02:05",
        // and 125 gives "02:05". The hour field appears only from 3600 seconds up.
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        StringBuilder mFormatBuilder = new StringBuilder();
        if (mFormatBuilder == null) {
        	mFormatBuilder = new StringBuilder(); 
        }

        mFormatBuilder.setLength(0);
        
        // The default locale decides the digits used in the output.
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        if (mFormatter == null) {
        	mFormatter = new Formatter(mFormatBuilder, Locale.getDefault()); 
        }

        if (totalSeconds/ 3600 > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
	
}
