/*
 * Stand-in for the server's monitoring collector (the server cannot be had here).
 *
 * Its settings are the file collector.properties beside the stand-in server's notes.ini, read at
 * creation and at each refresh. Keys: ddm.enabled, probe.cpu, probe.disk, probe.net, probe.mem,
 * platform.stats and platform.disk.stats (1 on, 0 off; a missing key is off) and tec.info
 * (the event server as host:port, or empty). Events are printed on standard output.
 */
package com.lotus.ilts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lotus.domino.Session;

public class Collector
{
	private final File m_SettingsFile = new File( Session.getIniFile().getParentFile(), "collector.properties" );
	private final Properties m_Settings = new Properties();

	public Collector()
	{
		RefreshRMEvalProbeConfig();
	}

	/**
	 * reads the settings file again; a missing file leaves every setting off
	 */
	public synchronized void RefreshRMEvalProbeConfig()
	{
		m_Settings.clear();
		try( InputStream in = new FileInputStream( m_SettingsFile ) )
		{
			m_Settings.load( in );
		}
		catch( IOException e )
		{
			System.out.println( "Collector: cannot read " + m_SettingsFile + ": " + e.getMessage() );
		}
	}

	/**
	 * drops the settings read
	 */
	public synchronized void UnloadRMEvalProbeConfig()
	{
		m_Settings.clear();
	}

	private synchronized int getSetting( String key )
	{
		try
		{
			return Integer.parseInt( m_Settings.getProperty( key, "0" ).trim() );
		}
		catch( NumberFormatException e )
		{
			return 0;
		}
	}

	public int IsDDMEnabled()
	{
		return getSetting( "ddm.enabled" );
	}

	public synchronized String getTecInfo()
	{
		return m_Settings.getProperty( "tec.info", "" ).trim();
	}

	public boolean checkPlatformStats()
	{
		return getSetting( "platform.stats" ) == 1;
	}

	public boolean checkPlatformDiskStats()
	{
		return getSetting( "platform.disk.stats" ) == 1;
	}

	public int GetCpuEnabled()
	{
		return getSetting( "probe.cpu" );
	}

	public int GetDiskEnabled()
	{
		return getSetting( "probe.disk" );
	}

	public int GetNetEnabled()
	{
		return getSetting( "probe.net" );
	}

	public int GetMemEnabled()
	{
		return getSetting( "probe.mem" );
	}

	/**
	 * prints the event with its value and arguments
	 */
	public void LogEvent( long value, String event, String arg1, String arg2, String arg3, String arg4 )
	{
		System.out.println( ("Collector event: " + event + " = " + value + " "
			+ String.join( " ", arg1, arg2, arg3, arg4 )).trim() );
	}
}
