/*
 * Builds a POST whose collected params become the form body, an empty form when there are none.
 */
package com.evtelor.okhttp.builder;

import com.evtelor.okhttp.request.OtherRequest;
import com.evtelor.okhttp.request.RequestCall;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        // params are sent as an application/x-www-form-urlencoded body.
        return new OtherRequest(null, null, "POST", url, tag, params, headers, id).build();
    }
}
