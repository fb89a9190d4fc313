/*
 * Stand-in for the host server's add-in message queue (the server itself cannot be had here).
 *
 * The real server puts the console commands meant for an add-in into its queue. The stand-in
 * server has no console of its own (an add-in outside a server reads standard input instead), so
 * nothing is ever put here and get only waits.
 */
package lotus.notes.addins;

public class MessageQueue
{
	public MessageQueue( String name )
	{
	}

	/**
	 * waits up to the given time for a message; returns null when none came
	 */
	public String get( long milliseconds ) throws InterruptedException
	{
		Thread.sleep( milliseconds );
		return null;
	}
}
