package com.evtelor.okhttp.builder;

import com.evtelor.okhttp.request.OtherRequest;
import com.evtelor.okhttp.request.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        // params, if any, are appended to the url's query.
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }
}
