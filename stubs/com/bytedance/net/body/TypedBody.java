// Working replacement of the maker's network SDK (a response body), written from its callers.
package com.bytedance.net.body;

import java.io.IOException;
import java.io.InputStream;

public interface TypedBody {
    String mimeType();

    InputStream openStream() throws IOException;
}
