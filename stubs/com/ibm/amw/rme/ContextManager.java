/*
 * Stand-in for the resource-monitoring engine's ContextManager (the engine cannot be had here):
 * the named contexts that monitors are created in.
 */
package com.ibm.amw.rme;

import java.util.LinkedHashSet;
import java.util.Set;

public class ContextManager
{
	private final Set<String> m_Contexts = new LinkedHashSet<String>();

	public synchronized void create( String context ) throws RMEException
	{
		if( !m_Contexts.add( context ) )
		{
			throw new RMEException( "context already exists: " + context );
		}
	}

	public synchronized void delete( String context ) throws RMEException
	{
		if( !m_Contexts.remove( context ) )
		{
			throw new RMEException( "unknown context: " + context );
		}
	}

	public synchronized String[] list()
	{
		return m_Contexts.toArray( new String[0] );
	}
}
