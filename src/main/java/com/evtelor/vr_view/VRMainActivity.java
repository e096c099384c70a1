/*
 * Shows a category list as two side-by-side list views that share one adapter, reads the selection
 * from the left view, and opens the chosen category in VRSecordActivity. The list is copied and
 * reordered from MyApplication.titlelst when that is set; otherwise it comes from a network
 * request, with VRDataCache or five placeholder entries as the fallback. When the earphone setting
 * is on and a wired headset is plugged in, headset keys move the selection. One hook press opens
 * the selected entry and two quick presses leave the activity. A battery receiver resizes and
 * recolours two battery bars. A one-time explanation overlay appears once the screen is landscape,
 * and while it shows it swallows keys.
 */
package com.evtelor.vr_view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtelor.R;
import com.evtelor.base.MyApplication;
import com.evtelor.common.NetUtils;
import com.evtelor.common.SetUtils;
import com.evtelor.entity.TitleFirst;
import com.evtelor.entity.TitleFirstPaser;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.norsaren.utils.EncryptUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class VRMainActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so it outlives this instance; onSaveInstanceState writes the left view's selection
     * here rather than into the Bundle.
     */
    private static int save_index = -1;
    private View left_back;
    private View right_back;
    /**
     * The left view is the reference for selection: key handling, hook presses and restored state
     * all read getSelectIndex() from it.
     */
    private VRHorizontalListView left_view;
    private VRHorizontalListView right_view;
    private VRMainListAdapter adapter;
    /**
     * Replaced wholesale by the request callbacks, which then push the new list to the adapter
     * through setData.
     */
    private ArrayList<TitleFirst> titlelist = new ArrayList<>();
    private BatteryReceiver battery_receiver;
    // ui component
    private View right_battery;
    private View left_battery;
    private AudioManager localAudioManager;
    /**
     * Becomes true whenever the list was loaded from VRDataCache, and is forwarded to
     * VRSecordActivity as the "cache_data" extra.
     */
    private boolean cache_data = false;
    /**
     * Read once in onCreate from the "set_earphone" setting; it gates both the headset key
     * handling and the explanation overlay.
     */
    private boolean earphone_ctrl = false;
    private long last_hook_time = 0;
    /**
     * Press counter used by hookHandler to tell whether a newer hook press happened after a
     * delayed message was queued.
     */
    private int hook_down_count = 0;
    /**
     * Window in milliseconds for a double press: presses at t=1000 and t=1300 differ by 300 < 500,
     * so they count as one double press.
     */
    private int hook_delay = 500;

    /**
     * Reports level/scale as a fraction; for example level 45 with scale 100 gives 0.45, which
     * setBatteryView turns into bar width and colour.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int current = intent.getExtras().getInt("level");// 获得当前电量
            int total = intent.getExtras().getInt("scale");// 获得总电量
            float battery_percent = 1.0f * current / total;
            setBatteryView(battery_percent);
        }
    }

    // ui component
    private int battery_h = 23;
    /**
     * Full bar size in pixels; initView passes both through COMPLEX_UNIT_PX, which keeps them at
     * 23 and 50.
     */
    private int battery_w = 50;
    // fit screen
    private VRSize vr_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title and fullscreen
        // setup has to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemBars();
        setContentView(R.layout.activity_vrmain);
        // Read before any key or overlay logic runs, since onKeyDown, onKeyUp and showExplainDlg
        // all branch on it.
        earphone_ctrl = SetUtils.getBooleanSet(this, "set_earphone");
        initView();
        // battery receiver
        IntentFilter battery_filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        battery_receiver = new BatteryReceiver();
        registerReceiver(battery_receiver, battery_filter);
        left_view = (VRHorizontalListView) findViewById(R.id.left_view);
        right_view = (VRHorizontalListView) findViewById(R.id.right_view);
        // Gestures on both lists stay off for the first 2000 ms and are re-enabled by the delayed
        // runnable below.
        left_view.setGestureAble(false);
        right_view.setGestureAble(false);
        Handler viewHandler = new Handler();
        viewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                left_view.setGestureAble(true);
                right_view.setGestureAble(true);
            }
        },2000);
        // titlelist
        if(MyApplication.titlelst != null){
            // Copying keeps the reordering and removal below from changing the application-wide
            // list.
            titlelist = new ArrayList(MyApplication.titlelst);
            if(titlelist != null && MyApplication.titlelst.size() > 0){
                // 360全景 为列表第一项
                for(int i=0;i<titlelist.size();i++){
                    // Moves the first entry named "360全景" or "全景" to index 0; the break stops the
                    // loop so only one entry moves.
                    TitleFirst temp = titlelist.get(i);
                    if(temp.col_name.equals("360全景") || temp.col_name.equals("全景")){
                        titlelist.remove(i);
                        titlelist.add(0,temp);
                        break;
                    }
                }
                // 过滤精选
                for(int i=0;i<titlelist.size();i++){
                    // Removes every "精选" entry; the i-- re-checks the element that shifts into
                    // slot i, so two adjacent matches are both removed.
                    TitleFirst temp = titlelist.get(i);
                    if(temp.col_name.equals("精选")){
                        titlelist.remove(i);
                        i--;
                    }
                }
            }
        }else{
            // The request is asynchronous, so the adapter below starts with the current list
            // (usually empty), and the callbacks replace it later.
            firstRequest();
        }
        // adapter
        adapter = new VRMainListAdapter(this, titlelist);
        // list view
        left_view.bindView(right_view);
        // Both views get the same adapter instance, so a setData call updates the two halves
        // together.
        right_view.bindView(left_view);
        left_view.setAdapter(adapter);
        right_view.setAdapter(adapter);
        // position
        left_view.setOnItemClickListener(itemClickListener);
        right_view.setOnItemClickListener(itemClickListener);
        // Posted so it runs after layout, using the size of the list at that moment: 0–2 entries
        // select 0, 3–4 select 1, and 5 or more select 2 (7 entries → index 2).
        left_view.post(new Runnable() {
            @Override
            public void run() {
                int to_position = 0;
                switch (titlelist.size()) {
                    case 0:
                    case 1:
                    case 2:
                    {
                        to_position = 0;
                        break;
                    }
                    case 3:
                    case 4:{
                        to_position = 1;
                        break;
                    }
                    default:{
                        to_position = 2;
                        break;
                    }
                }
                left_view.selectTo(to_position, true);
            }
        });
        left_view.setKeepScreenOn(true);

        // Created on the main thread so that showNoNetToast, which touches views, runs there even
        // though the message is sent from the worker thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showNoNetToast();
            }
        };
        try {
            // Worker thread: saves the current list to the cache, queues the no-network toast 500
            // ms later when NetUtils.getType returns -1, sets VRMode, and then hops back to the UI
            // thread for fitScreen because that changes layout params.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // start a thread to save data for cache
                    VRDataCache vrDataCache = new VRDataCache(VRMainActivity.this);
                    vrDataCache.saveData(titlelist);
                    if(NetUtils.getType(VRMainActivity.this)==-1)
                        handler.sendEmptyMessageDelayed(0,500);
                    MyApplication.VRMode = 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fitScreen();
                        }
                    });
                }
            }).start();
        }catch(Exception e){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the immersive flags each time the activity resumes, then starts the
        // orientation polling 1 s after the next layout pass.
        getWindow().getDecorView().setSystemUiVisibility(getUiOption(left_view));
        left_view.post(new Runnable() {
            @Override
            public void run() {
                explainHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    /**
     * Polls every 500 ms until the configuration is landscape, then calls showExplainDlg once and
     * stops rescheduling.
     */
    private Handler explainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int temp_orientation = getResources().getConfiguration().orientation;
            if(Configuration.ORIENTATION_LANDSCAPE == temp_orientation) {
                showExplainDlg();
                return;
            }
            explainHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    private boolean explain_show = false;
    @SuppressWarnings("ConstantConditions")
    public void showExplainDlg() {
        // Shows the overlay only when the earphone setting is on and "vr_main_count" is still 0.
        // The count is raised to 1 and committed before the overlay appears, so later launches
        // skip it. explain_show makes both key handlers swallow input until the overlay closes.
        if(earphone_ctrl) {
            SharedPreferences sp = getSharedPreferences("share_data", Context.MODE_PRIVATE);
            int count = sp.getInt("vr_main_count", 0);
            if (count == 0) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("vr_main_count", ++count);
                editor.commit();
                final RelativeLayout first_run_rl = (RelativeLayout) findViewById(R.id.first_run_rl);
                first_run_rl.setVisibility(View.VISIBLE);
                explain_show = true;
                View back_rl = first_run_rl.findViewById(R.id.back_rl);
                back_rl.setClickable(true);
                back_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        explain_show = false;
                        first_run_rl.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; VRMode goes back to 0, the value it
        // has outside this screen.
        unregisterReceiver(battery_receiver);
        MyApplication.VRMode = 0;
        super.onDestroy();
    }

    private void initView(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        left_back = findViewById(R.id.left_back);
        left_back.setClickable(true);
        // Both back views route to onClick, where either one finishes the activity.
        left_back.setOnClickListener(this);
        right_back = findViewById(R.id.right_back);
        right_back.setClickable(true);
        right_back.setOnClickListener(this);
        right_battery = findViewById(R.id.right_battery);
        left_battery = findViewById(R.id.left_battery);
        battery_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,battery_h,dm);
        battery_w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,battery_w,dm);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back:
            case R.id.right_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is showing, every key-down is consumed. Otherwise volume up or media
        // previous selects index+1, and volume down or media next selects index-1. Returning true
        // keeps the system volume from changing.
        if(!explain_show) {
            if(earphone_ctrl && isWiredHeadsetOn()) {
                final int index = left_view.getSelectIndex();
                switch (keyCode) {
                    // This applies only with the earphone setting on and a wired headset plugged in.
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    case KeyEvent.KEYCODE_VOLUME_UP: {
                        Log.e("KEY:", "+");
                        left_view.selectTo(index + 1, true);
                        return true;
                    }
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                        Log.e("KEY:", "-");
                        left_view.selectTo(index - 1, true);
                        return true;
                    }
                    default: {
                        Log.e("KEY", "" + keyCode);
                        break;
                    }
                }
            }

            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    private long dlg_hook_time = 0;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("keyCode", "" + keyCode);
        // With the overlay up, only hook and back get through. Two hook releases within hook_delay
        // close it (t=1000 stored, t=1300 closes). Back closes it at once. Returning true keeps
        // back from also finishing the activity.
        if(explain_show){
            if(keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_BACK) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                // 耳机按键连按两次关闭说明
                if(KeyEvent.ACTION_UP == event.getAction()) {
                    final long temp_time = System.currentTimeMillis();
                    if (temp_time - dlg_hook_time < hook_delay) {
                        findViewById(R.id.first_run_rl).setVisibility(View.GONE);
                        explain_show = false;
                    } else {
                        dlg_hook_time = temp_time;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                findViewById(R.id.first_run_rl).setVisibility(View.GONE);
                explain_show = false;
            }
            return true;
        }
        if(earphone_ctrl && isWiredHeadsetOn()) {
            final int index = left_view.getSelectIndex();
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK: {
                    // 耳机按键：单击进入选中项，连按两次退出
                    Log.e("KEY:", "hook");
                    // Each press increments the counter. It wraps to 0 past 1000 so it stays
                    // bounded while still differing from the previous press.
                    ++hook_down_count;
                    if (hook_down_count > 1000) {
                        hook_down_count = 0;
                    }
                    final long current_time = System.currentTimeMillis();
                    // A second press within 500 ms finishes the activity. Otherwise the press time
                    // is stored and a message carrying the counter is queued for hook_delay later.
                    if (current_time - last_hook_time < hook_delay) {
                        finish();
                        return true;
                    }
                    last_hook_time = current_time;
                    Message msg = new Message();
                    msg.arg1 = hook_down_count;
                    hookHandler.sendMessageDelayed(msg, hook_delay);
                    return true;
                }
                default: {
                    Log.e("KEY", "" + keyCode);
                    break;
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }
    /**
     * Opens the selected entry only if no press arrived after this message was queued. For
     * example, a message carrying 5 opens when the counter is still 5. If a second press raised it
     * to 6 and finished the activity, the stale message does nothing.
     */
    Handler hookHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int count = msg.arg1;
            if(count == hook_down_count){
                startSecordActivity(left_view.getSelectIndex());
            }
        }
    };
    /**
     * col_id -1 marks an entry that cannot be opened. Taps and hook presses on such an entry, or
     * with no entry selected, do nothing.
     */
    private void startSecordActivity(int index) {
        if (index >= 0 && index < titlelist.size() && -1 != titlelist.get(index).col_id) {
            String videolist = titlelist.get(index).videolist;
            int col_id = titlelist.get(index).col_id;
            // Passes the name, the cache flag and col_id; videolist is read here but never put on
            // the intent.
            Intent intent = new Intent(this, VRSecordActivity.class);
            intent.putExtra("col_name", titlelist.get(index).col_name);
            intent.putExtra("cache_data", cache_data);
            intent.putExtra("col_id", col_id);
            startActivity(intent);
        }
    }

    /**
     * Moves the selection to the tapped position first, so the left view's index matches the entry
     * being opened.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            left_view.selectTo(position, true);
            startSecordActivity(position);
        }
    };

    private void setBatteryView(float percent){
        // Width scales with the fraction: 0.45 × 50 = 22 px (cast truncates), and the height stays
        // at battery_h.
        right_battery.setLayoutParams(new RelativeLayout.LayoutParams((int)(battery_w * percent),battery_h));
        left_battery.setLayoutParams(new RelativeLayout.LayoutParams((int)(battery_w * percent),battery_h));
        int color = getResources().getColor(R.color.green);
        // The else binds to the inner if: above 0.5 stays green, above 0.1 up to 0.5 turns yellow,
        // and 0.1 or below turns red, so 0.5 is yellow and 0.1 is red.
        if(!(percent > .5))
            if(percent > .1)
                color = getResources().getColor(R.color.yellow);
            else color = getResources().getColor(R.color.md_red_500);
        right_battery.setBackgroundColor(color);
        left_battery.setBackgroundColor(color);
    }

    private void showNoNetToast() {
        // Shows the same message in both halves, then a one-off handler hides it 1000 ms later. It
        // is only called from main-thread handlers here.
        findViewById(R.id.toast_ll).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.left_tv)).setText("网络连接失败");
        ((TextView) findViewById(R.id.right_tv)).setText("网络连接失败");

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                findViewById(R.id.toast_ll).setVisibility(View.GONE);
            }
        }.sendEmptyMessageDelayed(0, 1000);

    }

    private void showVRToast(String str) {
        // Same display and 1000 ms hide as showNoNetToast, but with caller-supplied text in both
        // halves.
        findViewById(R.id.toast_ll).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.left_tv)).setText(str);
        ((TextView) findViewById(R.id.right_tv)).setText(str);

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                findViewById(R.id.toast_ll).setVisibility(View.GONE);
            }
        }.sendEmptyMessageDelayed(0, 1000);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The index goes into the static save_index before the superclass saves view state.
        save_index = left_view.getSelectIndex();
        super.onSaveInstanceState(savedInstanceState);
    }
    private final String STATE_INDEX = "state_index";

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private boolean isWiredHeadsetOn() {
        // The AudioManager is fetched on first use and cached for later key events.
        if (localAudioManager == null)
            localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return localAudioManager.isWiredHeadsetOn();
    }

    public void hideSystemBars() {
        // 隐藏虚拟按键
        int newUiOptions = getUiOption(getWindow().getDecorView());
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        // Re-applies the immersive flags whenever system UI visibility changes, unless the
        // reported value equals 6.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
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
     * Sets the three immersive flags on top of the view's current ones.
     */
    private int getUiOption(View view) {
        // ORs onto the view's current flags, so unrelated flags survive, and calling it again
        // gives the same result.
        int uiOptions = view.getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return newUiOptions;
    }

    private void fitScreen() {
        //加载配置
        vr_size = MyApplication.GetVRSize(this);
        //标题
        View vr_title = findViewById(R.id.vr_title);
        RelativeLayout.LayoutParams title_lp = (RelativeLayout.LayoutParams) vr_title.getLayoutParams();
        title_lp.setMargins(0, vr_size.vr_title_margin_top, 0, 0);
        vr_title.setLayoutParams(title_lp);

        View line = findViewById(R.id.line);
        RelativeLayout.LayoutParams line_lp = (RelativeLayout.LayoutParams) line.getLayoutParams();
        line_lp.setMargins(0,vr_size.vr_line_margin_top, 0, 0);
        line.setLayoutParams(line_lp);

        Log.e("vr_size", vr_size.toString());
    }

    private void firstRequest(){
        StringBuilder params = new StringBuilder();
        // col_id is sent empty, with type 0, videoSize 1000 and the user name; OkHttpUtils builds
        // the final URL from these and the action path.
        params.append("&col_id=").append("")
                .append("&type=0")
                .append("&videoSize=1000")
                .append("&username=").append(MyApplication.getUserName(this)) ;
        String url = OkHttpUtils.getActionGetWithUserName(this, "cms/clientI!getColmunTypePList.do",params.toString(),MyApplication.getUserName(this));
        OkHttpUtils.get().url(url).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Reads the body, decrypts its "data" field and parses the list, storing it both
                // here and in MyApplication.titlelst. A parse exception is printed and titlelist
                // keeps its earlier value. An empty body shows a failure toast. Returning null
                // leaves onResponse to decide from titlelist alone.
                String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {
                    JSONObject re = new JSONObject();
                    re = JSONObject.parseObject(res);
                    String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));

                    try {
                        titlelist = TitleFirstPaser.getList(json);
                        MyApplication.titlelst = titlelist;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                    }
                } else {
                    showVRToast("获取数据失败");
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure, falls back to the cached list and sets cache_data. If there is no
                // cache, five "加载中…" entries with col_id -1 are shown, which startSecordActivity
                // refuses to open.
                Log.e("VR First Request error", e.toString());
                showVRToast("获取数据失败");
                VRDataCache vrDataCache = new VRDataCache(VRMainActivity.this);
                ArrayList<TitleFirst> temp = vrDataCache.getData();
                cache_data = true;
                titlelist = temp;
                if(titlelist == null){
                    titlelist = new ArrayList<>();
                    for (int i = 0; i < 5; ++i){
                        TitleFirst temp_title = new TitleFirst(-1, -1,"加载中…");
                        titlelist.add(temp_title);
                    }
                }
                adapter.setData(titlelist);
            }

            @Override
            public void onResponse(Object response, int id) {
                // A non-empty list goes straight to the adapter. Otherwise the same
                // cache-then-placeholder fallback as onError applies.
                if (titlelist != null && titlelist.size() > 0) {
                    adapter.setData(titlelist);
                } else {
                    VRDataCache vrDataCache = new VRDataCache(VRMainActivity.this);
                    ArrayList<TitleFirst> temp = vrDataCache.getData();
                    cache_data = true;
                    titlelist = temp;
                    if(titlelist == null){
                        titlelist = new ArrayList<>();
                        for (int i = 0; i < 5; ++i){
                            TitleFirst temp_title = new TitleFirst(-1, -1,"加载中…");
                            titlelist.add(temp_title);
                        }
                    }
                    adapter.setData(titlelist);
                }
            }
        });
    }
}
