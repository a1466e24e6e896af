/*
 * Application entry point that, on creation, configures the HTTP stack, reads build and device
 * identity, resolves the distribution channel, and then starts analytics, the network SDK, the
 * database and the photo manager in a fixed order. The identity it gathers is kept in fields and
 * returned through the AppConfig getters. Analytics.initialize and the network SDK receive this
 * object, so they see the values that loadAppInfo computed. Camera settings loaded in onCreate
 * control both verbose logging and the debug parameter that netCallback appends to request URLs.
 */
package com.ss.android.cherrycamera;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.a.c.SdkHttpClient;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.c.a.HttpClientConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.ss.android.b.e.ZipEntryNames;
import com.ss.android.c.a.CommonParamsHolder;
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

public class CherryCamApplication extends MultiDexApplication implements com.ss.android.common.AppConfig {
    protected String appName = "cherrycam";
    protected String appKey = "";
    protected String platformTag = "xcam_android";
    protected int appId = 1201;
    /**
     * Base channel name; loadAppInfo copies it into channelFull, which resolveChannel may extend
     * with a sub-channel when this is "2345".
     */
    protected String channel = "local";
    protected String channelFull = null;
    /**
     * -1 means not read yet; loadAppInfo replaces -1 or 0 with the package versionCode, or with 1
     * when package info is unavailable.
     */
    protected int ssVersionCode = -1;
    protected String ssVersionName;
    /**
     * Stays -1 when the UPDATE_VERSION_CODE manifest meta-data cannot be read.
     */
    protected int updateVersionCode = -1;
    protected int packageVersionCode = -1;
    protected String packageVersionName = "";
    /**
     * Static, so the value is shared across instances; loadAppInfo turns a failed or null lookup
     * into an empty string.
     */
    protected static String deviceId;
    /**
     * Assigned at the start of onCreate; netCallback and initDebugMode both read it, so neither
     * may run before that assignment.
     */
    private CameraSettings appConfig;

