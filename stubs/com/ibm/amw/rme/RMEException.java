/*
 * Stand-in for the resource-monitoring engine's RMEException (the engine cannot be had here).
 */
package com.ibm.amw.rme;

public class RMEException extends Exception
{
	public RMEException( String message )
	{
		super( message );
	}
}
