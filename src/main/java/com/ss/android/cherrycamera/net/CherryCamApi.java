package com.ss.android.cherrycamera.net;

import com.bytedance.b.b.d_2;
import com.bytedance.b.b.h;
import com.bytedance.b.b.s;
import com.ss.android.cherrycamera.model.GetAppStartResponse;
import com.ss.android.cherrycamera.model.GetEffectResponse;
import com.ss.android.cherrycamera.model.GetFilterRequestBody;
import com.ss.android.cherrycamera.model.GetLookupTableRequestBody;
import com.ss.android.cherrycamera.model.GetLookupTableResponse;
import com.ss.android.cherrycamera.model.ResponseData;

/**
 * Relative endpoint paths, each answering with a ResponseData wrapper. getEffect and
 * getLookupTable each send a request body plus a tag object.
 */
public interface CherryCamApi {
    @h(a = "/cherrycam/appstart/")
    com.bytedance.b.b_2<ResponseData<GetAppStartResponse>> getAppStart();

    @s(a = "/cherrycam/geteffect/")
    com.bytedance.b.b_2<ResponseData<GetEffectResponse>> getEffect(@com.bytedance.b.b.b_2 GetFilterRequestBody body,
            @d_2 Object tag);

    @s(a = "/cherrycam/getlt/")
    com.bytedance.b.b_2<ResponseData<GetLookupTableResponse>> getLookupTable(@com.bytedance.b.b.b_2 GetLookupTableRequestBody body,
            @d_2 Object tag);
}
