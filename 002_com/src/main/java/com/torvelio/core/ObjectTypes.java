package com.torvelio.core;

/**
 * Integer type codes 1 to 7. The values must stay distinct.
 */
public interface ObjectTypes
{
	public final int ENTRY				= 1;				//	Entry
	public final int TEMPLATE			= 2;				//	Regular template (match on non null fields)
	public final int N_TEMPLATE			= 3;				//	Regular N template
	public final int NULL_TEMPLATE		= 4;				//	Null template (match on fields with null values)
	public final int N_NULL_TEMPLATE	= 5;				//	Null N template
	public final int CHILD				= 6;
	public final int LINK				= 7;
}
