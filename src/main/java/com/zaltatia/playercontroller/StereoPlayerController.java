package com.zaltatia.playercontroller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.holden.entertainmentcenter.nativeclasses.panelControl;
import com.zaltatia.playerinterface.Config;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;
import com.zaltatia.playerinterface.OnCheckNetworkListener;
import com.zaltatia.playerinterface.OnHeadsetPlugListener;
import com.zaltatia.playerinterface.OnSavePosListener;
import com.zaltatia.playerinterface.OnScreenScrollListener;
import com.zaltatia.playerinterface.PlayModeChangeListener;
import com.zaltatia.playerinterface.StereoPlayerControl;
import com.zaltatia.playerinterface.Utils;
import com.evtelor.R;
import com.evtelor.activity.EpisodeNextActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.L;
import com.evtelor.common.PreferenceUtils;
import com.evtelor.common.SetUtils;
import com.evtelor.db.DBManager;
import com.evtelor.db.VideoRecord;
import com.evtelor.view.DialogNetTips;
import com.evtelor.vr_view.VRSecordActivity;
import com.evtelor.widget.AwesomeSeekBar;
import com.evtelor.widget.LevelBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Formatter;
import java.util.Locale;

/**
 * The constructor attaches this instance to the activity for each implemented listener interface,
 * so the activity's callbacks for them arrive at the overrides below, including onReceive.
 */
