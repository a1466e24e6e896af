/*
 * Holds the package names of several social and messaging apps and checks whether a given package
 * is installed.
 */
package com.ss.android.cherrycamera.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SocialAppPackages {

    /**
     * These fields are public static and not final, so any code can reassign them.
     */
    public static String facebookPackage = "com.facebook.katana";
    public static String instagramPackage = "com.instagram.android";
    public static String twitterPackage = "com.twitter.android";

    public static String whatsAppPackage = "com.whatsapp";
    public static String linePackage = "jp.naver.line.android";

    public static String wechatPackage = "com.tencent.mm";
    public static String qqPackage = "com.tencent.mobileqq";


    public static String messengerPackage = "com.facebook.orca";
    public static String snapchatPackage = "com.snapchat.android";

    /**
     * uri is a package name. PackageManager throws NameNotFoundException for a package that is not
     * installed, which maps to false; any installed package returns true.
     */
    public static boolean isAppInstalled(Context context,String uri)
    {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try
        {
            pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }
        return installed;
    }
}
