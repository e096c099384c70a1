/*
 * Shows a launch screen that, after a fixed five-second wait, either opens the guide screen once
 * per app version name or shows a stored ad image with a skip countdown before opening the main
 * tab screen. onCreate schedules that decision and starts the MyApplication calls at once.
 * postDeLay drives the countdown through the static MyApplication.ADTIME, which the skip label,
 * onResume and onActivityResult also read or reset. While the screen is resumed, an orientation
 * sensor listener feeds tilt changes to the LoadingSurfaceView. Tapping the ad image opens
 * AdActivity for a result, and that result sends the user to the main tab screen.
 */
package com.evtelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.AppUtils;
import com.evtelor.common.BitmapUtil;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.DeviceInfo;
import com.evtelor.common.DisplayUtils;
import com.evtelor.common.L;
import com.evtelor.common.PreferenceUtils;
import com.evtelor.widget.LoadingSurfaceView;
import com.norsaren.utils.VideoUtils;

import java.io.File;

public class LoadingActivity extends BaseActivity {
    /**
     * Preference keys: ADTIME holds the ad display time in seconds, ADPATH a comma-separated local
     * image path whose first entry is shown, and ADPURL the address opened when the image is
     * tapped.
     */
    public static final String ADTIME = "ADTIME";
    public static final String ADPATH = "ADPATH";
    public static final String ADPURL = "ADPURL";

    public static final String ACTIONID = "ACTIONID";
    public static final String ACTIONPATH = "ACTIONPATH";
    public static final String ACTIONDATE = "ACTIONDATE";
    public static final String ACTIONURL = "ACTIONURL";


    private TextView least;
    public ImageView img;

    /**
     * Set when the ad image is tapped; it stops the countdown from navigating, so onActivityResult
     * does the navigation instead.
     */
    public boolean ifclick = false;

    /**
     * False between onStop and onResume; a tick that runs while hidden neither navigates nor
     * reschedules, which leaves ADTIME negative so that onResume can resume the countdown.
     */
    public boolean ifshow = true;

    /**
     * True while a countdown tick is pending, so onResume does not post a second chain of ticks.
     */
    private boolean ticking = false;

    public static final int RQ = 10001;

    private LoadingSurfaceView loadingsfv;

    /**
     * TIME_DELAY is the wait before the guide-or-ad decision, TIME_DELAY_S the fallback ad time
     * when none is stored, and TIME_DELAY_F the one-second countdown step.
     */
    public static final int TIME_DELAY = 5000;
    public static final int TIME_DELAY_S = 3000;
    public static final int TIME_DELAY_F = 1000;

    private SensorManager sensorManager;
    /**
     * Previous orientation reading; it starts at zero, which is why the first reading is not
     * passed on.
     */
    private float[] lastSensor = {0f, 0f, 0f};
    private MySensorEventListener mySensorEventListener;

    private boolean firstSensor = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        loadingsfv = (LoadingSurfaceView) findViewById(R.id.loadingsfv);
        least = (TextView) findViewById(R.id.least);

