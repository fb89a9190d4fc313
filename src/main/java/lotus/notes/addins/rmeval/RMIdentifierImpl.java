package lotus.notes.addins.rmeval;

import com.ibm.amw.rme.RMIdentifier;

/*
 * <PRE>
 *
 *  Identifies one resource monitor of RMEval: its name, type and context, and whether it has
 *  been created in the engine and loaded.
 *
 * </PRE>
 */
public class RMIdentifierImpl implements RMIdentifier
{
	private final String m_sName;
	private final String m_sType;
	private final String m_sContext;
	private boolean m_bCreated = false;
	private boolean m_bLoaded = false;

	public RMIdentifierImpl( String name, String type, String context )
	{
		m_sName = name;
		m_sType = type;
		m_sContext = context;
	}

	public String getName()
	{
		return m_sName;
	}

	public String getType()
	{
		return m_sType;
	}

	public String getContext()
	{
		return m_sContext;
	}

	public boolean getIsCreated()
	{
		return m_bCreated;
	}

	public void setIsCreated()
	{
		m_bCreated = true;
	}

	public boolean getIsLoaded()
	{
		return m_bLoaded;
	}

	public void setIsLoaded( boolean bLoaded )
	{
		m_bLoaded = bLoaded;
	}
}
