package com.sellefen.jbi.sugenerator;

import com.sellefen.jbi.util.SOAAddress;
import com.sellefen.jbi.util.Util;
import com.sellefen.petals.services.generation.JbiUtils;
import com.sellefen.petals.services.generation.cdk5.CdkConsumes5BeanDelegate;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Writes service unit archives: META-INF/jbi.xml and the files it names.
 */
public class SuGenerator
{
	/** The BPEL service engine that BPEL provide units target. */
	public static final String bpelComponentName = "petals-se-bpel" ;

	/** The SOAP binding component that SOAP consume and provide units target. */
	public static final String soapComponentName = "petals-bc-soap" ;

	/**
	 * One provides per address, naming the description file it came from. The unit holds the
	 * process file and the WSDL and XSD files given, each once.
	 */
	public static File generateBPELProvide( Map<File, List<SOAAddress>> descriptionFiles, File bpelFile, Collection<File> wsdlFiles, File outputDir ) throws IOException
	{
		StringBuilder services = new StringBuilder() ;
		for( Map.Entry<File, List<SOAAddress>> descriptionFile : descriptionFiles.entrySet())
			for( SOAAddress adr : descriptionFile.getValue())
				services.append( endpoint( "provides", adr.get_interface(), adr.getService(), adr.getEndpoint(),
						"<petalsCDK:wsdl>" + descriptionFile.getKey().getName() + "</petalsCDK:wsdl><bpel:bpel>" + bpelFile.getName() + "</bpel:bpel>" )) ;

		Map<String, File> files = filesByName( wsdlFiles ) ;
		files.put( bpelFile.getName(), bpelFile ) ;
		return writeSu( "su-BPEL-" + Util.removeExtension( bpelFile.getName()), false, services.toString(), files, outputDir ) ;
	}

	/**
	 * One consumes, with the operation and the MEP when they are not null, exposed under exposedName.
	 */
	public static File generateSOAPConsume( String endpoint, QName interfaceName, QName serviceName, QName operation, CdkConsumes5BeanDelegate.MEP mep, String exposedName, File outputDir ) throws IOException
	{
		String extensions = "" ;
		if( operation != null )
			extensions += "<petalsCDK:operation xmlns:op=\"" + operation.getNamespaceURI() + "\">op:" + operation.getLocalPart() + "</petalsCDK:operation>" ;
		if( mep != null )
			extensions += "<petalsCDK:mep>" + mep + "</petalsCDK:mep>" ;
		extensions += "<soap:service-name>" + exposedName + "</soap:service-name>" ;

		return writeSu( "su-SOAP-" + exposedName + "-consume", true, endpoint( "consumes", interfaceName, serviceName, endpoint, extensions ), filesByName( null ), outputDir ) ;
	}

	/**
	 * One provides that calls the web service at this SOAP address.
	 */
	public static File generateDefaultSoapProvide( String address, String endpoint, QName interfaceName, QName serviceName, String wsdlName, Collection<File> wsdlFiles, File outputDir ) throws IOException
	{
		return writeSu( "su-SOAP-" + endpoint + "-provide", true, endpoint( "provides", interfaceName, serviceName, endpoint,
				"<petalsCDK:wsdl>" + wsdlName + "</petalsCDK:wsdl><soap:address>" + address + "</soap:address>" ), filesByName( wsdlFiles ), outputDir ) ;
	}

	private static String endpoint( String kind, QName interfaceName, QName serviceName, String endpoint, String extensions )
	{
		return "    <jbi:" + kind + " xmlns:itf=\"" + interfaceName.getNamespaceURI() + "\" xmlns:srv=\"" + serviceName.getNamespaceURI()
				+ "\" interface-name=\"itf:" + interfaceName.getLocalPart() + "\" service-name=\"srv:" + serviceName.getLocalPart()
				+ "\" endpoint-name=\"" + endpoint + "\">" + extensions + "</jbi:" + kind + ">\n" ;
	}

	/**
	 * A null collection means no file.
	 */
	private static Map<String, File> filesByName( Collection<File> files )
	{
		Map<String, File> res = new HashMap<String, File>() ;
		if( files != null )
			for( File file : files )
				res.put( file.getName(), file ) ;
		return res ;
	}

	private static File writeSu( String suName, boolean bindingComponent, String services, Map<String, File> files, File outputDir ) throws IOException
	{
		outputDir.mkdirs() ;
		String jbiXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<jbi:jbi version=\"1.0\" xmlns:jbi=\"http://java.sun.com/xml/ns/jbi\""
				+ " xmlns:petalsCDK=\"http://petals.ow2.org/components/extensions/version-5\""
				+ " xmlns:bpel=\"http://petals.ow2.org/components/bpel/version-1\""
				+ " xmlns:soap=\"http://petals.ow2.org/components/soap/version-4\">\n"
				+ "  <jbi:services binding-component=\"" + bindingComponent + "\">\n" + services + "  </jbi:services>\n</jbi:jbi>\n" ;
		return JbiUtils.createJbiArchive( new File( outputDir, suName + ".zip" ).getAbsolutePath(), jbiXml, files ) ;
	}
}