        least.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Zeroing ADTIME keeps onResume from restarting the countdown, and any pending
                // tick finds the activity finishing.
                MyApplication.ADTIME = 0;
                Intent intent = new Intent();
                intent.setClass(LoadingActivity.this, MainTabActivity.class);
                overridePendingTransition(R.anim.an_fade_out, R.anim.an_fade_in);
                startActivity(intent);
                LoadingActivity.this.finish();
            }

        });

        // When the launcher starts this activity inside a task that already exists, this duplicate
        // instance closes without doing any of the work below.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action.equals(Intent.ACTION_MAIN)) {
                Log.e("way", "finish");
                finish();
                return;
            }
        }
        printPhoneInfo(this);

        // The guide-or-ad decision runs after TIME_DELAY, while the MyApplication calls at the end
        // of onCreate start immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                boolean guide_seen = true;

                String version_str = AppUtils.getVersionName(LoadingActivity.this);
                SharedPreferences sp = getSharedPreferences("share_data", MODE_PRIVATE);
                String last_version = sp.getString("guide_version", "");
                Log.e("way", "version_str=" + version_str + "last_version=" + last_version);
                // Any stored version other than the current name, including the empty default on
                // first launch, counts as unseen; saving the current name makes the guide appear
                // once per version name.
                if (!last_version.equals(version_str)) {
                    guide_seen = false;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("guide_version", version_str);
                    editor.commit();
                }

                if (guide_seen) {
                    L.e("进闪屏");
                    img = (ImageView) findViewById(R.id.img);
                    img.setVisibility(View.VISIBLE);
                    String adpicpath = PreferenceUtils.getPrefString(LoadingActivity.this, ADPATH, "");
                    L.e("adpicpath=" + adpicpath);

                    // A missing stored path or a missing file skips the ad: postDeLay(0) opens the
                    // main tab screen after a single tick.
                    if (!TextUtils.isEmpty(adpicpath) && new File(adpicpath).exists()) {
                        final String adUrl = PreferenceUtils.getPrefString(LoadingActivity.this, ADPURL, "");
                        if (!TextUtils.isEmpty(adUrl)) {
                            img.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (CommonUtils.isFastDoubleClick()) {
                                        return;
                                    }

                                    ifclick = true;
                                    String webviewurl = adUrl;

                                    if (!webviewurl.startsWith("http://") && !webviewurl.startsWith("https://")) {
                                        webviewurl = "http://" + webviewurl;
                                    }


                                    Intent intent = new Intent(LoadingActivity.this, AdActivity.class);
                                    intent.putExtra("webviewurl", webviewurl);
                                    startActivityForResult(intent, RQ);
                                }

                            });
                        }


                        String[] path = adpicpath.split(",");

                        // Only the first comma-separated path is decoded, sampled against 1080 by
                        // 1920; a null, recycled or under-1000-byte bitmap is treated as no ad.
                        bm = BitmapUtil.decodeSampledBitmapFromFile(path[0], 1080, 1920);
                        if (bm != null && !bm.isRecycled() && bm.getByteCount() >= 1000) {
                            L.e("ad", "显示图片");

                            img.setImageBitmap(bm);
                            least.setVisibility(View.VISIBLE);

                            // stored ad time is in seconds
                            int time = PreferenceUtils.getPrefInt(LoadingActivity.this, ADTIME, 0);
                            // A missing or non-positive time falls back to 3 seconds. One second
                            // is subtracted because the tick already in flight counts: 3 s gives
                            // postDeLay(2000), which shows 3, 2, 1 and leaves after three
                            // one-second ticks.
                            if (time <= 0) {
                                time = TIME_DELAY_S / 1000;
                            }
                            L.e("postDeLay(time)=" + time);
                            postDeLay(time * 1000 - TIME_DELAY_F);
                        } else {
                            postDeLay(0);
                        }
                    } else {
                        postDeLay(0);
                    }
                } else {
                    L.e("进引导");
                    intent.setClass(LoadingActivity.this, GuideActivity.class);
                    overridePendingTransition(R.anim.an_fade_out, R.anim.an_fade_in);
                    startActivity(intent);
                    LoadingActivity.this.finish();
                }
            }
        }, TIME_DELAY);

        MyApplication.autoLogin(this);
        MyApplication.getIfUpdate(this);
        MyApplication.getAD(this);
        MyApplication.getAction(this);
    }


    /**
     * Counts down in one-second steps through the static ADTIME, which holds the negated
     * milliseconds still to run after the current tick. Trace for 2000: ADTIME becomes -2000 and
     * the label reads 3s; the tick raises ADTIME to -1000 and calls postDeLay(1000), label 2s; the
     * next tick raises it to 0 and calls postDeLay(0), label 1s; the tick after that sees 0 and
     * opens the main tab screen.
     */
    public void postDeLay(int time) {
        MyApplication.ADTIME = 0 - time;
        least.setText("跳过" + ((time + TIME_DELAY_F) / 1000) + "s");
        Log.e("way", "MyApplication.ADTIME=" + MyApplication.ADTIME);
        ticking = true;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ticking = false;
                // A tap on the ad, a hidden activity or a finishing one ends the chain here;
                // ticking is already false, so onResume may start it again.
                if (!ifclick && ifshow && !isFinishing()) {
                    if (MyApplication.ADTIME == 0) {
                        Intent intent = new Intent();
                        intent.setClass(LoadingActivity.this, MainTabActivity.class);
                        overridePendingTransition(R.anim.an_fade_out, R.anim.an_fade_in);
                        startActivity(intent);
                        LoadingActivity.this.finish();
                    } else {
                        MyApplication.ADTIME += TIME_DELAY_F;
                        postDeLay(0 - MyApplication.ADTIME);
                    }
                }

            }
        }, TIME_DELAY_F);
    }


    public void doChange() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float one = 40;
        one = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, one, metrics);
        L.i("metrics.xdpi" + metrics.xdpi + "40pt转化为=" + DisplayUtils.dp2px(this, (int) one));
    }


    /**
     * 在后台测试机型相关信息用
     */
    public void printPhoneInfo(Activity act) {
        String deviceinfo = DeviceInfo.getDeviceInfo(act);

        L.e(deviceinfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Whatever the result code, returning from AdActivity goes straight to the main tab
        // screen.
        if (requestCode == RQ) {
            Log.e("way", "requestCode=" + requestCode);
            MyApplication.ADTIME = 0;
            Intent intent = new Intent();
            intent.setClass(LoadingActivity.this, MainTabActivity.class);
            overridePendingTransition(R.anim.an_fade_out, R.anim.an_fade_in);
            startActivity(intent);
            LoadingActivity.this.finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        ifshow = true;
        // Resumes a countdown cut off by onStop, using the remaining milliseconds held in ADTIME.
        if (MyApplication.ADTIME < 0 && !ticking) {
            postDeLay(0 - MyApplication.ADTIME);
        }

        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }

        if (mySensorEventListener == null) {
            mySensorEventListener = new MySensorEventListener();
        }

        // The listener is registered on each resume and removed in onPause, so readings arrive
        // only while the screen is in the foreground.
        Sensor sensor_orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        //监听器，第三个参数测定更新速度
        sensorManager.registerListener(mySensorEventListener, sensor_orientation, SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    protected void onPause() {

        if (sensorManager != null && mySensorEventListener != null) {
            sensorManager.unregisterListener(mySensorEventListener);
        }

        super.onPause();
    }

    public void requestTrueAddress(final String playURL) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String response = VideoUtils.getVideoPlay("http://v.youku.com/v_show/id_XMTczODA2NTI5Ng==.html?f=28240214&spm=a2hww.20023042.m_223465.5~5~5~5!2~5~5~A.StLg6c&from=y1.3-idx-beta-1519-23042.223465.4-1", "real");
                Log.e("video", response);

                VideoUtils.getVideoPlay("http://www.acfun.tv/v/ab1470448_26", "real");
                Log.e("video", response);

                VideoUtils.getVideoPlay("http://www.acfun.tv/v/ac3133983", "real");
                Log.e("video", response);

                VideoUtils.getVideoPlay("http://www.acfun.tv/v/ac3126420", "real");
                Log.e("video", response);

                VideoUtils.getVideoPlay("http://www.bilibili.com/video/av6393452/", "real");
                Log.e("video", response);

                VideoUtils.getVideoPlay("http://www.bilibili.com/video/av6148090/", "real");
                Log.e("video", response);

                VideoUtils.getVideoPlay("http://www.bilibili.com/video/av6361662/", "real");
                Log.e("video", response);

                VideoUtils.getVideoPlay("http://www.bilibili.com/video/av6355205/", "real");
                Log.e("video", response);


            }
        }).start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back ends the whole process rather than only this screen, so pending countdown ticks and
        // other work in the process stop with it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            System.exit(0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ifshow = false;

    }

    Bitmap bm;

    @Override
    protected void onDestroy() {
        Log.e("way", "onDestroy");
        loadingsfv.stopDraw();
        super.onDestroy();
        // The ad bitmap decoded in onCreate is freed here, once the activity is being destroyed.
        if (bm != null) {
            bm.recycle();
        }
    }

    private final class MySensorEventListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            //方向传感器数据
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

                float x = event.values[SensorManager.DATA_X];
                float y = event.values[SensorManager.DATA_Y];
                float z = event.values[SensorManager.DATA_Z];

                // Orientation angles wrap at 360, so a jump larger than 300 degrees is taken as a
                // small move across the wrap: a last value of 359 and a new value of 1 give dx
                // 358, corrected to -2.
                float dx = lastSensor[0] - x;
                float dy = lastSensor[1] - y;

                if (dx > 300) {
                    dx -= 360;
                }
                if (dx < -300) {
                    dx += 360;
                }

                if (dy > 300) {
                    dy -= 360;
                }
                if (dy < -300) {
                    dy += 360;
                }

                lastSensor[0] = x;
                lastSensor[1] = y;
                lastSensor[2] = z;

                // The first reading would be compared with the zero start values, so it only
                // primes lastSensor; later deltas are scaled by 8 before they reach the surface
                // view.
                if (loadingsfv != null && !firstSensor) {
                    loadingsfv.onDeviceMove(dx * 8.0f, dy * 8.0f);
                }

                firstSensor = false;

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