    /**
     * Hook handed to the network SDK in initNetwork; only addCommonParams changes anything, and
     * the other callbacks are empty or only log.
     */
    private NetworkParams.Hook<com.bytedance.frameworks.baselib.network.http.RequestInfo> netCallback = new NetworkParams.Hook<com.bytedance.frameworks.baselib.network.http.RequestInfo>() {

        @Override
        public void onApiError(String url, Throwable e, long requestCode, com.bytedance.frameworks.baselib.network.http.RequestInfo requestInfo) {

        }

        @Override
        public void onApiSuccess(String url, long requestCode, com.bytedance.frameworks.baselib.network.http.RequestInfo requestInfo) {

        }

        @Override
        public String addCommonParams(String url, boolean isSslChanged) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "addCommonParams " + url + ", " + isSslChanged);
            // The common query parameters come from UrlParams.addCommonParams; when settings
            // report debug mode, "&debug=1" is appended after them as one more parameter.
            String urlWithParams = com.ss.android.b.b.UrlParams.addCommonParams(url, isSslChanged);
            if (appConfig.isDebug()) {
                urlWithParams += "&debug=1";
            }
            com.bytedance.common.util.Logger.d("CherryCamApplication", "new url = " + urlWithParams);
            return urlWithParams;
        }

        @Override
        public void onTryInit() {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "onTryInit");
        }

        @Override
        public void putCommonParams(Map<String, String> params, boolean flag) {

        }
    };

    /**
     * Network SDK callbacks that supply only the application context; every other method logs its
     * own name and returns null, 0 or false without doing anything else.
     */
    class NoOpSdkCallbacks implements com.bytedance.c.SdkCallbacks {

        @Override
        public Context getContext() {
            return CherryCamApplication.this;
        }

        @Override
        public Address getLocationAddress(Context context) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "getLocationAdress");
            return null;
        }

        @Override
        public int checkHttpRequestException(Throwable throwable, String[] hosts) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "checkHttpRequestException");
            return 0;
        }

        @Override
        public void saveMapToProvider(Context context, Map<String, ?> map) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "saveMapToProvider");
        }

        @Override
        public void monitorLogSend(String command, JSONObject response) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "monitorLogSend");
        }

        @Override
        public String executeGet(int fd, String uriPath) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "executeGet");
            return null;
        }

        @Override
        public int getProviderInt(Context context, String spFileName, int key) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "getProviderInt");
            return 0;
        }

        @Override
        public String getProviderString(Context context, String spFileName, String key) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "getProviderString");
            return null;
        }

        @Override
        public void onAppConfigUpdated(Context context, JSONObject networkResponse) {
            com.bytedance.common.util.Logger.d("CherryCamApplication", "onAppConfigUpdated");
        }

        @Override
        public void onNetConfigUpdate(JSONObject networkResponse, boolean flag) {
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
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded by everything that onCreate starts.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The HTTP client type is chosen first, before any network component below is set up.
        HttpClientConfig.setClientType(HttpClientConfig.OKHTTP3);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Settings are loaded before initDebugMode and before initNetwork registers netCallback,
        // because both of them read appConfig.
        appConfig = CameraSettings.from(this);
        initDebugMode();

        // loadAppInfo runs before Analytics.initialize, which receives channelFull and this
        // object's identity getters, so the channel and versions are final by then.
        loadAppInfo();

        // The custom client is installed before analytics and the network SDK are started below.
        SdkHttpClient.setHttpClient(new CherryCamHttpClient());
        Log.d("CherryCamApplication", "applog channel=" + channelFull + ", mDeviceId=" + deviceId);
        Analytics.initialize(this, channelFull, appId, this);

        prefetchCommonParams();

        initNetwork();

        FlowManager.init(this);
        PhotoManager.getInstance().initialize(this);
    }

    private void prefetchCommonParams() {
        // Registers a provider that, each time it is invoked, fills a fresh map through
        // NetworkParams.putCommonParams and returns a copy, so every caller gets its own map;
        // nothing is fetched at registration time.
        CommonParamsHolder.getInstance(this).setProvider(() -> {
            HashMap<String, String> commonParams = new HashMap<String, String>();
            NetworkParams.putCommonParams(commonParams, true);

            return new HashMap<String, String>(commonParams);
        }, true, true, true);
    }

    /**
     * Each lookup has its own try block so that one failure does not stop the rest; fallbacks are
     * applied in order: manifest meta-data first, then PackageInfo, then fixed defaults.
     */
    private void loadAppInfo() {
        TelephonyManager mTelephonyMgr =
                null;
        try {
            mTelephonyMgr = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Any failure here leaves deviceId as it was; a null value is replaced with an empty
            // string further down.
            deviceId = mTelephonyMgr.getDeviceId();
        } catch (Exception e) {
        }

        PackageInfo pi = null;
        // pi stays null if the package lookup fails, and every later use of pi checks for that.
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ssVersionName = com.bytedance.a.c.a.ManifestMetaData.getString(getApplicationContext(), "SS_VERSION_NAME");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(ssVersionName) && pi != null) {
            ssVersionName = pi.versionName;
        }
        try {
            ssVersionCode = com.bytedance.a.c.a.ManifestMetaData.getInt(getApplicationContext(), "SS_VERSION_CODE");
        } catch (Exception e) {
        }
        // 0 is treated like -1, meaning not set. For example, if the meta-data read leaves -1 and
        // the package versionCode is 42, ssVersionCode becomes 42; with no PackageInfo either, it
        // becomes 1.
        if (ssVersionCode == -1 || ssVersionCode == 0) {
            ssVersionCode = pi != null ? pi.versionCode : 1;
        }
        try {
            updateVersionCode = com.bytedance.a.c.a.ManifestMetaData.getInt(getApplicationContext(), "UPDATE_VERSION_CODE");
        } catch (Exception e) {
        }
        if (pi != null) {
            packageVersionCode = pi.versionCode;
            packageVersionName = pi.versionName;
        }
        if (deviceId == null) {
            deviceId = "";
        }
        // The version name ends up as "-1" only when both the meta-data and PackageInfo produced
        // null.
        if (ssVersionName == null) {
            ssVersionName = "-1";
        }

        // channelFull starts equal to channel, and only resolveChannel can change it.
        channelFull = channel;
        resolveChannel();
    }

    private void initNetwork() {
        // Callbacks are set before NetworkSdk.init so they are in place when the SDK starts;
        // netCallback is passed in as the hook.
        com.bytedance.c.NetworkSdk.setCallbacks(new NoOpSdkCallbacks());
        com.bytedance.c.NetworkSdk.init(this, netCallback, null, null, false);
    }

    /**
     * Verbose logging turns on if settings report debug or if a debug.flag file exists under the
     * app's Android/data cache path on external storage. Errors while building or checking that
     * path are ignored, which leaves the settings value in force. This method can only raise the
     * log level, never lower it.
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
            com.bytedance.common.util.Logger.setLogLevel(Log.VERBOSE);
        }
    }

    /**
     * Applies only to the "2345" channel: it reads the installed APK as a zip, finds the first
     * entry whose processed name starts with META-INF/channel_, and takes the third
     * underscore-separated piece of that name as the sub-channel.
     */
    private void resolveChannel() {
        String android2345channel = null;
        if ("2345".equals(channel)) {
            // The sub-channel is taken from the first META-INF/channel_ entry of the installed APK
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(getApplicationInfo().sourceDir);
                Enumeration entries = zipfile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                    String entryName = ZipEntryNames.process(entry.getName());
                    String prefix = "META-INF/channel_";
                    if (entryName.startsWith(prefix)) {
                        // With a limit of 4, the name splits into at most four pieces. For
                        // example, META-INF/channel_x_store-7 gives [META-INF/channel, x,
                        // store-7], so the sub-channel is store-7 and channelFull becomes
                        // 2345_store-7. META-INF/channel_x gives only two pieces and no
                        // sub-channel, but the search still stops at that entry.
                        String[] split = entryName.split("_", 4);
                        if (split != null && split.length >= 3) {
                            android2345channel = split[2];
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                // Any read error leaves the sub-channel null; the zip is closed here whether or
                // not the search succeeded.
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // The sub-channel is accepted only if it has 1 to 49 characters, all of them ASCII
            // letters, digits or hyphens; otherwise channelFull stays the bare channel.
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
    public Context getContext() {
        return this;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    /**
     * The version getters return the SS_ values, which differ from packageVersionCode whenever
     * manifest meta-data overrides the package version.
     */
    @Override
    public String getVersionName() {
        return ssVersionName;
    }

    /**
     * Returns channelFull rather than channel, so callers see the sub-channel suffix when
     * resolveChannel added one.
     */
    @Override
    public String getChannel() {
        return channelFull;
    }

    @Override
    public int getVersionCode() {
        return ssVersionCode;
    }

    @Override
    public String getTelephonyDeviceId() {
        return deviceId;
    }

    @Override
    public int getUpdateVersionCode() {
        return updateVersionCode;
    }

    @Override
    public int getPackageVersionCode() {
        return packageVersionCode;
    }

    @Override
    public int getAppId() {
        return appId;
    }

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
