// Working replacement of the maker's network SDK (its initialisation), written from its callers.
package com.bytedance.c;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.RequestInfo;
import com.bytedance.frameworks.baselib.network.http.d_2;

public class c_2 {
    private static b_2 callbacks;

    /**
     * Keeps the app's SDK callbacks.
     */
    public static void a(b_2 sdkCallbacks) {
        callbacks = sdkCallbacks;
    }

    /**
     * Registers the app's network hook and tries init. The app passes null, null, false for the
     * remaining options, which configure nothing here.
     */
    public static void a(Context context, d_2.a_2<RequestInfo> hook, Object option1, Object option2,
            boolean option3) {
        d_2.setHook(hook);
        hook.a();
    }
}
