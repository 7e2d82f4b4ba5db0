/*
 * Identifies a service by endpoint name, service QName and interface QName, all fixed at
 * construction, and carries a settable address beside them. Equality and hashing use only those
 * three parts, so instances differing only in address match as map keys.
 */
package com.sellefen.jbi.util;

import com.sellefen.petals.services.generation.cdk5.CdkConsumes5BeanDelegate;

import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * The address of a service: endpoint, service and interface. Two addresses are equal when those
 * three are equal.
 */
public class SOAAddress
{
	private final String endpoint ;

	private final QName service ;

	private final QName _interface ;

	/**
	 * Null until setAddress is called; changing it never moves the instance in a hash map, since
	 * hashCode ignores it.
	 */
	private String address = null ;

	private QName operation = null ;

	private CdkConsumes5BeanDelegate.MEP mep = null ;

	public SOAAddress( String endpoint, QName service, QName _interface )
	{
		this.endpoint = endpoint ;
		this.service = service ;
		this._interface = _interface ;
	}

	public String getEndpoint()
	{
		return endpoint ;
	}

	public QName getService()
	{
		return service ;
	}

	public QName get_interface()
	{
		return _interface ;
	}

	public String getAddress()
	{
		return address ;
	}

	public void setAddress( String address )
	{
		this.address = address ;
	}

	public QName getOperation()
	{
		return operation ;
	}

	public CdkConsumes5BeanDelegate.MEP getMep()
	{
		return mep ;
	}

	@Override
	public boolean equals( Object o )
	{
		if( !( o instanceof SOAAddress ))
			return false ;
		SOAAddress other = (SOAAddress) o ;
		// Objects.equals lets each part be null; two null parts match each other.
		return Objects.equals( endpoint, other.endpoint ) && Objects.equals( service, other.service ) && Objects.equals( _interface, other._interface ) ;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( endpoint, service, _interface ) ;
	}
}
