/*
 * Lists cached or downloaded videos for bulk removal, with per-row selection, a select-all toggle,
 * a delete confirmation and a storage bar. onCreate reads the "delete_local" extra, which picks
 * the title and is handed to VideoDownloadRemoveAdapter. onSelectChanged keeps the select-all
 * icon's drawable level in step with the adapter's counts: 0 for none, 1 for some and 2 for all.
 * Confirming a delete removes the selection through the adapter and refreshes the storage bar, and
 * it finishes with a "delete_all" result once no rows remain. onDestroy closes the adapter's
 * database handle.
 */
package com.evtelor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatia.playerinterface.Utils;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.L;
import com.evtelor.common.SDCardUtils;
import com.evtelor.video_download.VideoDownloadDeleteDialog;
import com.evtelor.video_download.VideoDownloadRemoveAdapter;

import java.text.DecimalFormat;

@SuppressLint("NewApi")
 public class VideoCacheRemoveActivity extends BaseActivity implements
View.OnClickListener, VideoDownloadRemoveAdapter.AdapterItemSelectListener {
 private View back;
 private ListView list;
 private View delete, del, can, selete_all_view, toggle_all_view, selector_all_rl,line;
 private TextView middle, sdcard_tips;
 private ImageView all_select_img;
 private VideoDownloadRemoveAdapter adapter;
 /**
  * selectAll is true only when onSelectChanged finds every row selected. delete_local comes from
  * the launching intent and chooses both the title and the adapter mode.
  */
 private boolean selectAll = false, delete_local = false;
 private ProgressBar sdcard_progress;

 @Override protected void onCreate(Bundle savedInstanceState) {
 super.onCreate(savedInstanceState);
 setContentView(R.layout.activity_videocache_download);
 sdcard_progress = (ProgressBar) findViewById(R.id.sdcardprogress);
 sdcard_progress.setIndeterminate(false);
 sdcard_tips = (TextView) findViewById(R.id.sdcard_tips);
 // The storage bar is filled before the rest of the layout is wired, and it is filled again after
 // each confirmed delete.
 refreshSdStatus(Utils.isMediaMounted(VideoCacheRemoveActivity.this));
 // A missing flag defaults to false, which shows the download-cache title.
 delete_local = getIntent().getExtras().getBoolean("delete_local",false);
 toggle_all_view = findViewById(R.id.toggle_all_view);
 // This screen uses the selection header instead of the toggle header, and it swaps the trash icon
 // for the delete and cancel buttons.
 toggle_all_view.setVisibility(View.GONE);
 selete_all_view = findViewById(R.id.select_all_view);
 selete_all_view.setVisibility(View.VISIBLE);
 back = findViewById(R.id.back);
 back.setClickable(true);
 back.setOnClickListener(this);
 delete = findViewById(R.id.delete);//垃圾箱的图标
 delete.setVisibility(View.GONE);
 del = findViewById(R.id.del);
 del.setVisibility(View.VISIBLE);
 del.setClickable(true);
 del.setOnClickListener(this);
 can = findViewById(R.id.can);
 can.setVisibility(View.VISIBLE);
 can.setClickable(true);
 can.setOnClickListener(this);
 middle = (TextView) findViewById(R.id.middle);
 if(delete_local) {
 middle.setText(getString(R.string.offlinecache));
 } else {
 middle.setText(getString(R.string.downloadcache));
 }
 list = (ListView) findViewById(R.id.downloading_lv);
 all_select_img = (ImageView) findViewById(R.id.all_select_img);
 selector_all_rl = findViewById(R.id.selector_all_rl);
 selector_all_rl.setClickable(true);
 selector_all_rl.setOnClickListener(this);
 // The activity also implements AdapterItemSelectListener, whose onSelectChanged below refreshes
 // the select-all icon.
 adapter = new VideoDownloadRemoveAdapter(VideoCacheRemoveActivity.this, delete_local);
 list.setAdapter(adapter);
 }

 @Override public void onClick(View v) {
 switch(v.getId()) {
 case R.id.back:
 finish();
 break;
 case R.id.can:
 // Cancel behaves like back: it leaves without setting a result.
 finish();
 break;
 case R.id.del:
 // showDeleteConfirmDialog returns early on a zero count, so tapping delete with nothing selected
 // does nothing.
 showDeleteConfirmDialog(adapter.getSelectCount());
 break;
 case R.id.selector_all_rl:
 int count = adapter.getCount();
 int select_count = adapter.getSelectCount();
 // A tap clears everything if every row is already selected, and otherwise it selects all. For
 // example, 3 of 5 selected gives is_select_all false, so selectAll(true) runs and the icon goes
 // to level 2.
 boolean is_select_all = (count == select_count);
 adapter.selectAll(!is_select_all);
 if(is_select_all) {
 all_select_img.getDrawable().setLevel(0);
 } else {
 all_select_img.getDrawable().setLevel(2);
 }
 adapter.notifyDataSetChanged();
 break;
 default:
 break;
 }
 }


 /**
  * Chooses between the capacity display and the missing-card message.
  */
 public void refreshSdStatus(boolean mounted) {
 if(mounted) {
 showSdcardCapacity();
 } else {
 showSdcardLost();
 }
 }


 private void showSdcardCapacity() {
 // Bytes are converted to GiB by dividing by 1024^3 in double and then narrowing to float;
 // 8589934592 bytes gives 8.0.
 float freesize = (float) ((double) SDCardUtils.getFreeSDSize(VideoCacheRemoveActivity.this) / (double) (1024 * 1024 * 1024));
 float totalsize = (float) ((double) SDCardUtils.getSDTotalSize(VideoCacheRemoveActivity.this) / (double) (1024 * 1024 * 1024));
 L.i("freesize" + freesize + "totalsize" + totalsize);
 DecimalFormat format = new DecimalFormat("0.00");
 String free = format.format(freesize);
 String used = format.format(totalsize - freesize);
 // The used percentage is truncated toward zero: 32 GiB total with 8 free gives (24/32)*100 = 75.
 int progress = (int) (((totalsize - freesize) / totalsize) * 100);
 sdcard_progress.setProgress(progress);
 sdcard_progress.setVisibility(View.VISIBLE);
 L.i("progress=" + progress);
 sdcard_tips.setVisibility(View.VISIBLE);
 sdcard_tips.setBackground(null);
 sdcard_tips.setText("占用空间：" + used + "G,可用空间" + free + "G");
 }

 private void showSdcardLost() {
 sdcard_tips.setVisibility(View.VISIBLE);
 // Only the text changes here; the progress bar's visibility is left as it was.
 sdcard_tips.setText("找不到SD卡！");
 }

 /**
  * Recomputes the icon level and selectAll from the adapter's counts. It is also called directly
  * after a delete, because removal changes both counts.
  */
 @Override public void onSelectChanged() {
 int count = adapter.getCount();
 int select_count = adapter.getSelectCount();
 if(select_count == 0) {
 all_select_img.getDrawable().setLevel(0);
 selectAll = false;
 } else if(select_count == count) {
 all_select_img.getDrawable().setLevel(2);
 selectAll = true;
 } else {
 all_select_img.getDrawable().setLevel(1);
 selectAll = false;
 }
 }

 private void showDeleteConfirmDialog(int count) {
 // With zero selected, no dialog is built.
 if(count == 0) return;
 final VideoDownloadDeleteDialog ad = new VideoDownloadDeleteDialog(this);
 ad.setMessage(getResources().getString(R.string.delete_video_tip, String.valueOf(count)));
 ad.setPositiveButton(new View.OnClickListener() {
 @Override public void onClick(View v) {
 ad.dismiss();
 // If removal empties the list, the caller gets RESULT_OK with delete_all=true.
 adapter.removeSelect(true);
 if(adapter.getCount() == 0) {
 Intent intent = new Intent();
 intent.putExtra("delete_all", true);
 setResult(RESULT_OK, intent);
 finish();
 }
 // After removal the list, the storage figures (space was freed) and the select-all state are all
 // refreshed.
 adapter.notifyDataSetChanged();
 refreshSdStatus(Utils.isMediaMounted(VideoCacheRemoveActivity.this));
 onSelectChanged();
 if(adapter.getCount() == 0) {
 Intent intent = new Intent();
 intent.putExtra("delete_all", true);
 setResult(RESULT_OK, intent);
 finish();
 }
 }
 });

 ad.setNegativeButton(new View.OnClickListener() {
 @Override public void onClick(View v) {
 ad.dismiss();

 }
 });
 }

 @Override protected void onDestroy() {
 // The adapter's mDB is closed only if it is set, before the superclass teardown.
 if(adapter.mDB != null) adapter.mDB.close();
 super.onDestroy();
 }
}
