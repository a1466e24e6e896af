/*
 * Generic HTTP interface that returns the body as a string and has no fixed path. Both overloads
 * take the path as a @RelativeUrl argument, plus a header list and a force-non-cache flag, and the
 * POST overload also takes a body. CherryCamHttpClient binds it to a base URL on each call.
 */
package com.ss.android.cherrycamera.net;

import com.bytedance.b.b.GET;
import com.bytedance.b.b.HeaderList;
import com.bytedance.b.b.MaxLength;
import com.bytedance.b.b.POST;
import com.bytedance.b.b.RelativeUrl;
import com.bytedance.net.body.RequestBodyData;

import java.util.List;

public interface RawHttpApi {
    @GET
    com.bytedance.b.ApiCall<String> request(@MaxLength int timeout,
            @RelativeUrl String url,
            @HeaderList List<com.bytedance.net.client.HeaderPair> headers,
            @com.bytedance.b.b.ForceNonCache boolean forceNonCache);

    @POST
    com.bytedance.b.ApiCall<String> request(@MaxLength int timeout,
            @RelativeUrl String url,
            @com.bytedance.b.b.Body RequestBodyData body,
            @HeaderList List<com.bytedance.net.client.HeaderPair> headers,
            @com.bytedance.b.b.ForceNonCache boolean forceNonCache);
}
