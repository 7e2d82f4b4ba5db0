/*
 * Reads a BPEL process and packages it, with the SOAP units it needs, into JBI service assembly
 * zips. The constructor indexes the .wsdl and .xsd files next to the BPEL file into wsdls, then
 * calls prepareServiceAssemblyArchive. That method fills bpelDescriptionFiles with the endpoints
 * the process exposes and wsdlPartners with the endpoints it calls. generateZip and generateZips
 * read these three maps afterwards. generateZip puts the BPEL unit, one SOAP provide unit per
 * called endpoint and one SOAP consume unit per exposed endpoint into a single archive;
 * generateZips wraps each unit in its own archive.
 */
package com.sellefen.jbi.bpel.sagenerator;

import com.sellefen.easybpel.model.bpel.api.BPELProcess;
import com.sellefen.easybpel.model.bpel.api.partnerLink.PartnerLink;
import com.sellefen.easybpel.model.bpel.api.wsdlImports.Import;
import com.sellefen.easybpel.model.bpel.impl.BPELFactoryImpl;
import com.sellefen.jbi.sugenerator.SuGenerator;
import com.sellefen.jbi.util.SOAAddress;
import com.sellefen.jbi.util.Util;
import com.sellefen.petals.services.generation.JbiUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.petalslink.abslayer.service.api.Endpoint;
import org.petalslink.abslayer.service.api.Interface;
import org.petalslink.abslayer.service.api.PartnerLinkType;

public class BPELSaGenerator
{
	private File bpelFile = null ;

	/**
	 * Maps an imported description file to the endpoints the process exposes through it;
	 * addWsdlSOAAddress keeps each list free of equal addresses.
	 */
	private Map<File, List<SOAAddress>> bpelDescriptionFiles = null ;

	/**
	 * Maps a called endpoint to the imported description file that declares it; a later put with
	 * an equal address replaces the file.
	 */
	private Map<SOAAddress, File> wsdlPartners = null ;

	/**
	 * Keyed by bare file name, with no path; only the project directory itself is scanned, and
	 * only the exact suffixes .wsdl, .WSDL, .xsd and .XSD match, so "a.Wsdl" is left out.
	 */
	private Map<String, File> wsdls = null ;
	
	private File bpelProjectDirectory = null ;

	public BPELSaGenerator( File bpelFile ) throws Exception
	{
		this.bpelFile = bpelFile ;
		
		if( bpelFile.isDirectory())
			throw new Exception( bpelFile +" is not a bpel file but a directory.") ;
		
		// getAbsoluteFile is needed so that a bare relative name such as "p.bpel" still has a
		// parent directory to resolve imports against.
		bpelProjectDirectory = bpelFile.getAbsoluteFile().getParentFile() ;

		this.wsdls = new HashMap<String, File>() ;

		if( bpelProjectDirectory.isDirectory())
		{
			String[] fileNames = bpelProjectDirectory.list() ;
			for( int i = 0 ; i < fileNames.length ; i++ )
				if( fileNames[ i ].endsWith(".wsdl") || fileNames[ i ].endsWith(".WSDL") || fileNames[ i ].endsWith(".xsd") || fileNames[ i ].endsWith(".XSD"))
					this.wsdls.put( fileNames[ i ], new File( bpelProjectDirectory, fileNames[ i ])) ;
			
		}

		// Runs last because it resolves import locations against bpelProjectDirectory; a parse
		// failure or an abstract exposed interface makes construction fail.
		this.prepareServiceAssemblyArchive();
	}

	/**
	 * Creates the list on the first address for a file; after that, appends only if no equal
	 * address is already present (List.contains uses equals).
	 */
	private void addWsdlSOAAddress( File wsdl, SOAAddress soa )
	{
		List< SOAAddress > value = bpelDescriptionFiles.get( wsdl ) ;
		if( value != null )
		{
			if( !value.contains( soa ))
				value.add( soa ) ;
		}
		else
		{
			List< SOAAddress > temp = new ArrayList<SOAAddress>() ;
			temp.add( soa ) ;
			bpelDescriptionFiles.put( wsdl, temp ) ;
		}
	}

