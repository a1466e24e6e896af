// Working replacement of the maker's network SDK (a request body), written from its callers.
package com.bytedance.net.body;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBodyData {
    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
