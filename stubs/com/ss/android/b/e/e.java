// Plain stand-in for the applog SDK's zip entry name helper: replaces com.ss.android.b.e.e;
// b(name) returns the entry name as it is.
package com.ss.android.b.e;

public final class e {
    private e() {
    }

    public static String b(String name) {
        return name;
    }
}
