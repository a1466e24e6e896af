// Plain stand-in for the applog SDK's zip entry name helper: replaces com.ss.android.b.e.ZipEntryNames;
// process(name) returns the entry name as it is.
package com.ss.android.b.e;

public final class ZipEntryNames {
    private ZipEntryNames() {
    }

    public static String process(String name) {
        return name;
    }
}
