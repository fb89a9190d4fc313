/*
 * Stand-in for the resource-monitoring engine's EngineFactory (the engine cannot be had here).
 * Each getInstance starts a new engine in memory, with its contexts, installed types and monitors.
 */
package com.ibm.amw.rme.entry;

import com.ibm.amw.rme.ContextManager;
import com.ibm.amw.rme.HistoricalDataReader;
import com.ibm.amw.rme.RMEException;
import com.ibm.amw.rme.RMManager;
import com.ibm.amw.rme.RMPackageManager;
import com.ibm.amw.rme.Serviceability;

public class EngineFactory
{
	private static final Serviceability s_Log = new Serviceability();

	private final ContextManager m_ContextManager = new ContextManager();
	private final RMPackageManager m_PackageManager = new RMPackageManager();
	private final RMManager m_RMManager = new RMManager( m_ContextManager, m_PackageManager, s_Log );

	/**
	 * starts an engine for the application, sending its events to the server that the system
	 * properties name; the flag is taken and not used by the stand-in
	 */
	public static EngineFactory getInstance( String appName, boolean bFlag )
	{
		s_Log.traceMsg( 1, "EngineFactory", "engine started for " + appName + ", events to ",
			System.getProperty( "eventsink.eif.default.tec.server" ) + ":"
			+ System.getProperty( "eventsink.eif.default.tec.port" ) );
		return new EngineFactory();
	}

	public static Serviceability getLogUtility()
	{
		return s_Log;
	}

	public RMPackageManager getRMPackageManager()
	{
		return m_PackageManager;
	}

	public RMManager getRMManager()
	{
		return m_RMManager;
	}

	public ContextManager getContextManager()
	{
		return m_ContextManager;
	}

	public HistoricalDataReader getHistoricalDataReader() throws RMEException
	{
		throw new RMEException( "the stand-in engine keeps no historical data" );
	}
}
