/*
 * Shows finished video downloads together with the storage space used and free, and supports a
 * select mode with bulk selection and deletion. It owns the VideoDownloadDB handle that it passes
 * to the adapter, opening it in onCreateView and closing it in onDestroy. While the fragment is
 * resumed, a receiver listens for cache updates. Every update refreshes the space text, and an
 * update marked complete also reloads the list.
 */
package com.evtelor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseFragment;
import com.evtelor.common.L;
import com.evtelor.common.SDCardUtils;
import com.evtelor.video_download.VideoDownloadCompleteAdapter;
import com.evtelor.video_download.VideoDownloadDB;

import java.text.DecimalFormat;

public class FragmentDownloadComplete extends BaseFragment implements VideoDownloadCompleteAdapter.VideoDownloadCompleteAdapterListener {

    private TextView space_tv;
    private UpdateReceive receiver = new UpdateReceive();
    private int cachevideo_count = 0;
    private VideoDownloadCompleteAdapter adapter;
    private VideoDownloadDB mDB;
    private ListView complete_lv;
    private TextView select_tv;
    private View button_rl;
    private View space_rl;
    private View v;
    private TextView delete_tv;
    private boolean select_mode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = LayoutInflater.from(act).inflate(R.layout.fragment_download_complete, null);
        // onCreateView can run again for the same fragment instance when its view is recreated.
        // Closing the previous handle first leaves only one open.
        if (mDB != null) {
            mDB.close();
        }
        mDB = new VideoDownloadDB(act).open();
        initView();
        refreshSdStatus(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evtelor.activity.videocache.update");
        act.registerReceiver(receiver, intentFilter);
        // Reloads on each resume, because completions broadcast while paused were not received.
        adapter.refreshInfo(true);

    }

    @Override
    public void onPause() {

        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws.
        act.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDB.close();
    }

    private void initView() {
        space_tv = (TextView) v.findViewById(R.id.space_tv);
        select_tv = (TextView) v.findViewById(R.id.select_tv);
        button_rl = v.findViewById(R.id.button_rl);
        space_rl = v.findViewById(R.id.space_rl);
        complete_lv = (ListView) v.findViewById(R.id.complete_lv);
        // The adapter works on this fragment's database handle, which onDestroy closes.
        adapter = new VideoDownloadCompleteAdapter(act, mDB, complete_lv);
        complete_lv.setAdapter(adapter);
        adapter.setListener(this);
        delete_tv = (TextView) v.findViewById(R.id.delete_tv);
        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.deleteSelect();
            }
        });

    }

    private class UpdateReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Space is refreshed on every update, but the list is reloaded only when the update
            // marks a completed download.
            refreshSdStatus(true);
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.getBoolean("complete", false)) {
                adapter.refreshInfo(true);
            }
        }
    }

    /**
     * Same swap as in the download list: space_rl hides and button_rl shows while in select mode.
     */
    public void selectMode(boolean mode) {
        adapter.setSelectMode(mode);
        if (mode) {
            v.findViewById(R.id.space_rl).setVisibility(View.GONE);
            v.findViewById(R.id.button_rl).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.space_rl).setVisibility(View.VISIBLE);
            v.findViewById(R.id.button_rl).setVisibility(View.GONE);
        }
    }

    /**
     * true shows the capacity line; false shows the missing-card message in the same text view.
     */
    public void refreshSdStatus(boolean on) {
        if (on) {
            showSdcardCapacity();
        } else {
            showSdcardLost();
        }
    }

    private void showSdcardCapacity() {
        // Divides by 1024³ to get the sizes in the G units the label uses, then takes used as
        // total minus free. Example: total 32.0 and free 12.5 give "19.50" used and "12.50" free,
        // each printed with two decimals.
        float freesize = (float) (SDCardUtils.getFreeSDSize(act) / (1024.0 * 1024.0 * 1024.0));
        float totalsize = (float) (SDCardUtils.getSDTotalSize(act) / (1024.0 * 1024.0 * 1024.0));
        L.i("freesize" + freesize + "totalsize" + totalsize);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String freesize_str = decimalFormat.format(freesize);
        String usedsize_str = decimalFormat.format(totalsize - freesize);
        space_tv.setText("已用" + usedsize_str + "G,剩余" + freesize_str + "G可用");
    }

    private void showSdcardLost() {
        space_tv.setText("找不到SD卡！");
    }

    @Override
    public void onSelectCountChange(int count) {
        delete_tv.setText("删除（" + count + "）");
        // Compares against getCount, the adapter's row count. With 0 rows the label stays
        // select-all; when every row is selected the control switches to deselect-all.
        if (count == adapter.getCount() && adapter.getCount() != 0) {
            select_tv.setText("取消全选");
            select_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    adapter.cleanSelect();
                }
            });

        } else {
            select_tv.setText("全选");
            select_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    adapter.selectAll();
                }
            });
        }
    }
}
