/*
 * Checks that BPELSaGenerator turns the process.bpel test resource into deployable archives, and
 * that it refuses input it cannot deploy. init runs once and creates the shared output folder that
 * every test writes into. One test checks the assembly zip and one of the unit zips written beside
 * it, another checks the unit zips written next to the process file, and the last checks the two
 * refusals by their exception messages.
 */
package com.sellefen.jbi.bpel.sagenerator;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaGeneratorTest {
	
	/**
	 * Set only by init and never cleaned, so files from earlier runs stay in it.
	 */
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
		File zip = sa.generateZip( "mySa",  outputDir);
		// The returned file is the absolute path of the given name plus ".zip" inside outputDir.
		Assert.assertEquals(new File(outputDir, "mySa.zip").getAbsoluteFile(), zip);
		try (ZipFile archive = new ZipFile(zip)) {
			// Five entries: the descriptor plus four unit zips, one BPEL, two SOAP consume and one
			// SOAP provide.
			Assert.assertEquals(5, archive.size());
			for (String unit : new String[] { "META-INF/jbi.xml", "su-BPEL-process.zip", "su-SOAP-hotelPort-consume.zip", "su-SOAP-hotelCancelPort-consume.zip", "su-SOAP-paymentPort-provide.zip" })
				Assert.assertNotNull(unit, archive.getEntry(unit));
		}
		// The partner the process calls is provided at its own SOAP address.
		try (ZipFile provide = new ZipFile(new File(outputDir, "su-SOAP-paymentPort-provide.zip"))) {
			String jbiXml = new String(provide.getInputStream(provide.getEntry("META-INF/jbi.xml")).readAllBytes(), "UTF-8");
			Assert.assertTrue(jbiXml.contains("<soap:address>http://localhost:8084/payment</soap:address>"));
		}
	}

	@Test
	public void testZipsNextToProcess() throws Exception {
		File bpelFile = new File(Thread.currentThread().getContextClassLoader().getResource("process.bpel").toURI());
		List<File> zips = new BPELSaGenerator(bpelFile).generateZips("mySa", outputDir);
		// Although outputDir is passed, each of the four unit zips lands in the process file's
		// folder, with two entries each.
		Assert.assertEquals(4, zips.size());
		for (File zip : zips) {
			Assert.assertEquals(bpelFile.getParentFile(), zip.getParentFile());
			try (ZipFile archive = new ZipFile(zip)) {
				Assert.assertEquals(2, archive.size());
			}
		}
	}

	@Test
	public void testRefusals() throws Exception {
		try {
			new BPELSaGenerator(outputDir);
			Assert.fail("a directory is not a BPEL file");
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage().contains("is not a bpel file"));
		}

		// The same process, beside a description whose interfaces have no endpoint.
		File resources = new File(Thread.currentThread().getContextClassLoader().getResource("process.bpel").toURI()).getParentFile();
		File abstractDir = Files.createTempDirectory("abstractProcess").toFile();
		Files.copy(new File(resources, "process.bpel").toPath(), new File(abstractDir, "process.bpel").toPath());
		String wsdl = new String(Files.readAllBytes(new File(resources, "hotel.wsdl").toPath()), "UTF-8");
		// With (?s) the dot also matches newlines, and the greedy match runs from the first
		// "<service " to the last "</service>", removing every service block.
		Files.write(new File(abstractDir, "hotel.wsdl").toPath(), wsdl.replaceAll("(?s)<service .*</service>", "").getBytes("UTF-8"));
		try {
			new BPELSaGenerator(new File(abstractDir, "process.bpel"));
			Assert.fail("an exposed interface without endpoint cannot be deployed");
		} catch (Exception e) {
			// The refusal is recognised only by the word "abstract" in its message.
			Assert.assertTrue(e.getMessage().contains("abstract"));
		}
	}

}
