// Stand-in for the Tencent QQ SDK: sends nothing and starts no QQ app. shareToQQ checks the share
// and answers {"ret":0} as QQ does for a successful share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String target = params.getString("targetUrl");
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(target) || TextUtils.isEmpty(params.getString("title"))) {
            listener.onError(new UiError(-6, "share needs an app id, a title and a targetUrl", String.valueOf(params)));
            return;
        }
        Log.i("Tencent", "share to QQ: " + params.getString("title") + " / " + target);
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.toString(), null));
        }
    }

    /** Hands a QQ result (its "key_response" JSON) to the listener; no result is a cancel. */
    public static void handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
    }
}
