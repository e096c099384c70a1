/*
 * Inherits all behaviour from Umeng's WXCallbackActivity and declares nothing of its own.
 */
package com.evtelor.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity  extends WXCallbackActivity {
}
