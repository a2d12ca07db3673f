/*
 * Compares entry holders by m_Order using an explicit test rather than subtraction, and falls back
 * to the UID string order on a tie. Example: orders 4 and 9 give -1.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import java.util.Comparator;

/**
 * Orders entry holders as they were inserted into the cache (FIFO): by insertion order, then by
 * UID, so two different entries never compare equal.
 */
public class EntryHolderComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		EntryHolder eh1 = (EntryHolder) o1;
		EntryHolder eh2 = (EntryHolder) o2;
		if (eh1.m_Order != eh2.m_Order)
			return eh1.m_Order < eh2.m_Order ? -1 : 1;
		return eh1.m_UID.compareTo(eh2.m_UID);
	}
}
