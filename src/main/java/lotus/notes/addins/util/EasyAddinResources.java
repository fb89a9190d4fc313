package lotus.notes.addins.util;

import java.util.ResourceBundle;

/*
 * <PRE>
 *
 *  The strings of the EasyAddin framework, read from EasyAddinResources.properties.
 *
 * </PRE>
 */
public class EasyAddinResources
{
	private static final ResourceBundle s_Bundle = ResourceBundle.getBundle( "lotus.notes.addins.util.EasyAddinResources" );

	/**
	 * return the text of the given key
	 */
	public static String getString( String key )
	{
		return s_Bundle.getString( key );
	}
}
