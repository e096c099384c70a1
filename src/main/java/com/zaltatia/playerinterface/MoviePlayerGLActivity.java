/*
 * Plays video full screen through an OpenGL video view, either stream URLs passed in the intent or
 * local files from a parcelled list, and can split the picture into left and right eye regions for
 * VR. onCreate sets the immersive window, builds per-eye loading and net-speed views from the
 * "vrposition" rectangles and starts the timers. onStart loads the stereo controller class by
 * reflection and starts the current URL; playByUrl and playByIndex build a fresh video view for
 * each item. Player callbacks drive the buffering indicators, resume after buffering, and advance
 * or finish on completion, while a Timer thread and a nav-hiding thread post UI work to mHandler.
 * Playback positions are saved on pause and restored on start or reconnect, keyed by URL or file
 * path, through OnSavePosListener when one is set and SPUtils otherwise.
 */
package com.zaltatia.playerinterface;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.holden.entertainmentcenter.nativeclasses.panelControl;
import com.zaltatia.playerinterface.Utils.RepeatType;
import com.zaltatia.playerinterface.Utils.VideoMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MoviePlayerGLActivity extends Activity implements PlayModeChangeListener {
	/**
	 * Built anew by playByUrl or playByIndex for every item and set to null when the activity
	 * finishes in onPause.
	 */
	public GLVideoViewIJK mGLVideoView;
	/**
	 * Container from the player layout; each new video view is added here after the previous one
	 * is removed.
	 */
	private FrameLayout mVideoViewController;
	/**
	 * Controller instance created by reflection in onStart; every new video view gets it, and it
	 * is called through clazz and method.
	 */
	private FrameLayout mController;

	private boolean mIsFromThird = false;
	/**
	 * True once playback ended by itself; onPause then skips saving a position, so the next open
	 * starts from the beginning. Both play methods clear it.
	 */
	private boolean mAutoComplete = false;
	public static final int INTENTFLAG = 1;
	ArrayList<String> mOnLineVideoUrlList;
	/**
	 * Position in mOnLineVideoUrlList; completion advances it and onStart wraps it back to 0 once
	 * it passes the end.
	 */
	private int mOnLineVideoCurrentIndex;
	private int mOnLineVideoURLListLength;

	public static final String VIDEO_LIST = "video_list";
	public static final String VIDEO_INDEX = "postion";
	public static final String SOFTKEYBAR_HEIGHT_LANDSCAPE_RIGHT = "softkeybar_height_landscape_right";
	public static final String SOFTKEYBAR_HEIGHT_LANDSCAPE_BOTTOM = "softkeybar_height_landscape_bottom";

	private static final String TAG = "MoviePlayerGLActivity";

	private Utils.RepeatType mRepeatType;
	private static final int HIDE_SYSTEM_NAV = 2;
	private static final int SHOW_NET_SPEED = 3;
	private static final int CHANGE_VIEW_POSITION = 4;

	private GestureDetector mGestureDetector = null;

	private AudioManager mAudioManager = null;

	private String mHttpurl;

	public static final String REPEAT_TYPE = "repeat_type";

	private int mIndex;
	private int mVideoCount;

	private ArrayList<MainListItem> mList;

	int mVideoStreamType;

	/**
	 * Volatile because hideSystemUIThread reads it on its own thread while onPause or onDestroy
	 * clear it on the UI thread.
	 */
	private volatile boolean isHideSystemNavUI = true;

	private int currentApiVersion;

	private Class clazz = null;
	private Method method;
	/**
	 * Immersive flags built in onCreate and reapplied by mHandler and the decor visibility
	 * listener whenever the bars come back.
	 */
	private int hideNaviFlag;

	/**
	 * Whether the video was playing when onPause ran; onResume starts or pauses from it. Starts
	 * true so the first resume plays.
	 */
	private boolean bIsplayWhenReady_onPause = true;
	public static boolean isManualPlay3DVideo;
	public static boolean bIsInVRMode;

	private ImageView mLoading;
	private AnimationDrawable loadingAnim;
	private AnimationDrawable loadingAnimVR;
	private ImageView mLoadingImageViewL;
	private RelativeLayout rVRRelativelayoutL;
	private RelativeLayout.LayoutParams mRelativeLayoutParams;
	private TextView mNetSpeedTextViewL;
	private ImageView mLoadingImageViewR;
	
	private TextView mNetSpeedTextViewR;
	private TextView mBufferState;

	boolean isCurrentActivityVisiable;

	public static final String RECORD_LAST_PLAYED_POSITION = "record_last_played_position";
	private boolean bIsRecordLastPlayedPosition = true;

	/**
	 * Posts a hide request every two seconds until isHideSystemNavUI is cleared, by onPause while
	 * finishing or by onDestroy.
	 */
	Thread hideSystemUIThread = new Thread() {
		public void run() {
			while (isHideSystemNavUI) {
				Message msg = mHandler.obtainMessage(HIDE_SYSTEM_NAV);
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	boolean isSavepos;
	/**
	 * Created with the activity on the UI thread, so the Timer task and the nav-hiding thread use
	 * it to touch views from the UI thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_SYSTEM_NAV:
				// A visibility of 0 means all hide flags were cleared, so the flags are reapplied
				// only to views in that state.
				if (mVideoViewController != null
						&& mVideoViewController.getSystemUiVisibility() == 0) {
					mVideoViewController.setSystemUiVisibility(hideNaviFlag);
				}

				if (mGLVideoView != null
						&& mGLVideoView.getSystemUiVisibility() == 0) {
					mGLVideoView.setSystemUiVisibility(hideNaviFlag);
				}
				if (mController != null
						&& mController.getSystemUiVisibility() == 0) {
					mController.setSystemUiVisibility(hideNaviFlag);
				}

				break;

			case SHOW_NET_SPEED:
				// Text built by showNetSpeed, such as "512KB/s"; shown in the 2D buffer label, or
				// in both eye labels in VR mode.
				String speed = (String) msg.obj;
				if (bIsInVRMode == false) {
					mBufferState.setText(speed);

				} else {
					mNetSpeedTextViewL.setText(speed);
					mNetSpeedTextViewR.setText(speed);
				}
			default:
				break;
			}
		}
	};
	/**
	 * Set in onPause when the view reports state 4, so buffering end and onPrepared keep the video
	 * paused rather than starting it.
	 */
	public boolean isVideoPausedBeforeLeave;

	private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			switch (what) {
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				// Pauses while data loads and records that it did, so buffering end resumes only
				// playback it paused itself.
				mGLVideoView.setBufferingState(true);
				if (mGLVideoView.isPlaying()) {
					mGLVideoView.pause();
					needResume = true;
				}

				showLoading(true);
				
				if (mytask != null) {
					mytask.cancel();
				}

				// A cancelled TimerTask cannot be scheduled again, so each buffering start
				// replaces the old task with a new one.
				mytask = new MyTask();

				// after one second, refresh the net speed every second
				mTimer.schedule(mytask, 1000, 1000);

				break;

			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				mGLVideoView.setBufferingState(false);
				
				// needResume is cleared first so a second buffering end does not restart playback
				// the user paused in between.
				if (needResume) {
					needResume = false;
					if (isVideoPausedBeforeLeave) {
						mGLVideoView.pause();
					} else {
						mGLVideoView.start();
					}
				}
				
				
				if (mytask != null) {
					mytask.cancel();
				}
				// Drops speed messages already queued, so no late update lands after the indicator
				// is hidden.
				mHandler.removeMessages(SHOW_NET_SPEED);
				showLoading(false);

				break;

			default:
				break;
			}
			// Every info code is reported as handled.
			return true;
		}
	};
	private IMediaPlayer.OnCompletionListener mCompletionListner = new IMediaPlayer.OnCompletionListener() {

		public void onCompletion(IMediaPlayer mp) {
			// Stream path: plays the next URL; after the last one, offline it only pauses and
			// saves the position, online it records the video as finished (position 0 and history,
			// or removal of the stored key) and closes.
			if (mIsFromThird) {

				mOnLineVideoCurrentIndex = mOnLineVideoCurrentIndex + 1;

				if (mOnLineVideoUrlList != null
						&& mOnLineVideoUrlList.size() > mOnLineVideoCurrentIndex) {
					playByUrl(mOnLineVideoUrlList.get(mOnLineVideoCurrentIndex),
							mVideoStreamType, bIsInVRMode);
				} else {
					if(!Config.gIsConnectNetwork){
						pause();
					}
					else{
					mAutoComplete = true;
					if (mOnSavePosListener != null) {
						mOnSavePosListener.setCurrentPosition(mHttpurl, 0);
						mOnSavePosListener.setVideoHistoryRecord(mHttpurl);
					} else {
						SPUtils.remove(MoviePlayerGLActivity.this, getIntent()
								.getExtras().getString("httpurl"));
					}
					finish();
					}
				}
			} else {
				// Local path: LIST_REPEAT wraps past the end, e.g. three entries with mIndex 2
				// gives 0, and releases the old view before playByIndex; SINGLE_REPEAT does
				// nothing here; any other type drops the saved position and finishes.
				mAutoComplete = true;
				switch (mRepeatType) {
				case LIST_REPEAT:

					if (mList != null) {

						mIndex = mIndex + 1;

						if (mIndex >= mList.size()) {
							mIndex = 0;
						}
						if (mGLVideoView != null) {
							mGLVideoView.pause();
							mGLVideoView.stopPlayback();
							mVideoViewController.removeView(mGLVideoView);
							mGLVideoView = null;
						}

						Log.e("TestIndex", "current index " + mIndex
								+ "  current videourl: "
								+ mList.get(mIndex).getData());
						playByIndex(mIndex, bIsInVRMode);
					} else {
						MoviePlayerGLActivity.this.finish();
					}
					break;
				default:

					if (mList != null) {
						SPUtils.remove(MoviePlayerGLActivity.this,
								mList.get(mIndex).getData());
					}
					MoviePlayerGLActivity.this.finish();
					break;
				case SINGLE_REPEAT:

					break;
				}
			}
		}
	};
	private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {

		
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// With this flag set, a single tap toggles the controls for streams too.
			Config.gIsPrepared = true;
			// Loading is over, so the periodic net-speed task stops.
			if(mytask!=null){
				mytask.cancel();
			}
			if (isVideoPausedBeforeLeave) {
				if(mGLVideoView!=null){
				mGLVideoView.pause();
				}
			}
			showLoading(false);
			if (mOnSavePosListener != null) {
				mOnSavePosListener.sendPlayMsg();
			}

		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {

		}
	};

	/**
	 * Runs MyTask on a background thread; cancelled when the activity finishes or is destroyed.
	 */
	private Timer mTimer;
	private MyTask mytask;

	/**
	 * Previous sample for the speed calculation: received data in KB as returned by
	 * getTotalRxBytes, and its time in milliseconds.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;
	private CheckNetWorkBroadcastReciver mCheckNetWorkReceiver = null;
	private HeadsetPlugReceiver mHeadsetPlugReceiver = null;
	private SystemReceiver mSystemReceiver = null;
	private OnScreenScrollListener mOnScreenScrollListener;
	private OnCheckNetworkListener mOnCheckNetworkListener;
	/**
	 * Set when buffering start paused playing video; buffering end reads and clears it.
	 */
	private boolean needResume;
	private NetworkInfo networkInfo;
	private ConnectivityManager connectivityManager;
	private String videoPath;
	private OnHeadsetPlugListener mOnHeadsetPlugListener;
	private int mRealWidth;
	private int mRealHeight;
	private OnSavePosListener mOnSavePosListener;
	public boolean isLocalVideo = false;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView below, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去除状态栏

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 不锁屏

		currentApiVersion = android.os.Build.VERSION.SDK_INT;
		hideNaviFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN // 设置隐藏后，系统尽量隐藏
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏NavigationBar
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// Whenever the fullscreen bit is cleared, for example when the user swipes the bars in,
		// the listener puts the hide flags back.
		if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(hideNaviFlag);
			final View decorView = getWindow().getDecorView();
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								decorView.setSystemUiVisibility(hideNaviFlag);
							}
						}
					});

		}

		

		// Layout, view, drawable and color ids are looked up by name at run time, so resources
		// with these names must exist in the app package.
		setContentView(getResources().getIdentifier("player", "layout",
				getPackageName()));
		mLoading = (ImageView) findViewById(getResources().getIdentifier(
				"webViewGif", "id", getPackageName()));
		mBufferState = (TextView) findViewById(getResources().getIdentifier(
				"bufferState", "id", getPackageName()));

		rVRRelativelayoutL = (RelativeLayout) findViewById(getResources()
				.getIdentifier("vrRelativelayoutL", "id", getPackageName()));

		Intent channelIntent = getIntent();
		Bundle bundle = channelIntent.getExtras();
		// The extras bundle is required here; "vrposition" must hold at least ten ints: left eye
		// x, y, width, height at 0 to 3, right eye at 4 to 7, and loading image width and height
		// at 8 and 9.
		bIsInVRMode = bundle.getBoolean("isInVRMode", false);
		aVRPosition = bundle.getIntArray("vrposition");
		bIsRecordLastPlayedPosition = bundle.getBoolean(
				RECORD_LAST_PLAYED_POSITION, true);
		final int softbuttonBarHeightLandscape_Right = bundle.getInt(
				"softkeybar_height_landscape_right", 0);
		final int softbuttonBarHeightLandscape_Bottom = bundle.getInt(
				"softkeybar_height_landscape_bottom", 0);
		mRepeatType = (RepeatType) channelIntent.getSerializableExtra(REPEAT_TYPE);

		// Both VR images share loadingAnimVR, while the 2D indicator uses loadingAnim.
		loadingAnim = (AnimationDrawable) getResources().getDrawable(
				getResources().getIdentifier("video_loading", "drawable",
						getPackageName()));
		loadingAnimVR = (AnimationDrawable) getResources().getDrawable(
				getResources().getIdentifier("video_loading", "drawable",
						getPackageName()));
		mLoading.setBackground(loadingAnim);
		loadingAnim.start();
		
		mLoadingImageViewL = new ImageView(this);
		mLoadingImageViewR = new ImageView(this);

		mNetSpeedTextViewL = new TextView(this);
		mNetSpeedTextViewR = new TextView(this);

		mNetSpeedTextViewL.setVisibility(View.VISIBLE);
		mNetSpeedTextViewR.setVisibility(View.VISIBLE);

		mLoadingImageViewL.setBackground(loadingAnimVR);
		mLoadingImageViewR.setBackground(loadingAnimVR);
		// Centers the left loading image in the left eye region, shifted by the soft-key bar
		// sizes; e.g. x 0, width 1000, image width 100 and no bar give a left margin of 450.
		mRelativeLayoutParams = new RelativeLayout.LayoutParams(aVRPosition[8],
				aVRPosition[9]);

		mRelativeLayoutParams.leftMargin = aVRPosition[0]+(softbuttonBarHeightLandscape_Right)
				+ aVRPosition[2] / 2 - aVRPosition[8] / 2;

		mRelativeLayoutParams.topMargin = aVRPosition[1]+(softbuttonBarHeightLandscape_Bottom)
				+ aVRPosition[3] / 2 - aVRPosition[9] / 2;

		rVRRelativelayoutL.addView(mLoadingImageViewL, mRelativeLayoutParams);

		// The speed label is twice the image width and half its height, centered on the same eye
		// center and placed just below the image: left margin is the center minus [8], top margin
		// the center plus [9]/2.
		mRelativeLayoutParams = new RelativeLayout.LayoutParams(
				aVRPosition[8] * 2, aVRPosition[9] / 2);

		mRelativeLayoutParams.leftMargin = aVRPosition[0]
				+ (softbuttonBarHeightLandscape_Right) + aVRPosition[2] / 2
				- aVRPosition[8];

		mRelativeLayoutParams.topMargin = aVRPosition[1]+(softbuttonBarHeightLandscape_Bottom)
				+ aVRPosition[3] / 2 + aVRPosition[9] / 2;

		// Text size is the smaller of [8]/8 and [9]/8; e.g. 100 and 80 give 10.
		mNetSpeedTextViewL
				.setTextSize((aVRPosition[9] / 8) > (aVRPosition[8] / 8) ? (aVRPosition[8] / 8)
						: (aVRPosition[9] / 8));
		mNetSpeedTextViewL.setGravity(Gravity.CENTER_HORIZONTAL);
		mNetSpeedTextViewL.setTextColor(getResources().getColor(
				getResources().getIdentifier("netspeed", "color",
						getPackageName())));
		rVRRelativelayoutL.addView(mNetSpeedTextViewL, mRelativeLayoutParams);

		// Same placement for the right eye, from entries 4 to 7.
		mRelativeLayoutParams = new RelativeLayout.LayoutParams(aVRPosition[8],
				aVRPosition[9]);

		mRelativeLayoutParams.leftMargin = aVRPosition[4]
				+ (softbuttonBarHeightLandscape_Right) + aVRPosition[6] / 2
				- aVRPosition[8] / 2;

		mRelativeLayoutParams.topMargin = aVRPosition[5] + (softbuttonBarHeightLandscape_Bottom)
				+ aVRPosition[7] / 2 - aVRPosition[9] / 2;

		rVRRelativelayoutL
				.addView(mLoadingImageViewR, mRelativeLayoutParams);

		mRelativeLayoutParams = new RelativeLayout.LayoutParams(
				aVRPosition[8] * 2, aVRPosition[9] / 2);

		mRelativeLayoutParams.leftMargin = aVRPosition[4]
				+ (softbuttonBarHeightLandscape_Right) + aVRPosition[6] / 2
				- aVRPosition[8];

		mRelativeLayoutParams.topMargin = aVRPosition[5] + (softbuttonBarHeightLandscape_Bottom)
				+ aVRPosition[7] / 2 + aVRPosition[9] / 2;

		mNetSpeedTextViewR
				.setTextSize((aVRPosition[9] / 8) > (aVRPosition[8] / 8) ? (aVRPosition[8] / 8)
						: (aVRPosition[9] / 8));
		mNetSpeedTextViewR.setGravity(Gravity.CENTER_HORIZONTAL);
		mNetSpeedTextViewR.setTextColor(getResources().getColor(
				getResources().getIdentifier("netspeed", "color",
						getPackageName())));
		rVRRelativelayoutL.addView(mNetSpeedTextViewR, mRelativeLayoutParams);

		// Invalidates both VR images every 200 ms so their animation frames get redrawn; the loop
		// ends as soon as either image is no longer visible.
		Thread postInvalidateT = new Thread() {
			public void run() {
				while (mLoadingImageViewL.getVisibility() == android.view.View.VISIBLE&&mLoadingImageViewR.getVisibility() == android.view.View.VISIBLE) {
					mLoadingImageViewR.postInvalidate();
					mLoadingImageViewL.postInvalidate();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		postInvalidateT.start();
		

		// Stored in Config so it is reachable outside the activity; onPause unmutes the music
		// stream through it.
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		Config.globalAudioManager = mAudioManager;

		// Baseline for the first speed sample taken by MyTask.
		lastTotalRxBytes = getTotalRxBytes();
		lastTimeStamp = System.currentTimeMillis();

		mTimer = new Timer();

		// First speed sample after one second, then every two seconds until the task is cancelled.
		mytask = new MyTask();
		mTimer.schedule(mytask, 1000, 2000);

		// -1 when no index is passed; mList feeds local playback by index.
		mIndex = bundle.getInt(VIDEO_INDEX, -1);

		mList = channelIntent.getParcelableArrayListExtra(VIDEO_LIST);

		Config.gIsConnectNetwork = isNetWorkConnected();
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
							getWindow()
									.getDecorView()
									.setSystemUiVisibility(
											View.SYSTEM_UI_FLAG_FULLSCREEN);

						}
						// Before a stream is prepared, a tap only changes the window flags.
						if (Config.gIsPrepared || isLocalVideo) {
							mGLVideoView.toggleMediaControlsVisiblity();
						}

						return true;
					}

					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						// Scrolls go to the listener and are consumed only when it returns true.
						if (mOnScreenScrollListener != null) {
							boolean onScreenScroll = mOnScreenScrollListener
									.onScreenScroll(e1, e2, distanceX,
											distanceY);
							if (onScreenScroll) {
								return true;
							}
						}
						return false;
					}
				});

		// Receivers registered here are released by unregisterReceiver, from onPause while
		// finishing or from onDestroy.
		hideSystemUIThread.start();

		registCheckNetWorkReceiver(this);
		registHeadsetPlugReceiver(this);
		registSystemReceiver(this);

	}

	/**
	 * Restarts both VR animations on every focus change and, on gaining focus, reapplies the same
	 * immersive flags as hideNaviFlag.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (mLoadingImageViewL != null && mLoadingImageViewR != null) {
			((AnimationDrawable) mLoadingImageViewL.getBackground()).start();
			((AnimationDrawable) mLoadingImageViewR.getBackground()).start();
		}
		if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
			if (hasFocus) {
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_FULLSCREEN// 设置隐藏后，系统尽量隐藏
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏NavigationBar
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}

	/**
	 * Reads the full display size including system bars and stores it landscape: the larger side
	 * becomes the width, e.g. 1080 x 1920 gives width 1920 and height 1080.
	 */
	public void getRealSize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		display.getRealSize(size);

		mRealHeight = size.y;
		mRealWidth = size.x;

		if (mRealWidth < mRealHeight) {
			mRealHeight = size.x;
			mRealWidth = size.y;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Hands the size measured in the last onResume to the video view's static screen size
		// before the framework handles the change; both stay 0 until getRealSize has run.
		GLVideoViewIJK.mScreenWidth = mRealWidth;
		GLVideoViewIJK.mScreenHeight = mRealHeight;
		super.onConfigurationChanged(newConfig);

	};

	/**
	 * 注册CheckNetWorkBroadcastReciver
	 */
	private void registCheckNetWorkReceiver(Context context) {
		this.mCheckNetWorkReceiver = new CheckNetWorkBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// The field is nulled on unregistering, which guards against a second unregister.
		registerReceiver(this.mCheckNetWorkReceiver, intentFilter);
	}

	/**
	 * 注册SystemReceiver
	 */
	private void registSystemReceiver(Context context) {
		this.mSystemReceiver = new SystemReceiver();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(this.mSystemReceiver, intentFilter);
	}

	/**
	 * 注册HeadsetPlugReceiver
	 */
	private void registHeadsetPlugReceiver(Context context) {
		this.mHeadsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(this.mHeadsetPlugReceiver, intentFilter);
	}

	/**
	 * Copies the view's params, sets left and top margins with right and bottom at left plus width
	 * and top plus height, and replaces them with LinearLayout params, which a LinearLayout parent
	 * understands.
	 */
	public static void setLayout(View view, int left, int top) {
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				view.getLayoutParams());

		margin.setMargins(left, top, left + margin.width, top + margin.height);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				margin);

		view.setLayoutParams(layoutParams);
		
	}
	/**
	 * Per-eye rectangles and loading image size from the intent, read in onCreate and by both play
	 * methods.
	 */
	int[] aVRPosition;
	/**
	 * Runs on every start, so returning to the activity builds a new video view for the current
	 * URL, with the saved position restored in playByUrl.
	 */
	protected void onStart() {
		mVideoViewController = (FrameLayout) findViewById(getResources()
				.getIdentifier("videoview", "id", getPackageName()));
		
		Bundle b = getIntent().getExtras();
		mVideoStreamType = -1;

		if ((b != null) && (b.getString("VideoInfoVideoName") != null)) {
			Config.gMovieName = b.getString("VideoInfoVideoName");
		}

		// The stream type stays -1 unless the extra is present and not -1.
		if ((b != null) && (b.getInt("VideoInfoStreamType") != -1)) {
			mVideoStreamType = b.getInt("VideoInfoStreamType", -1);
		}
		
		if(b!=null){
			bIsInVRMode = b.getBoolean("isInVRMode");
		}

		if (b != null) {
			mOnLineVideoUrlList = b.getStringArrayList("OnLineVideoUrlList");

		}

		super.onStart();

		// Selects the stream branches of completion, onPause, onResume and the network receiver.
		mIsFromThird = true;
		Config.gIsStreamMedia = true;

		// The URL comes from the extra, else from the intent data; it is also the key for saved
		// positions.
		if (b.getString("VideoInfoVideoUrl") != null) {
			mHttpurl = b.getString("VideoInfoVideoUrl");
		} else {
			mHttpurl = getIntent().getDataString();
		}

		// Any URL starting with "http", including "https", counts as remote; a path such as
		// "/sdcard/a.mp4" is local, which hides loading indicators and lets taps toggle controls
		// before prepare.
		if (!mHttpurl.startsWith("http")) {
			isLocalVideo = true;
		} else {
			isLocalVideo = false;
		}

		// On failure the error is only logged and mController stays null.
		try {
			clazz = Class
					.forName("com.zaltatia.playercontroller.StereoPlayerController");
			mController = (FrameLayout) clazz.getConstructor(Context.class)
					.newInstance(this);
		} catch (Exception e) {
			Log.e("Class Clazz", "info : " + e.getMessage());
			e.printStackTrace();
		}

		// Playback starts from the current list entry, or from the first once the list has been
		// played through. mHttpurl serves only as the key for saved positions.
		if (mOnLineVideoCurrentIndex >= mOnLineVideoUrlList.size()) {
			mOnLineVideoCurrentIndex = 0;
		}
		playByUrl(mOnLineVideoUrlList.get(mOnLineVideoCurrentIndex), mVideoStreamType, bIsInVRMode);
		
		// Registers the activity with the controller so that playModeChanged receives mode
		// changes.
		try {
			method = clazz
					.getMethod("setPlayModeChangeListener", PlayModeChangeListener.class);
			try {
				method.invoke(mController, MoviePlayerGLActivity.this);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

				
	}
	
	@Override
	protected void onRestart() {
		isRestart = true;
		
		super.onRestart();
		

		
	}
	
	boolean isRestart = false;

	/**
	 * Shows or hides the 2D or VR loading indicator for the current mode; showing turns the other
	 * mode's indicator off and starts a redraw thread for the one shown.
	 */
	private void showLoading(boolean isVisible) {
		// Local sources never show indicators; hiding also clears Config.gIsLoading, which
		// playModeChanged reads.
		if (isVisible && (!isLocalVideo)) {
			Config.gIsLoading = true;
			Log.e("testVRMOde", "showLoading bIsInVRMode : " + bIsInVRMode);
			if (bIsInVRMode == false) {
				if(mLoadingImageViewL.getVisibility() == android.view.View.VISIBLE){
					toggleVRLoadingVisiable(false);
				}
				mLoading.setVisibility(android.view.View.VISIBLE);
				mBufferState.setVisibility(android.view.View.VISIBLE);
				
				// Keeps the 2D animation redrawing every 200 ms until the indicator is hidden.
				Thread postInvalidateT = new Thread() {
					public void run() {
						while (mLoading.getVisibility() == android.view.View.VISIBLE) {
							mLoading.postInvalidate();
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				postInvalidateT.start();

			} else {
				toggleVRLoadingVisiable(true);
				if (mLoading.getVisibility() == android.view.View.VISIBLE) {
					mLoading.setVisibility(android.view.View.GONE);
					mBufferState.setVisibility(android.view.View.GONE);
				}
				
				Thread postInvalidateT = new Thread() {
					public void run() {
						while (mLoadingImageViewL.getVisibility() == android.view.View.VISIBLE&&mLoadingImageViewR.getVisibility() == android.view.View.VISIBLE) {
							mLoadingImageViewR.postInvalidate();
							mLoadingImageViewL.postInvalidate();
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				postInvalidateT.start();
			}

		} else {
			
			Config.gIsLoading = false;
			mLoading.setVisibility(android.view.View.GONE);
			mBufferState.setVisibility(android.view.View.GONE);
			toggleVRLoadingVisiable(false);
		}

	}

	/**
	 * Speed labels turn INVISIBLE and keep their space, while the images go GONE; image visibility
	 * is what ends the redraw threads.
	 */
	private void toggleVRLoadingVisiable(boolean visable) {
		if (visable) {

			
			mNetSpeedTextViewL.setVisibility(android.view.View.VISIBLE);
			mNetSpeedTextViewR.setVisibility(android.view.View.VISIBLE);

			mLoadingImageViewL.setVisibility(android.view.View.VISIBLE);
			mLoadingImageViewR.setVisibility(android.view.View.VISIBLE);
			
			Thread postInvalidateT = new Thread() {
				public void run() {
					while (mLoadingImageViewL.getVisibility() == android.view.View.VISIBLE&&mLoadingImageViewR.getVisibility() == android.view.View.VISIBLE) {
						mLoadingImageViewR.postInvalidate();
						mLoadingImageViewL.postInvalidate();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			postInvalidateT.start();

		} else {

			mNetSpeedTextViewL.setVisibility(android.view.View.INVISIBLE);
			mNetSpeedTextViewR.setVisibility(android.view.View.INVISIBLE);

			mLoadingImageViewL.setVisibility(android.view.View.GONE);
			mLoadingImageViewR.setVisibility(android.view.View.GONE);

		}

	}

	/**
	 * Gestures get the event first; only unhandled events reach the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;

		result = mGestureDetector.onTouchEvent(event);

		if (result == false) {
			result = super.onTouchEvent(event);
		}
		return result;

	}

	/**
	 * Runs on the Timer thread, so the result goes to mHandler instead of a view.
	 */
	private void showNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// KB received since the last sample divided by elapsed ms, times 1000, gives KB/s; e.g.
		// 1000 KB over 2000 ms gives 500KB/s. From 900 up the value shows in MB/s, e.g. 1536 gives
		// 1.50MB/s.
		long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));

		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;

		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_NET_SPEED;
		if (speed < 900) {
			msg.obj = String.valueOf(String.valueOf(speed)) + "KB/s";
		} else {
			double mb = speed * 1.0F / 1024.0F;
			String speedNum = String.format("%.2f", mb);
			msg.obj = String.valueOf(String.valueOf(speedNum)) + "MB/s";
		}

		mHandler.sendMessage(msg);

	}

	/**
	 * Device-wide received data in KB, or 0 when per-UID traffic stats are unsupported, which
	 * makes every speed sample 0.
	 */
	private long getTotalRxBytes() {
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);
	}

	/**
	 * Builds a new video view for a URL, tells the controller the mode, places both eye viewports,
	 * adds the view, then seeks to any saved position.
	 */
	private void playByUrl(String url, int videostreamtype, boolean isInvr) {
		mAutoComplete = false;
		if (mGLVideoView != null) {
			mVideoViewController.removeView(mGLVideoView);

		}
		
		showLoading(true);
		mGLVideoView = new GLVideoViewIJK(this);
		
		mGLVideoView.setStereoController(mController);
		mGLVideoView.setOnCompletionListener(mCompletionListner);
		mGLVideoView.setOnPreparedListener(mPreparedListener);
		mGLVideoView.setOnInfoListener(onInfoListener);
		mGLVideoView.setOnBufferedUpdateListener(mBufferingUpdateListener);

		// Outside VR these defaults apply and the 3D panel is opened; in VR the mode value becomes
		// 2 and the panel is left alone.
		int pmode = 4;
		VideoMode vmode = VideoMode.SIDE_BY_SIDE;

		if (isInvr) {
			pmode = 2;
			vmode = VideoMode.SIDE_BY_SIDE;
		} else {
			panelControl.OpenDevice();
			panelControl.Open3dPanel(0);
		}

		// Controller calls go through reflection; any failure, including a missing class, is only
		// logged.
		try {
			method = clazz
					.getMethod("notifyPlayerMode",
							VideoMode.class, int.class);
			method.invoke(mController, vmode, pmode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			method = clazz
					.getMethod("getVideoPath", String.class, boolean.class);

			method.invoke(mController, Config.gMovieName, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mGLVideoView.setVideoPath(url, vmode, pmode, videostreamtype);

		float mXStartL = aVRPosition[0];
		float mYStartL = aVRPosition[1];
		float mWidthL = aVRPosition[2];
		float mHeightL = aVRPosition[3];
		float mXStartR = aVRPosition[4];
		float mYStartR = aVRPosition[5];
		float mWidthR = aVRPosition[6];
		float mHeightR = aVRPosition[7];

		mGLVideoView.correctionDistortion(50, 64f / 24f); // (view render
															// fov, aspect
															// height/width)

		mGLVideoView.rePoistionVR(mXStartL, mYStartL, mWidthL, mHeightL, true);
		mGLVideoView
				.rePoistionVR(mXStartR, mYStartR, mWidthR, mHeightR, false);

		mVideoViewController.addView(mGLVideoView);

		// Position source in order: the "savePosKey" entry when isSavepos is set, then the
		// listener keyed by mHttpurl, then SPUtils keyed by the "httpurl" extra; only positive
		// values seek.
		if (isSavepos == true) {

			int position = (Integer) SPUtils.get(this, "savePosKey", new Integer(0));
			if (position > 0) {
				mGLVideoView.seekTo(position);
			}
		} else {
			if (mOnSavePosListener != null) {
				int pos = mOnSavePosListener.getVideoPosition(mHttpurl);
				if (pos > 0) {
					mGLVideoView.seekTo(pos);
					mOnSavePosListener.setCurrentPosition(mHttpurl, pos);
				}
			} else {
				if (getIntent().getExtras() != null) {
					int pos = (Integer) SPUtils.get(MoviePlayerGLActivity.this,
							getIntent().getExtras().getString("httpurl"), 0);

					if (pos > 0) {
						mGLVideoView.seekTo(pos);
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Uses the path at idx, or the last videoPath when there is no list.
	 */
	private boolean isVideoFileExists(int idx) {
		if (mList != null) {
			videoPath = mList.get(idx).getData();
		}

		File videoFile = new File(videoPath);

		return videoFile.exists();
	}

	/**
	 * Builds a new video view for a local list entry, choosing the panel and mode, then seeks to
	 * and consumes any saved position.
	 */
	private void playByIndex(int index, boolean isinvr) {

		mAutoComplete = false;
		if (mLoading != null) {
			showLoading(false);
		}

		boolean isexist = isVideoFileExists(index);

		// Plays only when index is within 0 to mVideoCount minus 1 and the file exists; otherwise
		// a missing file shows a toast, the panel closes and the activity finishes.
		if (index < mVideoCount && index >= 0 && isexist) {

			if (mGLVideoView != null) {
				mVideoViewController.removeView(mGLVideoView);
			}
			if (mList != null) {
				videoPath = mList.get(index).getData();
			}

			// The ijk native libraries are loaded before the video view is created.
			IjkMediaPlayer.loadLibrariesOnce(null);
			IjkMediaPlayer.native_profileBegin("libijkplayer.so");

			mGLVideoView = new GLVideoViewIJK(this);
			mGLVideoView.setStereoController(mController);
			mGLVideoView.setOnCompletionListener(mCompletionListner);
			mGLVideoView.setOnPreparedListener(mPreparedListener);

			VideoMode vmode;

			int pmode;

			// Both branches pick the same mode; the manual flag only skips opening the 3D panel.
			if (isManualPlay3DVideo == true) {

				Log.e("Test2D", "Manual play 3d video");
				vmode = VideoMode.SIDE_BY_SIDE;

				pmode = 1;
			} else {

				panelControl.OpenDevice();
				panelControl.Open3dPanel(0);
				vmode = VideoMode.SIDE_BY_SIDE;

				pmode = 1;
			}

			// VR overrides the choice above and closes the 3D panel.
			if (isinvr) {

				panelControl.Close3dPanel(0);
				vmode = VideoMode.SIDE_BY_SIDE;

				pmode = 2;
			}

			try {
				method = clazz
						.getMethod("notifyPlayerMode",
								VideoMode.class, int.class);
				method.invoke(mController, vmode, pmode);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				method = clazz
						.getMethod("getVideoPath", String.class, boolean.class);
				method.invoke(mController, videoPath, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mGLVideoView.setVideoPath(videoPath, vmode, pmode, mVideoStreamType);

			float mXStartL = aVRPosition[0];
			float mYStartL = aVRPosition[1];
			float mWidthL = aVRPosition[2];
			float mHeightL = aVRPosition[3];
			float mXStartR = aVRPosition[4];
			float mYStartR = aVRPosition[5];
			float mWidthR = aVRPosition[6];
			float mHeightR = aVRPosition[7];
			
			// VR specific operations. Set fov or aspect of Distortion image.
			mGLVideoView.correctionDistortion(50, 64f / 24f); // (view render
																// fov, aspect
																// height/width)
			// VR specific operations. Set camera position of the left and
			// right eye (mXStart/mYStart/mWidth/mHeight).
			mGLVideoView.rePoistionVR(mXStartL, mYStartL, mWidthL, mHeightL,
					true);
			mGLVideoView.rePoistionVR(mXStartR, mYStartR, mWidthR, mHeightR,
					false);

			mVideoViewController.addView(mGLVideoView);

			// The saved position is used once: seek, then remove the key, so a later play starts
			// at 0 unless onPause saves again.
			if (bIsRecordLastPlayedPosition && mList != null) {
				int pos = (Integer) SPUtils.get(this, mList.get(index).getData(), 0);

				if (pos > 0) {
					mGLVideoView.seekTo(pos);
					SPUtils.remove(this, mList.get(index).getData());
				}
			}
		} else {
			
			if(!isexist){
				Toast.makeText(this, "文件不存在或视频路径已发生改变！",
						Toast.LENGTH_SHORT).show();
			}
			
			panelControl.Close3dPanel(0);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());    
		MobclickAgent.onPause(this);
		isCurrentActivityVisiable = false;

		// Recorded before anything below pauses the view, so onResume restores the user's state.
		bIsplayWhenReady_onPause = mGLVideoView.isPlaying();

		Config.globalAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,
				false);

		Config.gIsLoaded = false;
		// state 4: paused
		if(mGLVideoView.getCurrentState() == 4){
			isVideoPausedBeforeLeave = true;
		}else{
			isVideoPausedBeforeLeave = false;			
		}
		
		// Local videos save the current position keyed by the file path at mIndex.
		if (mAutoComplete==false&& mIsFromThird == false&&mGLVideoView.isPlayRelease() == false) {
			Log.e("MoviePlayerGLActivity",
					"CurrentPosition:" + mGLVideoView.getCurrentPosition());
			
			if(mList!=null){
				SPUtils.put(this, mList.get(mIndex).getData(),
					mGLVideoView.getCurrentPosition());
			}

		}

		
		// Stream positions: offline, the stored value is written back instead of the current
		// position, e.g. a stored 30000 stays 30000.
		if (mAutoComplete==false && mIsFromThird == true&&mGLVideoView.isPlayRelease() == false) {
			Log.e("MoviePlayerGLActivity",
					"CurrentPosition:" + mGLVideoView.getCurrentPosition());
			if (mOnSavePosListener != null) {
				mOnSavePosListener.setCurrentPosition(mHttpurl,
						isNetWorkConnected() ? mGLVideoView
								.getCurrentPosition()
								: mOnSavePosListener.getVideoPosition(mHttpurl));
			} else {
				SPUtils.put(this, getIntent().getExtras().getString("httpurl"),
						isNetWorkConnected() ? mGLVideoView
								.getCurrentPosition() : SPUtils.get(this,
								getIntent().getExtras().getString("httpurl"), 0));
			}
		}
		
		
		mGLVideoView.onPause();

		// Full release when finishing: clearing isHideSystemNavUI ends the nav thread, and
		// unregistering here leaves nothing for onDestroy to unregister.
		if (isFinishing()) {
			Log.e("PlayerOOM", "Release resource in the onpause");
			Config.gIsPrepared = false;
			isHideSystemNavUI = false;
			isSavepos = false;

			if (mGLVideoView != null) {
				mGLVideoView.pause();
				mGLVideoView.stopPlayback();
				mVideoViewController.removeView(mGLVideoView);
				mGLVideoView = null;
			}
			mController = null;
			Log.e("TestPowerButton", "onPause close the 3dPanel  ");
			panelControl.Close3dPanel(0);
			panelControl.CloseDevice();
			mTimer.cancel();

			unregisterReceiver();
		}

	}

	/**
	 * Pauses and saves the stream position by the same rules as onPause; completion calls it when
	 * offline.
	 */
	public void pause() {

		mGLVideoView.pause();
		if (mOnSavePosListener != null) {
			mOnSavePosListener.setCurrentPosition(mHttpurl,
					isNetWorkConnected() ? mGLVideoView
							.getCurrentPosition() : mOnSavePosListener.getVideoPosition(mHttpurl));
		} else {

			SPUtils.put(this, getIntent().getExtras().getString("httpurl"),
					isNetWorkConnected() ? mGLVideoView.getCurrentPosition()
							: SPUtils.get(this, getIntent().getExtras()
									.getString("httpurl"), 0));
		}
	}
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
		// CHANGE_VIEW_POSITION is sent to mHandler 500 ms after resume.
		rVRRelativelayoutL.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = CHANGE_VIEW_POSITION;
				mHandler.sendMessage(msg);
			}
		}, 500);
		
		isCurrentActivityVisiable= true;
		Config.gIsLoaded = true;
		Config.gIsConnectNetwork = isNetWorkConnected();

		// Streams restart only when connected; offline they stay paused until the network receiver
		// calls getPosToResume.
		if (mIsFromThird) {
			if (Config.gIsConnectNetwork) {
				mGLVideoView.onResume();
				if (bIsplayWhenReady_onPause == true) {
					mGLVideoView.start();
				} else {
					mGLVideoView.pause();
				}
			} else {
				mGLVideoView.pause();
				
			}
		} else {
			mGLVideoView.onResume();
			if (bIsplayWhenReady_onPause == true) {
				mGLVideoView.start();
			} else {
				mGLVideoView.pause();
			}
		}
		// Measured here so the next configuration change can pass the size on.
		getRealSize();

	}

	@Override
	protected void onStop() {
		super.onStop();
		isCurrentActivityVisiable = false;
		// Stops playback when hidden; onStart builds a new view when the activity returns.
		if (mGLVideoView != null) {

			mGLVideoView.getCurrentPosition();

			mGLVideoView.pause();
			mGLVideoView.stopPlayback();
		}
		
		
		Log.e("TestPowerButton", "onStop close the 3dPanel  ");
		panelControl.Close3dPanel(0);
		panelControl.CloseDevice();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Ends the nav-hiding loop and the timer; unregistering is skipped for receivers onPause
		// already released.
		isHideSystemNavUI = false;
		mTimer.cancel();
		unregisterReceiver();
		
		Log.e("TestPowerButton", "onDestory "+ System.currentTimeMillis());

	}

	/**
	 * Each field is nulled after unregistering, so repeated calls skip it instead of unregistering
	 * twice, which throws IllegalArgumentException.
	 */
	private void unregisterReceiver() {
		if (mCheckNetWorkReceiver != null) {
			this.unregisterReceiver(mCheckNetWorkReceiver);
			mCheckNetWorkReceiver = null;
		}
		if (mHeadsetPlugReceiver != null) {
			this.unregisterReceiver(mHeadsetPlugReceiver);
			mHeadsetPlugReceiver = null;
		}
		if (mSystemReceiver != null) {
			this.unregisterReceiver(mSystemReceiver);
			mSystemReceiver = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back finishes and consumes the key; menu toggles controls, home closes the 3D panel, and
		// those keys still reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU && mGLVideoView != null) {
				mGLVideoView.toggleMediaControlsVisiblity();
			}
			if (keyCode == KeyEvent.KEYCODE_HOME) {

				panelControl.Close3dPanel(0);
				panelControl.CloseDevice();

			}
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * With no listener set, the activity falls back to its own handling, such as SPUtils positions
	 * or the built-in network check.
	 */
	public void setOnScreenScrollListener(OnScreenScrollListener listener) {
		this.mOnScreenScrollListener = listener;
	}

	public void setOnCheckNetworkListener(OnCheckNetworkListener listener) {
		this.mOnCheckNetworkListener = listener;
	}

	public void setOnSavePosListener(OnSavePosListener listener) {
		this.mOnSavePosListener = listener;
	}

	public void setOnHeadsetPlugListener(OnHeadsetPlugListener listener) {
		this.mOnHeadsetPlugListener = listener;
	}

	/**
	 * Timer task that takes one net-speed sample per run.
	 */
	class MyTask extends TimerTask {
		public void run() {
			showNetSpeed();
		}
	}

	class CheckNetWorkBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only for streams; a set listener replaces the built-in handling. On reconnect
			// while visible, the saved position is restored.
			if (MoviePlayerGLActivity.this.mIsFromThird) {
				if (mOnCheckNetworkListener != null) {
					mOnCheckNetworkListener.onReceive(context, intent);
				} else {

					if (intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
						connectivityManager = (ConnectivityManager) MoviePlayerGLActivity.this
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						networkInfo = connectivityManager
								.getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isConnected()
								&& networkInfo.isAvailable()) {
							Config.gIsConnectNetwork = true;
							if(isCurrentActivityVisiable){
								getPosToResume();
							}
						} else {
							Config.gIsConnectNetwork = false;
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Forwards headset plug broadcasts to the listener, if one is set.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mOnHeadsetPlugListener != null) {
				mOnHeadsetPlugListener.onReceive(context, intent);
			}
		}
	}

	/**
	 * Hides the controller when the system closes dialogs for the home key or recent apps.
	 */
	private class SystemReceiver extends BroadcastReceiver {

		private final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
							|| reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						try {
							method = clazz
									.getMethod("hide");
							method.invoke(mController);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * True only for an active network that is both connected and available.
	 */
	private boolean isNetWorkConnected() {
		ConnectivityManager cm = (ConnectivityManager) MoviePlayerGLActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected() && ni.isAvailable()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Resumes the view and seeks to the saved position; the SPUtils key is removed after use,
	 * while the listener path writes the same value back.
	 */
	public void getPosToResume() {
		mGLVideoView.onResume();

		if (mOnSavePosListener != null) {
			int pos = mOnSavePosListener.getVideoPosition(mHttpurl);
			if (pos > 0) {
				mGLVideoView.seekTo(pos);
				mOnSavePosListener.setCurrentPosition(mHttpurl, pos);
			}
		} else {
			if (getIntent().getExtras() != null) {
				int pos = (Integer) SPUtils.get(MoviePlayerGLActivity.this,
						getIntent().getExtras().getString("httpurl"), 0);

				if (pos > 0) {
					mGLVideoView.seekTo(pos);
					SPUtils.remove(MoviePlayerGLActivity.this, getIntent()
							.getExtras().getString("httpurl"));
				}
			}
		}
	}


	
	/**
	 * Called by the controller; the VR bit swaps to the per-eye indicators only while loading is
	 * shown, while bit 0x20 hides every indicator whatever the loading state.
	 */
	@Override
	public void playModeChanged(int currentPlaymode) {
		if (Config.gIsLoading) {
			// bit 0x02: VR mode
			if ((currentPlaymode&2) == 2) {
				toggleVRLoadingVisiable(true);
				if (mLoading.getVisibility() == android.view.View.VISIBLE) {
					mLoading.setVisibility(android.view.View.GONE);
					mBufferState.setVisibility(android.view.View.GONE);
				}
			}

		}
		
		// bit 0x20: hide all loading indicators
		if((currentPlaymode&0x20) == 0x20){
			toggleVRLoadingVisiable(false);
			if (mLoading.getVisibility() == android.view.View.VISIBLE) {
				mLoading.setVisibility(android.view.View.GONE);
				mBufferState.setVisibility(android.view.View.GONE);
			}
		}
	}
}
