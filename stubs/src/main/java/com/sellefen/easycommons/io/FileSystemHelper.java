// Stand-in for the easycommons library's FileSystemHelper, which no registry serves.
package com.sellefen.easycommons.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileSystemHelper {

    private FileSystemHelper() {
    }

    /**
     * Creates a new temporary directory.
     */
    public static File createTempDir(final String prefix) throws IOException {
        return Files.createTempDirectory(prefix).toFile();
    }
}
