/*
 * Helpers for response bodies: decoding bytes with the right charset, closing streams without
 * raising errors, and bounded reads that can gunzip as they go.
 */
package com.bytedance.frameworks.baselib.network.http.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;

public class NetworkUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Decodes with the charset of the content type, UTF-8 when it names none.
     */
    public static String toResponseString(byte[] bytes, String contentType) {
        // A null or unparsable content type falls back to UTF-8, because MediaType.parse returns
        // null for bad input; for example, text/plain; charset=ISO-8859-1 decodes as Latin-1.
        MediaType type = contentType == null ? null : MediaType.parse(contentType);
        Charset charset = type == null ? UTF_8 : type.charset(UTF_8);
        return new String(bytes, charset);
    }

    /**
     * Every exception from close, runtime ones included, is swallowed; a null closeable throws
     * NullPointerException inside the try, and that is swallowed too.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the stream, gunzipped when gzip is set, up to maxLength bytes when maxLength is
     * positive. The returned buffer may be longer than the count put in length[0].
     */
    public static byte[] readStream(boolean gzip, int maxLength, InputStream stream, int[] length)
            throws IOException {
        // The stream is not closed here, so the caller keeps ownership of it.
        InputStream in = gzip ? new GZIPInputStream(stream) : stream;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count = 0;
        int n;
        // The limit is checked before each read, so the last read can go past it: maxLength 10000
        // with 8192-byte reads stops after 16384 bytes when the stream holds that many.
        while ((maxLength <= 0 || count < maxLength) && (n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        // length must have at least one slot, and callers must use length[0] rather than the array
        // length, because the array keeps the extra bytes.
        length[0] = maxLength > 0 ? Math.min(count, maxLength) : count;
        return out.toByteArray();
    }

    /**
     * The maker's body transform is defined nowhere here, so no content type needs it.
     */
    public static boolean needsTransform(String contentType) {
        return false;
    }

    public static void transform(byte[] content, int length) {
    }
}
