/*
 * Wraps one image for a request body. The constructor JPEG-compresses the bitmap at quality 50 and
 * stores the result as Base64 text in image.content.
 */
package com.ss.android.cherrycamera.model;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class GetFilterRequestBody {

    public Image image;
    public static class Image{
        public String content;
    }

    public GetFilterRequestBody(Bitmap bitmap){
        image = new Image();

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bOut);
        // Base64.DEFAULT breaks the encoded text into lines, so the stored string contains newline
        // characters.
        image.content = Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
    }
}
