/*
 * Holds app-wide constants: preference key names, folder names, update-mode codes and refresh
 * intervals. It also holds a few non-final static fields that any class can change at runtime.
 */
package com.evtelor.common;

import android.os.Environment;

import java.io.File;

public class ConstantApp {
	public static final String jiankonguesername = "jiankongusername";
	public static final String jiankongueserpwd = "jiankongueserpwd";
    /**
     * wifi 密码
     */
    public static String WIFINAME_SSID_pwd = "01234567";
    public static String WIFINAME_HoFi_SSID = "HoFi";
    /**
     * A mutable boxed Boolean that starts as false.
     */
    public static Boolean isTablet = false;// 是不是平板

    public static Boolean isAdhoFi = false;

    // 存放视频数据的sd卡文件
    public static String SDCARD = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator;
    /**
     * Folder names are bare path segments, joined with a base path elsewhere.
     */
    public static final String RootFolder = "SOSOApp";
    public static final String Down_Folder = "down";
    public static final String DownFile_Folder = "file";
    public static final String IMG_Folder = "images";
    public static final String IMG_TouXiang_Folder = "userImg";

    public static final String LOGIN_USERNAME = "username";
    public static final String LOGIN_PWD = "password";
    public static final String isautoUpdate = "HoFiIsAutoUpdate";

    public static final String Upload_Folder = "images";
    public static final String UserImg = "UserImg";
    public static final int platType = 2;
    public static final String IMG_TouXiang_Folder_temp = "temp";
    /**
     * Used by DiskLruCacheManager as the subfolder name inside the app's cache directory.
     */
    public static final String CACHE_Folder = "cache";
    /**
     * Update-mode codes; the three values are distinct and fit in an int.
     */
    public static final int UPDATEAUTO = 0;
    public static final int UPDATEFORCE = 1;
    public static final int UPDATECHOOSE = 2;
    //	当前是否在使用小云手机
    public static Boolean isXiaoYun = true;
    /**
     * 12小时更新一次
     */
    public static final long updateDurtion = 1000 * 60 * 60 * 12;
    /**
     * 10 * 1000 = 10,000 ms, that is, 10 seconds.
     */
    public static final long updateDurtionAd = 10 * 1000;
    /**
     * 12小时视频页内容更新一次
     */
    public static final String vedioColumsUpdatetiem = "vedioColumsUpdatetiem";
    public static final String vedioColumsUpdateItemId = "vedioColumsUpdateItemId_";
    //视频界面图片更新
    public static final String hofiShouyeAdUpdatetiem = "hofiShouyeAdUpdatetiem";

    /**
     * Includes a trailing "=", unlike mobilemapkey, so the two are not interchangeable.
     */
    public static String mobilekey="mobile=";
    public static String mobilemapkey="mobile";
}
