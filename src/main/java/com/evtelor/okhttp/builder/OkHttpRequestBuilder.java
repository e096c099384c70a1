/*
 * Base of GetBuilder and PostFormBuilder; the self-typed T lets each setter return the concrete
 * builder, so calls chain straight up to its build().
 */
package com.evtelor.okhttp.builder;

import com.evtelor.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects url, tag, headers, params and id for one request; build() turns them into a RequestCall.
 */
@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> implements HasParamsable {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @Override
    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    @Override
    public T addParams(String key, String val) {
        // The map is made lazily as a LinkedHashMap, so params keep their insertion order in the
        // query or form. After params(map), additions go into that same caller's map.
        if (this.params == null) {
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
