package com.sellefen.jbi.util;

import java.util.List;

import org.petalslink.abslayer.service.api.Endpoint;
import org.petalslink.abslayer.service.api.Interface;
import org.petalslink.abslayer.service.api.Service;

public class Util
{
	/**
	 * The first endpoint of these services that implements the interface, or null.
	 */
	public static Endpoint findEndpoint( Interface interf, List<Service> services )
	{
		for( Service service : services )
			for( Endpoint endpoint : service.getEndpoints())
				if( interf.getQName().equals( endpoint.getInterfaceQName()))
					return endpoint ;
		return null ;
	}

	/**
	 * "su-x.zip" gives "su-x"; a name without a dot is kept whole.
	 */
	public static String removeExtension( String fileName )
	{
		int dot = fileName.lastIndexOf( '.' ) ;
		return dot < 0 ? fileName : fileName.substring( 0, dot ) ;
	}
}
