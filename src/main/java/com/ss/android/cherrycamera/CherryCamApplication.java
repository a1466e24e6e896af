package com.ss.android.cherrycamera;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.a.c.e_2;
import com.bytedance.frameworks.baselib.network.http.d_2;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.ss.android.b.e.e;
import com.ss.android.c.a.j;
import com.ss.android.cherrycamera.util.Analytics;
import com.ss.android.cherrycamera.net.CherryCamHttpClient;
import com.ss.android.cherrycamera.photo.CameraSettings;
import com.ss.android.cherrycamera.photo.PhotoManager;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * Application entry point that also answers the app-identity getters below. loadAppInfo fills
 * those values during onCreate, so they hold their defaults until then.
 */
public class CherryCamApplication extends MultiDexApplication implements com.ss.android.common.AppConfig {
    protected String appName = "cherrycam";
    protected String appKey = "";
    protected String platformTag = "xcam_android";
    protected int appId = 1201;
    protected String channel = "local";
    protected String channelFull = null;
    protected int ssVersionCode = -1;
    protected String ssVersionName;
    protected int updateVersionCode = -1;
    protected int packageVersionCode = -1;
    protected String packageVersionName = "";
    protected static String deviceId;
    /**
     * Set first thing in onCreate. initDebugMode and netCallback both read it, so it must be
     * loaded before either runs.
     */
    private CameraSettings appConfig;

