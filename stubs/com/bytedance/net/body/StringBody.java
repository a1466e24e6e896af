// Working replacement of the maker's network SDK (a response body read into a String), written from its callers.
package com.bytedance.net.body;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StringBody implements TypedBody {
    private final String string;

    public StringBody(String string) {
        this.string = string;
    }

    @Override
    public String mimeType() {
        return "text/plain; charset=UTF-8";
    }

    @Override
    public InputStream openStream() {
        return new ByteArrayInputStream(string.getBytes(Charset.forName("UTF-8")));
    }
}
