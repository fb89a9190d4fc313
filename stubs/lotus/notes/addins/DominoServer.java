/*
 * Stand-in for the host server's DominoServer (the server itself cannot be had here): the server
 * that an add-in runs in. The stand-in server has nothing more to offer than its existence.
 */
package lotus.notes.addins;

public class DominoServer
{
	public DominoServer()
	{
	}
}
