// Stand-in for the JBI descriptor generation library, which no registry serves: writes service
// assembly descriptors and JBI archives.
package com.sellefen.petals.services.generation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class JbiUtils {

    private JbiUtils() {
    }

    /**
     * A service assembly descriptor naming the SA and, for each service unit, its artifacts zip
     * and its target component.
     */
    public static String generateJbiXmlForSA(final String saName, final Map<String, String> suNameToComponentName) {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<jbi version=\"1.0\" xmlns=\"http://java.sun.com/xml/ns/jbi\">\n  <service-assembly>\n"
                + "    <identification><name>" + saName + "</name><description/></identification>\n");
        for (final Map.Entry<String, String> su : suNameToComponentName.entrySet()) {
            xml.append("    <service-unit>\n      <identification><name>").append(su.getKey())
                    .append("</name><description/></identification>\n      <target><artifacts-zip>")
                    .append(su.getKey()).append(".zip</artifacts-zip><component-name>").append(su.getValue())
                    .append("</component-name></target>\n    </service-unit>\n");
        }
        return xml.append("  </service-assembly>\n</jbi>\n").toString();
    }

    /**
     * Writes a zip at this path with META-INF/jbi.xml and each file under its name.
     */
    public static File createJbiArchive(final String path, final String jbiXml, final Map<String, File> files)
            throws IOException {
        final File archive = new File(path);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("META-INF/jbi.xml"));
            zip.write(jbiXml.getBytes(StandardCharsets.UTF_8));
            for (final Map.Entry<String, File> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                Files.copy(file.getValue().toPath(), zip);
            }
        }
        return archive;
    }
}
