/*
 * Keeps one boolean per video in the private "download_preview" preferences, under a key such as
 * "video_if_preview_key_42" for video 42; true means downloaded but not yet previewed. Writes use
 * commit, which is synchronous. A video with no stored key reads as not previewed, which is also
 * the state of every video after CleanPreviewSP.
 */
package com.evtelor.video_download;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoDownloadUtils {

    private static String PreviewSP = "download_preview";
    private static String VideoIfPreviewKey = "video_if_preview_key_";


    public static void CleanPreviewSP(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreviewSP, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    //影片已下载，未预览
    public static void setVideoHasnotPreview(Context context, long video_id) {
        SharedPreferences sp = context.getSharedPreferences(PreviewSP, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(VideoIfPreviewKey + video_id, true);
        editor.commit();
    }

    //影片已下载，已预览
    public static void setVideoHasPreview(Context context, long video_id) {
        SharedPreferences sp = context.getSharedPreferences(PreviewSP, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(VideoIfPreviewKey + video_id, false);
        editor.commit();
    }

    //影片没有预览过
    public static boolean ifVideoHasnotPreview(Context context, long video_id) {
        SharedPreferences sp = context.getSharedPreferences(PreviewSP, 0);
        return sp.getBoolean(VideoIfPreviewKey + video_id, true);
    }
}
