/*
 * Reports whether primary external storage is mounted for reading and writing.
 */
package com.evtelor.common;

import android.os.Environment;

public class PhoneEnviroment
{
  public boolean hasSDCard()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }
}
