/*
 * Declares operations to register a named service assembly zip, install, uninstall an assembly by
 * name, and read back the registered name-to-archive map.
 */
package com.sellefen.petals.samanagement.api;

import java.io.File;
import java.util.Map;

public interface ServiceAssemblyManagement {

	public abstract void addServiceAssemblyToUpload(String serviceAssemblyName, File zipArchiveOfServiceAssembly); 
	
	public abstract void installWS() throws Exception;
	
	public abstract void uninstallWS(String serviceAssemblyName) throws Exception;
	
	public abstract Map<String,File> getSas();
}
