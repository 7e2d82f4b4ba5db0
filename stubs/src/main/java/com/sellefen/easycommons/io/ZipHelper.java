// Stand-in for the easycommons library's ZipHelper, which no registry serves.
package com.sellefen.easycommons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipHelper {

    private ZipHelper() {
    }

    /**
     * Extracts every entry whose name starts with entryPrefix under destDir, keeping its path.
     */
    public static void extractEntriesFromArchive(final ZipFile archive, final String entryPrefix, final File destDir)
            throws IOException {
        final Enumeration<? extends ZipEntry> entries = archive.entries();
        while (entries.hasMoreElements()) {
            final ZipEntry entry = entries.nextElement();
            if (!entry.getName().startsWith(entryPrefix)) {
                continue;
            }
            final File target = new File(destDir, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                target.getParentFile().mkdirs();
                try (InputStream in = archive.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
