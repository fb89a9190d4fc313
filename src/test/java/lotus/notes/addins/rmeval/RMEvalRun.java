package lotus.notes.addins.rmeval;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.function.Executable;

/*
 * A fresh copy of the sample server directory with RMEval's settings, as the README makes it,
 * and runs of RMEval in it with the commands given on standard input.
 */
class RMEvalRun
{
	final Path m_Server;

	RMEvalRun( Path tmp ) throws IOException
	{
		m_Server = tmp.resolve( "server" );
		try( Stream<Path> files = Files.walk( Paths.get( "sample" ) ) )
		{
			for( Path from : (Iterable<Path>)files::iterator )
			{
				Files.copy( from, m_Server.resolve( Paths.get( "sample" ).relativize( from ).toString() ) );
			}
		}
		for( File config : new File( "src/main/rmeval" ).listFiles() )
		{
			Files.copy( config.toPath(), file( "data/rmeval/" + config.getName() ) );
		}
		Files.write( file( "notes.ini" ), ("[Notes]\nDirectory=" + file( "data" ) + "\n").getBytes() );
		System.setProperty( "notes.ini", file( "notes.ini" ).toString() );
	}

	Path file( String name )
	{
		return m_Server.resolve( name );
	}

	String read( String name ) throws IOException
	{
		return new String( Files.readAllBytes( file( name ) ) );
	}

	/**
	 * sets a key of the collector's settings
	 */
	void setCollector( String key, String value ) throws IOException
	{
		Files.write( file( "collector.properties" ),
			read( "collector.properties" ).replaceAll( "(?m)^" + key + "=.*$", key + "=" + value ).getBytes() );
	}

	String run( String input, String... args ) throws Throwable
	{
		return run( new ByteArrayInputStream( input.getBytes() ), args );
	}

	/**
	 * starts RMEval as main does, waits for it to end and returns what it printed
	 */
	String run( InputStream input, String... args ) throws Throwable
	{
		return capture( input, () ->
		{
			RMEval addin = new RMEval( args );
			addin.start();
			addin.join( 30000 );
			assertFalse( addin.isAlive() );
		} );
	}

	/**
	 * runs the code with that standard input and returns what it printed
	 */
	static String capture( InputStream input, Executable code ) throws Throwable
	{
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setIn( input );
		System.setOut( new PrintStream( out, true ) );
		try
		{
			code.execute();
		}
		finally
		{
			System.setIn( oldIn );
			System.setOut( oldOut );
		}
		return out.toString();
	}
}
