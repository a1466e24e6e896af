// Plain stand-in for the applog SDK's common-parameters holder: replaces com.ss.android.c.a.CommonParamsHolder;
// it only keeps the provider the app registers.
package com.ss.android.c.a;

import android.content.Context;

import java.util.Map;

public final class CommonParamsHolder {
    private static CommonParamsHolder instance;
    private CommonParamsProvider provider;

    private CommonParamsHolder() {
    }

    public interface CommonParamsProvider {
        Map<String, String> get();
    }

    public static synchronized CommonParamsHolder getInstance(Context context) {
        if (instance == null) {
            instance = new CommonParamsHolder();
        }
        return instance;
    }

    public void setProvider(CommonParamsProvider commonParamsProvider, boolean flag1, boolean flag2, boolean flag3) {
        provider = commonParamsProvider;
    }
}