public class StereoPlayerController extends FrameLayout implements OnScreenScrollListener,
        OnCheckNetworkListener, OnSavePosListener, OnHeadsetPlugListener {
    public static final int WDTH = 1920;
    public static final int HDTH = 1080;
    public static final String TAG = "way";
    /**
     * Message codes for mHandler: FADE_OUT hides the controller, SHOW_PROGRESS refreshes times and
     * bar and re-arms itself while playing, CHANGEPLAY_MODEICON swaps the mode button image,
     * HIDE_SLIDE_VIEW hides the gesture overlay.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int CHANGEPLAY_MODEICON = 4;
    private static final int HIDE_SLIDE_VIEW = 6;

    /**
     * Milliseconds the controller stays up after show() before FADE_OUT runs hide().
     */
    private static final int DEFAULT_TIME_OUT = 3000;
    /**
     * Static, so shared by every instance; getPlayMode remaps play modes only when this equals 2,
     * and saved history records are tagged "3D" only when it equals 3.
     */
    public static int videoMode = 3; // 默认3D

    /**
     * When true, savePos and setVideoHistoryRecord write nothing to the database.
     */
    public static boolean out_video = false;
    public PlayModeChangeListener mPlayModeChangeListener;
    private Context mContext;
    private GestureDetector mGestureDetector = null;
    private StereoPlayerControl mPlayer;
    /**
     * Set and cleared by headset plug broadcasts in onReceive; onKeyDown turns volume keys into
     * seeks only while it is true, the "set_earphone" setting is on and MyApplication.VRMode is
     * above 0.
     */
    private boolean headsetPlugged = false;
    // 视图
    private ImageView mLoading;
    /**
     * Both the loading image and the buffer text come from the activity layout, not the controller
     * layout; onScreenScroll hides them once Config.gIsPrepared is true.
     */
    private TextView bufferState;

    /**
     * The three buttons of the mode popup; each carries its target icon level as a string tag that
     * videoModeListener parses.
     */
    private ImageView videoddd;
    private ImageView videodd;
    private ImageView videovr;

    /**
     * One overlay shared by seek, brightness and volume gestures: each rewrites its icon, bar and
     * text, and HIDE_SLIDE_VIEW makes the container invisible 1000 ms after the latest change.
     */
    private LinearLayout mSlideContainer;
    private ImageView mSlideImageView;
    private SeekBar mSlideSeekbar;
    private TextView mSlideTextView;
    /**
     * The activity window, whose screenBrightness attribute holds the per-mode brightness written
     * by setBrightness and switchBrightness.
     */
    private Window mWindowforBrightnessWindow;
    private LinearLayout mHeadView;

    private TextView mTitleView;

    private ImageView mBackButton;

    /**
     * Popup with the three mode buttons; showChooseMode toggles it, and hide() and a mode click
     * close it.
     */
    private LinearLayout videoModeChoose;

    /**
     * Inflated controller layout; null until setAnchorView runs makeControllerView, which is why
     * updatePausePlay returns early before then.
     */
    private View mRoot;
    /**
     * Display title; values of the form "title,picture" are split so only the part before the last
     * comma stays here.
     */
    private String mTitle = "";
    /**
     * The part after the last comma of a title or path, stored as the picture URL of history
     * records.
     */
    private String currentPicUrl;
    /**
     * Bottom progress bar; setProgress sets its max to the duration, so its progress values are
     * milliseconds.
     */
    private AwesomeSeekBar mSeekBar;
    /**
     * Depth bar ranged 0 to 700 by initControllerView, starting from the stored "player3ddepth"
     * preference or 140; visible only on a 3D phone outside 2D and VR.
     */
    private LevelBar mDepthController;
    private TextView mEndTime;

    private TextView mCurrentTime;

    private ImageButton mPauseButton;

    private ImageButton mPlayModeButton;

    /**
     * Last depth chosen on the bar; 0 means none was chosen, and only positive values are pushed
     * back to the player by updatePausePlay and showDepthController.
     */
    private int mDepthLevel;
    /**
     * Current mode as used here: 0 for 2D, 1 for 3D, 2 for VR. switchBrightness and setBrightness
     * pick the 3D brightness slot only for 1.
     */
    private int mPlayMode = 1;// 初始播放模式

    // Floating Window 需要用到的变量声明
    private Window mWindow;
    /**
     * Parameters for adding mDecor to the WindowManager; updateFloatingWindowLayout sets width, x
     * and y from the anchor, and show() and hide() then overwrite width and height.
     */
    private WindowManager.LayoutParams mDecorLayoutParams;
    private WindowManager mWindowManager;
    /**
     * mDecor is the decor view of the reflected window and holds this controller as content;
     * mAnchor is the view the controller is placed against, and show() and hide() do nothing
     * without it.
     */
    private View mDecor, mAnchor;

    // 首次生成控制视图时的布局参数
    private ViewGroup.LayoutParams lastParams;
    // 声音/屏幕亮度调节,进度调节所需变量
    private int currentVolume;

    /**
     * Per-gesture accumulators of scroll distance. A step fires only once the accumulated value
     * passes a threshold (10 px for seek and brightness, max px for volume); a scroll along the
     * other axis resets them.
     */
    private float mGestureDistanceX = 0;
    private float mGestureDistanceY = 0;
    private AudioManager mAudioManager = null;
    /**
     * Starts at 15 and equals maxVolume after initAudioVolumn; it is both the pixel threshold for
     * one volume step and the divisor of the volume percentage.
     */
    private int max = 15;
    private int maxVolume = 15;
    /**
     * Milliseconds per horizontal seek step, computed lazily in onScreenScroll.
     */
    private int mSeekOffset;

    // 进度调节判断参数
    private boolean mDragging;
    /**
     * True between show() and hide(), while the decor is attached at full size.
     */
    private boolean mShowing;
    //手动滑动时获取的position

    private boolean mInstantSeeking = false;
    /**
     * Pending seek target in milliseconds built up by touchSeek; lastRunnable seeks to it, and
     * mInstantSeeking stays true while such a target is queued.
     */
    private int touchposition = 0;
    /**
     * Last position handed to the player by seek().
     */
    public int seekPosition;

    /**
     * Duration cache used only by onScreenScroll, which fills it from the player when it is first
     * needed and a positive value is available.
     */
    private long mDuration;
    /**
     * Reused by stringForTime: the Formatter writes into this builder, which is emptied at the
     * start of each call, so each result holds only that call's text.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * VR模式下左右眼视频区域的起始位置与宽度
     */
    float mXStartL, mXStartR, mWidthL;

    /**
     * Path or URL of the playing video, from the "VideoInfoVideoUrl" extra or else the intent
     * data; passed to the history and save routines.
     */
    private String videoPath;
    /**
     * Cleared by seek() when it reaches the end, so later savePos calls keep the completion record
     * instead of overwriting it.
     */
    private boolean ifSaveLater = true;

    /**
     * Full-screen split dialog used when MyApplication.mode is 2 or 16; netTips is the single
     * dialog used for other modes. dissmissNetDialog closes both.
     */
    private Dialog net_dialog;
    public DialogNetTips netTips;

    /**
     * Keeps the window placed over the anchor when the anchor's layout changes; the new parameters
     * reach the WindowManager only while showing, otherwise the next show() uses them when it adds
     * the decor again.
     */
    private OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            L.e("MediaController", "onLayoutChange");
            updateFloatingWindowLayout();
            if (mShowing) {
                mWindowManager.updateViewLayout(mDecor, mDecorLayoutParams);
            }
        }
    };

    /**
     * Attached to the decor in initFloatingWindow; a touch counts as consumed exactly when the
     * GestureDetector reports it handled, that is a tap that hides the controller or a scroll that
     * onScreenScroll took.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Reads views straight from the activity, so the activity's layout must already be set. The
     * window parameters and reflected window come first, then the audio and brightness state, then
     * the gesture detector and the listener registration with the activity.
     */
    public StereoPlayerController(Context context) {
        super(context);
        mContext = context;
        initFloatingWindowLayout();
        initFloatingWindow();
        panelControl.OpenDevice();
        mLoading = (ImageView) ((MoviePlayerGLActivity) mContext).findViewById(R.id.webViewGif);
        bufferState = (TextView) ((MoviePlayerGLActivity) mContext)
                .findViewById(R.id.bufferState);
        if (context != null) {
            Bundle bundle = ((MoviePlayerGLActivity) context).getIntent().getExtras();

            // The explicit extra wins; the intent data string is used only when the extra is
            // missing.
            if (bundle.getString("VideoInfoVideoUrl") != null) {
                videoPath = bundle.getString("VideoInfoVideoUrl");
            } else {
                videoPath = ((MoviePlayerGLActivity) context).getIntent().getDataString();
            }
            L.e("videoPath=" + videoPath);
        }

        // The listener fires on later layout passes, after mSlideContainer is assigned below;
        // whenever the loading image is visible it hides the gesture overlay.
        ViewTreeObserver vto = mLoading.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mLoading.getVisibility() == View.VISIBLE) {
                    mSlideContainer.setVisibility(View.GONE);
                }
            }

        });

        mSlideContainer = (LinearLayout) ((MoviePlayerGLActivity) mContext)
                .findViewById(R.id.slide_container);
        mSlideImageView = (ImageView) ((MoviePlayerGLActivity) mContext).findViewById(R.id.soundview);
        mSlideSeekbar = (SeekBar) ((MoviePlayerGLActivity) mContext).findViewById(R.id.sound_progress);
        mSlideTextView = (TextView) ((MoviePlayerGLActivity) mContext).findViewById(R.id.soundtext);
        mWindowforBrightnessWindow = ((MoviePlayerGLActivity) mContext).getWindow();
        // 初始化声音调节所需变量
        initAudioVolumn();
        // Seeds the 2D brightness slot from the system setting; the 3D slot keeps its field
        // default of full brightness.
        initBrightnessFor2D();

        // Tap and scroll events on the decor arrive here through mTouchListener.
        mGestureDetector = new GestureDetector(mContext,
                new GestureDetector.SimpleOnGestureListener() {

                    // A tap only hides; it is not consumed when the controller is already hidden,
                    // so a tap never opens the controls.
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        boolean consumed = false;
                        if (mShowing) {
                            L.e("MediaController", "onSingleTapUp");
                            hide();
                            consumed = true;
                        }
                        return consumed;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                            float distanceY) {
                        // No scroll is handled before the player is prepared; onScreenScroll
                        // checks the same flag itself, since it is also the listener method
                        // registered with the activity.
                        if (Config.gIsPrepared) {
                            L.i("Config.gIsLoading=" + Config.gIsLoading + "Config.gIsPrepared="
                                    + Config.gIsPrepared);
                            boolean hasscroll = onScreenScroll(e1, e2, distanceX, distanceY);
                            if (hasscroll) {
                                return true;
                            }
                        }

                        return false;
                    }
                });

        ((MoviePlayerGLActivity) mContext).setOnScreenScrollListener(this);
        ((MoviePlayerGLActivity) mContext).setOnCheckNetworkListener(this);
        ((MoviePlayerGLActivity) mContext).setOnSavePosListener(this);
        ((MoviePlayerGLActivity) mContext).setOnHeadsetPlugListener(this);

        setPlayModeChangeListener((MoviePlayerGLActivity) mContext);
        // Debounced seek used by touchSeek: it is reposted 200 ms after each step, so a run of
        // steps ends in one seekTo of the final target, and clearing mInstantSeeking makes the
        // next step read the player's real position again.
        lastRunnable = new Runnable() {
            @Override
            public void run() {
                L.e("改变进度=" + touchposition);
                mPlayer.seekTo(touchposition);
                mInstantSeeking = false;
            }
        };

    }

    /**
     * Only logs the mode; no icon is changed here.
     */
    public void changeVideoModeIcon(Utils.VideoMode mode) {
        L.e("mode" + mode.toString());
    }

    public void changePlayModeIcon(int playMode) {
    }

    /**
     * Flips navigation, fullscreen and immersive-sticky with XOR, each gated by API level, so two
     * calls restore the original bitfield; the immersive test only selects the log line. mRoot
     * must exist, so setAnchorView has to run first.
     */
    public void toggleHideyBar() {
        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = mDecor.getSystemUiVisibility();
        // On older releases fewer of the three flags are flipped, as each is guarded by its own
        // version check.
        int newUiOptions = uiOptions;
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Immersive mode: this flag only augments the behavior of HIDE_NAVIGATION
        // and FLAG_FULLSCREEN, all three flags are toggled together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // The same flags go to the decor, the inflated root and this view.
        mDecor.setSystemUiVisibility(newUiOptions);
        mRoot.setSystemUiVisibility(newUiOptions);
        setSystemUiVisibility(newUiOptions);
    }

    /**
     * doSwithByPlayMode, doSwithPlayMode and setUIForVR call this listener without a null check,
     * so it must be set; the constructor sets it to the activity.
     */
    public void setPlayModeChangeListener(PlayModeChangeListener l) {
        mPlayModeChangeListener = l;
    }

    /**
     * Reads the music stream's current and maximum volume; max and maxVolume become equal here,
     * and the method runs again on every headset plug broadcast.
     */
    public void initAudioVolumn() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        L.e("最大音量为=" + maxVolume);
        max = maxVolume;
    }

    // 用于layout生成完成后触发的动作
    @Override
    public void onFinishInflate() {
        // Nothing is rebuilt when no controller view has been inflated yet.
        if (mRoot != null)
            initControllerView(mRoot);
        super.onFinishInflate();
    }

    /**
     * Only the play mode is kept; the video mode argument is not stored.
     */
    public void notifyPlayerMode(Utils.VideoMode vmode, int pmode) {
        mPlayMode = pmode;
    }

    /***
     * 初始化FloatingWindow
     */
    private void initFloatingWindow() {
        // Creates a standalone Window through hidden framework classes: the PhoneWindow
        // constructor on API 23 and above, PolicyManager.makeNewWindow below that. The controller
        // becomes that window's content, and its decor view is what show() and hide() add to the
        // WindowManager.
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        try {
            // PhoneWindow / PolicyManager 为隐藏API，通过反射创建Window
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Class<?> clientApplication = Class.forName("com.android.internal.policy.PhoneWindow");
                Constructor<?> constructor = clientApplication.getConstructor(Context.class);
                mWindow = (Window) constructor.newInstance(mContext);
            } else {
                Class<?> clientApplication = Class.forName("com.android.internal.policy.PolicyManager");
                Method get = clientApplication.getMethod("makeNewWindow", Context.class);
                mWindow = (Window) get.invoke(clientApplication, mContext);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Binds the window to the WindowManager with no token or name.
        mWindow.setWindowManager(mWindowManager, null, null);
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mDecor = mWindow.getDecorView();
        mDecor.setOnTouchListener(mTouchListener);
        // Setting this FrameLayout as content makes the decor its ancestor, so touches on the
        // decor reach mTouchListener.
        mWindow.setContentView(this);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);

        // While the media controller is up, the volume control keys should
        // affect the media stream type
        mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Focus lets this view receive key events in dispatchKeyEvent while its window is focused.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();

    }

    /**
     * 初始化FloatingWindow Layout
     */

    private void initFloatingWindowLayout() {
        // TOP|LEFT gravity makes x and y plain offsets from the top-left corner, and
        // TYPE_APPLICATION_PANEL shows the window as a panel over an application window.
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows behind it, and
        // FLAG_SPLIT_TOUCH lets separate pointers go to different windows.
        mDecorLayoutParams = new WindowManager.LayoutParams();
        WindowManager.LayoutParams p = mDecorLayoutParams;
        p.gravity = Gravity.TOP | Gravity.LEFT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        p.x = 0;
        p.format = PixelFormat.TRANSLUCENT;
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        p.token = null;
        p.windowAnimations = 0;

    }

    /**
     * 刷新Floating Window Layout
     */
    private void updateFloatingWindowLayout() {
        // Sizes and places the decor against the anchor; mAnchor must be set. Width equals the
        // anchor's width, so the centring term is 0 and x is the anchor's left edge; y puts the
        // decor's bottom on the anchor's bottom. Example: an anchor at (0, 0) sized 1920x1080 and
        // a decor measured 200 px tall give x 0 and y 880.
        int[] anchorPos = new int[2];
        mAnchor.getLocationOnScreen(anchorPos);
        mDecor.measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mAnchor.getHeight(), MeasureSpec.AT_MOST));
        WindowManager.LayoutParams p = mDecorLayoutParams;
        p.width = mAnchor.getWidth();
        p.x = anchorPos[0] + (mAnchor.getWidth() - p.width) / 2;
        p.y = anchorPos[1] + mAnchor.getHeight() - mDecor.getMeasuredHeight();
    }

    /**
     * Runs for every scroll event; the dominant axis decides the action. distanceX and distanceY
     * are the previous position minus the current one, so a finger moving right gives a negative
     * distanceX and seeks forward, and a finger moving up gives a positive distanceY and raises
     * the level. Returns true when the event was used.
     */
    @Override
    public boolean onScreenScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Before preparation nothing is handled; after it the loading image and buffer text are
        // hidden on each scroll.
        if (!Config.gIsPrepared) {
            return false;
        } else {
            mLoading.setVisibility(View.GONE);
            bufferState.setVisibility(View.GONE);
        }
        // 判断是否是横向滑动（调节进度）
        if (Math.abs(distanceX) > Math.abs(distanceY)) {

            // You need to setup a value to mDuration
            if (mDuration <= 0) {
                // The duration is read from the player only until a positive value arrives; while
                // it is 0 or negative the gesture is not consumed.
                if (mPlayer != null) {
                    mDuration = mPlayer.getDuration();
                }
                if (mDuration <= 0)
                    return false;
            }

            // A horizontal event clears the vertical accumulator so a later vertical gesture
            // starts from zero.
            mGestureDistanceY = 0;
            // The first event of a gesture seeds the accumulator with its own distance.
            if (mGestureDistanceX == 0) {
                mGestureDistanceX = distanceX;
            }

            int minute = (int) ((mDuration / 1000) / 60);
            // Step size, in ms per horizontal event. It is computed once; a value below 1000 is
            // computed again on the next scroll. Videos longer than five whole minutes get
            // duration / 5 / (screen width / 10), others get 1000. Example: 3600000 ms on a 1920
            // px wide screen gives tenthWidth 192 and 3600000 / 5 / 192 = 3750 ms per step.
            if (mSeekOffset < 1000) {
                DisplayMetrics dm = new DisplayMetrics();
                ((MoviePlayerGLActivity) mContext).getWindowManager().getDefaultDisplay()
                        .getMetrics(
                                dm);
                int tenthWidth = dm.widthPixels / 10;
                mSeekOffset = minute > 5 ? (int) (mDuration / 5 / tenthWidth) : 1000;
                L.e(TAG, "mSeekOffset =" + mSeekOffset);
            }

            // Once the accumulated distance passes 10 px, every later horizontal event steps one
            // offset, because in this branch the accumulator is reset only by a vertical scroll.
            if (Math.abs(mGestureDistanceX) > 10) {
                if (distanceX < 0) {
                    touchSeek(mSeekOffset);
                    mSlideImageView.setImageResource(R.drawable.play_forward);
                } else if (distanceX > 0) {
                    touchSeek(-mSeekOffset);
                    mSlideImageView.setImageResource(R.drawable.play_back);
                }
                // The overlay shows the pending target, not the playing position, against the full
                // duration, e.g. 63000 of 300000 ms reads "01:03 / 05:00".
                int durationIn1000 = mPlayer.getDuration();
                String proValue = stringForTime(touchposition, durationIn1000) + " / "
                        + stringForTime(durationIn1000, durationIn1000);

                mSlideSeekbar.setMax(durationIn1000);
                mSlideSeekbar.setProgress(touchposition);
                mSlideTextView.setText(proValue);
                mSlideContainer.setVisibility(View.VISIBLE);
                // The hide is pushed back on every step, so the overlay disappears 1000 ms after
                // the last one.
                Message msg = mHandler.obtainMessage(HIDE_SLIDE_VIEW);
                mHandler.removeMessages(HIDE_SLIDE_VIEW);
                mHandler.sendMessageDelayed(msg, 1000);
            } else {
                mGestureDistanceX += distanceX;
            }
            return true;
        } else if (Math.abs(distanceX) < Math.abs(distanceY)) {
            mGestureDistanceX = 0;
            DisplayMetrics dm = new DisplayMetrics();
            ((MoviePlayerGLActivity) mContext).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            // Gestures that start within 10 px of the top edge are not handled and return false.
            if (e1.getY() > 10) {
                // The right half of the screen adjusts brightness, the left half volume.
                if (e2.getX() > (dm.widthPixels / 2)) {
                    if (mGestureDistanceY == 0) {
                        mGestureDistanceY = distanceY;
                    }
                    // Each step changes brightness by 10 of 255, about 0.039 of the window range.
                    if (distanceY > 0 && Math.abs(mGestureDistanceY) > 10) {
                        mGestureDistanceY = 0;
                        setBrightness(10, true);
                    } else if (distanceY < 0 && Math.abs(mGestureDistanceY) > 10) {
                        mGestureDistanceY = 0;
                        setBrightness(-10, true);
                    } else {
                        mGestureDistanceY += distanceY;
                    }
                } else {
                    if (mGestureDistanceY == 0) {
                        mGestureDistanceY = distanceY;
                    }
                    // A volume step needs more accumulated pixels than the stream has levels, e.g.
                    // more than 15 px when the maximum is 15.
                    if (distanceY > 0 && Math.abs(mGestureDistanceY) > max) {
                        mGestureDistanceY = 0;
                        setVolume(1);
                    } else if (distanceY < 0 && Math.abs(mGestureDistanceY) > max) {
                        mGestureDistanceY = 0;
                        setVolume(-1);
                    } else {
                        mGestureDistanceY += distanceY;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the seek target in steps and defers the real seek. The first step after a completed
     * seek starts from the player's current position; later steps add to the pending target and
     * cancel the queued lastRunnable. The target is clamped to 0 through the duration. Example: at
     * 60000 ms, three steps of 3750 give 71250 ms, and one seekTo runs 200 ms after the last step.
     */
    public synchronized void touchSeek(int offset) {
        if (mPlayer != null) {
            long totalDuration = mPlayer.getDuration();
            // mInstantSeeking false means no seek is queued, so the player's position is the right
            // base.
            if (!mInstantSeeking) {// 首次改变进度
                // 读取player的进度
                L.e("开始滑动，读取player进度");
                mInstantSeeking = true;
                // 获取player正确进度
                touchposition = mPlayer.getCurrentPosition();
                // Clamp example: with a 100000 ms duration, 98000 plus 3750 becomes 100000, which
                // takes the end-of-video path below.
                touchposition = touchposition + offset;
                // 进度不能是负数，不能比总进度大
                touchposition = ((touchposition >= 0) ? ((touchposition > totalDuration) ?
                        (int) totalDuration : touchposition) : 0);
            } else {
                if (mInstantSeeking) {// 正在滑动，取消进度
                    mInstantSeeking = true;
                    L.e("正在滑动，取消进度");
                    // Dropping the queued seek leaves only the final target to be applied.
                    mHandler.removeCallbacks(lastRunnable);
                    touchposition = touchposition + offset;
                    // 进度不能是负数，不能比总进度大
                    if (touchposition < 0) {
                        touchposition = 0;
                    } else {
                        if (touchposition > totalDuration) {
                            touchposition = (int) totalDuration;
                        }
                    }

                }
            }
            // Reaching exactly the duration saves the completion record and closes the activity
            // instead of seeking.
            if (touchposition == totalDuration) {
                L.e("正常结束保存！");
                mHandler.removeCallbacks(lastRunnable);
                setVideoHistoryRecord(videoPath);
                ((MoviePlayerGLActivity) mContext).finish();
            } else {
                // 延迟执行seek，连续滑动时只跳转到最后的位置
                mHandler.postDelayed(lastRunnable, 200);
                // The bottom time label shows the pending target at once, before the player moves.
                if (mCurrentTime != null)
                    mCurrentTime.setText(stringForTime(touchposition, (int) totalDuration));
            }
        }
    }

    /**
     * Assigned in the constructor; touchSeek posts and removes it on mHandler.
     */
    private Runnable lastRunnable;

    /**
     * 按当前播放模式恢复对应的屏幕亮度
     */
    public void switchBrightness() {
        // Restores the brightness slot of the current mode: 3D has its own value, while 2D and VR
        // share the 2D slot, because setBrightness stores into it for any mode other than 1.
        WindowManager.LayoutParams lp = mWindowforBrightnessWindow.getAttributes();
        if (mPlayMode == 1) {
            lp.screenBrightness = m3DScreenBrightness;
        } else {
            lp.screenBrightness = m2DScreenBrightness;
        }

        mWindowforBrightnessWindow.setAttributes(lp);
    }

    /**
     * Brightness slots in window units 0 to 1. Field initializers run before the constructor body,
     * so initBrightnessFor2D replaces the 0.0f of the 2D slot.
     */
    private float m3DScreenBrightness = 1.0f;//3D模式默认全亮
    private float m2DScreenBrightness = 0.0f;//2D模式默认初始默认值

    /**
     * Converts the system brightness from 0..255 to 0..1, e.g. 128 becomes about 0.502; if the
     * setting cannot be read the slot becomes 0.
     */
    private void initBrightnessFor2D() {
        int nowBrightnessValue = 0;
        try {
            nowBrightnessValue = Settings.System.getInt(
                    mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        m2DScreenBrightness = nowBrightnessValue / 255.0f;
        L.e(TAG, "m2DScreenBrightness =" + m2DScreenBrightness);
    }

    // singleScroll 进行亮度调节。
    public void setBrightness(float brightness, boolean isShow) {
        // brightness is a delta on the 0..255 scale added to the window's current value, then
        // clamped to 0..1. Example: 0.5 plus 10/255 gives about 0.539; 0.5 plus 100/255 gives
        // about 0.892.
        WindowManager.LayoutParams lp = mWindowforBrightnessWindow.getAttributes();

        lp.screenBrightness = (lp.screenBrightness + brightness / 255.0f);
        L.e(TAG, "screenBrightness =" + lp.screenBrightness);
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0) {
            lp.screenBrightness = 0;
        }
        L.e(TAG, "screenBrightness =" + lp.screenBrightness);

        // The result goes to the current mode's slot so switchBrightness can restore it after a
        // mode change.
        if (mPlayMode == 1) {
            m3DScreenBrightness = lp.screenBrightness;
        } else {
            m2DScreenBrightness = lp.screenBrightness;
        }

        // Percentage for the overlay, truncated: 0.539 shows as 53.
        int brightnessIn100 = (int) (lp.screenBrightness * 100);

        mSlideImageView.setImageResource(R.drawable.brightness);
        mSlideSeekbar.setMax(100);
        mSlideSeekbar.setProgress(brightnessIn100);
        mSlideTextView.setText(String.valueOf(brightnessIn100));
        mWindowforBrightnessWindow.setAttributes(lp);
        // Callers that only bump brightness, such as entering VR or building the controller, pass
        // false and leave the overlay hidden.
        if (isShow) {
            mSlideContainer.setVisibility(View.VISIBLE);
            Message msg = mHandler.obtainMessage(HIDE_SLIDE_VIEW);
            mHandler.removeMessages(HIDE_SLIDE_VIEW);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    // singleScroll 进行声音调节。
    public void setVolume(int volume) {
        // The stream volume is read again first, so changes made elsewhere count before the step
        // is added; the result is clamped to 0..maxVolume.
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currentVolume = currentVolume + volume;
        if (currentVolume > maxVolume) {
            currentVolume = maxVolume;
        }
        if (currentVolume < 0) {
            currentVolume = 0;
        }
        // Percent per volume level rounded up to two decimals. With max 15: 100/15 = 6.666...,
        // times 100 is 666.67, ceil gives 667, so 6.67; level 8 shows as 53, and level 15 gives
        // 100.05, which the int cast makes 100.
        double percentPerLevel = Math.ceil((100f / (max + 0.0f) * 100)) / 100;

        // The max - 3 divisor applies only when maxVolume is below max; the cap below keeps the
        // shown value at 100 or less.
        if (maxVolume < max) {
            percentPerLevel = Math.ceil((100f / (max - 3.0f) * 100)) / 100;

        }
        L.i("percentPerLevel=" + percentPerLevel);
        int proValue = (int) (currentVolume * percentPerLevel);// 音量换算为百分比显示

        if (proValue > 100) {
            proValue = 100;
        }
        mSlideImageView.setImageResource(R.drawable.sound);
        mSlideSeekbar.setMax(100);
        mSlideSeekbar.setProgress(proValue);
        mSlideTextView.setText(String.valueOf(proValue));
        mSlideContainer.setVisibility(View.VISIBLE);
        L.i("currentVolume=" + currentVolume);
        // Flags 0 change the volume without the system volume UI; the value is read back
        // afterwards so currentVolume holds what the system applied.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        L.i("currentVolume=" + currentVolume);
        Message msg = mHandler.obtainMessage(HIDE_SLIDE_VIEW);
        mHandler.removeMessages(HIDE_SLIDE_VIEW);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Must run before gestures, keys, the delayed initial mode switch or the depth bar reach the
     * player, since those paths call mPlayer directly. Also refreshes the pause icon if the
     * controls already exist.
     */
    public void setMediaPlayer(StereoPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAnchorView(View view) {
        // The layout listener moves from the old anchor to the new one, so only the current anchor
        // repositions the window.
        if (mAnchor != null) {
            mAnchor.removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        mAnchor = view;

        if (mAnchor != null) {
            mAnchor.addOnLayoutChangeListener(mLayoutChangeListener);
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Each call rebuilds the controller content, which re-runs initControllerView and its
        // delayed mode switch.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    /**
     * Create the view that holds the widgets that control playback. Derived
     * classes can override this to create their own.
     *
     * @return The controller view.
     */
    protected View makeControllerView() {
        // Inflates with no parent; lastParams is captured only on the first build.
        L.e("makeControllerView");
        mRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.player_controller_yunshi, null);
        if (lastParams == null) {
            lastParams = mRoot.getLayoutParams();
        }
        initControllerView(mRoot);
        return mRoot;
    }

    /**
     * Only a 2D video (videoMode 2) changes the value: 1 becomes 8, 0 and 4 become 4, 2 becomes
     * 16, anything else 8. Other video modes pass it through, so 1 stays 1 for a 3D video.
     */
    private int getPlayMode(int playMode) {
        // 2D视频时换算为对应的播放模式
        if (videoMode == 2) {
            if (playMode == 1) {
                playMode = 8;
            } else if (playMode == 0 || playMode == 4) {
                playMode = 4;
            } else if (playMode == 2) {
                playMode = 16;
            } else {
                playMode = 8;
            }
        }
        return playMode;
    }

    /**
     * The cached value is read by showNetDG and the VR dialog's key handling to decide which
     * dialog and keys apply.
     */
    public void cachePlayMode(int playmode) {
        L.e("缓存mode到MyApplication=" + playmode);
        MyApplication.mode = playmode;
    }

    /**
     * The player receives the remapped value, while mPlayMode and the cache keep the unmapped one.
     */
    private void setPlayMode(int mode) {
        int setMode = getPlayMode(mode);
        mPlayer.setPlayMode(setMode);
    }

    /**
     * Takes a play mode and sets the matching icon level: mode 0 gives level 2, mode 2 gives level
     * 1, mode 1 gives level 0. Used for the initial switch; any other value only reapplies the
     * brightness.
     */
    private void doSwithByPlayMode(int mode) {
        if (mode == 0) {
            mPlayModeButton.getDrawable().setLevel(2);
            MoviePlayerGLActivity.isManualPlay3DVideo = false;
            MoviePlayerGLActivity.bIsInVRMode = false;
            mPlayMode = 0;
            cachePlayMode(0);
            // In 2D the depth bar is hidden and the listener hears the new mode before the
            // player's video mode is set.
            mDepthController.setVisibility(View.GONE);
            setPlayMode(mPlayMode);
            mPlayModeChangeListener.playModeChanged(mPlayMode);
            mPlayer.setVideoMode(Utils.VideoMode.SIDE_BY_SIDE);
            // 把PMS模式置为2D
            panelControl.Close3dPanel(0);
        } else if (mode == 2) {
            mPlayModeButton.getDrawable().setLevel(1);
            setUIForVR();
        } else if (mode == 1) {
            mPlayModeButton.getDrawable().setLevel(0);
            MoviePlayerGLActivity.isManualPlay3DVideo = true;
            mPlayMode = 1;
            cachePlayMode(1);
            MoviePlayerGLActivity.bIsInVRMode = false;
            // The depth bar appears only on a 3D phone.
            if (is3DPhone()) {
                mDepthController.setVisibility(View.VISIBLE);
            }
            setPlayMode(mPlayMode);
            mPlayModeChangeListener.playModeChanged(mPlayMode);
            mPlayer.setVideoMode(Utils.VideoMode.SIDE_BY_SIDE);
            // 把PMS模式置为3D
            panelControl.OpenDevice();
            panelControl.Open3dPanel(0);
        }
        // Runs for every mode so the window brightness matches the new mode's slot.
        switchBrightness();
    }

    /**
     * Takes an icon level from the mode popup instead of a mode: level 2 means 2D, level 1 VR,
     * level 0 3D. The level is set first, so the icon changes before the switch work, and each of
     * the three branches sends an analytics event.
     */
    private void doSwithPlayMode(int mode) {
        mPlayModeButton.getDrawable().setLevel(mode);
        // Set only on this popup-driven path, not by doSwithByPlayMode.
        MyApplication.ifChanged = true;
        if (mode == 2) {
            MobclickAgent.onEvent(mContext, "test_count_22d");
            MoviePlayerGLActivity.isManualPlay3DVideo = false;
            MoviePlayerGLActivity.bIsInVRMode = false;
            mPlayMode = 0;
            cachePlayMode(0);
            mDepthController.setVisibility(View.GONE);
            setPlayMode(mPlayMode);
            mPlayModeChangeListener.playModeChanged(mPlayMode);
            mPlayer.setVideoMode(Utils.VideoMode.SIDE_BY_SIDE);
            // 把PMS模式置为2D
            panelControl.Close3dPanel(0);
        } else if (mode == 1) {
            MobclickAgent.onEvent(mContext, "test_count_2vr");
            setUIForVR();
        } else if (mode == 0) {
            MobclickAgent.onEvent(mContext, "test_count_22d");
            MoviePlayerGLActivity.isManualPlay3DVideo = true;
            mPlayMode = 1;
            cachePlayMode(1);
            MoviePlayerGLActivity.bIsInVRMode = false;
            if (is3DPhone()) {
                mDepthController.setVisibility(View.VISIBLE);
            }
            setPlayMode(mPlayMode);
            mPlayModeChangeListener.playModeChanged(mPlayMode);
            mPlayer.setVideoMode(Utils.VideoMode.SIDE_BY_SIDE);
            panelControl.OpenDevice();
            panelControl.Open3dPanel(0);

        }
        switchBrightness();
    }

    /**
     * Lays out the two eye viewports side by side on the real screen and switches the player to
     * VR. The longer side is taken as width. Horizontal space holds 20 gap units, 4 px each at
     * 1920 px and scaled with width: 5 on the left, 10 between the eyes, 5 on the right, with the
     * rest shared by the two views.
     */
    private void setUIForVR() {
        int width2;
        int height2;
        width2 = getWidthHasVirtualKey();
        height2 = getHeightHasVirtualKey();


        L.i("width=" + width2 + "height=" + height2);
        int width = Math.max(width2, height2);
        int height = Math.min(width2, height2);

        float jiange, sumjiange, siglejiange;
        sumjiange = 20;
        siglejiange = 4;
        // Example at 1920x1080: gap unit 4, each eye (1920 - 80) / 2 = 920 wide and 920 * 9 / 16 =
        // 517.5 high, left start 20, right start 20 + 920 + 40 = 980, top (1080 - 517.5) / 2 =
        // 281.25.
        jiange = siglejiange * width / 1920f;
        float w, w0 = 0f;
        float h1;
        w = (width - sumjiange * jiange) / 2f;
        h1 = w * 9 / 16f;
        // The eye height is capped at half the screen height, computed with integer division (1080
        // gives 540).
        if (h1 > height / 2) {
            h1 = height / 2;
        }

        mXStartL = 5 * jiange;
        mXStartR = mXStartL + w + 10 * jiange;

        float mYStartL = (height - h1) / 2f;
        mWidthL = w0 + w;
        float mHeightL = h1 + 0f;
        float mYStartR = mYStartL;
        float mWidthR = mWidthL;
        float mHeightR = mHeightL;

        mWidthL = w0 + w;
        mHeightL = h1 + 0f;
        MoviePlayerGLActivity.isManualPlay3DVideo = false;
        mPlayMode = 2;
        cachePlayMode(2);
        MoviePlayerGLActivity.bIsInVRMode = true;
        // VR hides the depth bar and raises brightness by 100/255 into the shared 2D slot without
        // the overlay, before the player and listener are told.
        hideDepthController();
        setBrightness(100, false);
        setPlayMode(mPlayMode);
        mPlayModeChangeListener.playModeChanged(mPlayMode);

        L.e("StereoPlayerController", "mXStartL=" + mXStartL + "mYStartL" + mYStartL
                + "mWidthL=" + mWidthL + "mHeightL"
                + mHeightL + "mXStartR=" + mXStartR
                + "mYStartR" + mYStartR + "mWidthR="
                + mWidthR + "mHeightR" + mHeightR
                + "width2=" + width2 + "height2="
                + height2);
        // true marks the left-eye viewport, false the right-eye one.
        mPlayer.rePoistionVR(mXStartL, mYStartL, mWidthL, mHeightL, true);
        mPlayer.rePoistionVR(mXStartR, mYStartR, mWidthR, mHeightR, false);
        mPlayer.correctionDistortion(0f, 0f);
        panelControl.Close3dPanel(0);
        panelControl.CloseDevice();
    }

    /**
     * Real display height including any navigation bar, read by calling getRealMetrics through
     * reflection; 0 if the call fails. getWidthHasVirtualKey does the same for width.
     */
    private int getHeightHasVirtualKey() {
        int realHeight = 0;
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realHeight;
    }

    private int getWidthHasVirtualKey() {
        int realWidth = 0;
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realWidth = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realWidth;
    }

    /**
     * Wires the controls of a freshly inflated layout. The layout must contain the three mode
     * buttons and the depth bar, used without null checks, while title, back, seek and pause views
     * are optional. It also bumps the current mode's brightness and schedules the initial mode
     * switch 100 ms later.
     */
    private void initControllerView(View v) {
        L.e("initControllerView rootviewplaymode=" + mPlayMode);
        // Restores the current mode's slot, then raises it by 100/255 without the overlay; 3D at
        // 1.0 stays at the clamp of 1.
        switchBrightness();
        setBrightness(100, false);
        videoModeChoose = (LinearLayout) v.findViewById(R.id.choosemode);
        mHeadView = (LinearLayout) v.findViewById(R.id.head_view);

        mBackButton = (ImageView) v.findViewById(R.id.back);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((MoviePlayerGLActivity) mContext).finish();
                }
            });
        }

        videoddd = (ImageView) v.findViewById(R.id.videoddd);
        videoddd.setOnClickListener(videoModeListener);
        videodd = (ImageView) v.findViewById(R.id.videodd);
        videodd.setOnClickListener(videoModeListener);
        videovr = (ImageView) v.findViewById(R.id.videovr);
        videovr.setOnClickListener(videoModeListener);

        mTitleView = (TextView) v.findViewById(R.id.title);
        if (mTitleView != null) {
            // A title set before the view existed is split here, e.g. "Movie,cover.png" becomes
            // title "Movie" and picture "cover.png"; a comma only at index 0 leaves it whole.
            if (!TextUtils.isEmpty(mTitle) && mTitle.lastIndexOf(",") > 0) {
                currentPicUrl = mTitle.substring(mTitle.lastIndexOf(',') + 1);
                mTitle = mTitle.substring(0, mTitle.lastIndexOf(","));
            }
            mTitleView.setText(mTitle);
        }

        mSeekBar = (AwesomeSeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        }
        mDepthController = (LevelBar) v.findViewById(R.id.depth_controller);
        mDepthController.setMax(700);
        mDepthController.setMin(0);
        // The depth level persists in the "player3d" preferences under "player3ddepth", defaulting
        // to 140.
        SharedPreferences sp = mContext.getSharedPreferences("player3d", Context.MODE_PRIVATE);
        mDepthController.setLevel(sp.getInt("player3ddepth", 140));
        // Each change goes straight to the player and restarts the hide timeout.
        mDepthController.setOnLevelBarChangeListener(new LevelBar.LevelBarChangeListener() {

            @Override
            public void onProgressChanged(LevelBar seekBar, int progress) {
                L.e(TAG, "setDepth level =" + progress);
                mDepthLevel = progress;
                mPlayer.setDepth(progress);
                show(DEFAULT_TIME_OUT); // 每次调用进度后，都有show函数，防止不能隐藏控制条
            }
        });

        // Devices that are not 3D phones never show the depth bar from here.
        if (!is3DPhone()) {
            mDepthController.setVisibility(View.GONE);
        }
        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);

        mPauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mPlayModeButton = (ImageButton) v.findViewById(R.id.playmode);
        if (mPlayModeButton != null) {
            // Icon level 0 marks 3D; a non-3D phone is forced to level 1, the VR level.
            if (mPlayMode == 1)
                mPlayModeButton.getDrawable().setLevel(0);
            if (!is3DPhone()) {
                mPlayModeButton.getDrawable().setLevel(1);
            }

            mPlayModeButton.setOnClickListener(mPlayModeListener);
        }
        // Runs 100 ms later on mHandler. A 3D phone with MyApplication.VRMode at or below 0 starts
        // in 3D through doSwithByPlayMode(1); any other device or VRMode starts in VR. The player
        // must be set by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.e("初始化播放器获取MyApplication缓存mode="+MyApplication.mode);
                if (PreferenceUtils.getPrefBoolean(mContext, "delayShowDlg", true)) {
                    L.e("在初始化时，打开弹出框.");
                }
                if (is3DPhone() && MyApplication.VRMode <= 0) {
                    if (is3DPhone() && MyApplication.VRMode <= 0) {
                        doSwithByPlayMode(1);
                    } else {
                        doSwithByPlayMode(MyApplication.mode);
                    }
                } else {
                    setUIForVR();
                }
            }
        }, 100);

        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);

    }

    /**
     * Splits "title,picture" at the last comma, e.g. "Ep 1,cover.png" gives title "Ep 1" and
     * picture "cover.png"; with no comma, or one only at index 0, the whole value is the title.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (title.lastIndexOf(',') > 0) {
            mTitle = title.substring(0, title.lastIndexOf(','));
            currentPicUrl = title.substring(title.lastIndexOf(',') + 1);
        }
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
        }
    }

    /**
     * Does nothing until the controls exist. The pause image shows while buffering or playing, the
     * play image otherwise, and a chosen depth level is pushed to player and bar again.
     */
    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null)
            return;

        if (mPlayer.isBuffering() || mPlayer.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.button_player_pause);
        }

        if (!mPlayer.isBuffering() && !mPlayer.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.button_video_play);
        }

        if (mDepthLevel > 0) {
            mPlayer.setDepth(mDepthLevel);
            mDepthController.setLevel(mDepthLevel);
        }
    }

    public void show() {
        show(DEFAULT_TIME_OUT);
    }

    /**
     * Reapplies a chosen depth and shows the bar on a 3D phone.
     */
    protected void showDepthController() {
        if (mDepthLevel > 0 && mPlayer != null) {
            mPlayer.setDepth(mDepthLevel);
            mDepthController.setLevel(mDepthLevel);
        }
        if (is3DPhone()) {
            mDepthController.setVisibility(View.VISIBLE);
        }
    }

    private void hideDepthController() {
        mDepthController.setVisibility(View.GONE);
    }

    /**
     * Attaches the decor at full size only when hidden and an anchor exists: it is removed first,
     * where an IllegalArgumentException means it was not attached, and added again with
     * MATCH_PARENT. A BadTokenException is logged and mShowing still becomes true. Every call
     * refreshes the pause icon and starts a progress update; a non-zero timeout restarts the
     * FADE_OUT timer, and 0 schedules no new hide.
     */
    public void show(int timeout) {
        L.e("MediaController", "show");
        if (!mShowing && mAnchor != null) {

            setProgress("show");
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            updateFloatingWindowLayout();
            try {
                mWindowManager.removeView(mDecor);
            } catch (IllegalArgumentException ex) {
                L.e("MediaController", "already removed");
            }
            // MATCH_PARENT replaces the anchor width from updateFloatingWindowLayout, so the shown
            // window extends from the computed x and y.
            try {
                mDecorLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mDecorLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mWindowManager.addView(mDecor, mDecorLayoutParams);
            } catch (WindowManager.BadTokenException e) {
                L.e("MediaController", "Bad Token Exception!");
            }
            mShowing = true;
        }
        updatePausePlay();
        // cause the progress bar to be updated even if mShowing
        // was already true. This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // 超时后隐藏
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * The hidden state keeps the decor attached: it is removed and re-added at 1x1 pixel. The mode
     * popup closes on every call with an anchor, and pending progress updates are dropped only
     * when showing.
     */
    public void hide() {
        if (mAnchor == null) {
            return;
        }
        if (videoModeChoose != null) {
            videoModeChoose.setVisibility(View.GONE);
        }
        // Repeated calls while hidden only close the popup.
        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                mWindowManager.removeView(mDecor);
            } catch (IllegalArgumentException ex) {
                L.e("MediaController", "already removed  hide");
            }
            try {
                L.e("mWindowManager add mDecor");
                mDecorLayoutParams.height = 1;
                mDecorLayoutParams.width = 1;
                mWindowManager.addView(mDecor, mDecorLayoutParams);
            } catch (WindowManager.BadTokenException e) {
                L.e("MediaController", "Bad Token Exception!");
            }
            mShowing = false;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Formats milliseconds as hours:minutes:seconds when duration / 360000 is above 0, that is for
     * durations of at least 360000 ms, and as minutes:seconds otherwise. Example: 3725000 ms with
     * a 7200000 ms duration gives "1:02:05"; 65000 ms with a 300000 ms duration gives "01:05".
     * Minutes wrap at 60 in both forms.
     */
    private String stringForTime(int timeMs, int duration) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (mFormatBuilder == null) {
            mFormatBuilder = new StringBuilder();
        }
        mFormatBuilder.setLength(0);
        if (mFormatter == null) {
            mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        }

        return duration / 360000 > 0 ? mFormatter
                .format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format(
                "%02d:%02d", minutes, seconds).toString();
    }

    /**
     * 刷新进度条及时间显示，返回当前播放位置
     */
    private int setProgress(String type) {
        // Skips the update while the user drags the bar, so the thumb is not pulled back, and
        // returns 0 then; type only labels the log line. Otherwise it writes bar and both time
        // labels and returns the position used for SHOW_PROGRESS timing.
        int position = 0;
        if (mPlayer == null || mDragging) {
            return position;
        }
        position = mPlayer.getCurrentPosition();
        int durationIn1000 = mPlayer.getDuration();
        L.e("setProgress" + "type=" + type + "position=" + stringForTime(position, durationIn1000));
        if (mSeekBar != null) {

            // The max is set before the progress, so a position above the old max is not clamped
            // by the bar.
            mSeekBar.setMax(durationIn1000);
            mSeekBar.setProgress(position);
        }

        if (mEndTime != null) {
            mEndTime.setText(stringForTime(durationIn1000, durationIn1000));
        }
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position, durationIn1000));

        return position;
    }

    /**
     * Trackball movement shows the controls but leaves the event unconsumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(DEFAULT_TIME_OUT);
        return false;
    }

    /**
     * Time of the last headset-button release; two releases less than 500 ms apart trigger the
     * activity's back handling.
     */
    private long last_hook_time = 0;

    /**
     * The headset double press is checked on key release before the switch. uniqueDown is true
     * only for the first ACTION_DOWN of a press, so held keys and releases repeat no action yet
     * are still reported handled. A quick second headset press therefore toggles play on its down
     * event before leaving on its up.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // 耳机按键双击退出
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                && event.getAction() == KeyEvent.ACTION_UP) {
            long now_time = System.currentTimeMillis();
            if (now_time - last_hook_time < 500) {
                ((MoviePlayerGLActivity) mContext).onBackPressed();
                return true;
            } else {
                last_hook_time = now_time;
            }
        }
        boolean uniqueDown = false;
        boolean handled = false;
        L.e("MediaController", "dispatchKeyEvent" + "KeyCode=" + keyCode
                + "action=" + event.getAction());
        if (event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            uniqueDown = true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                // Play/pause toggles only on the first down event, then the controls are shown and
                // the pause button takes focus.
                if (uniqueDown) {
                    doPauseResume();
                    L.e("MediaController", "KeyCode=" + keyCode
                            + "action=" + event.getAction());
                    show(DEFAULT_TIME_OUT);
                    if (mPauseButton != null) {
                        mPauseButton.requestFocus();
                    }
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // A play key acts only when paused, a pause or stop key only when playing.
                if (uniqueDown && !mPlayer.isPlaying()) {
                    mPlayer.start();
                    updatePausePlay();
                    L.e("MediaController", "KeyCode=" + keyCode
                            + "action=" + event.getAction());
                    show(DEFAULT_TIME_OUT);// 播放时显示
                }
                handled = true;
                break;

            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (uniqueDown && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    updatePausePlay();
                    L.e("MediaController", "KeyCode=" + keyCode
                            + "action=" + event.getAction());
                    show(DEFAULT_TIME_OUT);
                }
                handled = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_CAMERA:
                // Volume, mute and camera keys go to the standard dispatch without showing the
                // controller.
                handled = super.dispatchKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:

                if (uniqueDown && mShowing) {// 有控制控件时点击隐藏控制控件
                    L.e("MediaController", "uniqueDownKeyCode=" + keyCode
                            + "action=" + event.getAction());
                    hide();
                } else if (!mShowing && uniqueDown) {
                    L.e("MediaController", "mShowing=" + mShowing + "uniqueDownKeyCode=" + keyCode
                            + "action=" + event.getAction());
                    // With the controls hidden, back and menu go to the activity's onKeyDown and
                    // its result is returned.
                    return ((MoviePlayerGLActivity) mContext).onKeyDown(event.getKeyCode(), event);
                }
                handled = true;
                break;

            default:
                // Any other key shows the controller before normal dispatch.
                show(DEFAULT_TIME_OUT);
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the controller; every overlay, fade, progress and seek timer of the class uses it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case FADE_OUT: {
                    L.e("MediaController", "FADE_OUT");
                    hide();
                    break;
                }

                case SHOW_PROGRESS:
                    // 播放中每秒刷新一次进度
                    pos = setProgress("SHOW_PROGRESS");
                    // The loop continues only while showing, playing and not dragging; show() and
                    // onStopTrackingTouch restart it.
                    if (!mDragging && mShowing && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay aligns the next update to the next whole second of playback:
                        // at position 12345 the delay is 655 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                // Chooses the 3D image only when mPlayMode is 1.
                case CHANGEPLAY_MODEICON:
                    if (mPlayModeButton != null) {
                        if (mPlayMode == 1) {
                            mPlayModeButton.setImageResource(R.drawable.videoplayer_3d_btn);
                        } else {
                            mPlayModeButton.setImageResource(R.drawable.videoplayer_2d_btn);
                        }
                    }
                    break;
                // INVISIBLE rather than GONE keeps the overlay's space in the layout.
                case HIDE_SLIDE_VIEW:
                    mSlideContainer.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Closes the popup and switches only when the clicked button's tag differs from the current
     * icon level, e.g. tag "2" while at level 0 switches from 3D to 2D. Tags must be numeric
     * strings.
     */
    OnClickListener videoModeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            videoModeChoose.setVisibility(View.GONE);
            //计算模式
            int chosenLevel = Integer.valueOf((String) v.getTag()).intValue();
            L.i("(int)v.getTag()" + v.getTag() + "mPlayModeButton.getDrawable().getLevel()="
                    + mPlayModeButton.getDrawable().getLevel());

            // Clicking the button of the current level only closes the popup.
            if (mPlayModeButton.getDrawable().getLevel() != chosenLevel) {

                doSwithPlayMode(chosenLevel);
            }
        }
    };

    /**
     * Delegates to CommonUtils; decides depth bar visibility and the initial mode.
     */
    @Override
    public boolean is3DPhone() {
        return CommonUtils.is3DPhone();
    }

    /**
     * With false, removes videoddd and the depth bar and sets the icon to level 1; true changes
     * nothing.
     */
    private void changeViewMode(boolean ba) {
        if (!ba) {
            videoddd.setVisibility(View.GONE);
            mPlayModeButton.getDrawable().setLevel(1);
            mDepthController.setVisibility(View.GONE);
        }
    }

    /**
     * Fetched on first use by isWiredHeadsetOn.
     */
    private AudioManager localAudioManager;
    /**
     * Double-press timer of the VR network dialog, kept apart from last_hook_time.
     */
    private long dlg_hook_time = 0;


    private boolean isWiredHeadsetOn() {
        if (localAudioManager == null) {
            localAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        return localAudioManager.isWiredHeadsetOn();
    }

    private OnClickListener mPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
            show(DEFAULT_TIME_OUT);
        }

    };

    /**
     * The mode button opens or closes the popup and keeps the controller up for another timeout.
     */
    private OnClickListener mPlayModeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showChooseMode();
            show(DEFAULT_TIME_OUT);
        }

    };

    /**
     * Dragging the bottom bar: values are milliseconds because setProgress set the bar's max to
     * the duration. The last user value is kept in mPlayerSeekBarProgress and applied once when
     * the drag ends.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        int mPlayerSeekBarProgress;

        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the controls up during the drag, and removing
            // SHOW_PROGRESS stops the bar from being reset under the finger.
            show(3600000);
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        // Ignores programmatic changes from setProgress; only the time label follows the thumb,
        // and no seek happens yet.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            mPlayerSeekBarProgress = progress;
            long duration = mPlayer.getDuration();
            long newposition = (duration * progress) / 1000L;
            L.e("onProgressChanged=mPlayerSeekBarProgress="
                    + mPlayerSeekBarProgress + ",newposition="
                    + newposition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime(mPlayerSeekBarProgress, (int) duration));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            L.e("底部进度条onStopTrackingTouchposition"
                    + stringForTime(mPlayerSeekBarProgress, mPlayer.getDuration()));
            // mDragging must be cleared first, or setProgress would return without updating.
            mDragging = false;
            setProgress("onStopTrackingTouch");
            long duration = mPlayer.getDuration();
            // seek() may close the activity when the value reaches the duration.
            seek(mPlayerSeekBarProgress);

            updatePausePlay();
            show(DEFAULT_TIME_OUT);

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * Toggles play and pause from the player's current state, then refreshes the icon.
     */
    protected void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();

        } else {
            mPlayer.start();

        }
        updatePausePlay();
    }

    /**
     * A position at or past a positive duration ends playback: the completion record is saved,
     * ifSaveLater is cleared and the activity finishes. Otherwise the player seeks and the time
     * label updates. Example: with a 100000 ms duration, 100000 finishes and 99000 seeks.
     */
    public void seek(int position) {
        L.e("底部进度条" + position);
        if (mPlayer.getDuration() <= position && mPlayer.getDuration() > 0) {
            setVideoHistoryRecord(videoPath);
            ifSaveLater = false;// 防止又被保存了。
            ((MoviePlayerGLActivity) mContext).finish();
        } else {
            seekPosition = position;
            mPlayer.seekTo(position);
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime(position, mPlayer.getDuration()));
            }

        }
    }

    /**
     * Enables or disables the pause and mode buttons together with the container.
     */
    @SuppressLint("NewApi")
	@Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mPlayModeButton != null) {
            mPlayModeButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Reports this class's name to accessibility services in place of FrameLayout's; the node info
     * override below does the same.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(StereoPlayerController.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(StereoPlayerController.class.getName());
    }

    /**
     * Toggles the popup, showing only the choices other than the current icon level: level 0 shows
     * videodd and videovr, level 1 shows videodd, other levels show videovr. In the last two cases
     * videoddd is shown only when CommonUtils.ifshowDDD() is true.
     */
    private void showChooseMode() {
        if (videoModeChoose.getVisibility() == View.VISIBLE) {
            videoModeChoose.setVisibility(View.GONE);
        } else {
            int playmodeLevel = mPlayModeButton.getDrawable().getLevel();

            if (playmodeLevel == 0) {
                videoddd.setVisibility(View.GONE);
                videodd.setVisibility(View.VISIBLE);
                videovr.setVisibility(View.VISIBLE);
            } else if (playmodeLevel == 1) {
                videovr.setVisibility(View.GONE);
                videoddd.setVisibility(View.VISIBLE);
                videodd.setVisibility(View.VISIBLE);
                if(CommonUtils.ifshowDDD()) {
                	videoddd.setVisibility(View.VISIBLE);
                }else {
                	videoddd.setVisibility(View.GONE);
                }
            } else {
                videodd.setVisibility(View.GONE);
                videovr.setVisibility(View.VISIBLE);
                videoddd.setVisibility(View.VISIBLE);
                if(CommonUtils.ifshowDDD()) {
                	videoddd.setVisibility(View.VISIBLE);
                }else {
                	videoddd.setVisibility(View.GONE);
                }
            }
            videoModeChoose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title becomes the part after the last '/', the picture the part after the last ','.
     * Without a comma lastIndexOf gives -1, so the picture becomes the whole value:
     * "/sdcard/v/a.mp4" gives title "a.mp4" and the full path as picture. mTitleView must exist.
     */
    public void getVideoPath(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            mTitle = videoPath.substring(videoPath.lastIndexOf('/') + 1);
            currentPicUrl = videoPath.substring(videoPath.lastIndexOf(',') + 1);
            mTitleView.setText(mTitle);

        }
    }

    /**
     * Local paths are handled as in the one-argument form; remote values are split at the last
     * comma like setTitle.
     */
    public void getVideoPath(String videoPath, boolean isLocalVideo) {
        if (isLocalVideo) {
            if (!TextUtils.isEmpty(videoPath)) {
                mTitle = videoPath.substring(videoPath.lastIndexOf('/') + 1);
                currentPicUrl = videoPath.substring(videoPath.lastIndexOf(',') + 1);
                mTitleView.setText(mTitle);

            }
        } else {
            // Without a title view, a remote value stays unsplit in mTitle.
            mTitle = videoPath;
            if (mTitleView != null) {
                // Remote values are expected as "title,picture"; without a comma the whole value
                // is the title, as in setTitle.
                if (videoPath.lastIndexOf(',') > 0) {
                    currentPicUrl = videoPath.substring(videoPath.lastIndexOf(',') + 1);
                    mTitle = videoPath.substring(0, videoPath.lastIndexOf(','));
                }
                mTitleView.setText(mTitle);
                L.i("mTitle=" + mTitle + "currentPicUrl=" + currentPicUrl);
            }
        }

    }


    /**
     * The connectivity part acts only for non-local videos. Mobile data is checked before Wi-Fi,
     * so when both report connected the mobile branch runs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Headset state 0 means unplugged and 1 plugged. Volume limits are read again on every
        // plug event, and headsetPlugged feeds onKeyDown.
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    initAudioVolumn();
                    headsetPlugged = false;
                    break;
                case 1:
                    initAudioVolumn();
                    headsetPlugged = true;
                    L.e("耳机最大音量为=" + maxVolume);
                    break;
                default:
                    initAudioVolumn();
                    break;
            }
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Local files ignore connectivity changes.
            if (!((MoviePlayerGLActivity) mContext).isLocalVideo) {
                L.e(TAG, "intent.getAction()=" + intent.getAction());
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                connectivityManager.getActiveNetworkInfo();

                // On mobile data with iftips false, the flag is set back to true and playback goes
                // on, skipping exactly one prompt. Otherwise the position is saved, the player
                // pauses and a dialog asks whether to continue.
                if (mobNetInfo != null && mobNetInfo.isConnected() && mobNetInfo.isAvailable()) {
                    L.e(TAG, "intent.getAction()=" + iftips);
                    if (!iftips) {// 不提示时只恢复标记
                        iftips = true;
                    } else {
                        L.e(TAG, "移动网络连接 暂停播放");
                        savePos(videoPath, mPlayer.getCurrentPosition());
                        mPlayer.pause();
                        ((MoviePlayerGLActivity) mContext).isVideoPausedBeforeLeave = true;
                        showNetDG();
                        Config.gIsConnectNetwork = false;
                        updatePausePlay();
                    }
                } else if (wifiNetInfo != null && wifiNetInfo.isConnected() && wifiNetInfo.isAvailable()) {
                    dissmissNetDialog();
                    Config.gIsConnectNetwork = true;
                    L.e(TAG, "wifi连接 开始播放");
                    ((MoviePlayerGLActivity) mContext).getPosToResume();
                    mPlayer.start();
                    updatePausePlay();

                } else {
                    // With neither network connected, only a toast is shown and the network flag
                    // cleared; playback is not paused here.
                    Toast.makeText(mContext, "网络已断开！", Toast.LENGTH_SHORT).show();
                    Config.gIsConnectNetwork = false;
                }
            }
        }
    }

    /**
     * Navigation bar height as real display height minus usable height, e.g. 1920 real and 1794
     * usable give 126; 0 on releases without getRealMetrics.
     */
    public int getSoftButtonsBarHeight() {
        // getRealMetrics is only available with API 17 and +
        int usableHeight = 0;
        int realHeight = 0;
        int barHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            DisplayMetrics metrics2 = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            usableHeight = metrics.heightPixels;
            wm.getDefaultDisplay().getRealMetrics(metrics2);
            realHeight = metrics2.heightPixels;
            barHeight = realHeight - usableHeight;
        }
        return barHeight;
    }

    // get is headset-ctrl open or not
    public boolean getEarphone_ctrl() {
        // Reads the "set_earphone" setting that enables headset controls in the VR dialog;
        // onKeyDown reads the same key.
        return SetUtils.getBooleanSet((MoviePlayerGLActivity) mContext, "set_earphone");
    }

    private void dissmissNetDialog() {
        if (net_dialog != null) {
            net_dialog.dismiss();
        }
        if (netTips != null) {
            netTips.dismiss();
        }
    }

    /**
     * Static, so it outlives a single controller; setting it to false suppresses the next
     * mobile-data prompt once.
     */
    public static boolean iftips = true;
    private int firstNetChange;

    /**
     * MyApplication.mode 2 or 16 chooses the split VR dialog, other values the single dialog;
     * cachePlayMode in this class stores only 0, 1 or 2.
     */
    private void showNetDG() {
        L.e("显示弹出框时播放器状态为=" + MyApplication.mode + "内部mPlayMode=" + mPlayMode);
        if (MyApplication.mode != 2 && MyApplication.mode != 16) {
            showDDialog();
        } else {
            // VR模式下使用左右分屏的提示对话框
            showNetDialog();
        }

    }

    /**
     * If the context is null or the activity is finishing, only the "delayShowDlg" preference is
     * set to true. Otherwise any open prompt is replaced, yes resumes from the saved position and
     * starts the player, cancel finishes the activity, and the preference is cleared once the
     * dialog is shown.
     */
    private void showDDialog() {
        if (mContext != null && !((MoviePlayerGLActivity) mContext).isFinishing()) {

            // An earlier prompt is dismissed before a new one is built, so only one exists.
            if (netTips != null) {
                netTips.dismiss();
            }
            netTips = new DialogNetTips(mContext, "当前处于移动网络\n是否继续观看", true);
            netTips.yes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (netTips != null) {
                        netTips.dismiss();
                    }
                    Config.gIsConnectNetwork = true;
                    ((MoviePlayerGLActivity) mContext).getPosToResume();
                    L.e("点击继续按钮继续播放");
                    ((MoviePlayerGLActivity) mContext).isVideoPausedBeforeLeave = false;
                    mPlayer.start();
                    updatePausePlay();

                }
            });
            netTips.cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (netTips != null) {
                        netTips.dismiss();
                    }
                    L.e("退出播放，关闭播放器");
                    ((MoviePlayerGLActivity) mContext).finish();
                }
            });
            netTips.show();
            PreferenceUtils.setPrefBoolean(mContext, "delayShowDlg", false);
        } else {
            L.e("设置初始化时，弹出提示框");
            // Records that a prompt was due while no activity could show it.
            PreferenceUtils.setPrefBoolean(mContext, "delayShowDlg", true);
        }
    }

    /**
     * A new dialog is built only when none is showing, so repeated mobile events do not stack
     * prompts. Its yes, cancel and hint views are duplicated on left and right halves, and both
     * copies share one listener each.
     */
    private void showNetDialog() {
        if (mContext != null && !((MoviePlayerGLActivity) mContext).isFinishing()) {
            if (net_dialog == null || !net_dialog.isShowing()) {
                net_dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
                net_dialog.setContentView(R.layout.dialog_vr_gprs);
                net_dialog.findViewById(R.id.gprs_ll).setVisibility(View.VISIBLE);
                net_dialog.show();
                // Immersive flags are applied after show(), once the dialog's window has its
                // decor.
                View dlg_view = net_dialog.getWindow().getDecorView();
                dlg_view.setSystemUiVisibility(getUiOption(dlg_view));
                net_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Key handling applies only with the earphone setting on, a wired headset
                        // and MyApplication.mode 2 or 16: volume keys are swallowed, a headset
                        // release within 500 ms of the previous one closes everything and exits, a
                        // single release resumes, and back exits. Otherwise keys pass through.
                        if (getEarphone_ctrl() && isWiredHeadsetOn()
                                && (MyApplication.mode == 2 || MyApplication.mode == 16)) {
                            switch (keyCode) {

                                case KeyEvent.KEYCODE_VOLUME_UP:

                                    return true;
                                case KeyEvent.KEYCODE_VOLUME_DOWN:

                                    return true;
                                case KeyEvent.KEYCODE_HEADSETHOOK:

                                    if (KeyEvent.ACTION_UP == event.getAction()) {
                                        long temp_time = System.currentTimeMillis();
                                        if (temp_time - dlg_hook_time < 500) {
                                            L.e("temp_time", temp_time + "," + dlg_hook_time);
                                            dissmissNetDialog();
                                            ((MoviePlayerGLActivity) mContext).finish();
                                        } else {
                                            dlg_hook_time = temp_time;
                                            ((MoviePlayerGLActivity) mContext).getPosToResume();
                                            ((MoviePlayerGLActivity) mContext).isVideoPausedBeforeLeave = false;
                                            mPlayer.start();
                                            updatePausePlay();
                                        }

                                    }
                                    return true;

                                case KeyEvent.KEYCODE_BACK: {
                                    ((MoviePlayerGLActivity) mContext).finish();

                                    return true;
                                }
                                default:
                                    return false;
                            }
                        }
                        return false;
                    }
                });
                View right_yes, left_yes, right_cancel, left_cancel, left_text_img, right_text_img;
                right_yes = net_dialog.findViewById(R.id.right_yes);
                left_yes = net_dialog.findViewById(R.id.left_yes);
                right_cancel = net_dialog.findViewById(R.id.right_cancel);
                left_cancel = net_dialog.findViewById(R.id.left_cancel);
                left_text_img = net_dialog.findViewById(R.id.left_text_img);
                right_text_img = net_dialog.findViewById(R.id.right_text_img);
                // The headset hint images appear under the same condition as the key handling.
                if (getEarphone_ctrl() && isWiredHeadsetOn()
                        && (MyApplication.mode == 2 || MyApplication.mode == 16)) {
                    left_text_img.setVisibility(View.VISIBLE);
                    right_text_img.setVisibility(View.VISIBLE);
                } else {
                    left_text_img.setVisibility(View.GONE);
                    right_text_img.setVisibility(View.GONE);
                }
                // Yes resumes from the saved position and clears the paused flag; cancel finishes
                // the activity.
                OnClickListener yesListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();

                        (((MoviePlayerGLActivity) mContext)).getPosToResume();
                        net_dialog.dismiss();
                        mPlayer.start();
                        ((MoviePlayerGLActivity) mContext).isVideoPausedBeforeLeave = false;
                        updatePausePlay();
                    }
                };

                OnClickListener cancelListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        net_dialog.dismiss();
                        ((MoviePlayerGLActivity) mContext).finish();
                    }
                };
                left_yes.setOnClickListener(yesListener);
                right_yes.setOnClickListener(yesListener);

                left_cancel.setOnClickListener(cancelListener);
                right_cancel.setOnClickListener(cancelListener);
            }
        } else {
            L.e("设置初始化时，弹出提示框");
            PreferenceUtils.setPrefBoolean(mContext, "delayShowDlg", true);
        }
    }

    /**
     * Sets the three immersive flags on top of the decor's current ones.
     */
    private int getUiOption(View decorView) {

        int uiOptions = decorView.getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return newUiOptions;
    }

    @Override
    public void setNetwork() {
    }

    /**
     * Reports the network as usable without checking; connectivity changes are handled in
     * onReceive.
     */
    @Override
    public boolean checkNetworkState() {
        return true;
    }

    @Override
    public void isNetworkAvailable() {
    }

    /**
     * Entry for saves outside normal completion; the conditions in savePos decide whether anything
     * is written.
     */
    @Override
    public void setCurrentPosition(String videoPath, int currentposition) {
        L.e("非正常结束保存");
        savePos(videoPath, currentposition);
    }

    /**
     * Looks the record up by title. The record's duration field holds the resume position, so a
     * completion record from setVideoHistoryRecord yields -1 and a missing record yields 0.
     */
    @Override
    public int getVideoPosition(String videoPath) {
        int current = 0;
        // An empty title falls back to MyApplication.currentTitle, and the fallback stays in
        // mTitle.
        mTitle = TextUtils.isEmpty(mTitle) ? MyApplication.currentTitle : mTitle;
        if (!TextUtils.isEmpty(mTitle)) {
            VideoRecord vr = DBManager.querySingleVideoRecord(mContext, mTitle);
            if (vr != null) {
                current = vr.getDuration().intValue();
                L.i("开始获取播放历史时间title=" + mTitle + "视频总的时间="
                        + mPlayer.getDuration() + "播放时间=" + vr.getDuration().intValue());
            }
        }
        return current;
    }

    /**
     * Set on completion; afterwards savePos writes nothing for this controller.
     */
    private boolean isPlayEnd;

    /**
     * Runs when playback reaches the end. It sets isPlayEnd even when nothing is written, resets
     * VRSecordActivity's last-played entry to 0 of 1, and, unless out_video is set, replaces the
     * title's record with one whose play time and position are -1.
     */
    @Override
    public void setVideoHistoryRecord(String videoPath) {
        L.i("正常结束播放videopath=" + videoPath);
        isPlayEnd = true;
        long totalDuration = mPlayer.getDuration();
        if (totalDuration > 0 && !TextUtils.isEmpty(videoPath)) {
            mTitle = TextUtils.isEmpty(mTitle) ? MyApplication.currentTitle : mTitle;
            if (!TextUtils.isEmpty(mTitle)) {
                VRSecordActivity.getLastPlayed().setTitle(mTitle);
                VRSecordActivity.getLastPlayed().setPlayedTime(0L);
                VRSecordActivity.getLastPlayed().setAllTime(1L);

                if (!out_video) {
                    // Deleting before inserting keeps one record per title.
                    DBManager.deleteVideoRecord(mContext, mTitle);
                    VideoRecord vr = new VideoRecord();
                    vr.setTitle(mTitle);
                    // "http:" or "https:" anywhere in the path gives iflocal 1; every other path
                    // gives 0.
                    if (videoPath.contains("http:") || videoPath.contains("https:")) {
                        vr.setIflocal(1);
                    } else {
                        vr.setIflocal(0);
                    }
                    // -1 in both fields marks a finished video; getVideoPosition returns that -1
                    // as the position.
                    vr.setPlaytime(-1L);
                    vr.setDuration(-1L);
                    if (videoMode == 3) {
                        vr.setIs3d("3D");
                    } else {

                        vr.setIs3d("2D");
                    }
                    vr.setPlayurl(videoPath);
                    vr.setPicurl(currentPicUrl);
                    L.i("正常结束mTitle=" + mTitle + "current=" + mPlayer.getCurrentPosition() + "0");
                    DBManager.insertVideoRecord(mContext, vr);
                    DBManager.clear();
                }

                // 正常结束播放时，如果开启连播，则直接连播下一集
                if (EpisodeNextActivity.ifPlayNext(mContext)) {
                    Intent intent = new Intent(mContext, EpisodeNextActivity.class);
                    mContext.startActivity(intent);
                }

            }
        }
    }

    /**
     * Writes a resume record only when out_video is false, ifSaveLater is true, the duration is
     * positive, a title is known and playback has not completed. The record stores the total
     * duration as play time and the player's current position as duration, which getVideoPosition
     * reads back.
     */
    private void savePos(String videoPath, int progress) {
        if (!out_video) {
            // After seek() reached the end, ifSaveLater is false and this only logs.
            if (!ifSaveLater) {
                L.e("非正常结束打断");
            } else {
                long totalDuration = mPlayer.getDuration();
                if (totalDuration > 0) {
                    mTitle = TextUtils.isEmpty(mTitle) ? MyApplication.currentTitle : mTitle;
                    if (!TextUtils.isEmpty(mTitle) && !isPlayEnd) {
                        // Deleting before inserting keeps one resume record per title.
                        DBManager.deleteVideoRecord(mContext, mTitle);
                        VideoRecord vr = new VideoRecord();
                        if (videoPath.contains("http:") || videoPath.contains("https:")) {
                            vr.setIflocal(1);
                        } else {
                            vr.setIflocal(0);
                        }
                        vr.setTitle(mTitle);
                        vr.setPlaytime(totalDuration);
                        vr.setDuration(mPlayer.getCurrentPosition() + 0L);
                        if (videoMode == 3) {
                            vr.setIs3d("3D");
                        } else {

                            vr.setIs3d("2D");
                        }
                        vr.setPlayurl(videoPath);
                        vr.setPicurl(currentPicUrl);
                        L.i("手动结束mTitle=" + mTitle + "current=" + mPlayer.getCurrentPosition() + "0");
                        DBManager.insertVideoRecord(mContext, vr);
                        DBManager.clear();
                    }
                }
            }

        }
    }

    @Override
    public void sendPlayMsg() {
    }

    @Override
    public void sendPlayTimes() {
    }

    /**
     * Logs the device, then chooses: in VR with the earphone setting on and a headset plugged in,
     * volume up and previous seek 10 s forward and volume down and next seek 10 s back through the
     * debounced touchSeek; otherwise the same keys step the stream volume by one level. Other keys
     * go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        L.e("KEY", keyCode + "keyaction" + event.getAction() + "deviceid=" + event.getDeviceId()
                + "device=" + event.getDevice().getDescriptor()
                + "devicename=" + event.getDevice().getName());
        // Read on every key press, so a settings change applies at once.
        boolean earphone_ctrl = SetUtils.getBooleanSet(mContext, "set_earphone");
        // VR模式下插入耳机且开启耳机控制时，音量键用于调节进度
        if (MyApplication.VRMode > 0 && earphone_ctrl && headsetPlugged) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    L.e("KEY:", "+");
                    // Steps go through touchSeek, so two quick presses at 60000 ms give one seek
                    // to 80000 ms 200 ms after the second.
                    touchSeek(10000);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    L.e("KEY:", "-");
                    touchSeek(-10000);
                    return true;
                default:
                    L.e("KEY", keyCode + "keyaction" + event.getAction());
                    break;
            }
        } else {
            // Outside that VR headset case, volume keys go through setVolume so the overlay shows
            // the new percentage.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    L.e("KEY:", "+");
                    setVolume(1);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    L.e("KEY:", "-");
                    setVolume(-1);
                    return true;
                default:
                    L.e("KEY", keyCode + "keyaction" + event.getAction());
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
