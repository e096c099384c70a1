/*
 * Shows the about screen: a fixed title, plus the app's label and version name read through
 * AppUtils, with a back button that finishes the activity.
 */
package com.evtelor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.AppUtils;

/**
 * 关于：应用名称与当前版本。
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.title)).setText("关于");
        ((TextView) findViewById(R.id.about_name)).setText(AppUtils.getAppName(this));
        ((TextView) findViewById(R.id.currentversion)).setText("版本 " + AppUtils.getVersionName(this));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
