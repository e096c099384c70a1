/*
 * Switches among four fragments in one container (home, video, found and mine) by hiding the
 * visible one and showing the chosen one, while the matching tab label is marked selected. All
 * four are added once in onCreate under the tags "tab0" to "tab3", so after recreation the
 * FragmentManager's copies are reused instead of being added again.
 */
package com.evtelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.DownloadTask2;
import com.evtelor.fragment.FragmentFound;
import com.evtelor.fragment.FragmentHomePage;
import com.evtelor.fragment.FragmentMine;
import com.evtelor.fragment.FragmentVideo2;

/**
 * 主界面：首页、视频、发现、我的 四个页签。
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_video, R.id.tab_found, R.id.tab_mine};
    private Fragment[] fragments;
    private TextView[] tabs = new TextView[TAB_IDS.length];
    /**
     * Index of the visible tab, -1 until the first showTab, so that first call has nothing to
     * hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        fragments = new Fragment[]{new FragmentHomePage(), new FragmentVideo2(), new FragmentFound(), new FragmentMine()};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = (TextView) findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
            // After recreation the manager already holds the tagged fragment, and adding the new
            // one as well would stack two copies in main_content.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
                ft.hide(restored);
            } else {
                ft.add(R.id.main_content, fragments[i], "tab" + i).hide(fragments[i]);
            }
        }
        ft.commit();
        showTab(0);
        // 有新版本时先提示升级，否则展示活动弹窗
        if (!update()) {
            showAction();
        }
    }

    public void showTab(int index) {
        // Pressing the tab that is already visible does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
            tabs[current].setSelected(false);
        }
        ft.show(fragments[index]).commit();
        tabs[index].setSelected(true);
        current = index;
    }

    @Override
    public void onClick(View v) {
        // Each tab id matches at most one index, and clicks from any other view change nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                showTab(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 本界面启动的升级安装（20010，DownloadTask2）的结果交给我的页面
        if (requestCode == DownloadTask2.RQINSTALL) {
            // Index 3 is the mine page in both the fragments array and TAB_IDS.
            fragments[3].onActivityResult(requestCode, resultCode, data);
        }
    }
}
