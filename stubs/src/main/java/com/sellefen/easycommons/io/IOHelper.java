// Stand-in for the easycommons library's IOHelper, which no registry serves.
package com.sellefen.easycommons.io;

import java.io.Closeable;
import java.io.IOException;

public final class IOHelper {

    private IOHelper() {
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                // ignored
            }
        }
    }
}
