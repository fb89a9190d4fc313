/*
 * Stand-in for the host's JavaString string table (the host cannot be had here): the strings of
 * JavaString.properties beside it.
 */
package lotus.domino;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class JavaString
{
	private static final ResourceBundle s_Bundle = ResourceBundle.getBundle( "lotus.domino.JavaString" );

	public static String getString( String key )
	{
		return s_Bundle.getString( key );
	}

	/**
	 * the string with {0}, {1}, ... replaced by the arguments
	 */
	public static String getFormattedString( String key, Object... args )
	{
		return MessageFormat.format( getString( key ), args );
	}
}
