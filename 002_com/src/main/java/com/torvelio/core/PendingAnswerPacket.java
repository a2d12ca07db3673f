/*
 * Carries a pending answer for one template: the entry sent to the proxy, the actual entry to
 * write back, any exception, a retry budget and alive-check flags. PendingAnswerHandler reads
 * these fields.
 */
package com.torvelio.core;

public class PendingAnswerPacket extends BusPacket
{
	public EntryPacket	m_EntryPacket;
    public EntryPacket	m_ActualEntryPacket;
	public Exception	m_Ex;
	/**
	 * Remaining attempts; PendingAnswerHandler decrements it on each failed remote call.
	 */
	public int			m_TTL;
	public boolean		m_CheckIfProxyAlive;
	public boolean		m_CheckedIfProxyAlive;
	public boolean		m_ProxyIsAlive;
    /**
     * Neither constructor sets this, so it stays 0 unless assigned.
     */
    public long         m_ExpirationTime;
    
	public PendingAnswerPacket(TemplateHolder template, EntryPacket entry, Exception ex, int TTL, EntryPacket actualEntryPacket)
	{
		super(null, template, null, 0);

		m_EntryPacket   = entry;
		m_Ex			= ex;
		m_TTL			= TTL;
        m_ActualEntryPacket = actualEntryPacket;
	}

	public PendingAnswerPacket(TemplateHolder template, EntryPacket entry, Exception ex, int TTL, boolean checkIfProxyAlive, EntryPacket actualEntryPacket)
	{
		super(null, template, null, 0);

		m_EntryPacket		  = entry;
		m_Ex				  = ex;
		m_TTL				  = TTL;
		m_CheckIfProxyAlive   = checkIfProxyAlive;
        m_ActualEntryPacket   = actualEntryPacket;
	}
}
