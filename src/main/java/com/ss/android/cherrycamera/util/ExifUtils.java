/*
 * Carries capture metadata from one EXIF container to another and writes it out in one call.
 */
package com.ss.android.cherrycamera.util;

import android.support.media.ExifInterface;

import java.io.IOException;

/**
 * Stateless; TAGS fixes both which tags are carried over and the order they are set.
 */
public class ExifUtils {
    /**
     * The capture's tags worth keeping: time, camera, exposure and location. Size tags are left
     * out, as the written image has its own size.
     */
    private static final String[] TAGS = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_SUBSEC_TIME,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    /**
     * Copies the tags that from holds into to and saves them into to's file. The orientation is
     * copied only with copyOrientation: a file whose pixels are already rotated must not be
     * turned again by a viewer.
     */
    public static void copyExif(ExifInterface from, ExifInterface to, boolean copyOrientation) throws IOException {
        // A tag missing from the source returns null and is skipped, so the target keeps whatever
        // value it already had for it.
        for (String tag : TAGS) {
            String value = from.getAttribute(tag);
            if (value != null) {
                to.setAttribute(tag, value);
            }
        }
        if (copyOrientation) {
            to.setAttribute(ExifInterface.TAG_ORIENTATION, from.getAttribute(ExifInterface.TAG_ORIENTATION));
        }
        // saveAttributes rewrites the target's backing file, so to must have been opened on a
        // writable source of a type that supports saving EXIF; failures surface as IOException
        // from this method.
        to.saveAttributes();
    }
}
