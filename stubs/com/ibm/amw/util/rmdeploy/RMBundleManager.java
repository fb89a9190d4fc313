/*
 * Stand-in for the resource-monitoring engine's RMBundleManager (the engine cannot be had here).
 *
 * The stand-in's bundle is a zip holding an entry "rm.properties" whose "type" key names the
 * monitor type; installing it registers that type with the engine's package manager.
 */
package com.ibm.amw.util.rmdeploy;

import com.ibm.amw.rme.RMEException;
import com.ibm.amw.rme.RMPackageManager;
import com.ibm.amw.rme.RMTypeAlreadyPresentException;
import com.ibm.amw.rme.entry.EngineFactory;

import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RMBundleManager
{
	public static final String DESCRIPTOR_ENTRY = "rm.properties";

	private final RMPackageManager m_PackageManager;

	private RMBundleManager( EngineFactory engine )
	{
		m_PackageManager = engine.getRMPackageManager();
	}

	public static RMBundleManager getInstance( EngineFactory engine )
	{
		return new RMBundleManager( engine );
	}

	/**
	 * installs the type that the bundle holds and returns it; the flag is taken and not used by
	 * the stand-in
	 */
	public String installRMType( ZipInputStream bundle, boolean bFlag ) throws RMEException, IOException
	{
		for( ZipEntry entry = bundle.getNextEntry(); entry != null; entry = bundle.getNextEntry() )
		{
			if( entry.getName().equals( DESCRIPTOR_ENTRY ) )
			{
				Properties descriptor = new Properties();
				descriptor.load( bundle );
				String rmType = descriptor.getProperty( "type" );
				if( rmType == null || rmType.trim().length() == 0 )
				{
					break;
				}
				rmType = rmType.trim();
				if( !m_PackageManager.addRMType( rmType, rmType + "/" + DESCRIPTOR_ENTRY ) )
				{
					throw new RMTypeAlreadyPresentException( rmType );
				}
				EngineFactory.getLogUtility().traceMsg( 1, "RMBundleManager", "installed ", rmType );
				return rmType;
			}
		}
		throw new RMEException( "not a resource monitor bundle: no " + DESCRIPTOR_ENTRY + " with a type" );
	}

	public void uninstallRMType( String rmType ) throws RMEException
	{
		m_PackageManager.removeRMType( rmType );
		EngineFactory.getLogUtility().traceMsg( 1, "RMBundleManager", "uninstalled ", rmType );
	}
}
