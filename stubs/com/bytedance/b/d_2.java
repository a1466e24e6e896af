// Working replacement of the maker's network SDK (the callback of an asynchronous call), written from its callers.
package com.bytedance.b;

public interface d_2<T> {
    void a(b_2<T> call, t<T> response);

    void a(b_2<T> call, Throwable throwable);
}
