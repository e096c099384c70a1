/*
 * Plays a 360-degree video in a VrVideoView and lets the user seek, change brightness and change
 * volume with touch gestures or wired-headset keys, saving the play position as history. onCreate
 * reads the intent extras, chooses the input format, restores a resume point from the database and
 * loads the video. PlayerListener then marks loading done, seeks to the resume point and starts a
 * watchdog thread that shows a loading view whenever no frame has arrived for over a second. Each
 * frame refreshes the static current_time and all_time (in seconds), which the seek bar,
 * seekOffset, the notification panel and onDestroy's history record all read. Handler timers hide
 * the control bar after 3 s and the notification panel after 1 s, and a connectivity receiver
 * pauses remote playback on mobile data until the user confirms.
 */
package com.evtelor.cardboard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.evtelor.R;
import com.evtelor.activity.EpisodeNextActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.L;
import com.evtelor.common.SetUtils;
import com.evtelor.db.DBManager;
import com.evtelor.db.VideoRecord;
import com.evtelor.vr_view.VRSecordActivity;

import java.io.IOException;

public class CardBoardMainActivity extends BaseActivity implements View.OnClickListener {
	private static VrVideoView vrView;// 360全景视图
	private View touch_view;// 触屏
	private View controller;// 360播放器控制栏
	private TextView time;// 播放总时长
	private TextView title;// 标题名
	private TextView time_current;// 当前播放时间
	private SeekBar seekBar;// 进度条
	private ImageButton pause;// 暂停按钮
	private ImageButton playmode;// 模式选择按钮
	private View head_view;// 头部布局

	private View bg_360_notify;// 通知布局

	private ImageView left_notify_img; // 左边通知布局图标
	private SeekBar left_notify_sb;// 左边通知布局进度条
	private TextView left_notify_tv;// 左边通知布局文字

	private ImageView right_notify_img;// 右边通知布局图标
	private SeekBar right_notify_sb;// 右边通知布局进度条
	private TextView right_notify_tv;// 右边通知布局文字

	private String path_str;// 播放地址
	private String title_str;// 播放标题名

	/**
	 * Both are static and counted in whole seconds, so they outlive a single instance; onDestroy
	 * writes them to history in milliseconds and then resets them to 0.
	 */
	private static int all_time = 0;// 视频总时间秒
	private static int current_time = 0;// 当前播放时间秒

	private boolean seek_bar_touch = false;// 进度条是否被拖动

	/**
	 * Static, and written by togglePause, the connectivity receiver and net_handler; onRestart and
	 * updatePlayProgress read it to decide whether the player may run.
	 */
	private static boolean is_pause = false;// 是否暂停
	private boolean video_load_success = false;// 视频是否可以播放（初步加载成功）

	private static boolean use_gprs = false;// 是否使用手机网络

	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	private static int netStatus = -1;// -1未知，0wifi，1mobile，2未连接
	private static final int NET_UNKNOWN = -1;
	private static final int NET_WIFI = 0;
	private static final int NET_MOBILE = 1;
	private static final int NET_DISCONN = 2;

	private Dialog net_dialog;// 流量提示dialog

	private String pic_url = "";// 预览图片

	/**
	 * Copied into VrVideoView.Options.inputFormat by playVideo, so onCreate must set it before
	 * calling playVideo.
	 */
	private static int player_option;// 播放方式
	private GestureDetector mGestureDetector = null;

	/**
	 * ctrlbar_handler ignores the code when it handles a message; the code exists so
	 * removeMessages can cancel a pending hide before a new 3 s delay is posted.
	 */
	private final int CTRLBAR_MSG = 0x101;

	private final int NOTIFYVIEW_MSG = 0x102;

	private boolean isShow = false;// 控制板是否显示标记

	private boolean play_local = false;// 是否本地播放

	private View back;

	private final int mode_bright = 0;// 调整亮度

	private final int mode_sound = 1;// 调整音量

	private RelativeLayout control_rl;

	private final int mode_play_back = 2;// 快退s

	private final int mode_play_forward = 3;// 快进s

	private int notify_mode = 0;// 通知view模式

	/**
	 * All headset key handling needs three things: this setting, is_in_vr, and a wired headset
	 * plugged in.
	 */
	private boolean earphone_ctrl = false;// 耳机控制标记

	/**
	 * last_hook_time, hook_down_count and hook_delay together tell a single headset-button press
	 * from a double press within 500 ms.
	 */
	private long last_hook_time = 0;// 上次hook按压事件

	private int hook_down_count = 0;// hook按压监听计数

	private int hook_delay = 500;// hook下次监听延时

	private boolean is_in_vr = false;// 是否在VR界面

	private AudioManager localAudioManager;

