/*
 * Stand-in for the host server's Session (the server's Java API cannot be had here).
 *
 * The environment is the notes.ini file of the stand-in server: "name=value" lines, read and
 * written for real. The file is the one named by the system property "notes.ini", by default
 * notes.ini in the working directory. Its "Directory" line names the data directory.
 */
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Session
{
	private final File m_IniFile = getIniFile();

	/**
	 * the notes.ini file of the stand-in server
	 */
	public static File getIniFile()
	{
		return new File( System.getProperty( "notes.ini", "notes.ini" ) ).getAbsoluteFile();
	}

	/**
	 * the value of a notes.ini variable, matched ignoring case, or "" when it is not set
	 */
	public synchronized String getEnvironmentString( String name, boolean bSystem ) throws NotesException
	{
		for( String line : readIni() )
		{
			int iEquals = line.indexOf( '=' );
			if( iEquals > 0 && line.substring( 0, iEquals ).trim().equalsIgnoreCase( name ) )
			{
				return line.substring( iEquals + 1 ).trim();
			}
		}
		return "";
	}

	/**
	 * sets a notes.ini variable, replacing its line or adding one, and writes the file
	 */
	public synchronized void setEnvironmentVar( String name, Object value, boolean bSystem ) throws NotesException
	{
		List<String> lines = readIni();
		String newLine = name + "=" + value;
		boolean bFound = false;

		for( int i = 0; i < lines.size(); i++ )
		{
			String line = lines.get( i );
			int iEquals = line.indexOf( '=' );
			if( iEquals > 0 && line.substring( 0, iEquals ).trim().equalsIgnoreCase( name ) )
			{
				lines.set( i, newLine );
				bFound = true;
			}
		}
		if( !bFound )
		{
			lines.add( newLine );
		}

		try
		{
			Files.write( m_IniFile.toPath(), lines );
		}
		catch( IOException e )
		{
			throw new NotesException( 1, "cannot write " + m_IniFile + ": " + e.getMessage() );
		}
	}

	/**
	 * the stand-in runs outside a server, so commands come from standard input
	 */
	public boolean isOnServer() throws NotesException
	{
		return false;
	}

	/**
	 * releases the session; the stand-in holds nothing to release
	 */
	public void recycle() throws NotesException
	{
	}

	private List<String> readIni() throws NotesException
	{
		try
		{
			return new ArrayList<String>( Files.readAllLines( m_IniFile.toPath() ) );
		}
		catch( IOException e )
		{
			throw new NotesException( 1, "cannot read " + m_IniFile + ": " + e.getMessage() );
		}
	}
}
