/*
 * Stand-in for the resource-monitoring engine's RMTypeAlreadyPresentException (the engine cannot
 * be had here): a bundle's monitor type is installed already.
 */
package com.ibm.amw.rme;

public class RMTypeAlreadyPresentException extends RMEException
{
	public RMTypeAlreadyPresentException( String rmType )
	{
		super( "resource monitor type already present: " + rmType );
	}
}
