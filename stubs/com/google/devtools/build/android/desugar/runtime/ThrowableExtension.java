// Plain stand-in for the desugar runtime's ThrowableExtension (Android build tools): replaces
// com.google.devtools.build.android.desugar.runtime.ThrowableExtension; prints the stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
