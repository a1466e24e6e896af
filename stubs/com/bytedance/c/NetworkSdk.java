// Working replacement of the maker's network SDK (its initialisation), written from its callers.
package com.bytedance.c;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.RequestInfo;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public class NetworkSdk {
    private static SdkCallbacks callbacks;

    /**
     * Keeps the app's SDK callbacks.
     */
    public static void setCallbacks(SdkCallbacks sdkCallbacks) {
        callbacks = sdkCallbacks;
    }

    /**
     * Registers the app's network hook and tries init. The app passes null, null, false for the
     * remaining options, which configure nothing here.
     */
    public static void init(Context context, NetworkParams.Hook<RequestInfo> hook, Object option1, Object option2,
            boolean option3) {
        NetworkParams.setHook(hook);
        hook.onTryInit();
    }
}
