/*
 * A plain record with public fields. The no-argument constructor leaves every number 0 and every
 * string null. The Context constructor fills in the defaults for a new download and works out its
 * folder from the settings.
 */
package com.evtelor.video_download;

import android.content.Context;

import com.evtelor.common.ConstantApp;
import com.evtelor.common.SDCard4AndroidM;
import com.evtelor.common.SetUtils;

import java.io.File;

/**
 * One download record, as VideoDownloadDB stores it and the download classes read it.
 */
public class VideoDownloadInfo {

    public long db_id;
    public long video_id;
    public long sub_id;
    public long file_size;
    public long download_progress;
    public long download_speed;
    public int download_status;
    public int download_net;
    public int is_episode;
    public int tv_number;
    public int total_number;
    public String file_name;
    public String download_path;
    public String save_path;
    public String pic_url;
    public String is3D;
    public String sub_title;

    public VideoDownloadInfo() {
    }

    // 新建下载项：等待中，非剧集，保存到下载目录（设置了“下载到存储卡”且有卡时在卡上）
    public VideoDownloadInfo(Context context) {
        download_status = 1;
        sub_id = -1;
        is_episode = 0;
        pic_url = "";
        File card = SetUtils.getBooleanSet(context, "set_path") ? SDCard4AndroidM.getSDCardDir(context) : null;
        // save_path ends with a separator, so a file name can be appended directly. When the
        // setting is off or no card is found, the path starts from ConstantApp.SDCARD as it is.
        save_path = (card == null ? ConstantApp.SDCARD : card.getPath() + File.separator) + ConstantApp.RootFolder
                + File.separator + ConstantApp.Down_Folder + File.separator;
    }
}
