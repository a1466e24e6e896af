/*
 * Finds where photos and backups are saved on shared external storage. The camera directory is
 * chosen once per process, based on the device brand. It is created if needed and its path cached
 * in a static field, so later calls skip the brand check and mkdirs.
 */
package com.ss.android.cherrycamera.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    private static String photoDirCache = null;
    private static String videoDirCache = null;

    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; a read-only or missing volume returns false.
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private static File getCameraDirectory(boolean isVideo) {
        File dir = null;

        if (!isVideo && photoDirCache != null) {
            return new File(photoDirCache);
        }

        if (isVideo && videoDirCache != null) {
            return new File(videoDirCache);
        }

        File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        // On vivo, a fixed folder under the storage root is used only if it already exists. On
        // Meizu, photos go straight into DCIM and videos into DCIM/Video. Every other case falls
        // back to DCIM/Camera.
        if (Build.BRAND.compareToIgnoreCase("vivo") == 0) {
            File temp = new File(Environment.getExternalStorageDirectory(), "\u76f8\u673a");
            if (temp.exists()) {
                dir = temp;
            }
        } else if (Build.BRAND.compareToIgnoreCase("Meizu") == 0) {
            if (isVideo) {
                dir = new File(photoDir, "Video");
            } else {
                dir = photoDir;
            }
        }

        if (dir == null) {
            dir = new File(photoDir, "Camera");
        }

        dir.mkdirs();

        if (isVideo) {
            videoDirCache = dir.getAbsolutePath();
        } else {
            photoDirCache = dir.getAbsolutePath();
        }


        return dir;
    }

    /**
     * Unlike the camera folder, this path is not cached, and mkdirs runs on every call.
     */
    public static File getBackupDirectory() {
        File albumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File backupDir = new File(albumDir, "CherryCamBackup");
        backupDir.mkdirs();
        return backupDir;
    }

    public static File getDefaultCameraDirectory() {
       return StorageUtils.getCameraDirectory(false);
    }
}
