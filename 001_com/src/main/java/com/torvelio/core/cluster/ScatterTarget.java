/*
 * Per-target view over a shared MultiTargetsScatterInfo: it records a target number, the positions
 * this target should receive, and an optional array marking positions already sent. Target names
 * come from the shared info. For single-space scatters the hash codes also come from the shared
 * info, while a multi-space scatter uses codes set on this object with setHashCodes.
 */
package com.torvelio.core.cluster;

public class ScatterTarget 
{
  	/**
  	 * Shared with other targets built from the same info; only the reference is stored.
  	 */
  	private MultiTargetsScatterInfo 	multiTargetsScatterInfo;
	
	/**
	 * if not null, this array represents which of the hashCodes were already distributed among the targets. 
	 * The hash codes are in fact the objects to be send to the targets.
	 */
	private boolean[] alreadySent = null; 
	
	/**
	 * hashCodes (push or pull) of hashCodes to be send as a result of scatter operation
	 */
	private int[] 		hashCodes;

	/**
	 * convenient boolean array signaling whether the target should receive a scattered packet or not.
	 */
	private boolean[] needSend;
	
	/**
	 * the logical target number
	 */
	private int targetNumber;
	
	/**
	 * create a scatter target for send
	 */
	public ScatterTarget(MultiTargetsScatterInfo multiTargetsScatterInfo)
	{
		this(multiTargetsScatterInfo, 0);
	}

	/**
	 * create a scatter target for send
	 */
	public ScatterTarget(MultiTargetsScatterInfo multiTargetsScatterInfo, int targetNumber)
	{
		this.multiTargetsScatterInfo = multiTargetsScatterInfo;
		this.targetNumber = targetNumber;
		
		// needSend is filled here only when parallel scattering is disabled; otherwise it stays
		// null until setNeedSend is called.
		if (multiTargetsScatterInfo.isParallelScatteringDisabled()) 
		{
			final int mScatterSize = multiTargetsScatterInfo.get_mTargetsForObjects().length;

			//init the needSend array
			needSend = new boolean[mScatterSize];
			// Positions are marked by whether the shared entry differs from -1, not by comparing
			// it with targetNumber; for example, entries {2, -1, 0} give needSend {true, false,
			// true}.
			for (int i =0; i < mScatterSize; i++)
				if ( multiTargetsScatterInfo.get_mTargetsForObjects()[i] != -1)
					needSend[i] = true;
		}
	}
	
	/**
	 * if not null, this array represents which of the hashCodes were already distributed among the targets. 
	 * The hash codes are in fact the objects to be send to the targets.
	 */
	public boolean[] getAlreadySent()
	{
		return alreadySent;
	}

    public void setAlreadySent(boolean[] alreadySentObjects)
    {
        // The array is stored by reference, so later changes made by the caller are visible here.
        this.alreadySent = alreadySentObjects;
    }
	
	/**
	 * if not null, this array represents which of the hashCodes should be distributed to this target. 
	 * The hash codes are in fact the objects to be send to the targets.
	 */
	public void setNeedSend(boolean[] needSend)
	{
		this.needSend = needSend;
	}

	/**
	 * if not null, this array represents which of the hashCodes should be distributed to this target. 
	 * The hash codes are in fact the objects to be send to the targets.
	 */
	public boolean[] getNeedSend()
	{
		return needSend;
	}

	public MultiTargetsScatterInfo getMultiTargetsScatterInfo() 
	{
		return multiTargetsScatterInfo;
	}

	public int getTargetNumber() {
		return targetNumber;
	}

	/**
	 * @return the target name cached at the underlying scatter info
	 */
	public String getTargetName()
	{
		return multiTargetsScatterInfo.getTargetName(targetNumber);
	}

	/**
	 * @param hashCodes the hashCodes to set
	 */
	public void setHashCodes(int[] hashCodes) 
	{
		this.hashCodes = hashCodes;
	}

	/**
	 * @return the hashCodes
	 */
	public int[] getHashCodes() 
	{
		// When isMultiSpacesScatter is false, codes stored with setHashCodes are ignored and the
		// shared info's array is returned.
		return multiTargetsScatterInfo.isMultiSpacesScatter() ? hashCodes : multiTargetsScatterInfo.get_mHashCodes();
	}

}
