package lotus.notes.addins.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.notes.addins.MessageQueue;
import lotus.notes.addins.ServerAddin;

/*
 * <PRE>
 *
 *  Definition of the EasyAddin class, the base of a server addin: its arguments, status line,
 *  commands, console and log output, environment and termination.
 *
 * </PRE>
 */
public abstract class EasyAddin extends ServerAddin
{
	// command words, upper case since processMessage upper-cases every command
	protected static final String CMD_QUIT = EasyAddinResources.getString( "cmd_quit" );
	protected static final String CMD_EXIT = EasyAddinResources.getString( "cmd_exit" );
	protected static final String CMD_KILL = EasyAddinResources.getString( "cmd_kill" );
	protected static final String CMD_HELP = EasyAddinResources.getString( "cmd_help" );

	// how long doQueueMessages waits for a command, so the caller's timers keep firing
	private static final long QUEUE_WAIT = 250;

	// whether log lines carry the long name or the short one
	protected boolean m_bIncludeLongName = true;

	private final Vector<String> m_Arguments = new Vector<String>();
	private MessageQueue m_MessageQueue = null;
	private LinkedBlockingQueue<String> m_InLines = null;
	private int m_iStatusLineHandle = 0;
	private volatile boolean m_bTerminate = false;

	public EasyAddin()
	{
	}

	public EasyAddin( String[] args )
	{
		if( args != null )
		{
			for( String arg : args )
			{
				m_Arguments.addElement( arg );
			}
		}
	}

	public abstract void runNotes();

	protected abstract void processMessage( String strMessage );

	public abstract String getAddinName();

	public abstract String getAddinQueueName();

	public abstract String getLongName();

	public abstract String getShortName();

	public abstract int getDebug();

	public abstract Session getSession();

	/**
	 * the arguments the addin was started with
	 */
	public Vector getArguments()
	{
		return m_Arguments;
	}

	protected void initialize() throws EasyAddinException
	{
		setStatusLine( EasyAddinResources.getString( "state_initializing" ) );
	}

	/**
	 * stop reading commands
	 */
	protected void cleanUp()
	{
		m_MessageQueue = null;
		m_InLines = null;
	}

	/**
	 * a new session of the host
	 */
	public Session createSession()
	{
		return new Session();
	}

	/**
	 * read commands from this stream, a line each, instead of the message queue
	 */
	public void setInStream( InputStream in )
	{
		final BufferedReader reader = new BufferedReader( new InputStreamReader( in ) );
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread readerThread = new Thread( getAddinName() + " input" )
		{
			public void run()
			{
				try
				{
					for( String line = reader.readLine(); line != null; line = reader.readLine() )
					{
						lines.add( line );
					}
				}
				catch( IOException e )
				{
					logErrorText( e.getMessage() );
				}
			}
		};
		readerThread.setDaemon( true );
		m_InLines = lines;
		readerThread.start();
	}

	public MessageQueue createMessageQueue( String queueName )
	{
		return new MessageQueue( queueName );
	}

	public void setMessageQueue( MessageQueue queue )
	{
		m_MessageQueue = queue;
	}

	/**
	 * hand the next waiting command, if one comes within a short while, to processMessage
	 */
	protected void doQueueMessages() throws InterruptedException
	{
		String strMessage = null;

		if( m_InLines != null )
		{
			strMessage = m_InLines.poll( QUEUE_WAIT, TimeUnit.MILLISECONDS );
		}
		else if( m_MessageQueue != null )
		{
			strMessage = m_MessageQueue.get( QUEUE_WAIT );
		}

		if( strMessage != null )
		{
			processMessage( strMessage );
		}
	}

	public void setStatusLineHandle( int handle )
	{
		m_iStatusLineHandle = handle;
	}

	public int getStatusLineHandle()
	{
		return m_iStatusLineHandle;
	}

	public void setStatusLine( String text )
	{
		AddInSetStatusLine( m_iStatusLineHandle, text );
	}

	public void removeStatusLine()
	{
		AddInDeleteStatusLine( m_iStatusLineHandle );
		m_iStatusLineHandle = 0;
	}

	public void logMessageText( String text )
	{
		AddInLogMessageText( (m_bIncludeLongName ? getLongName() : getShortName()) + ": " + text );
	}

	public void logErrorText( String text )
	{
		logMessageText( "Error: " + text );
	}

	public void logErrorText( String text, int errorId )
	{
		logErrorText( errorId == 0 ? text : text + " (" + errorId + ")" );
	}

	/**
	 * log the text when the debug level is at least the given one
	 */
	public void logDebugText( int level, String text )
	{
		if( getDebug() >= level )
		{
			logMessageText( text );
		}
	}

	public void PrintConsoleText( String text )
	{
		System.out.print( text );
		System.out.flush();
	}

	/**
	 * ask the addin to stop: runNotes leaves its loop and cleans up
	 */
	public void stopAddin()
	{
		m_bTerminate = true;
	}

	/**
	 * stop the addin without a quit pending; the stand-in host ends it the same way
	 */
	public void killAddin()
	{
		stopAddin();
	}

	public boolean shouldTerminate()
	{
		return m_bTerminate;
	}

	public boolean addInRunning()
	{
		return !shouldTerminate() && super.addInRunning();
	}

	/**
	 * the integer value of a notes.ini variable, or the default when it is not set or no number
	 */
	public int getEnvironmentInteger( String name, int defaultValue ) throws EasyAddinException
	{
		try
		{
			return Integer.parseInt( checkedSession().getEnvironmentString( name, true ).trim() );
		}
		catch( NumberFormatException e )
		{
			return defaultValue;
		}
		catch( NotesException e )
		{
			logErrorText( e.text, e.id );
			return defaultValue;
		}
	}

	/**
	 * store the value in a notes.ini variable
	 */
	public void setEnvironmentVariable( String name, int value ) throws EasyAddinException
	{
		try
		{
			checkedSession().setEnvironmentVar( name, Integer.toString( value ), true );
		}
		catch( NotesException e )
		{
			logErrorText( e.text, e.id );
		}
	}

	private Session checkedSession() throws EasyAddinException
	{
		Session session = getSession();
		if( session == null )
		{
			throw new EasyAddinException( "error_session_is_null" );
		}
		return session;
	}
}
