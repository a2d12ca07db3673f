/*
 * Orders SyncPacket objects by ascending m_Key.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.SyncPacket;

import java.util.Comparator;

/** 
 * compares {@link SyncPacket}'s by key
 */

public class SyncPacketKeyComparator implements Comparator
{

	public int compareKeys(SyncPacket sp1, SyncPacket sp2)
	{
		// Compares instead of subtracting, so keys far apart cannot overflow the result.
		return (sp1.m_Key < sp2.m_Key ? -1 : (sp1.m_Key == sp2.m_Key ? 0 : 1));
	}

	public int compare(Object o1, Object o2)
	{
		return compareKeys((SyncPacket) o1, (SyncPacket) o2);
	}

}
