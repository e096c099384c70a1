/*
 * Hosts a web page whose URL comes from the intent. When that URL is non-empty, the device serial,
 * the encrypted user name and the encrypted stored password are appended as query parameters. Two
 * JavaScript bridges let the page start LoginActivity (app_login) and request sharing, a launch of
 * LoadingActivity or an installed-package check (mjs). Bridge calls run on a WebView thread and
 * are forwarded as Message codes to handler on the main thread. Login and share results return
 * through onActivityResult, which rebuilds or reloads url, and a successful share reloads url with
 * shareSuccess=1 appended.
 */
package com.evtelor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evtelor.R;
import com.evtelor.base.MyApplication;
import com.evtelor.common.DeviceInfo;
import com.evtelor.common.L;
import com.evtelor.common.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.norsaren.utils.EncryptUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialWebActivity extends Activity {
	/**
	 * Intent extra key holding the text shown in the title bar.
	 */
	public static final String TITLE = "TITLE";
	private TextView title;
	/**
	 * Current page URL including its query; share-success reloads append to it with '&'.
	 */
	String url;
	public WebView webView;
	private boolean mIsloading = false;
	/**
	 * Set by gotoAppLogin so onActivityResult can tell a login return from other results.
	 */
	private boolean gotoLogin = false;
	/**
	 * Request code passed to LoginActivity; onActivityResult checks gotoLogin rather than this
	 * code.
	 */
	private static final int LOGIN_REQUEST = 32;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_out);
		String tit = getIntent().getStringExtra(TITLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(tit);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		url = getIntent().getStringExtra("webviewurl");
		// Query parameters are added only when the extra is non-empty; otherwise url is loaded
		// unchanged.
		if (!TextUtils.isEmpty(url)) {
			String password = (String) SharedPreferencesUtils.getParam(this,
					"password", new String(""));
				url = url + "?IMEI="
						+ DeviceInfo.getInstance(this).getSerialNo() + "&User="
						+ EncryptUtils.getInstance().encryptUrlParam1(MyApplication.getUserName(this)) + "&pwd="
						+ EncryptUtils.getInstance().encryptUrlParam1(password);
        }
		// init runs before loadUrl so JavaScript, the mjs bridge and the WebViewClient are in
		// place for the first page.
		init(false);
		JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this);
		// Page script reaches gotoAppLogin through the object named app_login.
		webView.addJavascriptInterface(javaScriptInterface, "app_login");
		webView.loadUrl(url);
	}

	public class JavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
		        mContext = c;
		    }

		@JavascriptInterface
		public void gotoAppLogin() {
			gotoLogin = true;
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a login return, everything after the first '?' is dropped and the query rebuilt, e.g.
		// page?IMEI=a&User=b&pwd=c becomes page?IMEI=a&User=b2&pwd=c2 with the newly stored
		// values.
		if (gotoLogin) {
			gotoLogin = false;
			String refresh_url = url.split("\\?")[0];
			String password = (String) SharedPreferencesUtils.getParam(this,
					"password", new String(""));
			url = refresh_url + "?IMEI="
						+ DeviceInfo.getInstance(this).getSerialNo() + "&User="
						+ EncryptUtils.getInstance().encryptUrlParam1(MyApplication.getUserName(this)) + "&pwd="
						+ EncryptUtils.getInstance().encryptUrlParam1(password);

			L.e("refresh_url",MyApplication.getUserName(this));
				webView.loadUrl(url);
        } else {
			// Other results with request code 10103 or 10104 and RESULT_OK (-1) go to the Tencent
			// SDK, which reports to mUiListener.
			if (requestCode == 10103
					|| requestCode == 10104) {
				if (resultCode == -1) {
					Tencent.handleResultData(data, mUiListener);
				}
			}
		}
		// Umeng share results are forwarded for every request code, and the current url is
		// reloaded after any result, so a login return loads the rebuilt url a second time.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.e("result", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		webView.loadUrl(url);
	}

    @Override
    protected void onResume() {
        L.e("way", "SpecialWebActivity");
		super.onResume();
		// Pairs with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("SpecialWebActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("SpecialWebActivity");
		MobclickAgent.onPause(this);
	}

	private void init(boolean iftrue) {
		// JavaScript must be on for either bridge to be callable from the page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		String s = this.getFilesDir().getAbsolutePath() + "uva";
		// -1 is WebSettings.LOAD_DEFAULT.
		webView.getSettings().setCacheMode(-1);
		// Registers the second bridge; together with app_login from onCreate, page script sees two
		// objects.
		webView.addJavascriptInterface(new WebAppInterface(this), "mjs");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every navigated link inside this WebView instead of
				// handing it to another app.
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mIsloading || url.startsWith("about:"))
					mIsloading = false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and closes the activity only when there is no page
		// to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null)
				&& (this.webView.canGoBack())) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			this.mContext = c;
		}

		@JavascriptInterface
		public void openclient() {
			L.e("throw", "openclient=");
			handler.sendEmptyMessage(3);
		}

		@JavascriptInterface
		public void shareweixin(final String shareUrl, final String shareImage,
				final String shareIntro, final String mark) {
			L.e("shareUrl=" + shareUrl + "shareImage=" + shareImage
					+ "shareIntro=" + shareIntro + "mark=" + mark);
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("shareUrl", shareUrl);
			b.putString("shareImage", shareImage);
			b.putString("shareIntro", shareIntro);
			b.putString("mark", mark);
			msg.what = 1;
			msg.setData(b);
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void openuva() {
			L.e("throw", "openuva=");
			handler.sendEmptyMessage(2);
		}

		@JavascriptInterface
		public void isAvilible(String packageName) {
			L.e("share", "packageName=" + packageName);
			PackageManager packageManager = mContext.getPackageManager();
			// 获取所有已安装程序的包信息
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			for (int i = 0; i < pinfo.size(); i++) {
				if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
					handler.sendEmptyMessage(4);
					return;
				}
			}
			handler.sendEmptyMessage(5);
		}
	}

	final Handler handler = new Handler() {
		// Runs on the main thread: code 1 opens the share board, 2 starts LoadingActivity, and 4
		// and 5 report the package check; any other code is ignored.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Bundle b = msg.getData();
				final String shareUrl = b.getString("shareUrl");
				final String shareImage = b.getString("shareImage");
				final String shareIntro = b.getString("shareIntro");
				final String mark = b.getString("mark");
				L.e("throw", "shareWeixin");
				new ShareAction(SpecialWebActivity.this)
						.setDisplayList(SHARE_MEDIA.WEIXIN,
								SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
								SHARE_MEDIA.QQ)
						.setShareboardclickCallback(new ShareBoardlistener() {
							@Override
							public void onclick(SnsPlatform snsPlatform,
									SHARE_MEDIA share_media) {
								// QQ is shared directly through the Tencent SDK, and its result
								// arrives through onActivityResult and mUiListener; the other
								// listed platforms go through Umeng with umShareListener.
								if (share_media == SHARE_MEDIA.QQ) {
									Tencent mTencent = Tencent
											.createInstance(
													"QQ_APP_ID_PLACEHOLDER",
													SpecialWebActivity.this);
									final Bundle params = new Bundle();
									params.putInt("req_type", 1);
									params.putString("title",
											shareIntro);
									params.putString(
											"summary", " ");
									params.putString(
											"targetUrl",
											shareUrl);
									params.putString(
											"imageUrl",
											shareImage);
									params.putString("appName", "3D有哇");
									params.putInt("cflag", 1);
									mTencent.shareToQQ(SpecialWebActivity.this,
											params, mUiListener);
								} else {
									UMImage image = new UMImage(
											SpecialWebActivity.this, shareImage);
									new ShareAction(SpecialWebActivity.this)
											.setPlatform(share_media)
											.withText(" ").withTitle(shareIntro)
											.withMedia(image)
											.withTargetUrl(shareUrl)
											.setCallback(umShareListener)
											.share();
								}

							}
						}).open();
				L.e("way", "shareWeixin2");
			} else if (msg.what == 2) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName("com.evtelor",
						"com.evtelor.activity.LoadingActivity");
				intent.setComponent(cn);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
            } else if (msg.what == 4) {
				String data = "存在";
				int type = 2;
				String dir = "null";
				// Calls the page's ResCompleted with the found text, type 2 and the literal string
				// null.
				webView.loadUrl("javascript:ResCompleted('" + data + "','"
						+ type + "','" + dir + "')");
			} else if (msg.what == 5) {
				String data = "不存在";
				int type = 2;
				String dir = "null";
				webView.loadUrl("javascript:ResCompleted('" + data + "','"
						+ type + "','" + dir + "')");
			}

		};
	};

	BaseUiListener mUiListener = new BaseUiListener();

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object o) {
			// The QQ result is parsed as JSON; ret 0 reloads the page with shareSuccess=1 at once
			// and again after 500 ms, while a parse error is only printed.
			L.e("qq=" + o.toString());
			if (!TextUtils.isEmpty(o.toString())) {
				try {
					JSONObject json = new JSONObject(o.toString());
					int ret = json.getInt("ret");
					if (ret == 0) { // 为0 表示成功
						webView.loadUrl(url + "&shareSuccess=1");
						L.e("qq=" + url + "&shareSuccess=1");
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(url + "&shareSuccess=1");
							}
						}, 500);
						Toast.makeText(SpecialWebActivity.this, " 分享成功啦",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(SpecialWebActivity.this, " 分享失败啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(SpecialWebActivity.this, " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	}

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Umeng success reloads the page with shareSuccess=1 after a 500 ms delay posted
			// through handler.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(url + "&shareSuccess=1");
				}
			}, 500);
			final String ulr = url + "&shareSuccess=1";
			L.e("分享成功url=" + ulr+"platform="+platform.toString());
			Toast.makeText(SpecialWebActivity.this, " 分享成功啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(SpecialWebActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(SpecialWebActivity.this, " 分享取消了", Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
