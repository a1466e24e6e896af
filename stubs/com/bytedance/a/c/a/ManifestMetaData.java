// Working replacement of the maker's network SDK (reads the app's manifest meta-data), written from its callers.
package com.bytedance.a.c.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestMetaData {
    private static Bundle metaData(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }

    /** The String meta-data value of key, null when absent. */
    public static String getString(Context context, String key) throws PackageManager.NameNotFoundException {
        Bundle metaData = metaData(context);
        return metaData == null ? null : metaData.getString(key);
    }

    /** The int meta-data value of key, 0 when absent. */
    public static int getInt(Context context, String key) throws PackageManager.NameNotFoundException {
        Bundle metaData = metaData(context);
        return metaData == null ? 0 : metaData.getInt(key);
    }
}
