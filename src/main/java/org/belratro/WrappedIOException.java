/*
 * IOException whose getCause returns its own cause field instead of the inherited one.
 */
package org.belratro;

import java.io.IOException;

public final class WrappedIOException extends IOException {
    private Throwable cause;

    @Override
    public final Throwable getCause() {
        return cause;
    }
}
