package lotus.notes.addins.rmeval;

import java.util.ResourceBundle;

/*
 * <PRE>
 *
 *  The strings of the RMEval addin, read from RMEvalResources.properties.
 *
 * </PRE>
 */
public class RMEvalResources
{
	private static final ResourceBundle s_Bundle = ResourceBundle.getBundle( "lotus.notes.addins.rmeval.RMEvalResources" );

	/**
	 * return the text of the given key
	 */
	public static String getString( String key )
	{
		return s_Bundle.getString( key );
	}
}
