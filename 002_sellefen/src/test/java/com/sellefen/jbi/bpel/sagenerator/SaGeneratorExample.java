package com.sellefen.jbi.bpel.sagenerator;

import java.io.File;
import java.util.Collections;
import java.util.zip.ZipFile;

/**
 * Example: java SaGeneratorExample process.bpel outputDir builds outputDir/example.zip and prints
 * its path and entries.
 */
public class SaGeneratorExample {

	public static void main(String[] args) throws Exception {
		File outputDir = new File(args[1]);
		outputDir.mkdirs();
		File sa = new BPELSaGenerator(new File(args[0])).generateZip("example", outputDir);
		System.out.println(sa.getAbsolutePath());
		try (ZipFile zip = new ZipFile(sa)) {
			for (Object entry : Collections.list(zip.entries())) System.out.println("  " + entry);
		}
	}
}
