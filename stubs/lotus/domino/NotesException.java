/*
 * Stand-in for the host server's NotesException (the server's Java API cannot be had here).
 */
package lotus.domino;

public class NotesException extends Exception
{
	// the error text and the host's error number, read directly by callers
	public String text;
	public int id;

	public NotesException( int id, String text )
	{
		super( text );
		this.id = id;
		this.text = text;
	}
}
