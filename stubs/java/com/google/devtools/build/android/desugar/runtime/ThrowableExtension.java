/*
 * Stand-in for the desugar runtime's ThrowableExtension (outside code, not served by a registry):
 * only the member the project calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