	/**
	 * Resume point in seconds taken from history; PlayerListener.onLoadSuccess seeks to it and
	 * then clears it to 0.
	 */
	private int seek_to_time = 0;// 打开视频后定位到时间(s)

	// 进度条拖动监听
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (video_load_success) {

			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (video_load_success) {

			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (video_load_success) {
				// The fromUser check stops updatePlayProgress's own setProgress calls from seeking
				// the player again on every frame. The seek bar max is all_time, so progress is in
				// seconds and is multiplied by 1000 for seekTo.
				if (fromUser) {
					vrView.seekTo(progress * 1000);
					time_current.setText(getTimeStr(progress));
					current_time = progress;
				}
			}
		}
	};

	/**
	 * Handles any message by hiding both the control bar and the head view; posts arrive 3000 ms
	 * after a tap, a seek-bar release or a pause toggle.
	 */
	private Handler ctrlbar_handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			setControllerVisibility(false);
		}
	};

	/**
	 * Hides the notification panel; showNotifyView posts it with a 1000 ms delay, and onCreate
	 * sends it at once so the panel starts hidden.
	 */
	private Handler notify_handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			bg_360_notify.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏状态
		hideSystemBars();
		setContentView(R.layout.activity_360main);
		earphone_ctrl = SetUtils.getBooleanSet(this, "set_earphone");
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myNetReceiver, mFilter); // 注册网络状态监听
		initView();
		Bundle extras = getIntent().getExtras();
		// If getExtras() returns null, each call throws and its catch supplies the default. A key
		// that is only missing gives null or false without an exception.
		try {
			path_str = extras.getString("path");
			title_str = extras.getString("name");
		} catch (Exception e) {
			path_str = "";
			title_str = "";
		}
		try {
			use_gprs = extras.getBoolean("use_gprs");
		} catch (Exception e) {
			use_gprs = false;
		}
		try {
			pic_url = extras.getString("pic");
		} catch (Exception e) {
			pic_url = "";
		}
		try {
			play_local = extras.getBoolean("play_local");
		} catch (Exception e) {
			play_local = false;
		}
		try {
			is_in_vr = extras.getBoolean("is_in_vr");
		} catch (Exception e) {
			is_in_vr = false;
		}
		Log.e("CardBoardPath", path_str);
		// Any non-empty path uses format 1. A remote path whose part before '?' ends in .m3u8 (an
		// HLS playlist) uses 2; for example "a.m3u8?t=1" splits to "a.m3u8" and gets 2.
		if (!TextUtils.isEmpty(path_str)) {
			player_option = 1;
			if (!play_local && path_str.split("\\?")[0].endsWith(".m3u8")) {// 切除?后的参数，因为会导致视频格式判断失败
				player_option = 2;
			}
		}
		// Local files never look up a resume point, so seek_to_time stays 0 for them.
		if (!play_local) {
			getPlayHis();
		}
		if (!TextUtils.isEmpty(title_str)) {
			title.setText(title_str);
		}
		if (!TextUtils.isEmpty(path_str)) {
			playVideo(path_str);
		}
		// A single tap toggles the controls, and showing them arms a 3 s auto-hide. Scrolls are
		// ignored (returning false) until the video has loaded.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(final MotionEvent e) {
				ctrlbar_handler.removeMessages(CTRLBAR_MSG);
				if (!isShow) {
					setControllerVisibility(true);
					ctrlbar_handler.sendEmptyMessageDelayed(CTRLBAR_MSG, 3000);
				} else {
					setControllerVisibility(false);
				}
				return true;
			}

			@Override
			public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
					final float distanceY) {
				if (!video_load_success) {
					return false;
				}
				return onScreenScroll(e1, e2, distanceX, distanceY);
			}
		});
		touch_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		// Posted so it runs after the views are attached, leaving the controls hidden at start;
		// this also sets isShow to false.
		touch_view.post(new Runnable() {
			@Override
			public void run() {
				setControllerVisibility(false);// 设置view默认状态
			}
		});

		showLoadingView(true);// 显示加载界面
		notify_handler.sendEmptyMessage(NOTIFYVIEW_MSG);
	}

	// 初始化页面
	private void initView() {
		// vrView is a static field; this assignment points it at the current layout's view.
		vrView = (VrVideoView) findViewById(R.id.vrplay_vwv);
		vrView.setEventListener(new PlayerListener());
		vrView.setKeepScreenOn(true);// 触发屏幕常亮
		control_rl = (RelativeLayout) findViewById(R.id.control_rl);
		touch_view = findViewById(R.id.touch_view);
		touch_view.setClickable(true);
		touch_view.setOnClickListener(this);
		back = findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		pause = (ImageButton) findViewById(R.id.pause);
		pause.setClickable(true);
		pause.setOnClickListener(this);
		time_current = (TextView) findViewById(R.id.time_current);
		time = (TextView) findViewById(R.id.time);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		// Cancels the auto-hide while a finger is on the bar and re-arms it 3 s after release.
		// Returning false lets the SeekBar still handle the drag itself.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ctrlbar_handler.removeMessages(CTRLBAR_MSG);
					break;
				case MotionEvent.ACTION_UP:
					ctrlbar_handler.sendEmptyMessageDelayed(CTRLBAR_MSG, 3000);
					break;
				}
				return false;
			}
		});
		playmode = (ImageButton) findViewById(R.id.playmode);
		head_view = findViewById(R.id.head_view);
		controller = findViewById(R.id.controller);
		// 初始化通知布局
		bg_360_notify = findViewById(R.id.bg_360_notify);
		bg_360_notify.setVisibility(View.GONE);
		left_notify_img = (ImageView) findViewById(R.id.left_notify_img);
		right_notify_img = (ImageView) findViewById(R.id.right_notify_img);
		left_notify_sb = (SeekBar) findViewById(R.id.left_notify_sb);
		right_notify_sb = (SeekBar) findViewById(R.id.right_notify_sb);
		left_notify_tv = (TextView) findViewById(R.id.left_notify_tv);
		right_notify_tv = (TextView) findViewById(R.id.right_notify_tv);
		loading_ll = findViewById(R.id.loading_ll);
		left_loading_img = (ImageView) findViewById(R.id.left_loading_img);
		right_loading_img = (ImageView) findViewById(R.id.right_loading_img);
		loading_ll.setVisibility(View.GONE);
	}

	/**
	 * The record's duration holds the played position and its playtime holds the total length,
	 * both in ms, matching what onDestroy stores. For example, 30000 of 600000 gives seek_to_time
	 * 30. A record played to the end, such as 600000 of 600000, sets current_time to 0 and so
	 * restarts from the beginning.
	 */
	private void getPlayHis() {
		L.e("历史记录=" + title_str);
		VideoRecord v = DBManager.querySingleVideoRecord(this, title_str);
		if (v != null) {
			current_time = v.getDuration().intValue() / 1000;
			all_time = v.getPlaytime().intValue() / 1000;
			if (current_time == all_time) {
				current_time = 0;
			}
			seek_to_time = current_time;
		} else {
			current_time = 0;
		}
	}

	private final int NET_MSG = 0x200;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.pause:
			togglePause();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when loadVideo did not throw an IOException. Whether the video actually
	 * loaded is reported later through PlayerListener.onLoadSuccess or onLoadError.
	 */
	private boolean playVideo(String video_path) {
		boolean is_open_success = false;
		Uri video_uri = Uri.parse(video_path);
		if (video_uri != null) {
			try {
				Log.e("open video:", "" + video_uri);
				VrVideoView.Options videoOptions = new VrVideoView.Options();
				videoOptions.inputFormat = player_option;
				vrView.loadVideo(video_uri, videoOptions);
				is_open_success = true;
			} catch (final IOException e) {
				Log.e("Could not open video", e.toString());
			}
		}
		return is_open_success;
	}

	/**
	 * Polls every 500 ms until isRun turns false in onDestroy. While playback is not paused, a gap
	 * of over 1000 ms since onNewFrame last set lastFrameTime sends 1 (show loading), and
	 * otherwise sends 0 (hide). Messages go through loadingDlgHandler so the views are touched
	 * only on the main thread.
	 */
	private Thread checkPlayThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (isRun) {
				if (!is_pause) {
					if (Math.abs(System.currentTimeMillis() - lastFrameTime) > 1000) {
						loadingDlgHandler.sendEmptyMessage(1);
					} else {
						loadingDlgHandler.sendEmptyMessage(0);
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});

	@Override
	protected void onPause() {
		Log.e("oPause", "pause");
		super.onPause();
		// onRestart starts playback again unless the user had paused it.
		vrView.pauseVideo();
	}

	@Override
	protected void onDestroy() {
		// Replaces any earlier history row for this title (delete, then insert) with the position
		// and length converted to ms. Inside this branch play_local is false, so iflocal is set to
		// 1.
		if (myNetReceiver != null && !play_local) {
			DBManager.deleteVideoRecord(this, title_str);
			VideoRecord temp = new VideoRecord();
			if (play_local) {
				temp.setIflocal(0);
			} else {
				temp.setIflocal(1);
			}
			temp.setTitle(title_str);
			temp.setDuration((long) (current_time * 1000));
			temp.setPlaytime((long) (all_time * 1000));
			temp.setIs3d("360");
			temp.setPlayurl(path_str);
			temp.setPicurl(pic_url);
			DBManager.insertVideoRecord(this, temp);// 插入播放历史
			DBManager.clear();
		}
		// Setting isRun to false ends the watchdog loop and stops the resume-seek handler from
		// retrying. The static play state is reset so the next instance starts from zero.
		unregisterReceiver(myNetReceiver);
		// Releases all the resources used by Video View
		vrView.pauseRendering();
		vrView.pauseVideo();
		vrView.shutdown();
		current_time = 0;
		all_time = 0;
		use_gprs = false;
		is_pause = false;
		isRun = false;
		getWindow().getDecorView().setSystemUiVisibility(getUiOption(vrView));
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Always call base implementation.
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!is_pause) {
			vrView.playVideo();
		}
	}

	// 更新播放进度
	private void updatePlayProgress() {
		// Runs on every frame and after each seekOffset. While is_pause is set, every call pauses
		// the player again and shows the play icon.
		seekBar.setMax(all_time);
		seekBar.setProgress(current_time);
		time.setText(getTimeStr(all_time));
		time_current.setText(getTimeStr(current_time));
		if (is_pause) {
			vrView.pauseVideo();
			pause.setImageDrawable(getResources().getDrawable(R.drawable.videoplayer_play_btn));
		}
	}

	/**
	 * Hours appear only when non-zero; minutes and seconds always appear, two digits each. For
	 * example, 3725 gives "01:02:05", 65 gives "01:05" and 0 gives "00:00".
	 */
	private String getTimeStr(final int time) {
		String time_str = "";
		int played_h = 0;
		int played_m = 0;
		int played_s = 0;
		played_h = time / 3600;
		if (0 != played_h) {
			time_str = time_str + String.format("%02d", Integer.valueOf(played_h)) + ":";
		}
		played_m = (time % 3600) / 60;
		if (0 != played_m) {
			time_str = time_str + String.format("%02d", Integer.valueOf(played_m)) + ":";
		} else {
			time_str = time_str + "00:";
		}
		played_s = time % 60;
		time_str = time_str + String.format("%02d", Integer.valueOf(played_s));
		return time_str;
	}

	/**
	 * Does nothing until the video has loaded. The icon shows the action the next press will take:
	 * the pause icon while playing, the play icon while paused.
	 */
	public void togglePause() {
		ctrlbar_handler.removeMessages(CTRLBAR_MSG);
		if (video_load_success) {
			if (is_pause) {
				vrView.playVideo();
				pause.setImageDrawable(getResources().getDrawable(R.drawable.videoplayer_pause_btn));
			} else {
				vrView.pauseVideo();
				pause.setImageDrawable(getResources().getDrawable(R.drawable.videoplayer_play_btn));
			}
			is_pause = !is_pause;
			ctrlbar_handler.sendEmptyMessageDelayed(CTRLBAR_MSG, 3000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With headset control active, volume-down and media-next seek back 10 s, and volume-up
		// and media-previous seek forward 10 s. These keys are consumed, so the system volume does
		// not change; every other key goes to the default handling.
		if (earphone_ctrl) {
			if (is_in_vr) {
				if (isWiredHeadsetOn()) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_VOLUME_DOWN:
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						seekOffset(-10);
						showNotifyView(mode_play_back);
						return true;
					case KeyEvent.KEYCODE_VOLUME_UP:
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						seekOffset(10);
						showNotifyView(mode_play_forward);
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (earphone_ctrl) {
			if (is_in_vr) {
				if (isWiredHeadsetOn()) {
					switch (keyCode) {
					// Each press bumps hook_down_count and posts a message carrying that count,
					// delayed by 500 ms. For example, a press at t=0 records last_hook_time=0 and
					// posts count 1 for t=500. A second press at t=300 is under 500 ms, so the
					// activity finishes. Without a second press, hookHandler sees the count still
					// at 1 and toggles pause. The counter wraps past 1000 to stay bounded.
					case KeyEvent.KEYCODE_HEADSETHOOK:
						// 由于hook会执行down和up，这里只取其中一个事件作为按压动作

						Log.e("KEY:", "hook");
						hook_down_count++;
						if (hook_down_count > 1000) {
							hook_down_count = 0;
						}
						long cur_hook_time = System.currentTimeMillis();
						if ((cur_hook_time - last_hook_time) < hook_delay) {
							finish();
						} else {
							last_hook_time = cur_hook_time;
							Message m = new Message();
							m.arg1 = hook_down_count;
							hookHandler.sendMessageDelayed(m, hook_delay);
						}
						return true;
					default:
						Log.e("KEY", keyCode + "");
					}
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	// 耳机hook单击：延时后计数未变则切换暂停
	Handler hookHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			int count = msg.arg1;
			if (count == hook_down_count) {
				togglePause();
			}
		}
	};

	// 根据模式显示通知内容
	private void showNotifyView(final int mode) {
		if (video_load_success) {
			showLoadingView(false);
			notify_handler.removeMessages(NOTIFYVIEW_MSG);
			switch (mode) {
			case mode_bright:
				left_notify_sb.setMax(100);
				right_notify_sb.setMax(100);
				left_notify_sb.setProgress(brightnessIn100);
				right_notify_sb.setProgress(brightnessIn100);
				left_notify_tv.setText(brightnessIn100 + "");
				right_notify_tv.setText(brightnessIn100 + "");
				left_notify_img.setImageDrawable(getResources().getDrawable(R.drawable.brightness));
				right_notify_img.setImageDrawable(getResources().getDrawable(R.drawable.brightness));
				break;
			case mode_sound:
				// Scales the volume steps to 0..100, rounding the factor up to two decimals. With
				// max 15: 100/15*100 = 666.67, which rounds up to 667, giving fd = 6.67. Volume 7
				// then gives 46, and volume 15 gives 100.05, which becomes 100 as an int and is
				// capped at 100.
				double fd = Math.ceil(100.0f / ((float) max) * 100.0f) / 100;
				if (maxVolume < max) {
					fd = Math.ceil(100.0f / ((float) (max - 3)) * 100.0f) / 100;
				}
				L.i("fd=" + fd);
				int progress = (int) (currentVolume * fd);
				if (progress > 100) {
					progress = 100;
				}
				left_notify_sb.setMax(100);
				right_notify_sb.setMax(100);
				left_notify_sb.setProgress(progress);
				right_notify_sb.setProgress(progress);
				left_notify_tv.setText(progress + "");
				right_notify_tv.setText(progress + "");
				left_notify_img.setImageDrawable(getResources().getDrawable(R.drawable.sound_360));
				right_notify_img.setImageDrawable(getResources().getDrawable(R.drawable.sound_360));
				break;
			// Both seek modes show the position over the total length and differ only in their
			// icon.
			case mode_play_back:
				left_notify_sb.setMax(all_time);
				left_notify_sb.setProgress(current_time);
				right_notify_sb.setMax(all_time);
				right_notify_sb.setProgress(current_time);
				String time_str = getTimeStr(current_time) + "/" + getTimeStr(all_time);
				left_notify_tv.setText(time_str);
				right_notify_tv.setText(time_str);
				left_notify_img.setImageDrawable(getResources().getDrawable(R.drawable.play_back));
				right_notify_img.setImageDrawable(getResources().getDrawable(R.drawable.play_back));
				break;
			case mode_play_forward:
				left_notify_sb.setMax(all_time);
				left_notify_sb.setProgress(current_time);
				right_notify_sb.setMax(all_time);
				right_notify_sb.setProgress(current_time);
				String str = getTimeStr(current_time) + "/" + getTimeStr(all_time);
				left_notify_tv.setText(str);
				right_notify_tv.setText(str);
				left_notify_img.setImageDrawable(getResources().getDrawable(R.drawable.play_forward));
				right_notify_img.setImageDrawable(getResources().getDrawable(R.drawable.play_forward));
				break;
			}
			notify_mode = mode;
			bg_360_notify.setVisibility(View.VISIBLE);
			notify_handler.sendEmptyMessageDelayed(NOTIFYVIEW_MSG, 1000);
		}
	}

	// 累计滑动距离达到10后才调整进度、亮度或音量
	public boolean onScreenScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
			final float distanceY) {
		// GestureDetector reports distances as previous minus current, so dragging right gives a
		// negative distanceX. The axis with the larger distance wins; equal distances change
		// nothing. The compound += narrows each sum to int, so 0 + 3.7 stores 3.
		boolean ret = false;
		DisplayMetrics dm = new DisplayMetrics();
		CardBoardMainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			mGestureDistanceX += distanceX;
			if (Math.abs(mGestureDistanceX) < 10) {
				return ret;
			}
			mGestureDistanceY = 0;
			int width = dm.widthPixels;
			// Only the current event's distance is used, so a full-width drag maps to twice the
			// video length. For example, all_time 600, width 1080 and distanceX -27 give +30 s.
			int offset_second = (int) (-all_time * 2 * distanceX / width);
			seekOffset(offset_second);
			if (distanceX < 0) {
				showNotifyView(mode_play_forward);
			} else {
				showNotifyView(mode_play_back);
			}
			mGestureDistanceX = 0;
			ret = true;
		} else if (Math.abs(distanceX) < Math.abs(distanceY)) {
			// Half of each vertical step is accumulated. The right half of the screen adjusts
			// brightness and the left half adjusts volume by one step, up for an upward drag
			// (positive distanceY).
			mGestureDistanceY += (distanceY / 2);
			if (Math.abs(mGestureDistanceY) < 10) {
				return ret;
			}
			mGestureDistanceX = 0;
			if (e2.getX() > (dm.widthPixels / 2)) {
				setBrightness(distanceY / 4.0f);
			} else {
				if (distanceY > 0) {
					setVolume(1);
				} else {
					setVolume(-1);
				}
			}
			mGestureDistanceY = 0;
			ret = true;
		}
		return ret;
	}

	private int mGestureDistanceX = 0;// 手势X方向距离

	private int mGestureDistanceY = 0;// 手势Y方向距离

	private int brightnessIn100 = 0;

	// 设置亮度百分比
	public void setBrightness(final float brightness) {
		// 亮度调节
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Each step adds distanceY/4/255 of full brightness, so a distanceY of 40 adds about
		// 0.039. The window value is -1 (no override) until it is first set, so it starts from the
		// system brightness; any result below 0 is clamped to 0 and any result above 1 to 1.
		if (lp.screenBrightness < 0) {
			lp.screenBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 0) / 255.0f;
		}
		lp.screenBrightness += (brightness / 255.0f);
		if (lp.screenBrightness > 1) {
			lp.screenBrightness = 1;
		} else if (lp.screenBrightness < 0) {
			lp.screenBrightness = 0;
		}
		// Kept as 0..100 for the brightness notification; showNotifyView reads it.
		brightnessIn100 = ((int) (lp.screenBrightness * 100f));
		getWindow().setAttributes(lp);
		showNotifyView(mode_bright);
	}

	private AudioManager mAudioManager = null;

	/**
	 * Called lazily from the first setVolume. It also sets max equal to maxVolume, which the
	 * scaling in showNotifyView uses.
	 */
	public void initAudioVolumn() {
		mAudioManager = (AudioManager) CardBoardMainActivity.this.getSystemService(Context.AUDIO_SERVICE);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		max = maxVolume;
	}

	private int max = 15;

	private int currentVolume;

	private int maxVolume = 15;

	// 设置当前播放器音量
	public void setVolume(final int offset) {
		if (mAudioManager == null) {
			initAudioVolumn();
		}
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		currentVolume += offset;
		if (currentVolume > maxVolume) {
			currentVolume = maxVolume;
		}
		if (currentVolume < 0) {
			currentVolume = 0;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		showNotifyView(mode_sound);
	}

	/**
	 * Ignored until the video has loaded. The target is clamped to 0..all_time: for example, 5 +
	 * (-10) gives 0, and 595 + 10 with all_time 600 gives 600.
	 */
	private void seekOffset(final int offset) {
		if (video_load_success) {
			int new_time = current_time + offset;
			if (new_time < 0) {
				new_time = 0;
			}
			if (new_time > all_time) {
				new_time = all_time;
			}
			vrView.seekTo(new_time * 1000);
			current_time = new_time;
			updatePlayProgress();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	// 网络切换处理
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (!play_local) {
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					netInfo = mConnectivityManager.getActiveNetworkInfo();
					if (netInfo != null && netInfo.isAvailable()) {
						netInfo.getTypeName();

						if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							Log.i("NET CHANGE", "WiFi网络");
							netStatus = NET_WIFI;
						} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
							Log.i("NET CHANGE", "有线网络");
							netStatus = NET_UNKNOWN;
						} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							Log.i("NET CHANGE", "移动网络");
							if (!(use_gprs || SetUtils.getBooleanSet(CardBoardMainActivity.this, "set_gprs"))) {
								is_pause = true;
								vrView.pauseVideo();
								pause.setImageDrawable(getResources().getDrawable(R.drawable.videoplayer_play_btn));
								showNetDialog();
							}
							netStatus = NET_MOBILE;
						}
					} else {
						Log.i("NET CHANGE", "网络断开");
						netStatus = NET_DISCONN;
					}
				}
			}

		}
	};

	private long dlg_hook_time = 0;

	/**
	 * Builds a new dialog only when none is showing, so repeated broadcasts do not stack dialogs.
	 */
	private void showNetDialog() {
		if (net_dialog == null || (!net_dialog.isShowing())) {
			net_dialog = new Dialog(this, R.style.Dialog_Fullscreen);
			net_dialog.setContentView(R.layout.dialog_vr_gprs);
			net_dialog.findViewById(R.id.gprs_ll).setVisibility(View.VISIBLE);
			net_dialog.show();
			View dlg_view = net_dialog.getWindow().getDecorView();
			dlg_view.setSystemUiVisibility(getUiOption(dlg_view));// 设置全屏状态
			net_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (earphone_ctrl) {
						if (is_in_vr) {
							if (isWiredHeadsetOn()) {
								switch (keyCode) {
								case KeyEvent.KEYCODE_VOLUME_DOWN:
								case KeyEvent.KEYCODE_VOLUME_UP:
									return true;
								case KeyEvent.KEYCODE_BACK:
									finish();
									return true;
								// Both the down and the up event of a press cancel the pending
								// "continue" message, so a second press removes the first press's
								// message; only the up event is timed. Two ups within 500 ms
								// dismiss the dialog and finish; a single up continues on mobile
								// data after the delay.
								case KeyEvent.KEYCODE_HEADSETHOOK:
									net_handler.removeMessages(NET_MSG);
									if (KeyEvent.ACTION_UP == event.getAction()) {// hook触发按钮弹出事件
										long temp_time = System.currentTimeMillis();
										if (temp_time - dlg_hook_time < hook_delay) {// 双击触发
											Log.e("temp_time", temp_time + "," + dlg_hook_time);
											dialog.dismiss();
											finish();
											return true;
										} else {
											dlg_hook_time = temp_time;
											net_handler.sendEmptyMessageDelayed(NET_MSG, hook_delay);// 为区别双击，使用延时
										}
									}
									return true;
								}
							}
						}
					}
					return false;
				}
			});
			View right_yes = net_dialog.findViewById(R.id.right_yes);
			View left_yes = net_dialog.findViewById(R.id.left_yes);
			View right_cancel = net_dialog.findViewById(R.id.right_cancel);
			View left_cancel = net_dialog.findViewById(R.id.left_cancel);
			View left_text_img = net_dialog.findViewById(R.id.left_text_img);
			View right_text_img = net_dialog.findViewById(R.id.right_text_img);
			// The headset hint images appear only when headset control is actually usable.
			if (earphone_ctrl && is_in_vr && isWiredHeadsetOn()) {
				left_text_img.setVisibility(View.VISIBLE);
				right_text_img.setVisibility(View.VISIBLE);
			} else {
				left_text_img.setVisibility(View.GONE);
				right_text_img.setVisibility(View.GONE);
			}
			// "Yes" continues at once through net_handler; "cancel" closes the dialog and leaves
			// the player.
			View.OnClickListener yeslistener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new Message();
					net_handler.sendEmptyMessage(NET_MSG);
				}
			};
			View.OnClickListener cancellistener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					net_dialog.dismiss();
					finish();
				}
			};
			left_yes.setOnClickListener(yeslistener);
			right_yes.setOnClickListener(yeslistener);
			left_cancel.setOnClickListener(cancellistener);
			right_cancel.setOnClickListener(cancellistener);
		}
	}

	/**
	 * Sets the static use_gprs to true, so later mobile-network broadcasts in this instance no
	 * longer pause playback; onDestroy resets it.
	 */
	private Handler net_handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			is_pause = false;// 设置切换网络后的默认播放行为，不暂停
			use_gprs = true;
			net_dialog.dismiss();
			vrView.playVideo();
			pause.setImageDrawable(getResources().getDrawable(R.drawable.videoplayer_pause_btn));
		}
	};

	private class PlayerListener extends VrVideoEventListener {
		@Override
		public void onLoadSuccess() {
			super.onLoadSuccess();
			// Repeats seekTo every 100 ms until the position is within 1000 ms of the target. For
			// example, a target of 30000 with the position at 29500 is accepted. Until then
			// video_load_success stays false, so gestures, seeks and pause are ignored and the
			// loading view stays up.
			if (seek_to_time != 0) {
				Handler seekHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (!isRun) {
							return;
						}
						vrView.seekTo(seek_to_time * 1000);
						if (Math.abs(seek_to_time * 1000 - vrView.getCurrentPosition()) < 1000) {
							seek_to_time = 0;
							video_load_success = true;
							showLoadingView(false);
						} else {
							sendEmptyMessageDelayed(0, 100);
						}
					}
				};
				seekHandler.sendEmptyMessage(0);
			} else {
				video_load_success = true;
				showLoadingView(false);
			}
			// Starts the watchdog only once a load has succeeded, so loading stalls before the
			// first success are covered by the loading view that onCreate shows.
			checkPlayThread.start();
		}

		/**
		 * Returns RESULT_OK with load_error=true to the caller instead of staying on a blank
		 * player.
		 */
		@Override
		public void onLoadError(String errorMessage) {
			super.onLoadError(errorMessage);
			showLoadingView(false);
			Intent callback_intent = new Intent();
			callback_intent.putExtra("load_error", true);
			setResult(RESULT_OK, callback_intent);
			finish();
		}

		@Override
		public void onClick() {
			super.onClick();
		}

		/**
		 * Hands the title and the played and total times (in ms) to
		 * VRSecordActivity.getLastPlayed(). If EpisodeNextActivity.ifPlayNext allows it, that
		 * activity is started with wait=true; this activity finishes either way.
		 */
		@Override
		public void onCompletion() {
			super.onCompletion();
			VRSecordActivity.getLastPlayed().setTitle(title_str);
			VRSecordActivity.getLastPlayed().setPlayedTime(current_time * 1000);
			VRSecordActivity.getLastPlayed().setAllTime(all_time * 1000);
			if (EpisodeNextActivity.ifPlayNext(CardBoardMainActivity.this)) {
				Intent it = new Intent(CardBoardMainActivity.this, EpisodeNextActivity.class);
				it.putExtra("wait", true);
				startActivity(it);
			}
			finish();
		}

		// 每帧更新播放进度并记录帧时间
		@Override
		public void onNewFrame() {
			super.onNewFrame();
			// Positions are truncated to whole seconds. lastFrameTime is what the watchdog
			// compares against to detect a stall.
			current_time = (int) (vrView.getCurrentPosition() / 1000);
			all_time = (int) (vrView.getDuration() / 1000);
			updatePlayProgress();
			lastFrameTime = System.currentTimeMillis();  
		}
	}

	// 设置播放控制可见行
	private void setControllerVisibility(final boolean show) {
		if (show) {
			controller.setVisibility(View.VISIBLE);
			head_view.setVisibility(View.VISIBLE);
		} else {
			controller.setVisibility(View.GONE);
			head_view.setVisibility(View.GONE);
		}
		isShow = show;
	}

	private View loading_ll;// loading视图layout

	private ImageView left_loading_img;// 左侧loading图片

	private ImageView right_loading_img;// 右侧loading图片

	/**
	 * Showing is skipped while the notification panel is visible or the loading view is already
	 * visible. Each show sets the loading background again and starts both animations.
	 */
	private void showLoadingView(final boolean show) {
		if (show) {
			if (loading_ll.getVisibility() != View.VISIBLE && bg_360_notify.getVisibility() != View.VISIBLE) {
				loading_ll.setVisibility(View.VISIBLE);
				left_loading_img.setBackgroundResource(R.drawable.video_loading);
				right_loading_img.setBackgroundResource(R.drawable.video_loading);
				AnimationDrawable l_anim = (AnimationDrawable) left_loading_img.getBackground();
				AnimationDrawable r_anim = (AnimationDrawable) right_loading_img.getBackground();
				l_anim.start();
				r_anim.start();
			}
		} else {
			if (View.GONE != loading_ll.getVisibility()) {
				loading_ll.setVisibility(View.GONE);
				AnimationDrawable l_anim = (AnimationDrawable) left_loading_img.getBackground();
				AnimationDrawable r_anim = (AnimationDrawable) right_loading_img.getBackground();
				try {
					l_anim.stop();
					r_anim.stop();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The AudioManager is fetched once and reused for later checks.
	 */
	private boolean isWiredHeadsetOn() {
		if (localAudioManager == null) {
			localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		return localAudioManager.isWiredHeadsetOn();
	}

	/**
	 * Volatile because the watchdog thread reads it while onDestroy clears it on the main thread.
	 */
	private volatile boolean isRun = true;
	/**
	 * Stays -1 until the first frame arrives, so the watchdog sees a large gap and shows the
	 * loading view until a frame comes in.
	 */
	private long lastFrameTime = -1;

	/**
	 * Message 0 hides the loading view and 1 shows it; other codes are ignored.
	 */
	Handler loadingDlgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showLoadingView(false);
			} else if (1 == msg.what) {
				showLoadingView(true);
			}
		}
	};

	/**
	 * Sets the three immersive flags on top of the view's current ones.
	 */
	private int getUiOption(View view) {
		int uiOptions = view.getSystemUiVisibility();
		uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		return uiOptions;
	}

	/**
	 * Sets the immersive flags now, and sets them again whenever the system reports a visibility
	 * change, leaving them untouched only when the reported value is 6.
	 */
	public void hideSystemBars() {
		int newUiOptions = getUiOption(getWindow().getDecorView());
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		// 系统栏显示状态变化时重新设置隐藏标记
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						Log.e("visibility", visibility + "");
						View decorView = getWindow().getDecorView();
						int uiOptions = getUiOption(decorView);
						switch (visibility) {
						case 6:
							// fullscreen
							break;
						default:
							decorView.setSystemUiVisibility(uiOptions);
						}
					}
				});
	}

}
