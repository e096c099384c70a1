/*
 * Requests one runtime permission on Android 6.0 (API 23) and later, where dangerous permissions
 * are granted at run time.
 */
package com.evtelor.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * 权限获取类，适用于Android M以上版本
 */
public class PermissionUtil4AndroidM
{
  /**
   * Set once, when the class loads, by the static block below.
   */
  public static boolean NEED_ASK_PERMISSIONS = false;

  public static final int PERMISSION_STORAGE=1;

  //判断当前版本是否为android6.0及以上,class Build.VERSION_CODES.M = 23
  static {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      NEED_ASK_PERMISSIONS = true;
    }else
    {
      NEED_ASK_PERMISSIONS = false;
    }
  }

  // 返回是否发起了权限申请
  public static boolean AskPermission(Activity activity, String permission)
  {
    boolean asked = false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    { //判断是否有访问权限
      int checkResult = activity.checkSelfPermission(permission);
      if(checkResult != PackageManager.PERMISSION_GRANTED)
      {//没有则申请权限
        Log.e("requestPermissions", permission);
        // The answer reaches the activity's onRequestPermissionsResult with request code 0. The
        // return value only says that a request was made, not that it was granted.
        ActivityCompat.requestPermissions(activity,new String[]{permission},0);
        asked = true;
      }
    }
    return asked;
  }
}
