/*
 * Reuses the GET builder's fields but issues the request with the HEAD method.
 */
package com.evtelor.okhttp.builder;

import com.evtelor.okhttp.request.OtherRequest;
import com.evtelor.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder {

    @Override
    public RequestCall build() {
        // Passes null for both request-body arguments, so HEAD requests carry no body.
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
