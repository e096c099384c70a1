package com.evtelor.okhttp.request;

import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;

import okhttp3.Request;

/**
 * A built request and its id, ready to be sent.
 */
public class RequestCall {

    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public void execute(Callback callback) {
        OkHttpUtils.getInstance().execute(request, id, callback);
    }
}
