/*
 * Stand-in for the resource-monitoring engine's HistoricalDataReader (the engine cannot be had
 * here). The stand-in engine keeps no historical data, so none of these is ever handed out.
 */
package com.ibm.amw.rme;

public class HistoricalDataReader
{
}
