package lotus.notes.addins.util;

/*
 * <PRE>
 *
 *  An error of an EasyAddin, given by the key of its text in EasyAddinResources.
 *
 * </PRE>
 */
public class EasyAddinException extends Exception
{
	// whether messages also name the resource key
	private static boolean s_bShowExtendedMessages = false;

	private final String m_sKey;

	public EasyAddinException( String key )
	{
		super( EasyAddinResources.getString( key ) );
		m_sKey = key;
	}

	/**
	 * the text of the key, followed by the key itself when extended messages are shown
	 */
	public String getMessage()
	{
		return s_bShowExtendedMessages ? super.getMessage() + " [" + m_sKey + "]" : super.getMessage();
	}

	/**
	 * the host's error number; the addin's own errors have none, which is 0
	 */
	public int getErrorId()
	{
		return 0;
	}

	public static boolean getShowExtendedMessages()
	{
		return s_bShowExtendedMessages;
	}

	public static void setShowExtendedMessages( boolean bShow )
	{
		s_bShowExtendedMessages = bShow;
	}
}
