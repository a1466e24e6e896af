/*
 * Declares the app's three server endpoints as annotated interface methods: one GET for app-start
 * data, and two POSTs that send a request body for effects and for lookup tables. Each method
 * returns a call object whose payload is wrapped in ResponseData.
 */
package com.ss.android.cherrycamera.net;

import com.bytedance.b.b.ExtraInfo;
import com.bytedance.b.b.GET;
import com.bytedance.b.b.POST;
import com.ss.android.cherrycamera.model.GetAppStartResponse;
import com.ss.android.cherrycamera.model.GetEffectResponse;
import com.ss.android.cherrycamera.model.GetFilterRequestBody;
import com.ss.android.cherrycamera.model.GetLookupTableRequestBody;
import com.ss.android.cherrycamera.model.GetLookupTableResponse;
import com.ss.android.cherrycamera.model.ResponseData;

public interface CherryCamApi {
    @GET("/cherrycam/appstart/")
    com.bytedance.b.ApiCall<ResponseData<GetAppStartResponse>> getAppStart();

    @POST("/cherrycam/geteffect/")
    com.bytedance.b.ApiCall<ResponseData<GetEffectResponse>> getEffect(@com.bytedance.b.b.Body GetFilterRequestBody body,
            @ExtraInfo Object tag);

    @POST("/cherrycam/getlt/")
    com.bytedance.b.ApiCall<ResponseData<GetLookupTableResponse>> getLookupTable(@com.bytedance.b.b.Body GetLookupTableRequestBody body,
            @ExtraInfo Object tag);
}
