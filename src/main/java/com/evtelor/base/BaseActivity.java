/*
 * Abstract base screen that every activity in the app extends: it registers itself with the
 * application's activity stack and the push helper in onCreate, and unregisters in onDestroy. It
 * holds the loading, empty-view and popup widgets that the show/hide helpers and the nethandler
 * message loop toggle. Most popups queue a delayed code 3000 on nethandler to close themselves.
 * Navigation helpers build intents for detail, topic, web and video screens. The video paths pick
 * a 360 or stereo player, set the shared StereoPlayerController.videoMode, and compute a
 * side-by-side layout that travels in the "vrposition" extra. Subclasses override firstRequest,
 * which the refresh and retry callbacks all funnel into.
 */
package com.evtelor.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatia.playercontroller.StereoPlayerController;
import com.zaltatia.playerinterface.MainListItem;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;
import com.zaltatia.playerinterface.Utils;
import com.evtelor.R;
import com.evtelor.activity.AdActivity;
import com.evtelor.activity.MainListActivity;
import com.evtelor.activity.SpecialWebActivity;
import com.evtelor.activity.TopicActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.cardboard.CardBoardMainActivity;
import com.evtelor.common.AppUtils;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.DisplayUtils;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.common.PreferenceUtils;
import com.evtelor.entity.Special;
import com.evtelor.entity.Updata;
import com.evtelor.notification.UmengPushUtils;
import com.evtelor.view.ActionDialog;
import com.evtelor.view.DialogError;
import com.evtelor.view.DialogLoading;
import com.evtelor.view.DialogNetTips;
import com.evtelor.view.PopUpNetNoTips;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements
		DialogError.CallTwice {
	/**
	 * Network-tips dialog reused by handler code 2000; it is created lazily and set to null in
	 * onDestroy.
	 */
	public Dialog tips;
	/**
	 * Self-reference set in onCreate. The handler and the toast helpers check it, and it is null
	 * until onCreate runs.
	 */
	public BaseActivity mcontext;
	public static final int OFFSETSTART = 1;// 第一页
	public static final String PAGEINDEX = "pageIndex";
	public static final String NAME = "name";
	public static final String TIME = "time";

	public static final String PAGESIZE = "pageSize";
	/**
	 * Request body shared with subclasses. It is created once per activity, so keys that one
	 * request puts in stay for later ones unless they are removed.
	 */
	protected JSONObject requestData = new JSONObject();
	public static final int TOASTTIME = 1000;

	/**
	 * Lazily created by showLoad, and set back to null in onDestroy so that the next showLoad
	 * builds it again.
	 */
	public DialogLoading rqLoad;// 正在加载
	/**
	 * Popup for the status codes 1000 and 4000 to 7000. It is rebuilt for each message and closed
	 * by code 3000.
	 */
	public PopUpNetNoTips tipno;
	/**
	 * Second popup, used by code 7001 and showMeToast. Code 3000 also closes it.
	 */
	public PopUpNetNoTips tipno1;
	/**
	 * Set by subclasses. While it is null, showRqDlg and hideRqDlg do nothing.
	 */
	public RelativeLayout rqDlg;// 整块背景
	/**
	 * Set by subclasses. While it is null, showNoNet and hideNoNet do nothing.
	 */
	public View empty;// 空视图
	public BaseActivity rootActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any setContentView, so subclasses have to call super.onCreate before
		// setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mcontext = this;
		rootActivity = this;
		// Cast fails unless the manifest's application class is MyApplication.
		app = (MyApplication) getApplication();
		MyApplication.setInstance(app);
		// Paired with removeActivity in onDestroy, so the application's stack only holds live
		// activities. The exit path of code 8000 depends on that stack.
		app.addAcitvityToStack(this);
		UmengPushUtils.OnAppStart(this);
	}

	/**
	 * Application reference, assigned in onCreate. onDestroy checks it for null because it is only
	 * set once onCreate has run.
	 */
	MyApplication app;

	// 跳转到视频详情
	public void gotoVideoDetail(int cont_id) {
		// Opens the detail screen with the default type 2. The overload below lets the caller pick
		// the type.
		L.e("gotoVideoDetail=" + cont_id);
		Intent intent = new Intent(this, VideoDetailActivity.class);
		intent.putExtra("cont_id", cont_id);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	public void gotoVideoDetail(int cont_id, int type) {
		L.e("gotoVideoDetail=" + cont_id);
		Intent intent = new Intent(this, VideoDetailActivity.class);
		intent.putExtra("cont_id", cont_id);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	public void showEmptyDialog() {
		// The dialog is built fresh on each call. The final modifier lets both click listeners
		// reach the same instance.
		final DialogNetTips netTips = new DialogNetTips(this, "没有网络时\n可以观看本地视频噢", false);
		netTips.yes.setText("立即观看");
		netTips.yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the local list without dismissing this dialog. Only the cancel button
				// closes it.
				Intent intent = new Intent();
				intent.setClass(rootActivity, MainListActivity.class);
				startActivity(intent);
			}
		});
		netTips.cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (netTips != null) {
					netTips.dismiss();
				}
			}
		});
		netTips.show();
	}

	public void gotoTopic(String urls, ArrayList<Special> data, int position,
			int type) {
		// The Special list goes in as a Parcelable list, so every element must be Parcelable.
		// position tells the topic screen which entry to open.
		Intent topic = new Intent(this, TopicActivity.class);
		topic.putExtra("position", position);
		topic.putExtra("urls", urls);
		topic.putExtra("type", type);
		topic.putParcelableArrayListExtra("speciallist", data);

		startActivity(topic);
	}

	// 发现专用
	public void gotoFoundTopic(String urls, ArrayList<Special> data,
			int position, int type, String name) {
		Intent topic = new Intent(this, TopicActivity.class);
		topic.putExtra("position", position);
		topic.putExtra("urls", urls);
		topic.putExtra("type", type);
		// Same as gotoTopic, plus a "name" extra that the topic screen reads for this entry point.
		topic.putExtra("name", name);
		topic.putParcelableArrayListExtra("speciallist", data);

		startActivity(topic);
	}

	/**
	 * 网页跳转
	 * 
	 * @param weburl
	 */
	public void gotoNetOut(String weburl) {
		Intent netout = new Intent(this, AdActivity.class);
		netout.putExtra("webviewurl", weburl);
		startActivity(netout);
	}

	/**
	 * 跳转到专题网页
	 */
	public void gotoSpecialWeb(String title, String weburl) {
		Intent intent = new Intent();
		intent.setClass(this, SpecialWebActivity.class);
		intent.putExtra("webviewurl", weburl);
		intent.putExtra("TITLE", title);
		startActivity(intent);
	}

	/**
	 * 展示异常页面
	 */
	public void showNoNet() {
		// Every show/hide helper checks for a finishing or destroyed activity, so calls from late
		// network callbacks after the screen closes are ignored.
		if (empty != null && !isFinishing() && !isDestroyed()) {
			empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏异常页面
	 */
	public void hideNoNet() {
		if (empty != null && !isFinishing() && !isDestroyed()) {
			empty.setVisibility(View.GONE);
		}
	}

	/**
	 * 展示等待加载提示
	 */
	public void showLoad() {
		// Creates the dialog only while the activity is alive. If it never gets created, the null
		// check below skips show().
		if (rqLoad == null && !isFinishing() && !isDestroyed()) {
			rqLoad = new DialogLoading(this);
		}
		if (rqLoad != null) {
			rqLoad.show();
		}
	}

	/**
	 * 隐藏等待加载提示
	 */
	public void hideLoad() {
		// Dismisses without nulling, so a later showLoad reuses the same dialog.
		if (rqLoad != null && !isFinishing() && !isDestroyed()) {
			rqLoad.dismiss();
		}
	}

	/**
	 * 展示等待加载对话
	 */
	public void showRqDlg() {
		if (rqDlg != null && !isFinishing() && !isDestroyed()) {
			rqDlg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏等待加载对话
	 */
	public void hideRqDlg() {
		if (rqDlg != null && !isFinishing() && !isDestroyed()) {
			rqDlg.setVisibility(View.GONE);
		}
	}

	/**
	 * 获得虚拟按键栏高度
	 */
	public int getSoftButtonsBarHeight() {
		// Stays 0 below API 17, because getRealMetrics is not available there.
		int result = 0;
		if (Build.VERSION.SDK_INT >= 17) {
			DisplayMetrics metrics = new DisplayMetrics();
			DisplayMetrics metrics2 = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// getMetrics gives the area usable by the app, and getRealMetrics gives the full
			// panel. The difference is the height of the on-screen button bar. For example, a real
			// height of 1920 and a usable height of 1794 give 126. When the real height is not
			// larger, the result stays 0.
			wm.getDefaultDisplay().getMetrics(metrics);
			int usaHeight = metrics.heightPixels;
			wm.getDefaultDisplay().getRealMetrics(metrics2);
			int realHeight = metrics2.heightPixels;
			Log.e("getSoftButtonsBarHeight",
					"getSoftButtonsBarHeight=" + (realHeight - usaHeight)
							+ "realHeight=" + realHeight + "usaHeight="
							+ usaHeight);
			if (realHeight > usaHeight)
				result = realHeight - usaHeight;
		}
		return result;
	}

	// 设置背景图
	@SuppressWarnings("deprecation")
	public BitmapDrawable getDrawableByRes(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888. This halves the memory
		// for large background images but drops the alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = getResources().openRawResource(resId);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
		return bd;

	}

	/**
	 * 每次返回前将资源配置重置为默认配置
	 */
	@Override
	public Resources getResources() {
		// Runs on every resource lookup in this activity, including those inside this class.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		// setToDefaults sets the font scale to 1.0, among other values. Applying this on every
		// call keeps layouts and text sizes fixed, whatever the system font-size setting is.
		config.setToDefaults();

		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the references are cleared here. Popups or dialogs still on screen are not
		// dismissed.
		tips = null;
		tipno = null;
		tipno1 = null;
		rqLoad = null;
		if (app != null) {
			app.removeActivity(this);
		}
	}

	/**
	 * 播放本地视频
	 */

	public void playLocalVideoIf360(String path, String name, String is3D) {
		// Only "360", compared case-insensitively, goes to the cardboard player. Any other value,
		// null included, goes to the stereo player with its mode set from is3D. Request code 100
		// lets the caller's onActivityResult see when playback returns.
		if (!TextUtils.isEmpty(is3D) && is3D.equalsIgnoreCase("360")) {
			Intent intent = new Intent(this, CardBoardMainActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("name", name);
			// Local playback never uses mobile data, so use_gprs is always false on this path.
			intent.putExtra("use_gprs", false);
			intent.putExtra("play_local", true);
			startActivityForResult(intent, 100);
		} else {
			playLocalVideo(path, name, is3D);
		}

	}

	/**
	 * Passes straight to the two-argument form, so StereoPlayerController.videoMode keeps whatever
	 * value an earlier call set.
	 */
	public void playLocalVideo(String path, String name, boolean ifVRMode) {
		playLocalVideo(path, name);
	}

	public void playLocalVideo(String path, String name, String is3D) {
		L.e("is3D=" + is3D);
		// An empty or null is3D and any value without "2d"/"2D" select mode 3, and only a value
		// containing one of those two select mode 2. For example, "3D" gives 3 and "2D_LR" gives
		// 2. Other casings, such as "2D" inside a longer token, only match when the exact case
		// appears.
		if (TextUtils.isEmpty(is3D)) {
			StereoPlayerController.videoMode = 3;
		} else if (is3D.contains("2d") || is3D.contains("2D")) {
			StereoPlayerController.videoMode = 2;
		} else {
			StereoPlayerController.videoMode = 3;
		}
		playLocalVideo(path, name);
	}

	public void playLocalVideo(String path, String name) {
		// The player gets a one-item list built from this path, so local playback always covers a
		// single file.
		ArrayList<MainListItem> list = new ArrayList<MainListItem>();
		MainListItem temp = new MainListItem();
		temp.setData(path);
		temp.setDisplay_name(name);
		list.add(temp);

		MyApplication.currentTitle = name;
		Intent intent = new Intent(this, MoviePlayerGLActivity.class);

		Bundle bundle = new Bundle();
		ArrayList<String> wordList = new ArrayList<String>();

		// The local player gets stream type 3. The network paths send 2.
		bundle.putString("VideoInfoVideoName", name);
		wordList.add(path);
		bundle.putString("VideoInfoVideoName", name);
		bundle.putString("VideoInfoVideoUrl", wordList.get(0));
		bundle.putStringArrayList("OnLineVideoUrlList", wordList);
		bundle.putString("localname", name);
		bundle.putInt("postion", 0);
		bundle.putInt("VideoInfoStreamType", 3);
		bundle.putBoolean("is3DPhone", CommonUtils.is3DPhone());
		L.i("CommonUtils.is3DPhone()=" + CommonUtils.is3DPhone());
		// Lets the player read a content URI if the path is one.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putParcelableArrayListExtra("video_list", list);
		intent.putExtra("repeat_type", Utils.RepeatType.SINGLE_NOREPEAT);
		// 除去虚拟键盘得真实尺寸
		int width = 0;
		int height = 0;
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Screen size without the system bars. It is then widened to the real panel size if that
		// is larger.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// 通过反射获取包含虚拟键盘的真实尺寸
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class c;
		try {
			// getRealMetrics is called through reflection. If the call fails, the exception is
			// printed and width and height keep the usable-area values.
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			int changeX = Math.abs(dm.widthPixels - width);
			int changeY = Math.abs(dm.heightPixels - height);
			width = Math.max(dm.widthPixels, width);
			height = Math.max(dm.heightPixels, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.i("width=" + width + "height=" + height);
		// 加上除去虚拟键盘得真实尺寸
		int width1 = Math.max(width, height);
		int height1 = Math.min(width, height);
		// 首先是确定x轴的起始点及尺寸
		float wScreen = width1;
		float hScreen = height1;
		float mXStartL = 0.0f;
		float mYStartL = 0.0f;
		float mXStartR = 0.0f;
		float mYStartR = 0.0f;

		float mWidthL = 0.0f;
		float mWidthR = 0.0f;
		float mHeightL = 0.0f;
		float mHeightR = 0.0f;
		// x位置尺寸的控制
		float sumjiange = 20.0f;
		float siglejiange = 4.0f;
		// The gap unit scales with the screen width against a 1920-pixel reference. For a
		// 1920x1080 screen: jiange = 4, each eye view is (1920 - 80) / 2 = 920 wide and 920 * 9 /
		// 16 = 517.5 high. That is under the cap of 1080 / 2 = 540, so it stays. The left view
		// starts at x = 20 and y = (1080 - 517.5) / 2 = 281.25, and the right view starts at 20 +
		// 920 + 40 = 980. This leaves a 20-pixel margin at the right edge.
		float baseJiange = wScreen / 1920.0f;
		float jiange = siglejiange * baseJiange;
		float width2 = (wScreen - sumjiange * jiange) / 2.0f;
		float height2 = (width2 * 9.0f) / 16.0f;
		// 对高度进行限制
		if (height2 > height1 / 2) {
			height2 = height1 / 2;
		}

		// 左视图坐标计算
		mXStartL = jiange * 5;
		mYStartL = (hScreen - height2) / 2.0f;
		mWidthL = 0.0f + width2;
		mHeightL = 0.0f + height2;

		// 右视图坐标计算
		mXStartR = mXStartL + width2 + 10 * jiange;
		mYStartR = mYStartL;
		mWidthR = mWidthL;
		mHeightR = mHeightL;

		mWidthL = 0.0f + width2;
		mHeightL = 0.0f + height2;
		// 重力部分的长度，按照图片尺寸比例计算
		int coordWidth1 = DisplayUtils.dp2px(this, 50);
		int coordWidth2 = (int) (coordWidth1 * (mWidthL) / wScreen);
		int coordHeight2 = coordWidth2 * 385 / 500;
		L.e("mXStartL=" + mXStartL + "mYStartL" + mYStartL + "mWidthL="
				+ mWidthL + "mHeightL" + mHeightL + "mXStartR=" + mXStartR
				+ "mYStartR" + mYStartR + "mWidthR=" + mWidthR + "mHeightR"
				+ mHeightR);
		// Layout passed to the player: indices 0-3 are the left view's x, y, width and height, 4-7
		// are the same for the right view, and 8-9 are the marker's width and height. The float
		// values are truncated to ints.
		int[] vrposition = new int[10];
		vrposition[0] = (int) mXStartL;
		vrposition[1] = (int) mYStartL;
		vrposition[2] = (int) mWidthL;
		vrposition[3] = (int) mHeightL;

		vrposition[4] = (int) mXStartR;
		vrposition[5] = (int) mYStartR;
		vrposition[6] = (int) mWidthR;
		vrposition[7] = (int) mHeightR;
		vrposition[8] = coordWidth2;
		vrposition[9] = coordHeight2;
		intent.putExtra("vrposition", vrposition);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
	}

	/**
	 * 播放网络视频
	 */
	public void playNetVideoIf360(String videourl, String name,
			String picUrl, String is3D) {

		
		if(!TextUtils.isEmpty(videourl)&&videourl.length()>8){
			if(videourl.length()>videourl.indexOf("/")+1)
			{
				int length = videourl.indexOf("/", videourl.indexOf("/")+2);
				String uri = videourl.substring(length);
				L.e("防盗链uri="+uri);
				String wsTime = com.evtelor.common.Utils.getTime();
				L.e("防盗链wstime="+wsTime);
				String wsSecret = com.evtelor.common.Utils.getVideoMD5(uri,wsTime);
				L.e("防盗链wsSecret="+wsSecret);
				videourl =videourl+"?wsSecret="+wsSecret+"&wsTime="+wsTime;
				L.e("防盗链videourl="+videourl);
			}
			
		}
		// The signed URL is used on both branches. The 360 case goes to the cardboard player, and
		// everything else goes to the stereo player with its mode picked from is3D.
		if (!TextUtils.isEmpty(is3D) && is3D.equalsIgnoreCase("360")) {
			Intent intent = new Intent(this, CardBoardMainActivity.class);
			intent.putExtra("path", videourl);
			intent.putExtra("name", name);
			// Tells the cardboard player whether the current connection is mobile data.
			if (NetUtils.isMobile(this)) {
				intent.putExtra("use_gprs", true);
			} else {
				intent.putExtra("use_gprs", false);
			}

			intent.putExtra("pic", picUrl);
			intent.putExtra("play_local", false);
			startActivityForResult(intent, 100);
		} else {
			playNetVideo(videourl, name, picUrl, is3D);
		}
	}

	public void playNetVideoIf360s(String[] videourl, String name,
			String picUrl, String is3D) {

		// Unlike playNetVideoIf360, this array form adds no signature to the URLs.
		if (!TextUtils.isEmpty(is3D) && is3D.equalsIgnoreCase("360")) {
			// A 360 request only goes to the cardboard player when the first URL is present. With
			// a null, empty or blank-first array it drops to playNetVideos, which needs at least
			// one element because it reads wordList.get(0).
			if (videourl != null && videourl.length > 0
					&& !TextUtils.isEmpty(videourl[0])) {
				Intent intent = new Intent(this, CardBoardMainActivity.class);
				intent.putExtra("path", videourl[0]);
				intent.putExtra("name", name);
				if (NetUtils.isMobile(this)) {
					intent.putExtra("use_gprs", true);
				} else {
					intent.putExtra("use_gprs", false);
				}

				intent.putExtra("pic", picUrl);
				intent.putExtra("play_local", false);
				startActivityForResult(intent, 100);
			} else {
				playNetVideos(videourl, name, picUrl, is3D);
			}
		} else {
			playNetVideos(videourl, name, picUrl, is3D);
		}
	}

	public void playNetVideo(String videourl, String name, String picUrl,
			String is3d) {
		if (TextUtils.isEmpty(is3d)) {
			StereoPlayerController.videoMode = 3;
		} else if (is3d.contains("2d") || is3d.contains("2D")) {
			StereoPlayerController.videoMode = 2;
		} else {
			StereoPlayerController.videoMode = 3;
		}
		playNetVideo(videourl, name, picUrl);
	}

	public void playNetVideos(String videourl[], String name, String picUrl,
			String is3d) {
		// Same mode rule as the local path: only "2d"/"2D" selects mode 2, and everything else
		// selects mode 3.
		if (TextUtils.isEmpty(is3d)) {
			StereoPlayerController.videoMode = 3;
		} else if (is3d.contains("2d") || is3d.contains("2D")) {
			StereoPlayerController.videoMode = 2;
		} else {
			StereoPlayerController.videoMode = 3;
		}
		playNetVideos(videourl, name, picUrl);
	}

	public void playNetVideos(String videourl[], String name, String picUrl) {
		Intent intent = new Intent(this, MoviePlayerGLActivity.class);
		intent.putExtra("supportDC", true);
		Bundle bundle = new Bundle();
		MyApplication.currentTitle = name;
		L.e("videourl=" + videourl.length);
		// Copies each URL in order. The first one becomes the current URL and the whole list
		// becomes the player's online list.
		ArrayList<String> wordList = new ArrayList<String>(videourl.length);
		for (String e : videourl) {
			wordList.add(e);
		}
		bundle.putString("VideoInfoVideoUrl", wordList.get(0));
		bundle.putStringArrayList("OnLineVideoUrlList", wordList);
		// Name and poster URL travel together as one comma-joined string.
		bundle.putString("VideoInfoVideoName", name + "," + picUrl);
		bundle.putInt("VideoInfoStreamType", 2);
		bundle.putInt("softkeybar_height_landscape_bottom", 0);
		// Half of the soft-button bar height goes to the player as a right-side offset in
		// landscape. For example, a 126-pixel bar sends 63.
		bundle.putInt("softkeybar_height_landscape_right",
				getSoftButtonsBarHeight() / 2);
		bundle.putBoolean("is3DPhone", CommonUtils.is3DPhone());
		L.i("CommonUtils.is3DPhone()=" + CommonUtils.is3DPhone());
		/*
		 * 计算左右两个视图的显示位置，所有控件的位置都需要采用计算好的真实尺寸
		 */
		// 除去虚拟键盘得真实尺寸
		int width = 0;
		int height = 0;
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// 通过反射获取包含虚拟键盘的真实尺寸
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class c;
		try {
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			int changeX = Math.abs(dm.widthPixels - width);
			int changeY = Math.abs(dm.heightPixels - height);
			width = Math.max(dm.widthPixels, width);
			height = Math.max(dm.heightPixels, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.i("width=" + width + "height=" + height);
		// 加上除去虚拟键盘得真实尺寸
		int width1 = Math.max(width, height);
		int height1 = Math.min(width, height);
		// 首先是确定x轴的起始点及尺寸
		float wScreen = width1;
		float hScreen = height1;
		float mXStartL = 0.0f;
		float mYStartL = 0.0f;
		float mXStartR = 0.0f;
		float mYStartR = 0.0f;

		float mWidthL = 0.0f;
		float mWidthR = 0.0f;
		float mHeightL = 0.0f;
		float mHeightR = 0.0f;
		// x位置尺寸的控制
		float sumjiange = 20.0f;
		float siglejiange = 4.0f;
		float baseJiange = wScreen / 1920.0f;
		float jiange = siglejiange * baseJiange;
		float width2 = (wScreen - sumjiange * jiange) / 2.0f;
		float height2 = (width2 * 9.0f) / 16.0f;
		// 对高度进行限制
		if (height2 > height1 / 2) {
			height2 = height1 / 2;
		}

		// 左视图坐标计算
		mXStartL = jiange * 5;
		mYStartL = (hScreen - height2) / 2.0f;
		mWidthL = 0.0f + width2;
		mHeightL = 0.0f + height2;

		// 右视图坐标计算
		mXStartR = mXStartL + width2 + 10 * jiange;
		mYStartR = mYStartL;
		mWidthR = mWidthL;
		mHeightR = mHeightL;

		mWidthL = 0.0f + width2;
		mHeightL = 0.0f + height2;
		// 重力部分的长度，按照图片尺寸比例计算
		int coordWidth1 = DisplayUtils.dp2px(this, 50);
		int coordWidth2 = (int) (coordWidth1 * (mWidthL) / wScreen);
		int coordHeight2 = coordWidth2 * 385 / 500;
		L.e("mXStartL=" + mXStartL + "mYStartL" + mYStartL + "mWidthL="
				+ mWidthL + "mHeightL" + mHeightL + "mXStartR=" + mXStartR
				+ "mYStartR" + mYStartR + "mWidthR=" + mWidthR + "mHeightR"
				+ mHeightR);
		int[] vrposition = new int[10];
		vrposition[0] = (int) mXStartL;
		vrposition[1] = (int) mYStartL;
		vrposition[2] = (int) mWidthL;
		vrposition[3] = (int) mHeightL;

		vrposition[4] = (int) mXStartR;
		vrposition[5] = (int) mYStartR;
		vrposition[6] = (int) mWidthR;
		vrposition[7] = (int) mHeightR;
		vrposition[8] = coordWidth2;
		vrposition[9] = coordHeight2;
		intent.putExtra("vrposition", vrposition);
		intent.putExtras(bundle);
		// Started without a request code, unlike the local and 360 paths, so no result comes back
		// to this activity.
		startActivity(intent);
	}

	public void playNetVideo(String videourl, String name, String picUrl) {
		Intent intent = new Intent(this, MoviePlayerGLActivity.class);
		intent.putExtra("supportDC", true);
		Bundle bundle = new Bundle();
		MyApplication.currentTitle = name;
		L.e("videourl=" + videourl);
		bundle.putString("VideoInfoVideoUrl", videourl);
		ArrayList<String> wordList = new ArrayList<String>();
		wordList.add(videourl);
		bundle.putStringArrayList("OnLineVideoUrlList", wordList);
		bundle.putString("VideoInfoVideoName", name + "," + picUrl);
		bundle.putInt("VideoInfoStreamType", 2);
		bundle.putInt("softkeybar_height_landscape_bottom", 0);
		bundle.putInt("softkeybar_height_landscape_right",
				getSoftButtonsBarHeight() / 2);
		bundle.putBoolean("is3DPhone", CommonUtils.is3DPhone());
		L.i("CommonUtils.is3DPhone()=" + CommonUtils.is3DPhone());
		/*
		 * 计算左右两个视图的显示位置，所有控件的位置都需要采用计算好的真实尺寸
		 */
		// 除去虚拟键盘得真实尺寸
		int width = 0;
		int height = 0;
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// 通过反射获取包含虚拟键盘的真实尺寸
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class c;
		try {
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			int changeX = Math.abs(dm.widthPixels - width);
			int changeY = Math.abs(dm.heightPixels - height);
			width = Math.max(dm.widthPixels, width);
			height = Math.max(dm.heightPixels, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.i("width=" + width + "height=" + height);
		// 加上除去虚拟键盘得真实尺寸
		int width1 = Math.max(width, height);
		int height1 = Math.min(width, height);
		// 首先是确定x轴的起始点及尺寸
		float wScreen = width1;
		float hScreen = height1;
		float mXStartL = 0.0f;
		float mYStartL = 0.0f;
		float mXStartR = 0.0f;
		float mYStartR = 0.0f;

		float mWidthL = 0.0f;
		float mWidthR = 0.0f;
		float mHeightL = 0.0f;
		float mHeightR = 0.0f;
		// x位置尺寸的控制
		float sumjiange = 20.0f;
		float siglejiange = 4.0f;
		float baseJiange = wScreen / 1920.0f;
		float jiange = siglejiange * baseJiange;
		float width2 = (wScreen - sumjiange * jiange) / 2.0f;
		float height2 = (width2 * 9.0f) / 16.0f;
		// 对高度进行限制
		if (height2 > height1 / 2) {
			height2 = height1 / 2;
		}

		// 左视图坐标计算
		mXStartL = jiange * 5;
		mYStartL = (hScreen - height2) / 2.0f;
		mWidthL = 0.0f + width2;
		mHeightL = 0.0f + height2;

		// 右视图坐标计算
		mXStartR = mXStartL + width2 + 10 * jiange;
		mYStartR = mYStartL;
		mWidthR = mWidthL;
		mHeightR = mHeightL;

		mWidthL = 0.0f + width2;
		mHeightL = 0.0f + height2;
		// 重力部分的长度，按照图片尺寸比例计算
		int coordWidth1 = DisplayUtils.dp2px(this, 50);
		int coordWidth2 = (int) (coordWidth1 * (mWidthL) / wScreen);
		int coordHeight2 = coordWidth2 * 385 / 500;
		L.e("mXStartL=" + mXStartL + "mYStartL" + mYStartL + "mWidthL="
				+ mWidthL + "mHeightL" + mHeightL + "mXStartR=" + mXStartR
				+ "mYStartR" + mYStartR + "mWidthR=" + mWidthR + "mHeightR"
				+ mHeightR);
		int[] vrposition = new int[10];
		vrposition[0] = (int) mXStartL;
		vrposition[1] = (int) mYStartL;
		vrposition[2] = (int) mWidthL;
		vrposition[3] = (int) mHeightL;

		vrposition[4] = (int) mXStartR;
		vrposition[5] = (int) mYStartR;
		vrposition[6] = (int) mWidthR;
		vrposition[7] = (int) mHeightR;
		vrposition[8] = coordWidth2;
		vrposition[9] = coordHeight2;
		intent.putExtra("vrposition", vrposition);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 判断是否有网络，并且提示
	 */
	public boolean TestNet() {
		// A type of -1 from NetUtils means there is no connection. The popup is sent through the
		// handler instead of being shown directly, so it goes through the handler's alive and
		// foreground checks.
		if (NetUtils.getType(this) == -1) {
			nethandler.sendEmptyMessage(1000);
			return false;
		}
		return true;
	}

	/**
	 * 刷新代码提出，供子类重写
	 */
	@Override
	public void CallTwice() {
		// DialogError's retry callback reloads through the same hook as refresh.
		firstRequest();
	}

	@Override
	public void CallMe() {

	}

	/**
	 * 网络异常进行一次提醒，并且提供回调
	 */
	public Handler nethandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every message is dropped while the activity is finishing or destroyed, or while the
			// app is not in the foreground. This includes a pending 3000, so a popup open at that
			// moment stays until a later message dismisses it.
			if (mcontext == null || isFinishing()
					|| mcontext.isFinishing()||isDestroyed()||isBackground(mcontext)) {
				return;
			}

			// 无网络提示
			if (msg.what == 1000) {
				// No-network shows the rqDlg background as well as the popup. Nothing in this
				// handler hides that background again, so hideRqDlg has to be called elsewhere.
				showRqDlg();
				if (tipno != null && tipno.isShowing()) {
					tipno.dismiss();
				}
				tipno = new PopUpNetNoTips(BaseActivity.this, mcontext
						.getResources().getString(R.string.netno));
				if (tipno != null)
					tipno.show();
				// Each popup code queues its own 3000. Several quick messages therefore leave
				// several pending dismissals, and an early one can close a newer popup before its
				// full second is up.
				nethandler.sendEmptyMessageDelayed(3000, TOASTTIME);
			} else if (msg.what == 2000) {
				// The existing dialog is dismissed and shown again rather than rebuilt, so a
				// second 2000 does not stack a second dialog.
				if (tips != null && tips.isShowing()) {
					tips.dismiss();
				}
				if (tips == null) {
					tips = new DialogNetTips(BaseActivity.this);
				}
				if (tips != null) {
					tips.show();
				}
			} else if (msg.what == 3000) {
				// Closes both popups, whichever code opened them.
				if (tipno != null && tipno.isShowing()) {
					tipno.dismiss();
				}
				if (tipno1 != null && tipno1.isShowing()) {
					tipno1.dismiss();
				}

			}
			// 加载失败
			else if (msg.what == 4000) {
				if (tipno != null && tipno.isShowing()) {
					tipno.dismiss();
				}
				// A new tipno is built each time, so it shows this code's text. Codes
				// 5000 and 6000 behave the same way.
				tipno = new PopUpNetNoTips(mcontext, mcontext
						.getResources().getString(R.string.netloadno));
				if (tipno != null)
					tipno.show();
				nethandler.sendEmptyMessageDelayed(3000, TOASTTIME);
			}
			// 刷新失败
			else if (msg.what == 5000) {
				if (tipno != null && tipno.isShowing()) {
					tipno.dismiss();
				}
				tipno = new PopUpNetNoTips(mcontext, mcontext
						.getResources().getString(R.string.netfreshno));
				tipno.show();
				nethandler.sendEmptyMessageDelayed(3000, TOASTTIME);
			} // 刷新正常
			else if (msg.what == 6000) {
				if (tipno != null && tipno.isShowing()) {
					tipno.dismiss();
				}
				tipno = new PopUpNetNoTips(mcontext, mcontext
						.getResources().getString(R.string.freshyes));
				tipno.show();
				nethandler.sendEmptyMessageDelayed(3000, TOASTTIME);
			} // 提示信息
			else if (msg.what == 7000) {
				if (tipno != null && tipno.isShowing()) {
					tipno.dismiss();
				}
				// The text comes from the message's Bundle under "message". When that is missing
				// or empty, the refresh-success string is shown instead.
				String str = msg.getData().getString("message");
				if (TextUtils.isEmpty(str))
					str = mcontext.getResources().getString(R.string.freshyes);

				tipno = new PopUpNetNoTips(mcontext, str);
				if (tipno != null)
					tipno.show();
				nethandler.sendEmptyMessageDelayed(3000, TOASTTIME);
			} // 评论提示
			else if (msg.what == 7001) {
				// Comment notices use tipno1, so they can sit alongside a tipno popup until the
				// next 3000 closes both.
				if (tipno1 != null && tipno1.isShowing()) {
					tipno1.dismiss();
				}
				String str = msg.getData().getString("message");
				if (TextUtils.isEmpty(str))
					str = mcontext.getResources().getString(R.string.commentok);

				tipno1 = new PopUpNetNoTips(mcontext, str);
				if (tipno1 != null)
					tipno1.show();
				nethandler.sendEmptyMessageDelayed(3000, TOASTTIME);
			} else if (msg.what == 8000) {
				// 退出
				MyApplication.getInstance().exit();
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * 更新
	 */
	public boolean update() {
		// Update info is held statically by MyApplication. When it is null, the method returns
		// false and shows nothing.
		Updata update = MyApplication.update;
		// The version names are compared part by part as numbers. Returns true only when the dialog was
		// actually shown.
		if (update != null
				&& compareVersion(AppUtils.getVersionName(this), update.versionNum) < 0) {
			if (!isFinishing()&&!isDestroyed()&& !Thread.currentThread().isInterrupted()
					&& !update.isUpdate.equalsIgnoreCase("y")) {
				DialogNetTips tips = new DialogNetTips(this,
						DialogNetTips.DGTYPE.other, update);
				tips.show();
				return true;
			}

		}
		return false;
	}

	private static int compareVersion(String a, String b) {
		// Splits on dots and compares each part as an integer, with missing parts counted as 0. So
		// "1.10" vs "1.9" returns 1 and "1.2" vs "1.2.0" returns 0. If any part is not a plain
		// number, such as "1.2b", the whole comparison falls back to plain string order.
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		try {
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
				int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
				if (p != q) {
					return p < q ? -1 : 1;
				}
			}
			return 0;
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	public void showAction() {
		// Shown only when the stored date for the current action id is not today, the application
		// flag allows it, and the activity is alive.
		if (!actionHasShownToday() && MyApplication.showAction
				&& !isFinishing()&&!isDestroyed() && !Thread.currentThread().isInterrupted()) {
			ActionDialog dialog = new ActionDialog(this);

			dialog.show();
		}
	}

	private boolean actionHasShownToday() {
		// The date is stored under a key that includes the action id, so a new id counts as not
		// yet shown. With no stored id, the key is just the "ACTIONDATE" prefix.
		String id = PreferenceUtils.getPrefString(this, "ACTIONID", "");
		String date = PreferenceUtils.getPrefString(this, "ACTIONDATE" + id, "");
		if (getTodayDate().equals(date)) {
			return true;
		}
		return false;
	}

	public String getTodayDate() {
		// Formats the current time as year-month-day in the device's default time zone, so "today"
		// follows local midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 刷新代码提出，供子类重写
	 */

	public void refresh() {
		// Same hook as CallTwice, so subclasses override firstRequest once and get both refresh
		// paths.
		firstRequest();

	}

	/**
	 * 首次加载
	 */
	public void firstRequest() {

	}

	/**
	 * 判断应用是否在后台
	 */
	public static boolean isBackground(Context context) {

		// Looks up this app's process by its package name. Any importance other than FOREGROUND
		// counts as background, and that includes VISIBLE. If there is no process list, or the
		// package is not found in it, the result is false.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null || appProcesses.size() == 0) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				/*
				 * BACKGROUND=400 EMPTY=500 FOREGROUND=100 GONE=1000
				 * PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
				 */
				if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Log.i(context.getPackageName(), "处于后台"
							+ appProcess.processName);
					return true;
				} else {
					Log.i(context.getPackageName(), "处于前台"
							+ appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}

	public void showMyToast(String str) {

		showMeToast(str);
	}

	public void showFreshSuccess() {
		showMeToast("刷新成功");

	}

	public void showMeToast(String str) {
		// Shown only while this activity is alive and the app is in the foreground. Otherwise the
		// text is dropped, not queued.
		if (mcontext == null || mcontext.isFinishing()||mcontext.isDestroyed()||
				isBackground(mcontext)) {
			return;
		}
		// Both popups are dismissed first, so only this text is on screen. It then closes through
		// the same delayed 3000 as the handler's popups.
		if (tipno1 != null) {
			tipno1.dismiss();
		}
		if (tipno != null) {
			tipno.dismiss();
		}

		tipno1 = new PopUpNetNoTips(mcontext, str);
		tipno1.show();
		nethandler.sendEmptyMessageDelayed(3000, TOASTTIME);

	}

	/**
	 * 判断网络，有网络时检查更新并在无标题数据时首次加载
	 */
	public void netTest() {
		// Without a connection, only the no-network popup is shown. With one, the update check
		// runs, and firstRequest is called only when the shared title list is null or empty, so
		// titles already loaded are not fetched again.
		if (NetUtils.getType(this) == -1) {
			nethandler.sendEmptyMessage(1000);
		} else {
			update();
			if (MyApplication.titlelst == null
					|| MyApplication.titlelst.size() <= 0) {

				firstRequest();
			}
		}
	}

	public void writeESDCard() {
		File sdcard = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		Log.e("sd", "sdcard路径=" + sdcard.getAbsolutePath());

		// Uses fixed absolute paths. mkdirs is tried once, and the exists check after it records
		// the result in the log.
		File externalSD = new File("/storage/86F6-18E8/name");
		Log.e("sd", "externalSD路径=" + externalSD.getAbsolutePath());
		if (!externalSD.exists()) {
			externalSD.mkdirs();
		}

		if (externalSD.exists()) {
			Log.e("sd", "创建成功！");
		} else {
			Log.e("sd", "创建失败！");
		}

		File videoFile = new File("/storage/86F6-18E8/3-飞书.mp4");
		// Playback starts only when the checked file exists. Otherwise the failure is logged and
		// the method goes on to the write step.
		if (videoFile.exists()) {
			playLocalVideo("/storage/86F6-18E8/5-呼啦圈.mp4", "ceshi");
		} else {
			Log.e("sd", "/storage/86F6-18E8/5-呼啦圈.mp4创建失败！");
		}
		File userFile = new File(externalSD, "user.txt");
		try {
			FileOutputStream fos = new FileOutputStream(userFile);
			// The inner finally closes the stream even when the write fails. The outer catch logs
			// an open, write or close failure.
			try {
				fos.write("hellowrold".getBytes());
			} finally {
				fos.close();
			}
			Log.e("sd", "writeok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sd", "write error!");
		}
	}

	/**
	 * 判断是否有网络，无网络时提示
	 */
	public boolean netIf() {
		// Same check as TestNet: a type of -1 means no connection, and the popup is sent through
		// nethandler.
		if (NetUtils.getType(this) == -1) {
			nethandler.sendEmptyMessage(1000);
			return false;
		}
		return true;
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		// Reads the platform's own status_bar_height dimension. It returns 0 when the identifier
		// is not found.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回默认的UA
	 */
	public String getWebViewDefUserAgent(Context context) {
		// The fields are joined with slashes. The last suffix is appended straight after the
		// version name with no separator. If getVersionName returns null, String.format writes
		// "null" in its place.
		return String.format("%s/%s/%s/%s/%s%s", "HUAZHU", "android",
				Build.MODEL, Build.VERSION.RELEASE, getVersionName(context), ";MicroMessenger/4.5.255");
	}

	public String getVersionName(Context ctx) {
		String code = null;
		// Returns null when the package manager cannot find this package, after logging the
		// exception.
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			code = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			L.i("appver", "获取版本号");
		}
		return code;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics page name is the concrete subclass name. onPause and onResume keep page
		// end and page start paired for every screen.
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

}
