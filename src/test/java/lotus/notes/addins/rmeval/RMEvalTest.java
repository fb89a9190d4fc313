/*
 * Checks RMEval's console jobs by running it with options and commands on standard input and
 * searching the captured output and notes.ini. The setUp before each test makes a new RMEvalRun,
 * which copies the sample server again and points notes.ini at the copy, so settings one test
 * changes are gone by the next.
 */
package lotus.notes.addins.rmeval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
 * The console jobs of RMEval: options, commands and termination, in a copy of the sample server.
 */
class RMEvalTest
{
	@TempDir
	Path m_Tmp;

	RMEvalRun m_Run;

	@BeforeEach
	void setUp() throws Throwable
	{
		m_Run = new RMEvalRun( m_Tmp );
	}

	@Test
	void helpOptionsPrintTheHelpAndStop() throws Throwable
	{
		// Each of the four help spellings must print the command help and stop before
		// initialization begins.
		for( String option : new String[] { "-?", "?", "-help", "help" } )
		{
			String out = m_Run.run( "", option );
			assertTrue( out.contains( "LOAD <type>" ), option );
			assertFalse( out.contains( "Initializing" ), option );
		}
	}

	@Test
	void stopToAttachWaitsForEnterThenStarts() throws Throwable
	{
		// one byte a read, so the prompt's reader takes the first line alone, as from a terminal
		InputStream typed = new ByteArrayInputStream( "\nquit\n".getBytes() )
		{
			public synchronized int read( byte[] b, int off, int len )
			{
				return super.read( b, off, Math.min( len, 1 ) );
			}

			public synchronized int available()
			{
				return 0;
			}
		};
		String out = m_Run.run( typed, "-stoptoattach" );
		int prompt = out.indexOf( "Attach debugger now" );
		// A missing "Initialization complete" gives indexOf -1, which fails this check too, so the
		// prompt must appear and come before it.
		assertTrue( prompt >= 0 && prompt < out.indexOf( "Initialization complete" ) );
		assertTrue( out.contains( "Termination complete" ) );
	}

	@Test
	void plainStartStartsTheMonitorsAndShowsAStatusLine() throws Throwable
	{
		String out = m_Run.run( "quit\n" );
		assertTrue( out.contains( "RMEval: Loaded resource monitor RMProcessor" ) );
		assertTrue( out.contains( "RMEval: Initialization complete" ) );
		// Exactly four monitor names, comma separated and ending the line, must follow the status
		// line's Running.
		assertTrue( out.matches( "(?s).*RMEval status: Running: RM\\w+, RM\\w+, RM\\w+, RM\\w+\n.*" ) );
	}

	@Test
	void withoutTheBundleDirectoryNothingStartsAndCommandsAreAnswered() throws Throwable
	{
		// Moving the bundle directory outside the server directory leaves RMEval with no bundles,
		// yet commands must still be answered and termination reached.
		m_Run.file( "data/rmeval" ).toFile().renameTo( m_Tmp.resolve( "away" ).toFile() );
		String out = m_Run.run( "show status\nquit\n" );
		assertTrue( out.contains( "RMEval: No resource monitors installed" ) );
		assertTrue( out.contains( "Installed: none" ) );
		assertTrue( out.contains( "RMEval: Termination complete" ) );
	}

	@Test
	void aFailedInitializationIsNotReportedComplete() throws Throwable
	{
		// Only this test's run sees the missing file, since the next setUp sets notes.ini again.
		System.setProperty( "notes.ini", m_Tmp.resolve( "missing.ini" ).toString() );
		String out = m_Run.run( "show status\nquit\n" );
		assertTrue( out.contains( "RMEval: Exception in RMEval::initialize" ) );
		assertFalse( out.contains( "Initialization complete" ) );
		assertTrue( out.contains( "Running: none" ) );
	}

