package com.sellefen.jbi.bpel.sagenerator;

import java.io.File;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaGeneratorTest {
	
	private static File outputDir;

	@BeforeClass
	public static void init() {
		// File.mkdir creates only one level, so "target" has to exist before "saGeneratorTest" can
		// be created inside it.
		File targetDir = new File("target");
		if (!targetDir.exists()) targetDir.mkdir();
		
		outputDir = new File(targetDir, "saGeneratorTest");
		if (!outputDir.exists()) outputDir.mkdir();
		
	}
	
	@Test
	public void testSaGeneration() throws Exception {
		// getResource returns null when process.bpel is not on the test classpath, which fails in
		// url.toURI.
		URL url = Thread.currentThread().getContextClassLoader().getResource( "process.bpel");
		File bpelFile = new File(url.toURI());
		
		BPELSaGenerator sa = new BPELSaGenerator(bpelFile);
		sa.generateZip( "mySa",  outputDir);
	}

}
