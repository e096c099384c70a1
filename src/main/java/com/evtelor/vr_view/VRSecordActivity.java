/*
 * Shows one column's video list as two linked side-by-side lists, lets the user pick an entry by
 * touch or by wired-headset buttons, and starts playback of the chosen entry. onCreate reads the
 * column from the intent extras, shows the loading overlay and requests the list. onDataCallBack
 * hands the JSON to initData, which falls back to the SharedPreferences copy or to placeholder
 * rows, and then binds one adapter to both lists. Playback goes through startPlayVideo, or through
 * net_handler once the mobile-data dialog is confirmed. On every resume, playNext compares the
 * selection with the static LastVRPlay record and may advance to the next entry.
 */
package com.evtelor.vr_view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatia.playercontroller.StereoPlayerController;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.NetUtils;
import com.evtelor.common.SetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VRSecordActivity extends BaseActivity implements View.OnClickListener, VRSlideListener ,OnColVideoListListener {

    /**
     * Record of the last played video. The value -1 in either time field means unset. reset()
     * returns the same object, so a call such as getLastPlayed().reset() can be used in place of
     * the record.
     */
    public static class LastVRPlay {
        String title = "";
        long playedTime = -1;
        long allTime = -1;

        public LastVRPlay reset() {
            title = "";
            playedTime = -1;
            allTime = -1;
            return this;
        }

        public void setTitle(String t) {
            title = t;
        }

        public void setPlayedTime(long t) {
            playedTime = t;
        }

        public void setAllTime(long t) {
            allTime = t;
        }

        public String toString() {
            return "title:" + title + ",playedTime:" + playedTime + ",allTime:" + allTime;
        }
    }

    /**
     * onActivityResult only reads results that come back with this request code (256).
     */
    public static final int REQUEST_360_PLAY_CODE = 256;

    private VRHorizontalListView left_view, right_view;

    private ArrayList<VRVideoInfo> data;

    /**
     * Comes from the intent extras. While true, initData may load the cached list and
     * startPlayVideo refuses to play. A successful fresh parse clears it.
     */
    private boolean cache_data = false;

    /**
     * The most entries taken from the cached list, and also the number of placeholder rows used
     * when no list is available.
     */
    private final int cache_num = 5;

    /**
     * Forms the SharedPreferences key for the cached list, cacheKeyPrefix + col_name.
     */
    private String col_name;

    /**
     * Passed to VRColVideoRequest.getData. It stays -1 only when the extras are missing
     * altogether; a missing key gives 0.
     */
    private int col_id = -1;

    private VRSecondListAdapter adapter;

    /**
     * Read once in onCreate. Together with a plugged-in wired headset, it turns on the headset key
     * handling in onKeyDown and onKeyUp.
     */
    private boolean earphone_ctrl = false;

    private BatteryReceiver battery_receiver;

    private TextView right_index_tv, left_index_tv;

    private View right_battery, left_battery, left_back, right_back;

    /**
     * Battery bar size at full charge. With COMPLEX_UNIT_PX, applyDimension returns the value
     * unchanged, so the bar stays 50 by 23 pixels.
     */
    private int battery_h = 23;

    private int battery_w = 50;

    /**
     * Time of the last headset-hook release that scheduled a play. A second release within
     * hook_delay counts as a double press.
     */
    private long last_hook_time = 0;

    /**
     * Counts hook releases. hookHandler compares it with the count carried in a delayed message to
     * tell whether another press came in meanwhile.
     */
    private int hook_down_count = 0;

    private int hook_delay = 500;

    private final String SP_NAME = "COL_CACHE";

    private final String cacheKeyPrefix = "COL_CACHE_";

    private VRRequest rq;

    private VRSize vr_size;

    private AudioManager localAudioManager;

    /**
     * Plays the selected entry only if no hook release has happened since this message was sent.
     * For example, a release sets the count to 1 and sends arg1=1. If another release comes within
     * 500 ms, the count becomes 2 and the activity finishes, and the message is ignored when it
     * arrives.
     */
    Handler hookHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int count = msg.arg1;
            if (count == hook_down_count) {
                startPlayVideo(left_view.getSelectIndex());
            }
        };
    };

    /**
     * Selects the tapped entry on the left list, which is bound to the right list in
     * onDataCallBack, then plays it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            left_view.selectTo(position, true);
            startPlayVideo(position);
        }
    };

    /**
     * True while the loading overlay is shown. It blocks headset navigation and hook presses.
     */
    boolean  is_loading = false;
    View loading_rl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideSystemBars();

        setContentView(R.layout.activity_vrsecord);
        // Clears the shared record, so the first onResume cannot act on a title left over from an
        // earlier activity instance.
        getLastPlayed().reset();
        earphone_ctrl = SetUtils.getBooleanSet(VRSecordActivity.this, "set_earphone");
        Bundle extras = this.getIntent().getExtras();
        // With no extras at all, getString on a null Bundle throws; the catch then resets all
        // three fields to their defaults.
        try {
            col_name = extras.getString("col_name");
            cache_data = extras.getBoolean("cache_data");
            col_id = extras.getInt("col_id");
        } catch (Exception e) {
            col_name = null;
            cache_data = false;
            col_id = -1;
        }
        initView();
        /** 注册电池的广播 */
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        battery_receiver = new BatteryReceiver();
        registerReceiver(battery_receiver, intentFilter);

        left_view = (VRHorizontalListView)this.findViewById(R.id.left_view);
        right_view = (VRHorizontalListView)this.findViewById(R.id.right_view);
        left_view.setKeepScreenOn(true);
        // 获取当前数据
        VRColVideoRequest colRequest = new VRColVideoRequest(this);
        // 判断网络是否正常
        if (NetUtils.getType(this) == -1) {
            new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    showNoNetToast();
                }
            }.sendEmptyMessageDelayed(0, 500);
            
        }
        
        // Posting delays showing the overlay until left_view is attached, since showLoadingDlg
        // also posts work to its image views.
        left_view.post(new Runnable() {
			
			@Override
			public void run() {
				showLoadingDlg(true);
			}
		});
        // This activity is passed to the request as the listener, and the list JSON arrives in
        // onDataCallBack.
        colRequest.getData(col_id);
        
        fitScreen();
    }

    /**
     * Fills data in three stages: parse the fresh JSON, fall back to the cache when allowed and
     * still empty, then fall back to placeholder rows. data therefore ends with at least one
     * entry.
     */
    private void initData(String videolist) {
        // 解析视频数据
        if (data == null) {
            data = new ArrayList<VRVideoInfo>();
        }
        data.clear();
        VRVideoInfo info;
        if (!TextUtils.isEmpty(videolist)) {
            Log.e("videolist", videolist);
            JSONArray jarray;
            try {
                // The raw text is a JSON array, so it is wrapped as the value of a key before
                // parsing. For example, [{"cont_id":7,...}] becomes
                // {"videolist":[{"cont_id":7,...}]}.
                JSONObject jobject = new JSONObject("{\"videolist\":" + videolist + "}");
                jarray = jobject.getJSONArray("videolist");
                for (int i = 0; i < jarray.length(); i++) {
                    info = new VRVideoInfo();
                    // video_type is read first, so type-2 entries are skipped before their other
                    // fields are needed. Any required field that is missing throws JSONException,
                    // which drops the whole list.
                    info.video_type = jarray.getJSONObject(i).getInt("video_type");
                    if (2 == info.video_type) { // 类型为2的跳过
                        continue;
                    }
                    info.cont_id = jarray.getJSONObject(i).getInt("cont_id");
                    info.cont_sort = jarray.getJSONObject(i).getInt("cont_sort");
                    info.cont_title = jarray.getJSONObject(i).getString("cont_title");
                    // is3D is optional in the response and defaults to "3D" when absent.
                    try {
                        info.is3D = jarray.getJSONObject(i).getString("is3D");
                    } catch (Exception e) {
                        info.is3D ="3D";
                    }
                    info.small_pic = jarray.getJSONObject(i).getString("small_pic");
                    data.add(info);
                }
                if (data == null || data.size() == 0) {
                	showVRToast("未获取到视频列表");
				}else {
					// Fresh videos show the network works, so they may be played.
					cache_data = false;
					// 缓存最新数据
					SharedPreferences sp = this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					// Stores the raw array text, not the filtered list. commit writes
					// synchronously before returning.
					edit.putString(cacheKeyPrefix + col_name, videolist);
					edit.commit();
				}
                
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ERROR", e.toString());
                if (data != null) {
                    data.clear();
                }
            }
        }
        // 如果获取出现异常，根据标示读取缓存数据
        if (cache_data && (data == null || data.size() == 0) && !TextUtils.isEmpty(col_name)) {
            SharedPreferences sp = this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
            String cache_str = sp.getString(cacheKeyPrefix + col_name, "");
            if (!cache_str.equals("")) {
                try {
                    Log.e("cache_str", cache_str);
                    JSONObject jobject = new JSONObject("{\"videolist\":" + cache_str + "}");
                    JSONArray jarray = jobject.getJSONArray("videolist");
                    // Stops after cache_num (5) kept entries. It uses optInt, so a missing
                    // video_type reads as 0 and the entry is kept; the fresh path uses getInt and
                    // would throw.
                    for (int i = 0; i < jarray.length() && data.size() < cache_num; i++) {
                        info = new VRVideoInfo();
                        info.video_type = jarray.getJSONObject(i).optInt("video_type");
                        if (2 == info.video_type) { // 类型为2的跳过
                            continue;
                        }
                        info.cont_id = jarray.getJSONObject(i).getInt("cont_id");
                        info.cont_sort = jarray.getJSONObject(i).getInt("cont_sort");
                        info.cont_title = jarray.getJSONObject(i).getString("cont_title");
                        try {
                            info.is3D = jarray.getJSONObject(i).getString("is3D");
                        } catch (Exception e) {
                            info.is3D ="3D";
                        }
                        info.small_pic = jarray.getJSONObject(i).getString("small_pic");
                        data.add(info);
                    }
                } catch (Exception e) {
                    Log.e("cache_error", e.toString());
                    if (data != null) {
                        data.clear();
                    }
                }
            }
             
        }

        // Placeholder rows use cont_id -1, which makes startPlayVideo return without doing
        // anything.
        if (data == null || data.size() == 0) {
            data = new ArrayList<VRVideoInfo>();
            for (int i = 0; i < cache_num; i++) {
                VRVideoInfo temp_info = new VRVideoInfo();
                temp_info.cont_id = -1;
                temp_info.cont_sort = -1;
                temp_info.cont_title = "加载中…";
                temp_info.is3D = "";
                temp_info.small_pic = "";
                data.add(temp_info);
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(battery_receiver);
        super.onDestroy();
    }

    private void initView() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        left_back = this.findViewById(R.id.left_back);
        left_back.setClickable(true);
        left_back.setOnClickListener(this);

        right_back = this.findViewById(R.id.right_back);
        right_back.setClickable(true);
        right_back.setOnClickListener(this);

        right_index_tv = (TextView)this.findViewById(R.id.right_index_tv);
        left_index_tv = (TextView)this.findViewById(R.id.left_index_tv);
        right_battery = this.findViewById(R.id.right_battery);
        left_battery = this.findViewById(R.id.left_battery);
        battery_h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, battery_h, dm);
        battery_w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, battery_w, dm);
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the bar is drawn as soon as the receiver is
     * registered and again on each change.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 当前电量
            int current = intent.getExtras().getInt("level");
            // 电池总量
            int total = intent.getExtras().getInt("scale");
            // Turns the charge into a fraction. For example, level 45 and scale 100 give 0.45.
            float battery_percent = 1f * current / total;
            setBatteryView(battery_percent);
        }
    }

    @Override
    public void onClick(View v) {
        // Both back buttons, one per eye view, close the activity.
        int id = v.getId();
        switch (id) {
        case R.id.left_back:
        case R.id.right_back:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Headset handling needs both the setting and a wired headset; otherwise keys behave
        // normally.
        if (!earphone_ctrl || !isWiredHeadsetOn()) {
            return super.onKeyDown(keyCode, event);
        } else {
            int index = left_view.getSelectIndex();
            // A visible gprs_ll means the mobile-data confirmation dialog is open.
            boolean ask_gprs = findViewById(R.id.gprs_ll).getVisibility()==View.VISIBLE;
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // Volume and media keys move the selection one step. They are consumed even while
                // blocked, so the volume does not change in headset mode.
                if (!is_loading && !ask_gprs) {
                    Log.e("KEY:", "+");
                    left_view.selectTo(index + 1, true);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (!is_loading && !ask_gprs) {
                    Log.e("KEY:", "-");
                    left_view.selectTo(index - 1, true);
                }
                return true;
            default:
                Log.e("KEY", keyCode + "");
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!earphone_ctrl || !isWiredHeadsetOn()) {
            return super.onKeyUp(keyCode, event);
        } else {
            int index = left_view.getSelectIndex();
            boolean ask_gprs = findViewById(R.id.gprs_ll).getVisibility()==View.VISIBLE;
            switch (keyCode) {
            // In headset mode the hook key works on release. One press plays the selected entry
            // after 500 ms, and a second press within that time exits, or closes the dialog when
            // it is open.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (is_loading) { //正在加载，屏蔽
                    return true;
                }
                
                if (ask_gprs) { //土豪弹框
                    // Removing the pending confirm first lets a second quick press cancel the play
                    // queued by the first one.
                    net_handler.removeMessages(NET_MSG);
                    // Only the release counts, so one press is not handled twice.
                    if (KeyEvent.ACTION_UP == event.getAction()) { // 当是抬起的时候，才进行响应
                        long temp_time = System.currentTimeMillis();
                        // Uses its own timestamp, dlg_hook_time, so presses in the dialog never
                        // pair with presses on the list.
                        if ((temp_time - dlg_hook_time) < hook_delay) {
                            Log.e("temp_time", temp_time + "," + dlg_hook_time);
                            // 双击，关闭弹框
                            findViewById(R.id.gprs_ll).setVisibility(View.GONE);
                        } else {
                            dlg_hook_time = temp_time;
                            // 播放操作
                            Message msg = new Message();
                            msg.what = NET_MSG;
                            msg.arg1 = index;
                            net_handler.sendMessageDelayed(msg, hook_delay);
                        }
                    }
                    return true;
                }
                //退出
                Log.e("KEY:", "hook");
                // The counter goes back to 0 after 1000. A message still pending across that reset
                // compares against the new count.
                hook_down_count++;
                if (hook_down_count > 1000) {
                    // 防止超大值
                    hook_down_count = 0;
                }
                long current_time = System.currentTimeMillis();

                // For example, releases at 1000 ms and then 1300 ms are 300 ms apart, which is
                // under 500, so the activity finishes.
                if (current_time - last_hook_time < hook_delay) {
                    // 双击，退出界面
                    finish();
                } else {
                    last_hook_time = current_time;
                    // 设置一个Message，延迟500ms后，如果没有第二次点击，则按照播放处理
                    Message msg = new Message();
                    msg.arg1 = hook_down_count;
                    hookHandler.sendMessageDelayed(msg, hook_delay);
                }
                return true;
          
            default:
                Log.e("KEY", keyCode + "");
                break;
            }

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSelectChange(int index) {
        // Clamps before writing "n/total". For example, index 7 with 5 entries shows "5/5"; with 0
        // entries the index ends at -1 and shows "0/0".
        if (data != null) {
            if (index < 0) {
                index = 0;
            }
            if (index > data.size() - 1) {
                index = data.size() - 1;
            }
            left_index_tv.setText((index + 1) + "/" + (data.size()));
            right_index_tv.setText((index + 1) + "/" + (data.size()));
        }
    }

    private void setBatteryView(float percent) {
        // Width scales with the charge. For example, 0.45 gives (int)(50*0.45) = 22 pixels and
        // falls in the yellow band (over 0.1, at most 0.5).
        right_battery.setLayoutParams(new RelativeLayout.LayoutParams((int)(battery_w * percent), battery_h));
        left_battery.setLayoutParams(new RelativeLayout.LayoutParams((int)(battery_w * percent), battery_h));
        int color;
        if (percent > 0.5f) {
            color = getResources().getColor(R.color.green);
        } else if (percent > 0.1f) {
            color = getResources().getColor(R.color.yellow);
        } else {
            color = getResources().getColor(R.color.md_red_500);
        }
        right_battery.setBackgroundColor(color);
        left_battery.setBackgroundColor(color);
    }

    private void showNoNetToast() {
        // Hides the overlay first, which also cancels any pending play request. The toast text is
        // not set here, so it shows whatever left_tv and right_tv last held.
        showLoadingDlg(false);
        findViewById(R.id.toast_ll).setVisibility(View.VISIBLE);
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                findViewById(R.id.toast_ll).setVisibility(View.GONE);
            };
        }.sendEmptyMessageDelayed(0, 1000);
    }

    public void showVRToast(String str) {
        // Writes the same text into both eye views and hides the toast after one second.
        findViewById(R.id.toast_ll).setVisibility(View.VISIBLE);
        TextView lv = (TextView)findViewById(R.id.left_tv);
        TextView rv = (TextView)findViewById(R.id.right_tv);
        lv.setText(str);
        rv.setText(str);
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                findViewById(R.id.toast_ll).setVisibility(View.GONE);
            };
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Checks run in order: placeholder row, no network, cached list, mobile data without the
     * "set_gprs" setting (opens the dialog), and only then play. index must be inside data.
     */
    private void startPlayVideo(int index) {
        VRVideoInfo info = data.get(index);
        if (-1 == info.cont_id) {
            return;
        }

        if (NetUtils.getType(this) == -1) {
            showNoNetToast();
        } else if (cache_data) {
            // 缓存数据，不播放
        	showLoadingDlg(false);
            showVRToast("获取视频失败");
            return;

        } else if (NetUtils.isMobile(this) && !SetUtils.getBooleanSet(this, "set_gprs")) {
            showNetDialog(index);
        } else { // 播放视频
        	StereoPlayerController.iftips=true;
        	
            Log.e("startPlay", info.cont_id+"");
            rq = new VRRequest(this);
            // Passes false as the last argument; net_handler passes true after the mobile-data
            // dialog.
            rq.playVR(info.cont_id, info.cont_title, info.is3D,false);

            showLoadingDlg(true);
        }

    }

    public void showLoadingDlg(boolean show) {
    	// The overlay view is looked up once and reused.
    	if (loading_rl==null) {
    		loading_rl = this.findViewById(R.id.loading_rl);
    	}
        if (show) {
        	
            loading_rl.setVisibility(View.VISIBLE);
            final ImageView left_img = (ImageView) loading_rl.findViewById(R.id.left_img);
            final ImageView right_img = (ImageView) loading_rl.findViewById(R.id.right_img);
            // The frames are set and started in a posted runnable, because an AnimationDrawable
            // started before its view is attached may not run.
            right_img.post(new Runnable() {
				
				@Override
				public void run() {
					left_img.setBackgroundResource(R.drawable.video_loading2);
		            right_img.setBackgroundResource(R.drawable.video_loading2);
		            AnimationDrawable l_anim = (AnimationDrawable) left_img.getBackground();
		            AnimationDrawable r_anim = (AnimationDrawable) right_img.getBackground();
		            l_anim.start();
		            r_anim.start();
				}
			});
            
            is_loading = true;
            // Reapplies the immersive flags while the overlay is shown.
            loading_rl.setSystemUiVisibility(getUiOption(loading_rl));
        } else {
        	// Hiding the overlay always cancels the current play request, even when the overlay is
        	// not visible.
        	if (null != rq) {
				rq.cancelPlay();
			}
        	// Animations are stopped and is_loading is cleared only if the overlay is actually
        	// showing.
        	if (loading_rl.getVisibility()==View.VISIBLE) {
        		ImageView left_img = (ImageView) loading_rl.findViewById(R.id.left_img);
                AnimationDrawable l_anim = (AnimationDrawable) left_img.getBackground();
                ImageView right_img = (ImageView) loading_rl.findViewById(R.id.right_img);
                AnimationDrawable r_anim = (AnimationDrawable) right_img.getBackground();
                try {
                    l_anim.stop();
                    r_anim.stop();
                } catch (Exception e) {
                    
                }

                loading_rl.setVisibility(View.GONE);
                is_loading = false;
			}
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        // Returning from playback hides the overlay and cancels the request, then reapplies the
        // immersive flags.
        showLoadingDlg(false);
        getWindow().getDecorView().setSystemUiVisibility(getUiOption(left_view));
        Handler h = new Handler();
        // After 500 ms, checks whether the video just watched should roll over to the next one. On
        // the first resume data is still null, so playNext returns at once.
        h.postDelayed(new Runnable() {
            
            @Override
            public void run() {
               playNext();
            }
        }, 500);
        
    }

    // 土豪view

    private void showNetDialog(final int index) {
        // Shows the mobile-data dialog for one entry. Each call attaches new listeners that
        // capture this index. Yes sends NET_MSG straight away and cancel only hides the dialog.
        // The text images appear only in headset mode.
        final View net_dialog = findViewById(R.id.gprs_ll);
        net_dialog.setVisibility(View.VISIBLE);
        View right_yes = net_dialog.findViewById(R.id.right_yes);
        View left_yes = net_dialog.findViewById(R.id.left_yes);
        View right_cancel = net_dialog.findViewById(R.id.right_cancel);
        View left_cancel = net_dialog.findViewById(R.id.left_cancel);
        View left_text_img = net_dialog.findViewById(R.id.left_text_img);
        View right_text_img = net_dialog.findViewById(R.id.right_text_img);
        if (earphone_ctrl && isWiredHeadsetOn()) { // 耳机控制时显示左右提示图
            left_text_img.setVisibility(View.VISIBLE);
            right_text_img.setVisibility(View.VISIBLE);
        } else {
            left_text_img.setVisibility(View.GONE);
            right_text_img.setVisibility(View.GONE);
        }
        View.OnClickListener yesListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = NET_MSG;
                msg.arg1 = index;
                net_handler.sendMessage(msg);
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                net_dialog.setVisibility(View.GONE);
            }
        };

        left_yes.setOnClickListener(yesListener);
        right_yes.setOnClickListener(yesListener);

        left_cancel.setOnClickListener(cancelListener);
        right_cancel.setOnClickListener(cancelListener);

        left_yes.setSystemUiVisibility(getUiOption(left_yes));
    }
    
    private long dlg_hook_time = 0;

    private final int NET_MSG = 512;

    /**
     * Hides the dialog, clearing StereoPlayerController.iftips if the dialog was open, then plays
     * data[arg1]. The index is the one captured when the dialog opened or when the hook was
     * pressed.
     */
    private Handler net_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int index = msg.arg1;
            View net_dialog = findViewById(R.id.gprs_ll);
            if (net_dialog != null) {
                if (net_dialog.getVisibility() == View.VISIBLE) {
                    StereoPlayerController.iftips = false;
                }
                net_dialog.setVisibility(View.GONE);
            }
            VRVideoInfo info = data.get(index);
            // 播放视频
            rq = new VRRequest(VRSecordActivity.this);
            rq.playVR(info.cont_id, info.cont_title, info.is3D,true);
            showLoadingDlg(true);
        };
    };

    @Override
    public void onDataCallBack(String json_str) {
        Log.e("data_call_back", json_str);
        // Only reports a failed list when the device is online; offline, initData quietly uses the
        // cache or placeholders.
        if (NetUtils.getType(this) != -1
                && (TextUtils.isEmpty(json_str) || json_str.trim().equals("[]"))) {
            // 获取视频，但是数据失败
            showLoadingDlg(false);
            showVRToast("获取视频列表失败");
        }
        initData(json_str);
        // 关闭对话框
        showLoadingDlg(false);
        // One adapter serves both lists, and each list is bound to the other so that scrolling and
        // selection stay in step.
        adapter = new VRSecondListAdapter(this, data);
        left_view.bindView(right_view);
        right_view.bindView(left_view);
        left_view.setAdapter(adapter);
        right_view.setAdapter(adapter);
        left_view.setOnItemClickListener(itemClickListener);
        right_view.setOnItemClickListener(itemClickListener);
        // Posted so the selection runs after the new adapter has been laid out. The start position
        // depends on the size: up to 2 entries → 0, 3 or 4 → 1, more → 2. For example, 5
        // placeholders select position 2 and show "3/5".
        left_view.post(new Runnable() {
            @Override
            public void run() {
                int to_position;
                switch (data.size()) {
                case 0:
                case 1:
                case 2:
                    to_position = 0;
                    break;
                case 3:
                case 4:
                    to_position = 1;
                    break;

                default:
                    to_position = 2;
                    break;
                }
                if (data == null || data.size() == 0) {
                    right_index_tv.setText("0/0");
                    left_index_tv.setText("0/0");
                } else {
                    left_view.selectTo(to_position, true);
                    right_index_tv.setText((to_position + 1) + "/" + (data.size()));
                    left_index_tv.setText((to_position + 1) + "/" + (data.size()));
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Intent parameter hides the data field here. Missing extras are caught, and
        // load_error then stays false.
        if (REQUEST_360_PLAY_CODE == requestCode && RESULT_OK == resultCode) {
            boolean load_error = false;
            try{
            	load_error = data.getExtras().getBoolean("load_error");
            }catch (Exception e) {
				Log.e("360_play_error", e.toString());
			}
            if (load_error) {
            	showLoadingDlg(false);
            	showVRToast("获取数据失败");
			}
        }
    }

    private boolean isWiredHeadsetOn() {
        // 调用 AudioManager 的 isWiredHeadsetOn（），判断 3.5MM 线
        // 是否在使用
        if (localAudioManager == null) {
            // The AudioManager is fetched once and cached.
            localAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        }

        return localAudioManager.isWiredHeadsetOn();
    }

    /**
     * 沉浸式 隐藏虚拟按键
     */
    public void hideSystemBars() {

        // Applies the immersive flags now and reapplies them from the listener whenever the system
        // UI visibility changes to any value other than 6.
        int newUiOptions = getUiOption(getWindow().getDecorView());

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 隐藏的时候，不用再执行。
                Log.e("visibility", visibility + "");
                View view = getWindow().getDecorView();
                int option = getUiOption(view);

                if (visibility != 6) {
                    view.setSystemUiVisibility(option);
                }

            }
        });

    }

    /**
     * OR sets the three flags. A flag that is already on stays on, and calling this twice gives
     * the same value.
     */
    private int getUiOption(View view) {
        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = view.getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly and they hide again without
        // clearing these flags.
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return newUiOptions;
    }

    private void fitScreen() {
        // Sets the top margins of the title and the divider line from the values MyApplication
        // computes for this screen.
        vr_size = MyApplication.GetVRSize(this);

        View vr_title = findViewById(R.id.vr_title);
        RelativeLayout.LayoutParams title_lp = (RelativeLayout.LayoutParams)vr_title.getLayoutParams();
        title_lp.setMargins(0, vr_size.vr_title_margin_top, 0, 0);
        vr_title.setLayoutParams(title_lp);

        View line = findViewById(R.id.line);
        RelativeLayout.LayoutParams line_lp = (RelativeLayout.LayoutParams)line.getLayoutParams();
        line_lp.setMargins(0, vr_size.vr_line_margin_top, 0, 0);
        line.setLayoutParams(line_lp);

        Log.e("vr_size", vr_size.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
    	 // Closes the page and session that onResume opened with MobclickAgent.
    	 MobclickAgent.onPageEnd(getClass().getName());
         MobclickAgent.onPause(this);
    }

    /**
     * Static, so one record is shared by every instance of this activity and outlives each one.
     */
    public static LastVRPlay played;

    public static LastVRPlay getLastPlayed() {
        if (null == played) {
            played = new LastVRPlay();
        }
        return played;
    }

    /**
     * Advances only when the selected title matches the record, allTime > 0, and playedTime is 0
     * or equal to allTime. For example, 120000 of 120000 on entry 1 selects and plays entry 2;
     * 60000 of 120000 does not. The record is reset afterward, except when data is empty.
     */
    private void playNext() {
        Log.e("playNext", getLastPlayed().toString());

        // 更新当前选中电影
        int select_index = left_view.getSelectIndex();
        if (data == null || data.size() == 0) {
            return;
        }
        String played_title = data.get(select_index).cont_title;
        if (!TextUtils.isEmpty(played_title) && played_title.equals(getLastPlayed().title)) {
            long played_time = getLastPlayed().playedTime;
            long all_time = getLastPlayed().allTime;
            if (played_time >= 0 && all_time > 0 && (played_time == all_time || played_time == 0)) {
                select_index++;
                // If the finished entry was the last one, playback stops there and does not wrap
                // to the first entry.
                if (select_index > (data.size() - 1)) {
                    getLastPlayed().reset();
                    return;
                } else {
                    left_view.selectTo(select_index, true);
                    startPlayVideo(select_index);
                }
            }

        }
        getLastPlayed().reset();
    }

}