	/**
	 * Maps each imported description file to the endpoints the process exposes through it, and each
	 * endpoint the process calls to its description file.
	 */
	private void prepareServiceAssemblyArchive() throws Exception
	{
		
		// Both maps are rebuilt from scratch, so a second call does not mix in results from the
		// first.
		bpelDescriptionFiles = new HashMap<File, List<SOAAddress>>();
		wsdlPartners = new HashMap<SOAAddress, File>();

		System.out.println( "[SA generation] -- begin" );

		BPELProcess bpel = BPELFactoryImpl.getInstance().newBPELReader().readBPEL( bpelFile.toURI()) ;


		// Moi = partner pour les autres
		
		for( PartnerLink partnerlink : bpel.getPartnerLinks())
		{
			// Partner links whose type is not found among the imports are skipped; those with no
			// myRole expose nothing.
			PartnerLinkType plt = bpel.getImports().getPartnerLinkType( partnerlink.getPartnerLinkType()) ;

			if( plt == null)
				continue ;

			// Partner = the external services the process calls: each concrete one gets a SOAP
			// provide unit, with the description file that declares it.
			if( partnerlink.getPartnerRole() != null )
			{
				// Every import is searched, not only the one with the interface's namespace, so
				// each import that declares the interface with a concrete endpoint adds its own
				// entry.
				QName calledInterface = plt.getRole( partnerlink.getPartnerRole()).getInterfaceQName() ;
				for( Import currentImport : bpel.getImports().getBPELImports() )
				{
					Interface interf = currentImport.getDescription().findInterface( calledInterface ) ;
					// endpoint stays null when the import lacks the interface; such imports are
					// skipped silently, unlike the exposed case below.
					Endpoint endpoint = interf == null ? null : Util.findEndpoint( interf, currentImport.getDescription().getServices()) ;
					if( endpoint != null )
					{
						SOAAddress adr = new SOAAddress( endpoint.getName(), endpoint.getService().getQName(), interf.getQName()) ;
						// Only called endpoints carry an address; exposed ones never get one.
						adr.setAddress( endpoint.getAddress()) ;
						wsdlPartners.put( adr, new File( bpelProjectDirectory, currentImport.getLocation().toString())) ;
						System.out.println( "[SA generation] -- found a partner role interface (soap provide) " + calledInterface ) ;
					}
				}
			}

			if( partnerlink.getMyRole() == null) continue ;

			QName partnerInterface =  plt.getRole( partnerlink.getMyRole()).getInterfaceQName() ;

			System.out.println( "[SA generation] -- found a myrole interface (soap consume) " + partnerInterface ) ;

			for( Import currentImport : bpel.getImports().getBPELImports() ) 
			{
				// Only imports whose namespace URI equals the interface's namespace are examined
				// for exposed roles.
				if( currentImport.getNamespace().compareTo(URI.create( partnerInterface.getNamespaceURI())) == 0)
				{
					Interface interf = currentImport.getDescription().findInterface( partnerInterface);

					if( interf != null )
					{
						// For SOAP Consume, the endpoint is internal but the service and interface are external
						Endpoint endpoint = Util.findEndpoint(interf, currentImport.getDescription().getServices()) ;
						if( endpoint != null)
						{
							SOAAddress adr = new SOAAddress( endpoint.getName(), endpoint.getService().getQName(), interf.getQName());
							// The import location is taken relative to the BPEL file's directory.
							File importedFile = new File( bpelProjectDirectory, currentImport.getLocation().toString()) ;
							this.addWsdlSOAAddress( importedFile, adr ) ;

							System.out.println( "[SA generation] -- " + partnerInterface + " ok" ) ;
						}
						else
							throw new Exception( "The process cannot be deployed because one of its exposed interface is abstract.") ;								
					}
				}
			}
		}
	}

	
	
	
	
	
public File generateZip(String saName,File outputDir) throws Exception
{
	File res=null;
	if( bpelFile != null || wsdlPartners != null || bpelDescriptionFiles != null )
	{
		Map< String, String > suMap = new HashMap<String, String>() ;
		Map<String, File> suNameToSuFile = new HashMap<String, File>();  

		// 1st : generate su-BPEL

		File suBPEL = null ;
		try
		{
			System.out.println( "Install : " + bpelProjectDirectory.getAbsolutePath());

			suBPEL = SuGenerator.generateBPELProvide( bpelDescriptionFiles, bpelFile, wsdls.values(), outputDir ) ;
			// suMap pairs each unit name without its extension with its component name for the
			// jbi.xml, while suNameToSuFile, keyed by full file name, supplies the archive's
			// contents.
			suMap.put( Util.removeExtension( suBPEL.getName()), SuGenerator.bpelComponentName ) ;
			System.out.println( "================== " + suBPEL.getName()) ;
			
			suNameToSuFile.put(suBPEL.getName(), suBPEL);

		}
		catch (IOException e) 
		{
			// Only an IOException is wrapped here; any other exception from unit generation
			// propagates unchanged.
			throw new Exception( "su-BPEL generation failed ..." + e.getMessage()) ;
		}


		// 2nd : generate su-SOAP provide

		for( SOAAddress adr : wsdlPartners.keySet())
		{
			// Only the description file's name is passed, not its path.
			File su = SuGenerator.generateDefaultSoapProvide( adr.getAddress(), adr.getEndpoint(), adr.get_interface(), adr.getService(), wsdlPartners.get( adr).getName(), wsdls.values(),outputDir ) ;
			suMap.put( Util.removeExtension( su.getName()), SuGenerator.soapComponentName) ;
			System.out.println( "===============SOAP======" + su.getName()) ;
			
			suNameToSuFile.put(su.getName(), su);

		}

		// 3rd : generate su-SOAP consumes

		for( List< SOAAddress > adrs : bpelDescriptionFiles.values())
		{
			for( SOAAddress adr : adrs )
			{
				// Operation and MEP are passed as null here, whereas generateZips passes the
				// address's own values.
				File su = SuGenerator.generateSOAPConsume( adr.getEndpoint(), adr.get_interface(), adr.getService(), null, null, adr.getEndpoint(),outputDir ) ;
				suMap.put( Util.removeExtension( su.getName()), SuGenerator.soapComponentName ) ;
				
				suNameToSuFile.put(su.getName(), su);
		
			}
		}

		// A single jbi.xml lists every unit collected in the three steps above.
		String saJbiXmlContent = JbiUtils.generateJbiXmlForSA( saName,suMap ) ;

		
		// The archive is named "<saName>.zip" and placed in outputDir.
		res = new File(outputDir.getAbsolutePath(),saName+".zip");

		System.out.println( "SA file : " + res.getAbsolutePath()) ;

		res = JbiUtils.createJbiArchive(res.getAbsolutePath(), saJbiXmlContent, suNameToSuFile);



	}
	return res;
}




/**
 * Runs the same three steps, but wraps each unit in its own assembly. These assemblies are written
 * to bpelProjectDirectory rather than outputDir. Each failure is printed and skipped, so the list
 * holds only successful archives: the BPEL one first, then provides, then consumes.
 */
public List<File> generateZips(String saName,File outputDir)
{
	List<File> res= new ArrayList<File>();
	if( bpelFile != null || wsdlPartners != null || bpelDescriptionFiles != null )
	{
		Map< String, String > suMap = new HashMap<String, String>() ;
		Map<String, File> suNameToSuFile = new HashMap<String, File>();  

		// 1st : generate su-BPEL

		File suBPEL = null ;
		try
		{
			System.out.println( "Install : " + bpelProjectDirectory.getAbsolutePath());

			suBPEL =SuGenerator.generateBPELProvide( bpelDescriptionFiles, bpelFile, wsdls.values(), outputDir ) ;
			// Drops the last four characters, so "su-x.zip" gives "su-x".
			suMap.put( suBPEL.getName().substring(0,suBPEL.getName().length()-4), SuGenerator.bpelComponentName ) ;
			System.out.println( "================== " + suBPEL.getName()) ;
			
			suNameToSuFile.put(suBPEL.getName(), suBPEL);

			// For example, a unit "su-x.zip" gives the assembly name "sa-BPEL-su-x.zip".
			String saBPELFileName = "sa-BPEL-"+suBPEL.getName();
			String saJbiXmlContent = JbiUtils.generateJbiXmlForSA( saBPELFileName,suMap ) ;

			File saBPELFile = new File(bpelProjectDirectory,saBPELFileName);

			System.out.println( "SA file to be installed: " + saBPELFile.getName()) ;

			saBPELFile = JbiUtils.createJbiArchive(saBPELFile.getAbsolutePath(), saJbiXmlContent, suNameToSuFile);
			//on installe celui-ci
			res.add(saBPELFile);
			
		}
		catch (Exception e) 
		{
			// If this step fails, the list simply has no BPEL archive, and the SOAP units are
			// still generated.
			e.printStackTrace();
		}
		// Both maps are emptied after each archive, even a failed one, so the next one holds only
		// its own unit.
		suMap= new HashMap<String, String>();
		suNameToSuFile = new HashMap<String, File>();  


		// 2nd : generate su-SOAP provide

		for( SOAAddress adr : wsdlPartners.keySet())
		{
			try {
				File su = SuGenerator.generateDefaultSoapProvide( adr.getAddress(), adr.getEndpoint(), adr.get_interface(), adr.getService(), wsdlPartners.get( adr).getName(), wsdls.values(),outputDir ) ;
				suMap.put( su.getName().substring(0,su.getName().length()-4), SuGenerator.soapComponentName) ;
				System.out.println( "===============SOAP======" + su.getName()) ;
				suNameToSuFile.put(su.getName(), su);
				
				// Provide and consume assemblies share the "sa-SOAP-" prefix.
				String saSOAPProvideFileName = "sa-SOAP-"+su.getName();
				String saJbiXmlContent = JbiUtils.generateJbiXmlForSA( saSOAPProvideFileName,suMap ) ;

				File saSOAPFile = new File(bpelProjectDirectory,saSOAPProvideFileName);

				System.out.println( "SA file to be installed: " + saSOAPFile.getName()) ;

				saSOAPFile = JbiUtils.createJbiArchive(saSOAPFile.getAbsolutePath(), saJbiXmlContent, suNameToSuFile);
				//on installe celui-ci
				res.add(saSOAPFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Resetting after every unit, even on failure, keeps each provide assembly holding
			// only its own unit.
			suMap= new HashMap<String, String>();
			suNameToSuFile = new HashMap<String, File>();  

		}

		// 3rd : generate su-SOAP consumes

		for( List< SOAAddress > adrs : bpelDescriptionFiles.values())
		{

			for( SOAAddress adr : adrs )
			{
				try {
					// Unlike generateZip, this passes the address's operation and MEP.
					File su = SuGenerator.generateSOAPConsume( adr.getEndpoint(), adr.get_interface(), adr.getService(),adr.getOperation(),adr.getMep(), adr.getEndpoint(),outputDir ) ;
					suMap.put( su.getName().substring(0,su.getName().length()-4), SuGenerator.soapComponentName ) ;
					suNameToSuFile.put(su.getName(), su);
					
					String saSOAPConsumeFileName = "sa-SOAP-"+su.getName();
					String saJbiXmlContent = JbiUtils.generateJbiXmlForSA( saSOAPConsumeFileName,suMap ) ;

					File saSOAPFile = new File(bpelProjectDirectory,saSOAPConsumeFileName);

					System.out.println( "SA file to be installed: " + saSOAPFile.getName()) ;

					saSOAPFile = JbiUtils.createJbiArchive(saSOAPFile.getAbsolutePath(), saJbiXmlContent, suNameToSuFile);
					//on installe celui-ci
					res.add(saSOAPFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Resetting here gives each consume assembly exactly one unit.
				suMap= new HashMap<String, String>();
				suNameToSuFile = new HashMap<String, File>();  

			}
		}

		

	}
	// If nothing could be generated, the list is empty.
	return res;
}

	
	
	
}
