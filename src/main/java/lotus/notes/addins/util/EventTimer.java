package lotus.notes.addins.util;

/*
 * <PRE>
 *
 *  A timer that tells when a period has passed since it was made or last reset.
 *
 * </PRE>
 */
public class EventTimer
{
	private final long m_lPeriod;
	private long m_lStart;

	public EventTimer( long milliseconds )
	{
		m_lPeriod = milliseconds;
		reset();
	}

	/**
	 * has the period passed since the start
	 */
	public boolean isElapsed()
	{
		return System.currentTimeMillis() - m_lStart >= m_lPeriod;
	}

	/**
	 * start the period again from now
	 */
	public void reset()
	{
		m_lStart = System.currentTimeMillis();
	}
}
