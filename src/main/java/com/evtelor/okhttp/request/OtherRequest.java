/*
 * GetBuilder and PostFormBuilder both pass null for requestBody and content. In their use, a GET
 * therefore carries params in its query and a POST sends them as a form. RequestCall then holds
 * the built Request together with its id.
 */
package com.evtelor.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

/**
 * A request with any method. For a method that takes a body, the body is requestBody, else
 * content as plain text, else params as a form; for the others params go into the url's query.
 */
public class OtherRequest {

    private final RequestBody requestBody;
    private final String content;
    private final String method;
    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final int id;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    public RequestCall build() {
        // The tag set here is what OkHttpUtils.cancelTag matches against to cancel this request.
        Request.Builder builder = new Request.Builder().tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        RequestBody body = null;
        // okhttp refuses a body only for GET and HEAD; every other method, DELETE included, takes
        // the body branch.
        if (HttpMethod.permitsRequestBody(method)) {
            if (requestBody != null) {
                body = requestBody;
            } else if (content != null) {
                body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
                // With no params this is an empty form, which still meets okhttp's rule that a
                // POST must have a body.
                body = form.build();
            }
            builder.url(url);
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            builder.url(urlBuilder.build());
        }
        // body stays null on the query branch, which is what builder.method expects for GET.
        return new RequestCall(builder.method(method, body).build(), id);
    }
}
