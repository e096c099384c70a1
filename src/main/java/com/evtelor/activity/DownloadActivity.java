/*
 * Shows finished downloads on page 0 and running ones on page 1 of a ViewPager, with a tab label
 * per page kept in step with the selected page. The edit button flips one shared selectMode flag
 * and passes it to both fragments, so the two fields must point at the instances the pager really
 * shows. A storage line shows free and total space and the used share as a bar.
 */
package com.evtelor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.SDCardUtils;
import com.evtelor.fragment.FragmentDownload;
import com.evtelor.fragment.FragmentDownloadComplete;

import java.text.DecimalFormat;

/**
 * 离线缓存：已缓存 / 正在缓存 两页，showPage 选择初始页；编辑切换两页的选择模式。
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created eagerly, but replaced in instantiateItem when the fragment manager already holds a
     * page fragment, e.g. after the activity is recreated.
     */
    private FragmentDownloadComplete completeFragment = new FragmentDownloadComplete();
    private FragmentDownload downloadFragment = new FragmentDownload();
    private ViewPager pager;
    private TextView[] tabs = new TextView[2];
    private TextView edit;
    private TextView sdcardTips;
    private ProgressBar sdcardProgress;
    private boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        tabs[0] = (TextView) findViewById(R.id.tab_complete);
        tabs[1] = (TextView) findViewById(R.id.tab_downloading);
        edit = (TextView) findViewById(R.id.edit);
        sdcardTips = (TextView) findViewById(R.id.sdcard_tips);
        sdcardProgress = (ProgressBar) findViewById(R.id.sdcardprogress);
        pager = (ViewPager) findViewById(R.id.download_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? completeFragment : downloadFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            // The adapter may hand back a fragment the FragmentManager kept instead of calling
            // getItem, so both fields are overwritten with whatever is really attached; without
            // this, edit would reach detached instances.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment f = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    completeFragment = (FragmentDownloadComplete) f;
                } else {
                    downloadFragment = (FragmentDownload) f;
                }
                return f;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabs[position].setSelected(true);
                tabs[1 - position].setSelected(false);
            }
        });
        // The extra must be 0 or 1, since any other value makes tabs[page] throw; for page 0 the
        // current item does not change, so onPageSelected does not fire and the tab is marked here
        // by hand.
        int page = getIntent().getIntExtra("showPage", 0);
        pager.setCurrentItem(page);
        tabs[page].setSelected(true);
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        edit.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        refreshSdStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tab_complete:
                pager.setCurrentItem(0);
                break;
            case R.id.tab_downloading:
                pager.setCurrentItem(1);
                break;
            case R.id.edit:
                // The toggled state goes to both pages at once so they stay in the same mode, and
                // the label names the action the next press takes.
                selectMode = !selectMode;
                edit.setText(selectMode ? "取消" : "编辑");
                completeFragment.selectMode(selectMode);
                downloadFragment.selectMode(selectMode);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新存储空间：已用/总空间
     */
    public void refreshSdStatus() {
        long total = SDCardUtils.getSDTotalSize(this);
        long free = SDCardUtils.getFreeSDSize(this);
        DecimalFormat df = new DecimalFormat("0.0");
        // Sizes are divided by 1024³ and printed with one decimal: free 8·1073741824 and total
        // 32·1073741824 give "剩余8.0G/总空间32.0G".
        sdcardTips.setText("剩余" + df.format(free / 1073741824.0) + "G/总空间" + df.format(total / 1073741824.0) + "G");
        sdcardProgress.setMax(100);
        // Used share in percent, truncated: with those numbers (32−8)·100/32 = 75, and a total of
        // 0 yields 0 instead of dividing by zero.
        sdcardProgress.setProgress(total > 0 ? (int) ((total - free) * 100 / total) : 0);
    }
}
