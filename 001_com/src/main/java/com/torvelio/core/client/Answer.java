/*
 * Holds an answer id and entry packet; callers set the exception and pending-check flag directly.
 */
package com.torvelio.core.client;

import com.torvelio.core.EntryPacket;

public class Answer 
{
    public boolean m_CheckIfPendingAnswer;
    public EntryPacket m_EntryPacket;
    public int m_AnswerId;
    public Exception m_Exception;
    
    public Answer(int answerId, EntryPacket entryPacket)
    {
        m_AnswerId = answerId;
        m_EntryPacket = entryPacket;
    }
}
