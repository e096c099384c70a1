package com.evtelor.activity;

import com.evtelor.base.BaseActivity;

/**
 * 离线缓存
 */
public class OffLineCache extends BaseActivity {

}
