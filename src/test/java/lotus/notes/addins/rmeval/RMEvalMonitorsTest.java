/*
 * Checks RMEval's monitor jobs through whole runs in a fresh copy of the sample server, made anew
 * for each test by RMEvalRun. Each run feeds commands on standard input and returns the captured
 * output, which the tests search for log lines, or they read the files the run left behind.
 * Settings files are read back with load, and the collector's keys are changed between runs with
 * setCollector. The helper line picks the n-th output line holding a text, so a test can compare
 * two show status outputs from one run.
 */
package lotus.notes.addins.rmeval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
 * The monitor jobs of RMEval: its settings files, the engine's directories, the bundles, and the
 * monitors that the collector's settings enable.
 */
class RMEvalMonitorsTest
{
	@TempDir
	Path m_Tmp;

	RMEvalRun m_Run;

	@BeforeEach
	void setUp() throws Exception
	{
		m_Run = new RMEvalRun( m_Tmp );
	}

	private Properties load( String name ) throws Exception
	{
		Properties props = new Properties();
		try( FileInputStream in = new FileInputStream( m_Run.file( name ).toFile() ) )
		{
			props.load( in );
		}
		return props;
	}

	@Test
	void placeholdersBecomeTheDataDirectoryAtTheFirstStartOnly() throws Throwable
	{
		m_Run.run( "quit\n" );
		String data = m_Run.file( "data" ).toString();
		assertEquals( data + "/rmeval", load( "data/rmeval/rme.config" ).getProperty( "dir.anchor" ) );
		assertEquals( data + "/rmeval/schemas", load( "data/rmeval/rme.config" ).getProperty( "dir.schemas" ) );
		assertEquals( data + "/rmeval/mof", load( "data/rmeval/m12_mode.properties" ).getProperty( "com.ibm.amw.m12.dir.mof" ) );

		// Setting both files to time 0 makes a rewrite visible, since a rewrite would give them
		// the current time; equal times after the second run mean the placeholders were filled in
		// once only.
		FileTime old = FileTime.fromMillis( 0 );
		Files.setLastModifiedTime( m_Run.file( "data/rmeval/rme.config" ), old );
		Files.setLastModifiedTime( m_Run.file( "data/rmeval/m12_mode.properties" ), old );
		m_Run.run( "quit\n" );
		assertEquals( old, Files.getLastModifiedTime( m_Run.file( "data/rmeval/rme.config" ) ) );
		assertEquals( old, Files.getLastModifiedTime( m_Run.file( "data/rmeval/m12_mode.properties" ) ) );
	}

