package com.torvelio.core;

/**
 * <p>
 * The ITemplatePacket represents an entry packet which is treated as a template.
 * 
 * 
 */

public interface ITemplatePacket extends IEntryPacket
{	

	/**
	 * Match codes, range values and range inclusion flags are each read and written as separate
	 * arrays.
	 */
	public short[] getExtendedMatchCodes();

	public void setExtendedMatchCodes( short[] matchCodes );

	public Object[] getRangeValues();

	public void setRangeValues( Object[] rangeValues );

	public boolean[] getRangeValuesInclusion();

	public void setRangeValuesInclusion( boolean[] rangeValuesInclusion );

	public boolean supportExtendedMatching();
}
