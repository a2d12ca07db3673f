package com.torvelio.support;

import com.torvelio.core.cache.NullIteratorException;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * An iterator on a stored list.
 *
 */


public class StoredListIterator extends SpaceAdapterBase implements ISAdapterIterator
{
    private IStoredList         list ;
    private ISLHolder           listHolder;
    private EntryWrapper        current;
//---------------------------------------------------------------------------------------------

    /**
     * Creates a new iterator
     */
    public StoredListIterator(OperationContext context, ServerTransaction shared_xtn, int[] kinds, CacheEngine m_CacheEngine) 
    													throws SAException, NullIteratorException
    {
        super(context,m_CacheEngine);

        // If there is no state for shared_xtn, close runs before list is set, so only super.close
        // takes effect, and then NullIteratorException is thrown.
        TransactionState2 ts = (TransactionState2) manager.getState().transactions.get(shared_xtn);

        if (ts == null)
        {
        	close() ;
        	throw new NullIteratorException() ;
        }

        // equals on an int array compares references. Only the exact ALTERNATE_KINDS instance
        // selects the transaction's notify templates; any other array gets its other templates.
        list = kinds.equals( IndexKinds.ALTERNATE_KINDS ) ? ts.notifyTemplates : ts.waitingTemplates  ;
        // The scan holder obtained here must be given back through close.
        listHolder = list.establishListScan(false);

    }

//---------------------------------------------------------------------------------------------



    /** 
     * @see com.torvelio.core.sadapter.ISAdapterIterator#next()
     */
    public Object next() throws SAException
    {
        advance();
    	return current == null ? null : current.template ;
    }

    /**
     * Obtain the next live object. 
     */
    private void advance()
    {
       // Entries that are null, removed or deleted are skipped. listHolder moves on before returning,
       // so the next call starts after current.
       while (listHolder != null)
       {
    	   EntryWrapper e = (EntryWrapper) listHolder.getSubject();
    	   
    	   if (e == null ||e.removed ||e.template.m_Deleted)
    	   {
    	   	   listHolder = list.next(listHolder) ;
    	   }
	       else
	       {
	       	   current = e ;
	       	   listHolder = list.next(listHolder) ;
	       	   return ;
	       }
       }

        // current is null at the end of the list, so next returns null once the scan is exhausted.
        current = null ;
     }
    /** 
     * @see com.torvelio.core.sadapter.ISAdapterIterator#close()
     */
    public void close() throws SAException
    {
    	// list is null only when the constructor failed before selecting one.
    	if (list != null)
    		list.freeSLHolder(listHolder ) ;
    	super.close();
    }
//---------------------------------------------------------------------------------------------

   
   
}
