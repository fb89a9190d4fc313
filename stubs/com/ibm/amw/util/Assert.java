/*
 * Stand-in for the resource-monitoring engine's Assert (the engine cannot be had here).
 */
package com.ibm.amw.util;

public class Assert
{
	/**
	 * fails with the message when the condition is false
	 */
	public static void that( String message, boolean condition )
	{
		if( !condition )
		{
			throw new IllegalStateException( "assertion failed: " + message );
		}
	}
}
