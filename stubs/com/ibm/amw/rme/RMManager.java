/*
 * Stand-in for the resource-monitoring engine's RMManager (the engine cannot be had here).
 *
 * It keeps the state of each monitor, created in a context, loaded from the descriptor of an
 * installed type, started and stopped, and refuses a call out of that order. The stand-in's
 * monitors collect nothing.
 */
package com.ibm.amw.rme;

import java.util.HashMap;
import java.util.Map;

public class RMManager
{
	private enum State { CREATED, LOADED, RUNNING }

	private final ContextManager m_ContextManager;
	private final RMPackageManager m_PackageManager;
	private final Serviceability m_Log;
	private final Map<String, State> m_States = new HashMap<String, State>();

	public RMManager( ContextManager contextManager, RMPackageManager packageManager, Serviceability log )
	{
		m_ContextManager = contextManager;
		m_PackageManager = packageManager;
		m_Log = log;
	}

	public synchronized void create( RMIdentifier rm, String context ) throws RMEException
	{
		if( !java.util.Arrays.asList( m_ContextManager.list() ).contains( context ) )
		{
			throw new RMEException( "unknown context: " + context );
		}
		if( m_States.putIfAbsent( context + "/" + rm.getName(), State.CREATED ) != null )
		{
			throw new RMEException( "resource monitor already created: " + rm.getName() );
		}
		m_Log.traceMsg( 1, "RMManager", "created ", rm.getName() );
	}

	public synchronized void load( RMIdentifier rm, String descriptor ) throws RMEException
	{
		if( !m_PackageManager.getRMDescriptor( rm.getType() ).equals( descriptor ) )
		{
			throw new RMEException( "not the descriptor of " + rm.getType() + ": " + descriptor );
		}
		move( rm, State.CREATED, State.LOADED, "loaded " );
	}

	public synchronized void start( RMIdentifier rm ) throws RMEException
	{
		move( rm, State.LOADED, State.RUNNING, "started " );
	}

	public synchronized void stop( RMIdentifier rm ) throws RMEException
	{
		move( rm, State.RUNNING, State.LOADED, "stopped " );
	}

	public synchronized void unload( RMIdentifier rm ) throws RMEException
	{
		move( rm, State.LOADED, State.CREATED, "unloaded " );
	}

	public synchronized void delete( RMIdentifier rm ) throws RMEException
	{
		move( rm, State.CREATED, null, "deleted " );
	}

	private void move( RMIdentifier rm, State from, State to, String done ) throws RMEException
	{
		String key = rm.getContext() + "/" + rm.getName();
		State state = m_States.get( key );
		if( state != from )
		{
			throw new RMEException( "resource monitor " + rm.getName() + " is "
				+ (state == null ? "not created" : state.name().toLowerCase()) );
		}
		if( to == null )
		{
			m_States.remove( key );
		}
		else
		{
			m_States.put( key, to );
		}
		m_Log.traceMsg( 1, "RMManager", done, rm.getName() );
	}
}
