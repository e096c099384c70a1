/*
 * Callback through which getThumbnail delivers a cropped video thumbnail and its path.
 */
package com.evtelor.common;

import android.graphics.Bitmap;

public abstract interface OnGetThumbnailListener
{
  public abstract void OnGetThumbnail(String path, Bitmap thumbnail);
}
