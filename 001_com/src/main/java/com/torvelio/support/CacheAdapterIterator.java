/*
 * Returns expired entries for a set of types. While pendingStart holds, each nextEntry call
 * resumes an in-memory scan (advanceScan, scanNextType, selectSource and the list selectors) that
 * walks the type's lists and yields entries whose expiration time has passed. The first time that
 * scan finds nothing, the iterator switches for good to one outside source. With cache policy 1 or
 * a memory-only engine, that source is a cache-engine iterator filtered for expiry. Otherwise it
 * is the storage adapter's iterator, filtered against pinned entries when pinning is on. The scan
 * position (typeIndex, currentList, scanHolder, the done flags, listsOfLists) lives in fields
 * shared by these methods and carried between calls.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.cache.PTypeMap;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;
import com.torvelio.kernel.time.SystemTime;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class CacheAdapterIterator extends SpaceAdapterBase
    implements ISAdapterIterator {

    /**
     * Type keys handed to makeEntriesIter; classNames holds the matching type names in the same
     * order, and classNameList holds the same names as a list for the storage adapter.
     */
    private int []            classIds;
	private String[]                classNames;
	private List              classNameList;
	private List              typeNumbers; //types to retrieve
	
	/**
	 * Parallel to typeNumbers: the value at each position chooses which lists are scanned for that
	 * type. Values 2 and 4 use the forward, default and read lists, 3 and 5 the backward,
	 * secondary and notify lists, and any other value raises SAException.
	 */
	private List              objectTypes;
	
	/**
	 * Position in typeNumbers and objectTypes of the type being scanned; once it passes the end,
	 * the in-memory scan is over.
	 */
	private int               typeIndex;

    /**
     * List being walked; scanHolder is the cursor into it and is freed back to this list on close.
     */
    private IStoredList       currentList;
	private ISLHolder         scanHolder;
	private EntryWrapper      currentSubject;

    /**
     * True until the in-memory scan runs dry; after that nextEntry reads only from firstIterator
     * or secondIterator.
     */
    private boolean           pendingStart;
    /**
     * Progress through one type's sequence of lists in selectStoredList and selectFromLists, reset
     * when that sequence starts over for a new type.
     */
    private boolean           listsDone, sharedDone, pinnedDone, storedDone;

	/**
	 * First index of the type being scanned; null tells selectFromLists to load the lists afresh,
	 * and advanceScan clears it for each new type.
	 */
	private ClassIndex        classInfo;
	/**
	 * Arrays of lists taken from the index's value maps; only element 0 of each array is scanned,
	 * and listsIndex is the next array to try.
	 */
	private ArrayList         listsOfLists;
	private int               listsIndex;

    private ISAdapterIterator firstIterator;        // from the storage adapter
    private ISAdapterIterator secondIterator;       // from the cache


    private boolean           firstPass = true;    // the first call to advanceScan starts from the first type

    public CacheAdapterIterator(OperationContext context, List classIdList,
        List typeNumberList, List objectTypeList, CacheEngine manager,
        boolean hasRootCache)
        throws SAException {
        super(context, true, manager);
        // Every type key in the map is appended. Key 0 goes only to the resolved lists, with
        // object type 5; other keys also go to classIdList, with object type 3. Lists passed as null
        // are created here; non-null lists passed by the caller are appended to in place.
        if (hasRootCache) {
            PTypeMap classType = manager.getState().typeIndexes;
            
            int numClasses = classType.size();
            Iterator rootRoot = classType.keys();
            while (rootRoot.hasNext()) {
                Integer keyInt = (Integer) rootRoot.next();
                int key = keyInt.intValue();
                if (key == 0) {
                    typeNumberList = ensureList( typeNumberList, numClasses );
                    objectTypeList = ensureList( objectTypeList, numClasses );
                    typeNumberList.add( keyInt );
                    objectTypeList.add( Integer.valueOf(5) );
                } else {
                    classIdList = ensureList( classIdList, numClasses );
                    typeNumberList = ensureList( typeNumberList, numClasses );
                    objectTypeList = ensureList( objectTypeList, numClasses );
                    classIdList.add( keyInt ); 
                    typeNumberList.add( keyInt ); 
                    objectTypeList.add( Integer.valueOf(3) );
                }
            }
        }
        // With no classIdList, classIds is an empty array rather than null, so the loops below and
        // makeEntriesIter get a zero-length array.
        if( classIdList == null ){
            classIds = new int [0];
        } else {
            classIds = new int[ classIdList.size() ];
            for( int i = 0; i < classIds.length; i++ ){
                classIds[i] = ((Integer)classIdList.get( i )).intValue();
            }
        }
		
		classNameList = new ArrayList(classIds.length);
		PTypeMap classType = manager.getState().typeIndexes;
		// Each class id needs a TypeInfo in the type map, or construction fails; for example id 7
		// with no mapping throws IllegalStateException naming Numeration=7.
		for( int i = 0; i < classIds.length; i++ ){
			TypeInfo type = classType.get(classIds[i]);
			if( type == null ){
				throw new IllegalStateException( "Cache root is missing appropriate mapping for class [Numeration="
						+ classIds[i] + "]" );
			}
			classNameList.add( type.getTypeName() );
		}
		classNames = (String[])classNameList.toArray( new String[classNameList.size()] );

        // The lists are stored as given; when both were null and there was no root cache,
        // typeNumbers stays null and advanceScan returns at once.
        typeNumbers = typeNumberList;
        objectTypes = objectTypeList;
        // Makes the first nextEntry call start the in-memory scan.
        pendingStart = true;
    }

    /**
     * Ensures that the 'list' parameter will be shielded from a null param
     * @param list the list to be ensured
     * @param size the size for the list
     * @return the passed list, or an ArrayList of size <code>size</code>
     */
    private List ensureList(List list, int size) {
        if( list == null) list = new ArrayList(size);
        return list;
    }

    /**
     * Return the next Entry. Must give priority to entries from the pinned list.
     * @return the next Entry, or null if none
     * @throws SAException
     */
    public EntryHolder nextEntry() throws SAException {
        // Each call in this phase resumes the scan from where the last one stopped; an entry found
        // is returned and pendingStart stays true.
        if( pendingStart ){
            advanceScan();
            if( currentSubject == null ){   //nothing found in the pinned lists
                pendingStart = false; //never query both the Pinned-Objects
		        // and the StorageAdapter
                if( manager.m_CachePolicy == 1
                    ||  manager.memoryOnly ){
                    // Builds the template handed to makeEntriesIter, stamped with a fresh UID from
                    // the counter and the current time.
                    TemplateHolder th = new TemplateHolder( new EntryPacket(),  manager.engine.uidFactory.createUIDFromCounter(),
                        0, Long.MAX_VALUE, false,
                        null,
                        SystemTime.timeMillis(),
                        2,
                        null,
                        null,
                        true,
                        0L,
                        null,
                        0,
                        false,
                        0);
                    // When the manager is a cache adapter no cache iterator is created,
                    // secondIterator stays null, and this and every later call return null.
                    if( !manager.isCacheAdapter() ){
                        secondIterator = manager.makeEntriesIter( holder, th, 0L, 0L, classIds, classNames,
                            true );
                    }
                    return (secondIterator == null) ? null : nextExpiredFromIter(  );
                } else {
                    // the storage adapter needs a space context
                    if( holder.saContext == null )
                        manager.ensureSpaceContext( holder );
                    // The storage adapter iterator covers the same types, addressed by name.
                    firstIterator = manager.storageAdapter.makeExprEntriesIter(
                        holder.saContext, classNameList );
                    // With pinning on, each storage entry is checked against the pinned map in
                    // nextNonPinned instead of being returned directly.
                    return !manager.pinningEnabled
                               ? ((firstIterator == null) ? null : ((EntryHolder) firstIterator.next()))
                               : ((firstIterator == null) ? null : nextNonPinned());
                }
            } else
                return currentSubject.template;
        } else {
            // Later calls choose the source by the same test as the switch above, so they keep
            // reading from the iterator made then; a null iterator yields null.
            return !( (manager.m_CachePolicy == 1)
                || manager.memoryOnly 
                ) ? (!manager.pinningEnabled
                    ? ((firstIterator == null) ? null :
                    ((EntryHolder) firstIterator.next()))
                    : ((firstIterator == null) ? null : nextNonPinned()))
                : ((secondIterator == null) ? null : nextExpiredFromIter(  ));
        }
    }

    /**
     * Closes whichever outside iterators were created and frees the list cursor before the base
     * class closes.
     */
    public void close() throws SAException {
        if( firstIterator != null ) firstIterator.close();
        if( secondIterator != null ) secondIterator.close();
        if( currentList != null ) {
			currentList.freeSLHolder( scanHolder );
		}
        super.close();
    }


    /** Move to the first type with available pinned data. */
    private void advanceScan() throws SAException{
        // Cleared first so callers learn from currentSubject alone whether this call found an
        // entry.
        currentSubject = null;
        // After all types are used up, typeIndex stays past the end and every later call returns
        // with nothing.
        if( typeNumbers == null || typeIndex >= typeNumbers.size() ){
            return;
        }
        // On later calls the current type is resumed before moving on, so entries left in its
        // lists are not skipped.
        if (!firstPass) {
            scanNextType();
            if (currentSubject != null)
                return;
        } else {
            firstPass = false;
            typeIndex = -1; // set to -1 so typeIndex++ will set it to 0.
        }

        typeIndex++;
        while (typeIndex < typeNumbers.size()) {
            // Clearing classInfo makes selectFromLists load the new type's lists instead of
            // reusing the previous type's state.
            classInfo = null;
            scanNextType();
            if (currentSubject != null)
                return;
            else
                typeIndex++;
        }
    }


    /**
     * Indexed types go through selectFromLists and unindexed ones through selectStoredList; an
     * unknown type leaves currentList null, which ends the scan of that type.
     */
    private void selectSource(final int objectType, final TypeInfo typeInfo)
        throws SAException {
        if( typeInfo != null ){
            if( typeInfo.getFirstIndex() == null ){   //not indexed on any field
                selectStoredList( typeInfo, objectType );
            } else {
                selectFromLists( typeInfo, objectType );
            }
        } else {
            currentList = null;
        }
    }


    /**
     * Each call yields the next non-empty list in this order: the forward or backward list, then
     * the resolved list (object type 3 only), then the default or secondary list. A null
     * currentList marks both the start of the sequence and its end.
     */
    private void selectStoredList(final TypeInfo typeInfo,
        final int objectType) throws SAException {
        if( currentList == null ){
            storedDone = false;
            // sharedDone starts false only when the type is resolved and its resolve field is not
            // flagged as indexed, which enables the resolved-list step.
            if( typeInfo.isResolved()
              && !typeInfo.getIndexFlags()[typeInfo.getResolvedIndex()]
              ) {   //resolve field
                sharedDone = false;
            } else {
                sharedDone = true;   //no shared index
            }
            switch( objectType ){
                case 2:
                case 4:
                    currentList = typeInfo.getForwardList();
                    // A non-empty list is returned for scanning; an empty one falls through to the
                    // next step.
                    if( !currentList.isEmpty() ) return;
                    break;
                case 3:
                case 5:
                    currentList = typeInfo.getBackwardList();
                    if( !currentList.isEmpty() ) return;
                    break;
                default:
                    throw new SAException( "Internal Error: invalid object type: "
                        + objectType );
            }
        }

        if( !sharedDone ){   //scan shared list first
            sharedDone = true;
            // Only object type 3 reads the resolved list; for other types this step just marks
            // itself done.
            if( objectType == 3 ){
                currentList = typeInfo.getResolvedList();
                if( !currentList.isEmpty() ) {
					return;
				}
            }
        }

        if( !storedDone ){   //scan this list next
            storedDone = true;
            switch( objectType ){
                case 2:
                case 4:
                    currentList = typeInfo.getDefaultList();
                    if( !currentList.isEmpty() ) return;
                    break;
                case 3:
                case 5:
                    currentList = typeInfo.getSecondaryList();
                    if( !currentList.isEmpty() ) return;
                    break;
                default:
                    throw new SAException( "Internal Error: invalid object type: "
                        + objectType );
            }
        }
        // Null here ends the sequence, so scanNextType stops this type and the next call starts
        // afresh.
        currentList = null;
    }


    /**
     * Indexed counterpart of selectStoredList. The order is each index value list, then the
     * resolved list, then the index's secondaryReadList or secondaryWriteList, then the default or
     * secondary list.
     */
    private void selectFromLists(final TypeInfo typeInfo,
        final int objectType) throws SAException {
        if( classInfo == null ){
            loadLists( typeInfo, objectType );   //loads field lists
            pinnedDone = false;
            storedDone = false;
            listsDone = false;
            if( typeInfo.isResolved()
              && !typeInfo.getIndexFlags()[typeInfo.getResolvedIndex()]
              ) {   //resolve field
                sharedDone = false;
            } else {
                sharedDone = true;   //no shared index
            }
        }

        if( !listsDone ){
            int size = listsOfLists.size();
            // listsIndex is kept between calls and advanced before returning, so the next call
            // resumes after the list just handed out. For example, with three arrays where only
            // the second is non-empty, the first call returns it with listsIndex at 2, and the
            // next call finds nothing and sets listsDone.
            for( ; listsIndex < size; listsIndex++ ){
                IStoredList[] lists = (IStoredList[]) listsOfLists.get( listsIndex );
                if( lists != null ){
                    currentList = lists[0];
                    if( !currentList.isEmpty() ) {
						listsIndex++;
                        return;
					}
                }
            }
            listsDone = true;
            // Dropped once used up, since later steps do not need it.
            listsOfLists = null;
        }

        if( !sharedDone ){   //scan shared list next
            sharedDone = true;
            if( objectType == 3 ){
                currentList = typeInfo.getResolvedList();
                if( !currentList.isEmpty() ) {
					return;
				}
            }
        }

        if( !pinnedDone ){   //scan pinned list next
            pinnedDone = true;
            switch( objectType ){
                case 2:
                case 4:
                    currentList = classInfo.secondaryReadList;
                    if( !currentList.isEmpty() ) return;
                    break;
                case 3:
                case 5:
                    currentList = classInfo.secondaryWriteList;
                    if( !currentList.isEmpty() ) return;
                    break;
                default:
                    throw new SAException( "Internal Error: invalid object type: "
                        + objectType );
            }
        }

        if( !storedDone ){   //scan stored list last
            storedDone = true;
            switch( objectType ){
                case 2:
                case 4:
                    currentList = typeInfo.getDefaultList();
                    if( !currentList.isEmpty() ) return;
                    break;
                case 3:
                case 5:
                    currentList = typeInfo.getSecondaryList();
                    if( !currentList.isEmpty() ) return;
                    break;
                default:
                    throw new SAException( "Internal Error: invalid object type: "
                        + objectType );
            }
        }
        currentList = null;
    }


    /**
     * Moves from scanHolder to the first entry whose expiration time is at or before now, leaving
     * scanHolder past it so the next call continues from the following element. Holders with no
     * subject are skipped, and reaching a null holder leaves currentSubject null.
     */
    private void skipToExpired(){
        while( scanHolder != null ){
            EntryWrapper subject = (EntryWrapper) scanHolder.getSubject();
            if( subject != null
              && subject.template.m_ExpirationTime <= SystemTime.timeMillis()
              ) {   //return expired
                currentSubject = subject;
                scanHolder = currentList.next( scanHolder );
                return;
            } else {   //skip to next
                scanHolder = currentList.next( scanHolder );
            }
        }
        currentSubject = null;
    }


    private void scanNextType()
        throws SAException {
        currentSubject = null;
        // A list left over from an earlier call is drained first, continuing from the saved
        // cursor.
        if( currentList != null ){   //skip through current list
            skipToExpired();   //next starts at pos in holder
            if( currentSubject != null ) {
				return;
			}
        }
        // advanceScan has already checked that typeIndex is in range.
        int typeNumber = ((Integer) typeNumbers.get( typeIndex )).intValue();
        int objectType = ((Integer) objectTypes.get( typeIndex )).intValue();

        TypeInfo typeInfo = manager.getState().typeIndexes.get(typeNumber);
        // Each selected list gets a fresh scan; if it holds no expired entry, the next list is
        // selected until one yields an entry or the sequence ends.
        do {
            selectSource( objectType, typeInfo );
            if( currentList == null ) {
				return;   //no more lists for this type
			}
            scanHolder = currentList.establishListScan( false );
            skipToExpired();
        } while( currentSubject == null );   //scan until something found
    }


    /**
     * Object types 3 and 5 take their lists from notifyTemplatesByValue, and 2 and 4 from readTemplatesByValue, in the
     * map's enumeration order. listsIndex restarts at 0.
     */
    private void loadLists(final TypeInfo typeInfo, final int objectType)
        throws SAException {
        // Also serves as the non-null marker that stops selectFromLists from reloading on later
        // calls.
        classInfo = typeInfo.getFirstIndex();
        listsOfLists = new ArrayList();
        listsIndex = 0;
        switch( objectType ){
            case 3:
            case 5:
            {
                Enumeration iter = classInfo.notifyTemplatesByValue.elements();
                while( iter.hasMoreElements() ) listsOfLists.add( iter.nextElement() );
            }
            break;

            case 2:
            case 4:
            {
                Enumeration iter = classInfo.readTemplatesByValue.elements();
                while( iter.hasMoreElements() ) listsOfLists.add( iter.nextElement() );
            }
            break;

            default:
                throw new SAException( "Internal Error: invalid object type: "
                    + objectType );
        }
    }


    /** Return the next expired Entry from the cache iterator.
     */
    private EntryHolder nextExpiredFromIter() throws SAException {
        EntryHolder entry = null;
        // An expiration time equal to now counts as expired; for example, at now 1000 an entry
        // with 1000 is returned and one with 1001 is skipped.
        do {
            entry = (EntryHolder) secondIterator.next();
            if( entry == null ) return null;
        } while( entry.m_ExpirationTime > SystemTime.timeMillis() );
        return entry;
    }
    
    
    /** Return the next entry that should be scanned from the
     * StorageAdapter, taking pinned entries into account.
     */
    private EntryHolder nextNonPinned() throws SAException {
        // For each storage entry: not pinned is returned as read; pinned and forced is skipped;
        // pinned with no cached PEntry gives the storage copy; an expired cached copy is returned
        // in its place; a cached copy still live is skipped. Null from the iterator ends the
        // search.
        EntryHolder backVal = null;
        do {
            backVal = (EntryHolder) firstIterator.next();
            if( backVal == null ) return null;
            CacheEngine.PinnedInfo info = (CacheEngine.PinnedInfo) manager.pinnedEntries.get( backVal.m_UID );
            if( info == null ) {    //the entry is not pinned.
				return backVal;
			}
            if( info.forced ) {    //entry is forced into cache
				continue;   //skip it
			}
            PEntry pvalue =  (PEntry) manager.getState().entries.get( backVal.m_UID );
            if( pvalue == null ){   //return entry from SA
				return backVal;
			}
            if( pvalue.m_EntryHolder.m_ExpirationTime <= SystemTime.timeMillis() )
				{return pvalue.m_EntryHolder;}
        } while ( true );
    }


    /**
     * Generic iterator entry point; same result as nextEntry.
     */
    public Object next()
        throws SAException {
        return nextEntry();
    }
}
