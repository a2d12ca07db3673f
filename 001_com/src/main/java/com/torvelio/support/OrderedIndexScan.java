package com.torvelio.support;

import com.torvelio.core.cache.PEntry;
import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.ISLHolder;

//This class Scans an ordered index in a specified range, and returns the next entry on 
//every nextEntry() call. The order is determined by the scan direction (ascending or descending).
//The entries are compared by their natural comparator.
//
//Inputs:
//key - the starting key value to scan from
//relation - 2 or 3 for an ascending scan, 4 or 5 for a descending scan
//rangeValue - the end value of the key. 
//startInclusive - true: entries equal to the range value are returned too.
//

public class OrderedIndexScan 
	{
		public int indexVersion;		//for scan cancelation upon reopen
	
	private OrderedIndex store;
	private ISLHolder currentNode;		//the current node on which we actually operate
	private Object rangeValue;			//the actual range value
	private boolean ascending=true;		//true - ascending scan, false descending scan
	private boolean inclusive;			//true - entries equal to the range value are returned
	/**
	 * Once set, nextEntry returns null without touching currentNode.
	 */
	private boolean exhausted;
	
/*________________________________________________________________________________*/

	public void initScan(ClassIndex classIndex,Object key,short relation,Object rangeValue,boolean startInclusive)
		{
		// startInclusive only decides whether an entry whose key equals rangeValue is returned.
		// The start lookup gets its own flag from relation == 3 or relation == 5.
		this.rangeValue = rangeValue;
		this.inclusive = startInclusive;
		this.store = classIndex.keyStore;
		IObjectInfo curCell = null;
	//for scan cancelation upon reopen
		indexVersion =classIndex.fieldPosition;
		switch (relation) {
			case 2 :
			case 3 :
				{
						//if no key is supplied we start upon the first entry
					if (key!= null)
					{
					OrderedIndex.PositionsTreeNodeValue keyNode =
						((OrderedIndex.PositionsTreeNodeValue) store.tree.getCeiling(key,
										relation == 3));
					// No tree node is found for the key, so there is nothing to scan and
					// currentNode stays null.
					if (keyNode==null)
						{
						exhausted=true;
						return;
						}
					// Ascending scans start at the node's first cell; descending scans (below)
					// start at its last.
					curCell=keyNode.first;
					}
					currentNode=store.entries.establishListOrderedScan(curCell,ascending);	//curCell==null-> start from beginning 
					exhausted=currentNode==null;
					break;	
				}
			case 4 :
			case 5 :
				{
				// This is the only place ascending is set; relations 2 and 3 keep its initial
				// true.
				ascending = false;
				if (key!= null)
					{
					OrderedIndex.PositionsTreeNodeValue keyNode =
							((OrderedIndex.PositionsTreeNodeValue) store.tree.getFloor(key,
								relation == 5));
					
					if (keyNode==null)
						{
						exhausted=true;
						return;
						}

					curCell=keyNode.last;
					}
					currentNode=store.entries.establishListOrderedScan(curCell,ascending);	//curCell==null-> start from beginning 
					exhausted=currentNode==null;
			
					break;
				}
			default :
				// Any relation outside 2 to 5 is rejected before a node is held.
				throw new RuntimeException("OrderedIndexScan: invalid relation:" + relation);

			}		//switch
			
		}//initScan

	public void finalize()
		{
		// release does nothing on a null node, so an earlier explicit release makes this a no-op.
		release();	//release the current handle
		}
/*________________________________________________________________________________*/
	
	public PEntry nextEntry()
		{
		if (exhausted)
			return null;
			
		while (true)			//loop that auto-skips invalid entries, just as in the main loop
			{
			if (currentNode==null)
				{
				exhausted=true;
				return null;
				}
				
			OrderedIndex.OrderedIndexInfo oii = (OrderedIndex.OrderedIndexInfo)currentNode.getSubject();	//get the metadata
				
			if (oii==null || oii.removed)		//auto skip removed entries
				{
				currentNode=store.entries.next(currentNode);
				continue;
				}

			PEntry res = oii.entry;
			if (rangeValue!=null)			//if a range was defined
				{
				// Every key and rangeValue must be Comparable with each other; otherwise a
				// ClassCastException is thrown.
				int cpr = ((Comparable) oii.key).compareTo((Comparable) rangeValue);
					// With rangeValue 10, an ascending scan returns key 10 only if inclusive, and
					// key 11 ends it. A descending scan ends at key 9.
					if (!inclusive && cpr==0 || //range value is exclusive and arrived there
						 ascending   && cpr>0 || //if ascending range scan, validate that we are not past range
						 !ascending && cpr<0	  )	//if descending range scan, validate that we are not below range
					{
					// currentNode is left on the out-of-range cell; release frees it.
					exhausted=true;
					return null;		//assure not to return this one next time too
					}
				}
			// The cursor advances before returning, so the next call starts past this entry.
			currentNode=store.entries.next(currentNode);	//advance to the next position. if exhausted will cause  null check above.				
			return res;
			}	//while loop	
		}
	
/*_________________________________________________________________*/
	public void release()
		{
		if (currentNode!=null)
			{
			currentNode.release();
			currentNode=null;
			}
		}
/*________________________________________________________________________________*/

	public boolean isExhausted()
		{
		return exhausted;
		}

	};//class
