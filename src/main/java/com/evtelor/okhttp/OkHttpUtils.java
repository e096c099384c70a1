/*
 * A singleton that owns the OkHttpClient. The builders create requests, RequestCall.execute hands
 * them to execute here, and every outcome reaches the Callback through a Handler on the main
 * looper. initClient must run before the first getInstance if a configured client is wanted.
 * Whichever of the two runs first fixes the client for the life of the process.
 */
package com.evtelor.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.evtelor.okhttp.builder.GetBuilder;
import com.evtelor.okhttp.builder.PostFormBuilder;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.okhttp.request.VolleyManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient and runs requests on it; the URL helpers are inherited from
 * VolleyManager. Results are handed to the Callback on the main thread.
 */
public class OkHttpUtils extends VolleyManager {

    private static OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper, so the posted callbacks run on the UI thread whichever okhttp
     * thread delivers the result.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient okHttpClient) {
        super(null);
        // null, as passed by getInstance, falls back to a default OkHttpClient.
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /**
     * synchronized so that two threads calling first at the same time cannot build two instances;
     * later calls ignore their argument.
     */
    public static synchronized OkHttpUtils initClient(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            mInstance = new OkHttpUtils(okHttpClient);
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        return initClient(null);
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * Sends the request; parseNetworkResponse runs on okhttp's thread, onResponse or onError on
     * the main thread.
     */
    public void execute(Request request, final int id, final Callback callback) {
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled by cancelTag after its response arrived is reported as an
                    // error and its body is not parsed.
                    if (call.isCanceled()) {
                        sendFail(call, new IOException("Canceled!"), callback, id);
                    } else if (!response.isSuccessful()) {
                        // isSuccessful accepts only codes 200 to 299; a 404, for example, becomes
                        // an IOException whose message carries the code.
                        sendFail(call, new IOException("request failed, response's code is: " + response.code()), callback, id);
                    } else {
                        sendSuccess(callback.parseNetworkResponse(response, id), callback, id);
                    }
                } catch (Exception e) {
                    // Any exception thrown by parseNetworkResponse, including a parse error, ends
                    // up here and goes to onError.
                    sendFail(call, e, callback, id);
                } finally {
                    // Closing the body in finally releases the connection on every path, whether
                    // or not the body was read.
                    response.body().close();
                }
            }
        });
    }

    private void sendFail(final Call call, final Exception e, final Callback callback, final int id) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendSuccess(final Object object, final Callback callback, final int id) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, id);
            }
        });
    }

    public void cancelTag(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