	@Test
	void showCommandsAndHelp() throws Throwable
	{
		String out = m_Run.run( "show status\nshow debug\nhelp\n?\nquit\n" );
		assertTrue( out.contains( "    Running: RM" ) );
		assertTrue( out.contains( "RMEval: Debug level = 0" ) );
		// Both help and ? print the help, so its text appears twice.
		assertEquals( 2, out.split( "SET DEBUG <level>" ).length - 1 );
	}

	@Test
	void setDebugIsKeptInNotesIniAndReadAtTheNextStart() throws Throwable
	{
		// verbose sets level 3, while a level of 9 and a value after two spaces are refused and
		// shown upper case; 3 is the last level accepted, so notes.ini keeps 3.
		String out = m_Run.run( "set debug 2\nset debug verbose\nset debug 9\nset debug  1\nquit\n" );
		assertTrue( out.contains( "RMEval: Debug level = 2" ) );
		assertTrue( out.contains( "RMEval: Debug level = 3" ) );
		assertTrue( out.contains( "Unknown command: 'SET DEBUG 9'" ) );
		assertTrue( out.contains( "Unknown command: 'SET DEBUG  1'" ) );
		assertTrue( m_Run.read( "notes.ini" ).contains( "RMEval_Debug=3" ) );

		out = m_Run.run( "show debug\nset debug off\nshow status\nquit\n" );
		// The second run starts from the 3 kept in notes.ini.
		assertTrue( out.contains( "RMEval: Debug level = 3" ) );
		// at 0 commands are no longer logged, and the status shows no debug level
		assertFalse( out.contains( "Processing command: SHOW STATUS" ) );
		assertFalse( out.contains( "    Debug level" ) );
		assertTrue( m_Run.read( "notes.ini" ).contains( "RMEval_Debug=0" ) );
	}

	@Test
	void loadAndUnloadOneMonitor() throws Throwable
	{
		// The lower case name is accepted; the two starts are the one at startup and the one after
		// the load.
		String out = m_Run.run( "unload rmprocessor\nunload rmprocessor\nload RMProcessor\nload RMNothing\nquit\n" );
		// the second unload finds it unloaded already; quit unloads it again after the load
		assertEquals( 2, out.split( "Unloaded resource monitor RMProcessor" ).length - 1 );
		assertFalse( out.contains( "Error unloading" ) );
		assertEquals( 2, out.split( "RMManager: started RMProcessor" ).length - 1 );
		assertTrue( out.contains( "Resource monitor type not installed : RMNOTHING" ) );
	}

	@Test
	void unknownSingleWordsAreRefusedAndOtherTextIgnored() throws Throwable
	{
		String out = m_Run.run( "foo\nstart\nreset\nclean\nfoo bar\nquit\n" );
		assertTrue( out.contains( "Unknown command: 'FOO'" ) );
		assertTrue( out.contains( "Unknown command: 'START'" ) );
		assertTrue( out.contains( "Unknown command: 'RESET'" ) );
		// Three refusals means clean and foo bar draw no Unknown command line.
		assertEquals( 3, out.split( "Unknown command" ).length - 1 );
	}

	@Test
	void quitAndKillStopUninstallAndEnd() throws Throwable
	{
		for( String command : new String[] { "quit", "kill" } )
		{
			// The show status after quit or kill must not be answered, and the output must end
			// with the termination line.
			String out = m_Run.run( command + "\nshow status\n" );
			for( String type : new String[] { "RMProcessor", "RMLogicalDisk", "RMNetwork", "RMMemory" } )
			{
				assertTrue( out.contains( "RMManager: stopped " + type ), command );
				assertTrue( out.contains( "RMManager: deleted " + type ), command );
				assertTrue( out.contains( "RMBundleManager: uninstalled " + type ), command );
			}
			assertFalse( out.contains( "RMEval resource monitors" ), command );
			assertTrue( out.endsWith( "RMEval: Termination complete\n" ), command );
		}
	}
}
