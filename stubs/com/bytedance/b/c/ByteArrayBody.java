// Working replacement of the maker's network SDK (a request body of bytes), written from its callers.
package com.bytedance.b.c;

import com.bytedance.net.body.RequestBodyData;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBody implements RequestBodyData {
    private final String mimeType;
    private final byte[] bytes;

    public ByteArrayBody(String mimeType, byte[] bytes) {
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
