/*
 * Builds three service-unit archives through the generator's static calls: a BPEL provide from the
 * WSDL, BPEL and XSD files found in the test resources folder, then a SOAP consume and a SOAP
 * provide. After each call the test checks that a file came back and exists on disk.
 */
package com.sellefen.jbi.bpel.sugenerator;

import com.sellefen.easybox.api.XmlObjectReadException;
import com.sellefen.jbi.sugenerator.SuGenerator;
import com.sellefen.jbi.util.SOAAddress;
import com.sellefen.petals.services.generation.cdk5.CdkConsumes5BeanDelegate;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.junit.Assert;
import org.junit.Test;

public class SuGeneratorTest {

	@Test
	public void testBPEL() throws IOException, URISyntaxException, XmlObjectReadException {
		
		// The path is relative, so the test only finds its inputs when run from the module root.
		final File inputFolder = new File("./src/test/resources");

		final ArrayList<File> files = new ArrayList<File>();
		// If the folder is absent, listFiles returns null and the loop stops with a
		// NullPointerException.
		final File[] listFiles = inputFolder.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			// Only top-level files are gathered, and an extension counts only in all lower or all
			// upper case, so "a.Wsdl" is skipped.
			if (listFiles[i].isDirectory()) continue;
			if (listFiles[i].getName().endsWith(".wsdl") || listFiles[i].getName().endsWith(".WSDL")
					|| listFiles[i].getName().endsWith(".bpel") || listFiles[i].getName().endsWith(".BPEL")
					|| listFiles[i].getName().endsWith(".xsd") || listFiles[i].getName().endsWith(".XSD")) files.add(listFiles[i]);
		}

		/* SU Bpel provide creation */
		final QName interfaceQName = new QName("http://org.ow2.petals/demo/travelagency/hotel/", "hotel");
		final QName serviceQName = new QName("http://org.ow2.petals/demo/travelagency/hotel/", "hotel");
		SOAAddress ad = new SOAAddress("endpoint", serviceQName, interfaceQName);

		// The map ties hotel.wsdl to a list that holds the single endpoint address built above.
		Map<File, List<SOAAddress>> soaAddresses = new HashMap<File, List<SOAAddress>>();
		List<SOAAddress> ads = new ArrayList<SOAAddress>();
		ads.add(ad);

		File hotel = new File(inputFolder, "hotel.wsdl");
		soaAddresses.put(hotel, ads);
		
		File bpelFile = new File(inputFolder, "process.bpel");
		
		// Output goes to the relative build folder, so it lands beside the other build output.
		final File installFolder = new File("target");
		
		File suBPEL = SuGenerator.generateBPELProvide(soaAddresses, bpelFile, files, installFolder);
		Assert.assertNotNull(suBPEL);
		Assert.assertEquals(true, suBPEL.exists());

		/* SU SOAP consume creation */
		final File soapConsume = SuGenerator.generateSOAPConsume("hotelSoap", interfaceQName, serviceQName, new QName("http://operationNamespace", "ope"),
				CdkConsumes5BeanDelegate.MEP.InOut, "NameExposed", new File(System.getProperty("java.io.tmpdir") + "/TestSuGenerator.testSOAPConsume"));
		// The consume unit is written under the JVM temp directory.
		Assert.assertNotNull(soapConsume);
		Assert.assertEquals(true, soapConsume.exists());

		/* SU SOAP provide creation */
		final File soapProvide = SuGenerator.generateDefaultSoapProvide("http://666.666.666.666/TutuService", "Tutu666Endpoint", new QName(
				"http://666/Tutu", "TutuInterface"), new QName("http://666/TutuService", "TutuService"), hotel.getName(), null,
				new File(System.getProperty("java.io.tmpdir") + "/TestSuGenerator.testSOAPProvide"));
		// hotel.getName() passes only "hotel.wsdl", not the full path.
		Assert.assertNotNull(soapProvide);
		Assert.assertEquals(true, soapProvide.exists());
	}
}
