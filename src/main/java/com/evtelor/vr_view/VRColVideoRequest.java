/*
 * Fetches the video list of one column and hands it to the Context that created the request.
 * getData builds a GET URL with username, col_id and isPage=0. The data field of the JSON body is
 * decrypted, and each outcome is posted to callBackHandler as a result string that is empty on
 * error. The handler forwards the result only when mCtx implements OnColVideoListListener.
 */
package com.evtelor.vr_view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.evtelor.base.MyApplication;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.norsaren.utils.EncryptUtils;

import okhttp3.Call;
import okhttp3.Response;

public class VRColVideoRequest {
	public static final int WRITE_TIMEOUT = 10;
	public static final int CONNECT_TIMEOUT = 10;
	public static final int READ_TIMEOUT = 30;
	private Context mCtx;

	public VRColVideoRequest(Context ctx) {
		mCtx = ctx;
	}

	public void getData(int col_id) {
		StringBuilder params = new StringBuilder();
		params.append("&username=").append(MyApplication.getUserName(mCtx))
				.append("&col_id=" + col_id).append("&isPage=0");
		String action = OkHttpUtils.getActionGetWithUserName(mCtx,
				"cms/clientI!getColVideoList.do", params.toString(),
				MyApplication.getUserName(mCtx));
		Log.e("action", action);
		OkHttpUtils.get().url(action).build()
				.execute(new Callback() {
					@Override
					public Object parseNetworkResponse(Response response, int id)
							throws Exception {
						// An empty body returns null without any parsing or decrypting.
						String res = response.body().string();
						String result = null;
						if (!TextUtils.isEmpty(res)) {
							JSONObject re = new JSONObject();
							re = JSONObject.parseObject(res);

							result = EncryptUtils
									.getInstance()
									.decryptUrlParam2(re.getString("data"));
						}
						return result;
					}
					@Override
					public void onError(Call call, Exception e, int id) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("result", "");
						msg.setData(b);
						callBackHandler.sendMessage(msg);
					}

					@Override
					public void onResponse(Object response, int id) {
						// The null case and the error case both deliver an empty string, so
						// listeners never get null and must treat an empty result as failure.
						if (response != null) {
							String json = (String) response;
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("result", json);
							msg.setData(b);
							callBackHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("result", "");
							msg.setData(b);
							callBackHandler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs this request, so
	 * onDataCallBack runs on that thread.
	 */
	Handler callBackHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			// Any exception thrown by the listener is caught and logged here.
			try {
				result = msg.getData().getString("result");

				// If the Context does not implement the listener, the result is dropped without
				// notice.
				if (mCtx instanceof OnColVideoListListener) {
					Log.e("result", result);
					((OnColVideoListListener) mCtx).onDataCallBack(result);
				}
			} catch (Exception e) {
				Log.e("VRColVideoRequest", "onDataCallBack failed", e);
			}
		};
	};
}
