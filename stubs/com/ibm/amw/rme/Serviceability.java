/*
 * Stand-in for the resource-monitoring engine's logging utility (the engine cannot be had here):
 * every trace message goes to standard output.
 */
package com.ibm.amw.rme;

public class Serviceability
{
	public void traceMsg( int level, String component, String text, String value )
	{
		System.out.println( "RME trace " + level + ": " + component + ": " + text + value );
	}
}
