package com.ss.android.cherrycamera.net;

import com.bytedance.b.b.ab;
import com.bytedance.b.b.h;
import com.bytedance.b.b.l;
import com.bytedance.b.b.n;
import com.bytedance.b.b.s;
import com.bytedance.net.body.RequestBodyData;

import java.util.List;

/**
 * Generic request with the URL given per call; the second overload adds a body. Both return the
 * response as a raw String.
 */
public interface RawHttpApi {
    @h
    com.bytedance.b.b_2<String> request(@n int timeout,
            @ab String url,
            @l List<com.bytedance.net.client.HeaderPair> headers,
            @com.bytedance.b.b.a_2 boolean forceNonCache);

    @s
    com.bytedance.b.b_2<String> request(@n int timeout,
            @ab String url,
            @com.bytedance.b.b.b_2 RequestBodyData body,
            @l List<com.bytedance.net.client.HeaderPair> headers,
            @com.bytedance.b.b.a_2 boolean forceNonCache);
}
