// Plain stand-in for the applog SDK's common-parameters holder: replaces com.ss.android.c.a.j;
// it only keeps the provider the app registers.
package com.ss.android.c.a;

import android.content.Context;

import java.util.Map;

public final class j {
    private static j instance;
    private CommonParamsProvider provider;

    private j() {
    }

    public interface CommonParamsProvider {
        Map<String, String> get();
    }

    public static synchronized j a(Context context) {
        if (instance == null) {
            instance = new j();
        }
        return instance;
    }

    public void a(CommonParamsProvider commonParamsProvider, boolean flag1, boolean flag2, boolean flag3) {
        provider = commonParamsProvider;
    }
}
