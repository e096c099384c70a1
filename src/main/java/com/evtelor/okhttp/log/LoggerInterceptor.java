/*
 * Added to an OkHttpClient, it sees each request before it is sent and each response afterwards,
 * and logs both at info level. The body is written into a separate Buffer for logging, and then
 * the same request is passed on.
 */
package com.evtelor.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request (method, url, headers, a body under 8 KB) and the response's code and time
 * under tag.
 */
public class LoggerInterceptor implements Interceptor {

    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.i(tag, request.method() + " " + request.url() + " " + request.headers().toMultimap());
        RequestBody body = request.body();
        // contentLength is -1 when the length is unknown, so such bodies are skipped along with
        // bodies of 8192 bytes or more.
        if (body != null && body.contentLength() >= 0 && body.contentLength() < 8192) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Log.i(tag, "body(" + body.contentType() + "): " + buffer.readUtf8());
        }
        // The timing covers only chain.proceed, which includes later interceptors and the network.
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        Log.i(tag, response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