	@Test
	void leftoversOfTheEngineAreRemovedAtStart() throws Throwable
	{
		String[] leftovers = { ".installed/a/b", "Classes/c", "Config/d/e", "Dec/f", "RME/RMInstances/g/h",
			"RME/RMTypes/i", "keep/j" };
		for( String leftover : leftovers )
		{
			File file = m_Run.file( "data/rmeval/" + leftover ).toFile();
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		m_Run.file( "data/rmeval/.sharedfiles" ).toFile().mkdir();

		m_Run.run( "quit\n" );
		for( String kept : new String[] { ".installed", "Classes", "RME/RMInstances", "RME/RMTypes" } )
		{
			// list() returns null for a missing directory, so this also requires that the kept
			// directories still exist, only emptied.
			assertEquals( 0, m_Run.file( "data/rmeval/" + kept ).toFile().list().length, kept );
		}
		for( String gone : new String[] { "Config", "Dec", ".sharedfiles" } )
		{
			assertFalse( m_Run.file( "data/rmeval/" + gone ).toFile().exists(), gone );
		}
		// keep is not one of the engine's directories, so its file must survive the cleanup.
		assertTrue( m_Run.file( "data/rmeval/keep/j" ).toFile().exists() );
	}

	@Test
	void eventServerComesFromTheCollectorElseFromRmeConfig() throws Throwable
	{
		m_Run.setCollector( "tec.info", "tec.test:7001" );
		assertTrue( m_Run.run( "quit\n" ).contains( "events to tec.test:7001" ) );
		// RMEval hands the server to the event sink as a system property, which stays set in this
		// JVM after the run ends.
		assertEquals( "tec.test", System.getProperty( "eventsink.eif.default.tec.server" ) );

		m_Run.setCollector( "tec.info", "" );
		assertTrue( m_Run.run( "quit\n" ).contains( "events to localhost:5529" ) );
		assertEquals( "5529", System.getProperty( "eventsink.eif.default.tec.port" ) );

		// a server without a port, at a first start, still gives an engine and its monitors
		m_Run.setCollector( "tec.info", "tec.only" );
		// tec_port is static and so outlives each run; clearing it keeps the earlier runs' port
		// from standing in for the missing one.
		RMEval.tec_port = null;
		assertTrue( m_Run.run( "quit\n" ).contains( "RMEval: Loaded resource monitor RMMemory" ) );
	}

	@Test
	void everyZipIsInstalledAndDuplicatesAndNonBundlesAreSkipped() throws Throwable
	{
		Files.copy( m_Run.file( "data/rmeval/RMMemory.zip" ), m_Run.file( "data/rmeval/Copy.ZIP" ) );
		Files.copy( m_Run.file( "data/rmeval/rme.config" ), m_Run.file( "data/rmeval/junk.zip" ) );

		String out = m_Run.run( "show status\nquit\n" );
		// Split leaves one more piece than there are matches, so the count of 1 says only Copy.ZIP
		// was skipped as a duplicate of RMMemory.zip; junk.zip, a copy of rme.config, fails to
		// install instead.
		assertEquals( 1, out.split( "Resource monitor type already present, bundle skipped : " ).length - 1 );
		assertTrue( out.contains( "Cannot install the resource monitor bundle : " + m_Run.file( "data/rmeval/junk.zip" ) ) );
		// Four installed names, comma separated, means neither extra zip was added.
		assertEquals( 4, line( out, "Installed:", 1 ).split( "," ).length );
		assertEquals( 4, out.split( "RMBundleManager: uninstalled" ).length - 1 );
	}

	@Test
	void probesAndDiskStatisticsTurnedOffHoldTheirMonitorsBack() throws Throwable
	{
		m_Run.setCollector( "probe.net", "0" );
		m_Run.setCollector( "platform.disk.stats", "0" );

		String out = m_Run.run( "load RMNetwork\nshow status\nquit\n" );
		assertTrue( out.contains( "RMManager: started RMProcessor" ) );
		assertTrue( out.contains( "RMManager: started RMMemory" ) );
		assertFalse( out.contains( "RMManager: started RMLogicalDisk" ) );
		assertTrue( out.contains( "Collector event: Ev_PlatformLogicalDiskStatisticsDisabled = 0" ) );
		// a probe that is off is still loaded on request
		assertTrue( out.contains( "RMManager: started RMNetwork" ) );
		assertFalse( line( out, "Enabled:", 1 ).contains( "RMNetwork" ) );
	}

	@Test
	void platformStatisticsTurnedOffStartNothing() throws Throwable
	{
		m_Run.setCollector( "platform.stats", "0" );

		String out = m_Run.run( "load RMProcessor\nshow status\nquit\n" );
		assertTrue( out.contains( "Collector event: Ev_PlatformStatisticsDisabled = 0" ) );
		assertFalse( out.contains( "RMManager: started" ) );
		// With platform statistics off nothing is started, not even the type the load command asks
		// for.
		assertTrue( line( out, "Running:", 1 ).endsWith( "Running: none" ) );
	}

	@Test
	void showStatusFollowsTheCollectorAfterARefresh() throws Throwable
	{
		// what the add-in's loop does at its start and when the minute's refresh timer fires
		String out = RMEvalRun.capture( new ByteArrayInputStream( new byte[0] ), () ->
		{
			RMEval addin = new RMEval();
			addin.initialize();
			addin.RefreshDDMProbeConfig();
			addin.UpdateInstalledRMs();
			addin.StartRMs();
			m_Run.setCollector( "probe.mem", "0" );
			// processMessage runs in this thread, so each show status output is complete before
			// the next step.
			addin.processMessage( "show status" );
			addin.RefreshDDMProbeConfig();
			addin.processMessage( "show status" );
			addin.cleanUp();
		} );
		// The first status comes before the refresh and still lists RMMemory as enabled; the
		// second, after it, must not.
		assertTrue( line( out, "Enabled:", 1 ).contains( "RMMemory" ) );
		assertFalse( line( out, "Enabled:", 2 ).contains( "RMMemory" ) );
		// The leading spaces select the indented line of show status rather than the status line
		// "RMEval status: Running: ...", so RMMemory stays running after being disabled.
		assertTrue( line( out, "    Running:", 2 ).contains( "RMMemory" ) );
	}

	/**
	 * the n-th line of the output that holds the text
	 */
	private static String line( String out, String text, int n )
	{
		// Without DOTALL, .* stops at a line end, so each match is one whole line holding the
		// text.
		Matcher matcher = Pattern.compile( ".*" + Pattern.quote( text ) + ".*" ).matcher( out );
		// n must be at least 1, since group() throws when nothing has been found; with fewer than
		// n lines the assertion fails and names the text.
		for( int i = 0; i < n; i++ )
		{
			assertTrue( matcher.find(), text );
		}
		return matcher.group();
	}
}
