package com.evtelor.notification;

import com.evtelor.activity.AdActivity;

/**
 * Shows the page of a pushed message (extra "webviewurl"): the app's web page screen.
 */
public class WebViewActivity extends AdActivity {
}
