package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;

import net.jini.core.transaction.server.ServerTransaction;

public class TemplateIterator extends SpaceAdapterBase implements ISAdapterIterator
{
	private IStoredList[] storedLists; 
    private int listIndex;
    private ISLHolder listHolder;
    private EntryHolder entryHolder;
    private int[] templateIds;
    private String[] classNames;
    private int[] classIds;
    private int classIndex;
    private ServerTransaction transaction;
    private long scn;
    private long expirationTime;

    private ListEntry current;
    private IStoredList[] listsBuffer;

    public TemplateIterator(CacheContext context,
			EntryHolder entryHolder,
			int[] templateIds,
			ServerTransaction transaction,
			long snapshotSCN,
			long expirationTime,
			int[] classIds,
			String[] classNames,
			CacheEngine manager) throws SAException
	{
    	super(context, manager);

		this.entryHolder = entryHolder;
		this.templateIds = templateIds;
        this.scn = snapshotSCN;
        this.expirationTime = expirationTime;
        
        this.classNames = new String[classNames.length+1];
        System.arraycopy(classNames, 0, this.classNames, 0, classNames.length); 
        this.classNames[classNames.length] = "com.torvelio.core.cache.NullClass";
        this.classIds = new int[classNames.length+1];
        System.arraycopy(classIds, 0, this.classIds, 0, classNames.length);
        this.classIds[classNames.length] = 0;

        this.transaction = transaction;
	}

    public TemplateHolder nextTemplate() throws SAException
    {
        advance();
        return current == null ? null : current.template;
    }

    private void advance() throws SAException
	{
		if ( classIndex >= classNames.length)
		{
			current = null;
			return;
		}

		// establish the list scan of the first known type if not yet done
		if ( storedLists == null)
		{
			while ( classIndex<classNames.length)
			{
				int classId = classIds[classIndex];
				TypeIndexInfo typeInfo = manager.getState().typeTable.getTypeInfo(classId);
				if ( typeInfo == null)
				{
					classIndex++;
					continue;
				}

				loadStoredLists(typeInfo);
				break;
			}
			
			if (storedLists == null)
			{
				current = null;
				return;
			}
			if ( storedLists.length > 0)
			{
			    if ( listHolder != null)
			        listHolder.release();
				listHolder = storedLists[0].establishListScan(false);
			}
		}
		
        while ( listIndex < storedLists.length)
        {
            while ( listHolder != null)
            {
                ListEntry entry = (ListEntry)listHolder.getSubject();
                if ( entry != null && !entry.removed)
                {
                    // skip deleted templates
                    if ( !entry.template.m_Deleted)
                    {
                        if ( transaction == null || (entry.template.m_XidOriginated != null && entry.template.m_XidOriginated.equals(transaction)) )
                        {
                            if ( scn == 0 || entry.template.m_SCN <=scn)
                            {
                                if ( expirationTime == 0 || entry.template.m_ExpirationTime > expirationTime)
                                {
                                    if ( matchesEntry(entry))
                                    {
                                        current = entry; 
                                        listHolder = storedLists[listIndex].next(listHolder);
                                        return;
                                    }
                                }
                            }
                        }
                    }

                }

                listHolder = storedLists[listIndex].next(listHolder);
            }

            if ( listIndex + 1 < storedLists.length)
            {
                if ( listHolder != null)
                    listHolder.release();
                listHolder =  storedLists[listIndex + 1].establishListScan(false);
            }

            ++listIndex;
        }

        // at this point we finished all lists of the current class, therefore advance to the next
        // non-empty class

        for ( ++classIndex; classIndex < classNames.length; ++classIndex )
        {
            int classId = classIds[classIndex];
            TypeIndexInfo typeInfo = manager.getState().typeTable.getTypeInfo(classId);
            if ( typeInfo != null)
            {
				loadStoredLists(typeInfo);
                if ( storedLists.length > 0)
                {
                    if ( listHolder != null)
                        listHolder.release();
                    listHolder = storedLists[0].establishListScan(false);
                }
                else
                    continue; // empty
            }
            else
                continue; // empty

                while ( listIndex < storedLists.length)
                {
                    while ( listHolder != null)
                    {
                        ListEntry entry = (ListEntry)listHolder.getSubject();
                        if ( entry != null && !entry.removed)
                        {
                            // skip deleted templates
                            if ( !entry.template.m_Deleted)
                            {
                                if ( transaction == null || (entry.template.m_XidOriginated != null && entry.template.m_XidOriginated.equals(transaction)) )
                                {
                                    if ( scn == 0 || entry.template.m_SCN <=scn)
                                    {
                                        if ( expirationTime == 0 || entry.template.m_ExpirationTime > expirationTime)
                                        {
                                            if ( matchesEntry(entry))
                                            {
                                                current = entry;
                                                listHolder = storedLists[listIndex].next(listHolder);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        listHolder = storedLists[listIndex].next(listHolder);
                    }

                if ( listIndex + 1 < storedLists.length)
                {
                    if ( listHolder != null)
                        listHolder.release();
                    listHolder =  storedLists[listIndex + 1].establishListScan(false);
                }

                ++listIndex;
            }
        }

		current = null;
	}

	private boolean matchesEntry( ListEntry entry)
	{
        return manager.config.matchFieldsExceptIndex(entryHolder, entry.template, -1, false);
	}

	private void loadStoredLists(TypeIndexInfo typeInfo)
	{
		Object tmplsObj = manager.matchEntries(holder, typeInfo, entryHolder, templateIds);
		if ( tmplsObj == null)
		{
			storedLists = null;
			return;
		}

		if ( tmplsObj instanceof IStoredList)
		{
			if ( listsBuffer == null)
				listsBuffer = new IStoredList[1];
			listsBuffer[0] = (IStoredList)tmplsObj;
			storedLists = listsBuffer;
		}
		else
			storedLists = (IStoredList[])(IStoredList[])tmplsObj;

		listIndex = 0;

	}

    public void close() throws SAException
    {
        if ( listHolder != null)
            listHolder.release();

        super.close();
    }
    
    /* (non-Javadoc)
     * @see com.torvelio.core.sadapter.ISAdapterIterator#next()
     */
    public Object next() throws SAException
    {
        return nextTemplate();
    }
    
}