    private d_2.a_2<com.bytedance.frameworks.baselib.network.http.RequestInfo> netCallback = new d_2.a_2<com.bytedance.frameworks.baselib.network.http.RequestInfo>() {

        @Override
        public void a(String url, Throwable e, long requestCode, com.bytedance.frameworks.baselib.network.http.RequestInfo requestInfo) {

        }

        @Override
        public void a(String url, long requestCode, com.bytedance.frameworks.baselib.network.http.RequestInfo requestInfo) {

        }

        // Applied to every outgoing URL. When the debug config is on, "&debug=1" is appended to
        // the URL after the common parameters are added.
        @Override
        public String a(String url, boolean isSslChanged) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "addCommonParams " + url + ", " + isSslChanged);
            String urlWithParams = com.ss.android.b.b.b_2.a(url, isSslChanged);
            if (appConfig.isDebug()) {
                urlWithParams += "&debug=1";
            }
            com.bytedance.common.util.Logger.d("CherryCamApplication", "new url = " + urlWithParams);
            return urlWithParams;
        }

        @Override
        public void a() {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "onTryInit");
        }

        @Override
        public void a(Map<String, String> params, boolean flag) {

        }
    };

    /**
     * Every hook only logs and returns null, 0 or false. Location, provider storage and config
     * updates therefore have no effect in this app.
     */
    class NoOpSdkCallbacks implements com.bytedance.c.b_2 {

        @Override
        public Context a() {
            return CherryCamApplication.this;
        }

        @Override
        public Address a(Context context) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "getLocationAdress");
            return null;
        }

        @Override
        public int a(Throwable throwable, String[] hosts) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "checkHttpRequestException");
            return 0;
        }

        @Override
        public void a(Context context, Map<String, ?> map) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "saveMapToProvider");
        }

        @Override
        public void a(String command, JSONObject response) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "monitorLogSend");
        }

        @Override
        public String a(int fd, String uriPath) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "executeGet");
            return null;
        }

        @Override
        public int a(Context context, String spFileName, int key) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "getProviderInt");
            return 0;
        }

        @Override
        public String a(Context context, String spFileName, String key) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "getProviderString");
            return null;
        }

        @Override
        public void a(Context context, JSONObject networkResponse) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "onAppConfigUpdated");
        }

        @Override
        public void a(JSONObject networkResponse, boolean flag) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "onNetConfigUpdate");
        }

        @Override
        public boolean b() {
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.bytedance.frameworks.baselib.network.http.c.a.a_2.a(3);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Must come before initDebugMode and initNetwork, which read appConfig.
        appConfig = CameraSettings.from(this);
        initDebugMode();

        // Must run before Analytics.initialize: channelFull and deviceId are still unset before
        // this call.
        loadAppInfo();

        e_2.a(new CherryCamHttpClient());
        Log.d("CherryCamApplication", "applog channel=" + channelFull + ", mDeviceId=" + deviceId);
        Analytics.initialize(this, channelFull, appId, this);

        prefetchCommonParams();

        initNetwork();

        FlowManager.init(this);
        PhotoManager.getInstance().initialize(this);
    }

    private void prefetchCommonParams() {
        // Each call fills a fresh map and returns a copy of it, so no caller shares a map with
        // another.
        j.a(this).a(() -> {
            HashMap<String, String> commonParams = new HashMap<String, String>();
            d_2.a(commonParams, true);

            return new HashMap<String, String>(commonParams);
        }, true, true, true);
    }

    /**
     * Fallback rules:
     */
    private void loadAppInfo() {
        TelephonyManager mTelephonyMgr =
                null;
        try {
            mTelephonyMgr = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Any exception here leaves deviceId null, and it is turned into "" further down.
            deviceId = mTelephonyMgr.getDeviceId();
        } catch (Exception e) {
        }

        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ssVersionName = com.bytedance.a.c.a.b_2.a(getApplicationContext(), "SS_VERSION_NAME");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(ssVersionName) && pi != null) {
            ssVersionName = pi.versionName;
        }
        try {
            ssVersionCode = com.bytedance.a.c.a.b_2.b(getApplicationContext(), "SS_VERSION_CODE");
        } catch (Exception e) {
        }
        // 0 counts as unset as well as -1.
        if (ssVersionCode == -1 || ssVersionCode == 0) {
            ssVersionCode = pi != null ? pi.versionCode : 1;
        }
        try {
            updateVersionCode = com.bytedance.a.c.a.b_2.b(getApplicationContext(), "UPDATE_VERSION_CODE");
        } catch (Exception e) {
        }
        if (pi != null) {
            packageVersionCode = pi.versionCode;
            packageVersionName = pi.versionName;
        }
        if (deviceId == null) {
            deviceId = "";
        }
        if (ssVersionName == null) {
            ssVersionName = "-1";
        }

        // channelFull defaults to the plain channel. resolveChannel replaces it only for the
        // "2345" channel.
        channelFull = channel;
        resolveChannel();
    }

    private void initNetwork() {
        com.bytedance.c.c_2.a(new NoOpSdkCallbacks());
        com.bytedance.c.c_2.a(this, netCallback, null, null, false);
    }

    /**
     * Debug logging turns on from the config flag or from a debug.flag file. For package p the
     * file is <external storage>/Android/data/p/cache/debug.flag. A failure while checking keeps
     * the config value.
     */
    private void initDebugMode() {
        boolean debug = appConfig.isDebug();
        try {
            String packageName = getPackageName();
            String debugFlagPath =
                    Environment.getExternalStorageDirectory().getPath()
                            + "/Android/data/" + packageName + "/cache/";
            File flag = new File(debugFlagPath + "debug.flag");
            if (flag.exists()) {
                debug = true;
            }
        } catch (Exception e) {
        }

        if (debug) {
            com.bytedance.common.util.Logger.setLogLevel(2);
        }
    }

    /**
     * Only the "2345" channel gets a sub-channel. A processed entry name
     * "META-INF/channel_2345_abc" splits into ["META-INF/channel", "2345", "abc"], giving
     * channelFull "2345_abc".
     */
    private void resolveChannel() {
        String android2345channel = null;
        if ("2345".equals(channel)) {
            // The sub-channel is taken from the first META-INF/channel_ entry of the installed APK
            ZipFile zipfile = null;
            try {
                ApplicationInfo info = getApplicationInfo();
                zipfile = new ZipFile(info.sourceDir);
                Enumeration entries = zipfile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                    String entryName = e.b(entry.getName());
                    String prefix = "META-INF/channel_";
                    if (entryName.startsWith(prefix)) {
                        // The limit of 4 keeps anything past the third underscore in split[3].
                        // "META-INF/channel_x_sub_more" yields "sub".
                        String[] split = entryName.split("_", 4);
                        if (split != null && split.length >= 3) {
                            android2345channel = split[2];
                        }
                        // Only the first matching entry is used, even when it yields no
                        // sub-channel.
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // The sub-channel is accepted only at 1 to 49 characters of ASCII letters, digits or
            // '-'. Otherwise channelFull stays the plain channel.
            if (android2345channel != null && android2345channel.length() > 0
                    && android2345channel.length() < 50) {
                boolean valid = true;
                int len = android2345channel.length();
                for (int i = 0; i < len; i++) {
                    char c = android2345channel.charAt(i);
                    if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
                            (c >= '0' && c <= '9') || c == '-')) {
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    channelFull = channel + "_" + android2345channel;
                }
            }
        }
    }

    @Override
    public Context a() {
        return this;
    }

    @Override
    public String b() {
        return appName;
    }

    @Override
    public String c() {
        return ssVersionName;
    }

    @Override
    public String d() {
        return channelFull;
    }

    @Override
    public int e() {
        return ssVersionCode;
    }

    @Override
    public String f() {
        return deviceId;
    }

    @Override
    public int g() {
        return updateVersionCode;
    }

    @Override
    public int h() {
        return packageVersionCode;
    }

    @Override
    public int i() {
        return appId;
    }

    /**
     * The remaining identity values are fixed: "", null or 0.
     */
    @Override
    public String j() {
        return "";
    }

    @Override
    public String l() {
        return null;
    }

    @Override
    public String m() {
        return null;
    }

    @Override
    public String n() {
        return null;
    }

    @Override
    public long k() {
        return 0;
    }
}
