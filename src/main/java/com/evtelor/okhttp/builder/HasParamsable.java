/*
 * Builder contract for setting request parameters in bulk or one at a time.
 */
package com.evtelor.okhttp.builder;

import java.util.Map;

public interface HasParamsable {

    OkHttpRequestBuilder params(Map<String, String> params);

    OkHttpRequestBuilder addParams(String key, String val);

}
