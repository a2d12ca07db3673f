/*
 * Wraps a TemplateHolder together with its stable flag, its back references and, for some
 * operations, a list of waiting entries.
 */
package com.torvelio.core.cache;

import com.torvelio.core.TemplateHolder;
import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.IStoredList;
import com.torvelio.support.StoredListFactory;

import java.util.ArrayList;

/**
 * this class represents template processor based on TemplateHolder
 */

public class PTemplate{
	public ArrayList<IObjectInfo<PTemplate>> m_BackRefs;
	public IStoredList<PEntry> m_WaitingFor;
	public TemplateHolder m_TemplateHolder;
	public volatile boolean m_UnStable;
	
	public PTemplate(TemplateHolder anotherTemplateHolder, boolean isUnStable) {
		m_TemplateHolder = anotherTemplateHolder;
		// The waiting list is made only when an expiration time is set and the operation code is
		// 3, 5 or 7; otherwise m_WaitingFor stays null.
		if ((anotherTemplateHolder.m_ExpirationTime != 0) && 
			((anotherTemplateHolder.m_TemplateOperation == 3)
			|| (anotherTemplateHolder.m_TemplateOperation == 5)
			|| (anotherTemplateHolder.m_TemplateOperation == 7))){

			m_WaitingFor = StoredListFactory.createDefaultStoredList();
		}
		m_UnStable=isUnStable;
	}
	
	/**
	 * Each call replaces any earlier list with a new empty one.
	 */
	public void initBackRefs(int numberOfBackRefs){	
		//lazy initialization
		m_BackRefs = new ArrayList<IObjectInfo<PTemplate>>(numberOfBackRefs);
	}
}
