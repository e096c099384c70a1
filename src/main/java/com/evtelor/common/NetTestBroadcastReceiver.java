/*
 * Reacts to connectivity-change broadcasts by reading the active network and passing T.showShort a
 * message naming Wi-Fi, wired or mobile use, or saying that no network is usable.
 */
package com.evtelor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetTestBroadcastReceiver extends BroadcastReceiver
{
  private ConnectivityManager mConnectivityManager;
  private NetworkInfo netInfo;
  private int lastNetType = -1;

  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
    {
      mConnectivityManager = ((ConnectivityManager)context.getSystemService("connectivity"));
      this.netInfo = mConnectivityManager.getActiveNetworkInfo();
      // A null active network and one that reports unavailable both lead to the unavailable
      // message.
      if ((this.netInfo != null) && (this.netInfo.isAvailable()))
      {
        this.netInfo.getTypeName();
        // Any other available type gives no message.
        if (this.netInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
          T.showShort(context, "正在使用wifi");
        }
        else if (this.netInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
        {
          T.showShort(context, "正在使用有线网络");
        }
        else if (this.netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
        {
          T.showShort(context, "正在使用移动网络");
        }
    }else{
        T.showShort(context, "网络不可用");
      }
    }
  }
}
