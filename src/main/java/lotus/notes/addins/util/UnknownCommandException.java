package lotus.notes.addins.util;

/*
 * <PRE>
 *
 *  Thrown by an addin for a command that it does not know.
 *
 * </PRE>
 */
public class UnknownCommandException extends Exception
{
}
