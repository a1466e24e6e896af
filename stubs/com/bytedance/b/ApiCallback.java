// Working replacement of the maker's network SDK (the callback of an asynchronous call), written from its callers.
package com.bytedance.b;

public interface ApiCallback<T> {
    void onResponse(ApiCall<T> call, ApiResponse<T> response);

    void onFailure(ApiCall<T> call, Throwable throwable);
}
