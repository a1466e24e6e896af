// Plain stand-in for the applog SDK's app-identity interface: replaces com.ss.android.common.AppConfig
// (CherryCamApplication answers it; Analytics and the URL helper read it).
package com.ss.android.common;

import android.content.Context;

public interface AppConfig {
    Context a();

    String b();

    String c();

    String d();

    int e();

    String f();

    int g();

    int h();

    int i();

    String j();

    String l();

    String m();

    String n();

    long k();
}
