/*
 * IOException subtype carrying only a message; it is the base for HTTP errors.
 */
package com.bytedance.frameworks.baselib.network.http.error;

import java.io.IOException;

public class HttpException extends IOException {
	public HttpException(String errorMessage) {
		super(errorMessage);
	}
}
