/*
 * IOException with a fixed low-disk-space message that wraps the underlying cause.
 */
package app.core2;

import java.io.IOException;

public class LowDiskSpaceException extends IOException {

    public LowDiskSpaceException(Throwable t) {
        super("Low disk space!", t);
    }
}
