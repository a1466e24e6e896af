// Working replacement of the maker's network SDK (the client call), written from its callers.
package com.bytedance.net.client;

import java.io.IOException;

public interface Call {
    NetworkResponse execute() throws IOException;

    void cancel();

    NetworkRequest request();
}
