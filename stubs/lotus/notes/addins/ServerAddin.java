/*
 * Stand-in for the host server's add-in base class (the server itself cannot be had here).
 *
 * An add-in is a thread whose run() calls runNotes(). Status lines and log lines go to standard
 * output, which stands for the server console.
 */
package lotus.notes.addins;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public abstract class ServerAddin extends Thread
{
	private int m_iLastStatusHandle = 0;
	private final Map<Integer, String> m_StatusNames = new HashMap<Integer, String>();
	private final Map<Integer, String> m_StatusTexts = new HashMap<Integer, String>();
	private LocalDate m_Day = LocalDate.now();

	public abstract void runNotes();

	public void run()
	{
		runNotes();
	}

	/**
	 * creates a status line for the task of that name and returns its handle
	 */
	public synchronized int AddInCreateStatusLine( String taskName )
	{
		m_StatusNames.put( ++m_iLastStatusHandle, taskName );
		return m_iLastStatusHandle;
	}

	/**
	 * sets the text of a status line; a changed text is shown on the console
	 */
	public synchronized void AddInSetStatusLine( int handle, String text )
	{
		if( m_StatusNames.containsKey( handle ) && !text.equals( m_StatusTexts.put( handle, text ) ) )
		{
			System.out.println( m_StatusNames.get( handle ) + " status: " + text );
		}
	}

	public synchronized void AddInDeleteStatusLine( int handle )
	{
		m_StatusNames.remove( handle );
		m_StatusTexts.remove( handle );
	}

	/**
	 * true once each time the date has changed since the last call
	 */
	public boolean AddInDayHasElapsed()
	{
		LocalDate today = LocalDate.now();
		boolean bElapsed = !today.equals( m_Day );
		m_Day = today;
		return bElapsed;
	}

	/**
	 * lets the other threads of the server run
	 */
	public void OSPreemptOccasionally()
	{
		Thread.yield();
	}

	/**
	 * the server asks an add-in to stop by interrupting its thread
	 */
	public boolean addInRunning()
	{
		return !isInterrupted();
	}

	/**
	 * writes a line to the server console and log
	 */
	public void AddInLogMessageText( String text )
	{
		System.out.println( text );
	}
}
