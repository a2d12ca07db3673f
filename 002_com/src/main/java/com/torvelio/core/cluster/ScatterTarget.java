/*
 * Holds the per-target view of a scatter: which objects still need sending to this target, which
 * were already sent, and its hash codes, all read against a MultiTargetsScatterInfo shared with
 * other targets.
 */
package com.torvelio.core.cluster;

/**
 * Holds the scatter state of a single target.
*/

public class ScatterTarget
{
    private MultiTargetsScatterInfo m_MultiTargetsScatterInfo;
    /**
     * Both flag arrays are indexed by object position; m_AlreadySent stays null until
     * setAlreadySent is called.
     */
    private boolean[] m_AlreadySent;
    private boolean[] m_NeedSend;
    
    /**
     * Index of this target inside the shared info; getTargetName uses it to look up the name.
     */
    private int m_TargetNumber;
    
    // Holds the hashcode of the objects
    private int[] m_HashCodes;

    
    public ScatterTarget(MultiTargetsScatterInfo info)
    {
    	this(info, 0);
    }

    public ScatterTarget(MultiTargetsScatterInfo info,int targetNumber)
    {
        m_MultiTargetsScatterInfo = info;
        m_TargetNumber = targetNumber;
                    
        // Only when parallel scattering is disabled is m_NeedSend filled here; otherwise it stays
        // null until setNeedSend.
        if (info.isParallelScatteringDisabled())
        {
            int size = m_MultiTargetsScatterInfo.get_mTargetsForObjects().length;
            m_NeedSend = new boolean[size];
            
            for (int i = 0; i < size; i++)
            {
                // Entries equal to -1 are left false; for example, targets {2, -1, 0} give
                // need-send flags {true, false, true}.
                if (m_MultiTargetsScatterInfo.get_mTargetsForObjects()[i] != -1)
                    m_NeedSend[i] = true;
            }
        }
    }

    public boolean[] getAlreadySent()
    {
        return m_AlreadySent;
    }

    public void setAlreadySent(boolean[] alreadySent)
    {
        this.m_AlreadySent = alreadySent;
    }
    
    public void setNeedSend(boolean[] needSend)
    {
        this.m_NeedSend = needSend;
    }


    public boolean[] getNeedSend()
    {
        return m_NeedSend;
    }
    

    public MultiTargetsScatterInfo getMultiTargetsScatterInfo()
    {
        return m_MultiTargetsScatterInfo;
    }


	public int getTargetNumber()
	{
		return m_TargetNumber;
	}

	public String getTargetName()
	{
		return m_MultiTargetsScatterInfo.getTargetName(m_TargetNumber);
	}

	public void setHashCodes(int[] hashCodes){
		m_HashCodes = hashCodes;
		
	}
	
	public int[] getHashCodes(){
		//MultiSpacesScatter holds his own hashcodes while in the MultiObjectsScatter the ScatterInfo will hold that
		return m_MultiTargetsScatterInfo.isMultiSpacesScatter() ? m_HashCodes: m_MultiTargetsScatterInfo.get_mHashCodes();
	}


    
}
