// Working replacement of the maker's network SDK (the callbacks the app gives the SDK), written from its callers.
package com.bytedance.c;

import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.Map;

public interface b_2 {
    // the app context
    Context a();

    // the device's location
    Address a(Context context);

    // classifies a failed request
    int a(Throwable throwable, String[] hosts);

    // saves values to the app's provider
    void a(Context context, Map<String, ?> map);

    // sends a monitor log
    void a(String command, JSONObject response);

    // executes a GET
    String a(int fd, String uriPath);

    // reads an int from the app's provider
    int a(Context context, String spFileName, int key);

    // reads a String from the app's provider
    String a(Context context, String spFileName, String key);

    // the app config was updated
    void a(Context context, JSONObject networkResponse);

    // the network config was updated
    void a(JSONObject networkResponse, boolean flag);

    boolean b();
}
