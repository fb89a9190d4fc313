/*
 * Stand-in for the resource-monitoring engine's resource monitor identifier (the engine cannot be
 * had here): what the engine asks of a monitor that a program hands it.
 */
package com.ibm.amw.rme;

public interface RMIdentifier
{
	String getName();

	String getType();

	String getContext();
}
