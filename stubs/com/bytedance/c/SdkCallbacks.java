// Working replacement of the maker's network SDK (the callbacks the app gives the SDK), written from its callers.
package com.bytedance.c;

import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.Map;

public interface SdkCallbacks {
    // the app context
    Context getContext();

    // the device's location
    Address getLocationAddress(Context context);

    // classifies a failed request
    int checkHttpRequestException(Throwable throwable, String[] hosts);

    // saves values to the app's provider
    void saveMapToProvider(Context context, Map<String, ?> map);

    // sends a monitor log
    void monitorLogSend(String command, JSONObject response);

    // executes a GET
    String executeGet(int fd, String uriPath);

    // reads an int from the app's provider
    int getProviderInt(Context context, String spFileName, int key);

    // reads a String from the app's provider
    String getProviderString(Context context, String spFileName, String key);

    // the app config was updated
    void onAppConfigUpdated(Context context, JSONObject networkResponse);

    // the network config was updated
    void onNetConfigUpdate(JSONObject networkResponse, boolean flag);

    boolean b();
}
