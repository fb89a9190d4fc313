/*
 * Stand-in for the resource-monitoring engine's RMPackageManager (the engine cannot be had here):
 * the installed monitor types and their descriptors.
 */
package com.ibm.amw.rme;

import java.util.HashMap;
import java.util.Map;

public class RMPackageManager
{
	private final Map<String, String> m_Descriptors = new HashMap<String, String>();

	/**
	 * the descriptor of an installed type
	 */
	public synchronized String getRMDescriptor( String rmType ) throws RMEException
	{
		String descriptor = m_Descriptors.get( rmType );
		if( descriptor == null )
		{
			throw new RMEException( "resource monitor type not installed: " + rmType );
		}
		return descriptor;
	}

	/**
	 * installs a type with its descriptor; false when the type is installed already
	 */
	public synchronized boolean addRMType( String rmType, String descriptor )
	{
		return m_Descriptors.putIfAbsent( rmType, descriptor ) == null;
	}

	public synchronized void removeRMType( String rmType ) throws RMEException
	{
		if( m_Descriptors.remove( rmType ) == null )
		{
			throw new RMEException( "resource monitor type not installed: " + rmType );
		}
	}
}
