// Working replacement of the maker's network SDK (the SDK HTTP client's exception), written from its callers.
package com.bytedance.a.c;

public class SdkHttpException extends Exception {
    private final int code;

    public SdkHttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The HTTP status, or 0 when the failure had none. */
    public int getCode() {
        return code;
    }
}
