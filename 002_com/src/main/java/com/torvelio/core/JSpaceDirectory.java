/*
 * Keeps the space's registry of entry classes: a name-keyed table of TypeTableEntry records, a
 * TypeTreeNode hierarchy rooted at java.lang.Object, per-class superclass and subclass lists
 * (breadth-first), and lookup sets for subtype tests. handleEntryType reads the volatile table
 * without locking and falls back to the synchronized handleMissingEntryType when a type is new,
 * inactive or still needs FIFO finalization. Structural changes are copy-on-write: the table is
 * cloned, tree back references are moved to the clones, the clone is edited and persisted through
 * the cache manager, and then it replaces m_TypeTable in one assignment. On a warm start, entries
 * are loaded with putTypeTableEntry and prepareTree rebuilds the links; on a cold start,
 * initDirectory creates the root.
 */
package com.torvelio.core;

import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.support.StreamMarshObjectConvertor;
import com.torvelio.core.cache.Context;
import com.torvelio.core.exception.internal.DirectoryInternalSpaceException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.JSpaceUtilities;

import java.util.concurrent.CopyOnWriteArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.UnusableEntryException;
import net.jini.space.InternalSpaceException;

/**
 * 
 * Main class directory of the space.
 * <p>
 * Holds all classes in the space - their bfs order(needed for space operation)
 * and superclasses order.
 * 
 */
public class JSpaceDirectory {

	/**
	 * Root node of the class hierarchy. Its nodes are shared by successive copies of the table;
	 * cloneTypeTableHash repoints each node's entry to the newest copy.
	 */
	private TypeTreeNode m_TypeTree;
	
	/**
	 * Replaced as a whole, never edited in place by insertions or drops, so lock-free readers in
	 * handleEntryType see either the old map or the finished new one.
	 */
	private volatile HashMap<String, TypeTableEntry> m_TypeTable;

	private final String m_SpaceName;

	private JSpaceEngine m_Engine;

	/**
	 * Class name to the set of that class plus all its superclasses, filled by
	 * makeSuperClassesNames and used by isSuperClass.
	 */
	private Hashtable<String, HashSet<String>> m_AllSuperClasses;

	/**
	 * Class name to the set of that class plus all its subclasses, filled by makeBFSNames and used
	 * by isSubClass.
	 */
	private Hashtable<String, HashSet<String>> m_AllSubClasses;

	/**
	 * Buckets class names by String.hashCode(), so two names with the same hash share one list.
	 */
	private HashMap<Integer, CopyOnWriteArrayList<String>> m_ClassNamesCodes;
	public static final String JAVA_LANG_OBJECT;
    public static final int NULL_CLASS_NUMERATION = 0 ;
	/**
	 * Last class number handed out; each new entry takes the pre-incremented value, so the root
	 * created on a cold start gets 1.
	 */
	private int m_ClassEnumerator = NULL_CLASS_NUMERATION;

	private static Logger _logger = Logger.getLogger("com.mileren.core.engine");
	
	static{
		JAVA_LANG_OBJECT=Object.class.getName();
	}
	
    /**
     * Space directory constructor. 
     */
	public JSpaceDirectory(String spaceName,JSpaceEngine engine) {
		m_TypeTable = new HashMap<String, TypeTableEntry>();
		m_SpaceName = spaceName;
		m_Engine = engine;
		m_AllSuperClasses = new Hashtable<String, HashSet<String>>();
		m_AllSubClasses= new Hashtable<String, HashSet<String>>();
		m_ClassNamesCodes = new HashMap<Integer, CopyOnWriteArrayList<String>>();
	}

    /**
     * Only a cold start builds the root here; a warm start is expected to load entries through
     * putTypeTableEntry and then call prepareTree, which creates the root if none was stored.
     */
    public void initDirectory(boolean warmStart)
    {
    	// on a cold start the root type has to be created
    	if (!warmStart) {
    		createAndHandleRoot();
    	}
    }


    /**
     * creates the root object (java.lang.Object) at initialization and registers
     * it at the space directory. if the cache is used and it is persistent impl
     * the root is stored there as well
     *
     */
	private synchronized void createAndHandleRoot() {

    	// At this point the root's breadth-first list and superclass list hold only the root
    	// itself, because the tree has no other nodes.
    	TypeTableEntry tte = new TypeTableEntry(++m_ClassEnumerator,JAVA_LANG_OBJECT);
		m_TypeTree = new TypeTreeNode(null,tte);
		tte.m_TreeNode=m_TypeTree;
		m_TypeTable.put(tte.m_ClassName, tte);
		tte.m_SubClassesBFSEntries   = m_TypeTree.makeBFS();
		tte.m_SuperClassesEntries    = tte.m_TreeNode.makeSuperClasses();
		tte.m_SubClassesNames        = makeBFSNames(tte.m_SubClassesBFSEntries, tte.m_ClassName);
		tte.m_SuperClassesNames      = makeSuperClassesNames(tte.m_SuperClassesEntries, tte.m_ClassName);
		tte.m_SubClassesEnumeration   = makeSubClassesEnumeration(tte.m_SubClassesBFSEntries);
		tte.m_SuperClassesEnumeration = makeSuperClassesEnumeration(tte.m_SuperClassesEntries);
		try {			
			Context context = null;
			// A persistent cache needs a context for the insert; with the in-memory adapter the
			// context stays null and handleTypeTableEntrySA returns immediately.
			// handleTypeTableEntrySA frees whatever context it gets, so this method does not free
			// it again.
			if (!m_Engine.m_CacheManager.m_IsMemorySA)
			{
				context = m_Engine.m_CacheContextFactory.getCacheContext(true);
			}
			handleTypeTableEntrySA(context, tte, 1);
		}
		catch (SAException ex) {

			JSpaceUtilities.throwDirectoryInternalSpaceException(ex.toString(), ex);

		}

    }
    
    public void putTypeTableEntry(String classname, TypeTableEntry tte){
        // Keeps the counter at the highest number seen so entries created later never reuse a
        // loaded number; for example, loading entries numbered 3 and 7 leaves it at 7, and the
        // next new class gets 8.
        m_ClassEnumerator = Math.max(tte.m_ClassNumeration, m_ClassEnumerator);
    	m_TypeTable.put(classname, tte);
    	addClassNameCodes(classname);
    }

    
    public TypeTableEntry handleEntryType(IGSEntry entry, boolean templateOperation)
            throws UnusableEntryException, UnknownTypeException {
        // Lock-free fast path. A missing or inactive type, or one a non-template operation still
        // has to finalize for FIFO, is wrapped in a packet and passed on. Any other active type
        // found here is returned without checksum checks.
        final HashMap<String, TypeTableEntry> typeTable = this.getSafeTypeTable();
        TypeTableEntry typeEntry = typeTable.get(entry.getClassName());
        // Template operations skip the FIFO condition, so an active type that is not yet
        // FIFO-finalized is still returned from here for a template.
        if (typeEntry == null || typeEntry.m_Inactive || (!templateOperation && !typeEntry.m_FifoFinalized)) {
            typeEntry = handleEntryType(new EntryPacket(entry), templateOperation);
        }
        return typeEntry;

    }

    /**
     * Updates directory with new type. also called for template.
     *
     * @param packet the Intemal Entry Representation
     * @param templateOperation - indication whether this type handling takes place in the context of
     * space operation with template or not; template operations do not finalize the class for FIFO.
     *
     * @return entry type needed by search representation
     * @throws UnusableEntryException
     * @throws UnknownTypeException .
     */
    public TypeTableEntry handleEntryType( EntryPacket packet , 
			boolean templateOperation )throws UnusableEntryException, UnknownTypeException 
    {
        TypeTableEntry typeEntry;
        // A single read of the volatile field, so the lookup and the checks below all work on the
        // same snapshot.
        HashMap<String, TypeTableEntry> typeTable = this.getSafeTypeTable();
        typeEntry = typeTable.get( packet.m_ClassName );
        //handle non existing class or non active class or operation does not support FIFO yet 
        boolean needsFifoFinalized = !templateOperation && 
                (typeEntry == null || !typeEntry.m_FifoFinalized);
        //if exists and active and fifo finalized - do checksum verification and return
        if( typeEntry != null && !typeEntry.m_Inactive && !needsFifoFinalized) {
            // A mismatch in any of the three checksums (superclasses, field names, field types)
            // rejects the entry; doChecksumsMatch logs both versions before this exception is
            // thrown.
            if( !doChecksumsMatch( packet , typeEntry ) ) {
                throw new DetailedUnusableEntryException(
                    new StringBuffer().append( "Incompatible Class Change Error.\n" )
                        .append( "An incompatible class change has occurred for class [" )
                        .append( packet.m_ClassName )
                        .append( "].\n" )
                        .append( "Either its field names, field types and/or super classes don't match the current version in space. " )
                        .append( "\nTo resolve this problem please clean the space server and restart your application." )
                        .append( "\nRefer to the log output for additional info." ).toString() );
            }
        }
        else {
            //missing/inactive/not fifo finalized -- add to directory or finalize for fifo
            typeEntry = handleMissingEntryType(packet, needsFifoFinalized);
        }
        return typeEntry;
    }

    /**
     * handles registration of new class
     * @param packet - EntryPacket
     * @throws UnknownTypeException - if class have insufficient fields
     * @return - updated or new type table entry
     */
	private synchronized TypeTableEntry handleMissingEntryType(EntryPacket packet , 
	        boolean needsFifoFinalized) throws UnusableEntryException, UnknownTypeException 
	{
		// Read again under the lock, because another thread may have registered or reactivated the
		// class after the lock-free lookup failed.
		TypeTableEntry typeEntry = m_TypeTable.get( packet.m_ClassName );
		HashMap<String, TypeTableEntry> localTypeTable;

		if ( typeEntry == null ) //first instance of this type
		{
			if (!isSufficientData(packet))
				throw new UnknownTypeException(
						"Insufficient Data In Class : " +
						packet.m_ClassName,packet.m_ClassName);

			// missing super classes are inserted first, from the top of the
			// hierarchy downwards, and then the class itself

            localTypeTable = cloneTypeTableHash(m_TypeTable);
            // packet.m_SuperClasses is read as nearest parent first: index 0 is the direct parent
            // and the last cell is the topmost class under java.lang.Object.
            int size = packet.m_SuperClasses.length;

			if ( size > 0 ) {
				// The topmost superclass is attached directly under the java.lang.Object node when
				// it is missing from the table.
				String firstParent = packet.m_SuperClasses[size - 1];
                TypeTableEntry tte = localTypeTable.get(firstParent);
				if ( tte == null ) {		
			        TypeTableEntry newTTE = new TypeTableEntry(++m_ClassEnumerator, firstParent);
                    localTypeTable.put(firstParent, newTTE);
					TypeTableEntry parentTTE = localTypeTable.get(JAVA_LANG_OBJECT);
					newTTE.m_TreeNode = new TypeTreeNode(parentTTE.m_TreeNode,
							newTTE);
					parentTTE.m_TreeNode.addChild(newTTE.m_TreeNode);
					buildBFSAndSuperClasses(newTTE);
					setFifoTypeTableEntry(newTTE , packet.m_FifoOrder , needsFifoFinalized);
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine("New Type Table Entry Has Just Registered : " + newTTE.m_ClassName);
                    }
				}

				// Walks down from the class below the topmost one; each missing class is attached
				// to the entry at pos+1, which the previous step guarantees is present. For class
				// C with m_SuperClasses {B, A}, A is handled above, B is created under A here, and
				// C is then created under B.
				for (int pos = size - 2; pos >= 0; pos--) {// creating the intermediate
					// classes, the topmost (last cell) class was handled above
					TypeTableEntry te = localTypeTable.get(packet.m_SuperClasses[pos]);
					if ( te == null ) {
				        TypeTableEntry newTTE = new TypeTableEntry(++m_ClassEnumerator, packet.m_SuperClasses[pos]);
                        localTypeTable.put(newTTE.m_ClassName, newTTE);
                        TypeTableEntry parentTTE = localTypeTable.get(packet.m_SuperClasses[pos+1]);
						newTTE.m_TreeNode = new TypeTreeNode(parentTTE.m_TreeNode,newTTE);
						parentTTE.m_TreeNode.addChild(newTTE.m_TreeNode);
						buildBFSAndSuperClasses(newTTE);
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine("New Type Table Entry Has Just Registered : " + newTTE.m_ClassName);
                        }
					}
				}

				// and last but not least we will insert the class as well
				TypeTableEntry parent = localTypeTable.get(packet.m_SuperClasses[0]);
				// Creating an entry under parent invalidates the descendant lists of every
				// ancestor, which buildBFSAndSuperClasses recomputes and persists.
				TypeTableEntry newTTE = handleTypeTableEntry(packet, parent.m_TreeNode, localTypeTable, needsFifoFinalized);
			    buildBFSAndSuperClasses(newTTE);
				// Publishes the edited clone; until this assignment, lock-free readers still use
				// the previous table.
				m_TypeTable = localTypeTable;
				return newTTE;
			}

			else {
				// This is the live root, but after cloning its shared tree node already refers to
				// the cloned root, so the new node is attached to the copy.
				TypeTableEntry parent = m_TypeTable.get(JAVA_LANG_OBJECT); // 
				// get java.langObject
				// node

                TypeTableEntry newTTE = handleTypeTableEntry(packet, parent.m_TreeNode, localTypeTable, needsFifoFinalized);
                setFifoTypeTableEntry(newTTE, packet.m_FifoOrder, needsFifoFinalized);
				buildBFSAndSuperClasses(newTTE);
				m_TypeTable = localTypeTable;
				return newTTE;
			}

		} 
		else  {
			// An active type that is already FIFO-finalized, or a template request for it, falls
			// through and is returned unchanged.
			if (typeEntry.m_Inactive || needsFifoFinalized) { //active and need fifo finalization or inactive.
				//reinstantiated this classes's types
				if (typeEntry.m_Inactive && !isSufficientData(packet)) {
			        throw new UnknownTypeException(
			                "Insufficient Data In Class : " +
			                packet.m_ClassName,packet.m_ClassName);
			    }             
	                
	            // With a persistent adapter, a clone is updated and stored first; the live entry
	            // is changed only after the store succeeds, so a failed store leaves the entry
	            // that readers see unchanged.
	            if (m_Engine.m_CacheManager.m_IsMemorySA)
	            {
	                handleTypeTableEntry(packet, typeEntry, needsFifoFinalized);
	            }
	            else
	            {
	    			TypeTableEntry cloneTypeTableEntry = (TypeTableEntry) typeEntry.clone();		
	    			// handle checksum only when first time inserting the class, then next
	    			// time just update it
	    			handleTypeTableEntry(packet, cloneTypeTableEntry, needsFifoFinalized);
	    			handleTypeTableEntrySA(cloneTypeTableEntry, 2);
	    			handleTypeTableEntry(packet, typeEntry, needsFifoFinalized);
	            }
			}
			return typeEntry;
		}
	}

    /**
     * set class for fifo by packet descriptor.
     * @param tte - type table entry
     * @param isFifo - is class is for fifo operations
     * @param needsFifoFinalized
     */
    private  void setFifoTypeTableEntry(TypeTableEntry tte, boolean isFifo , boolean needsFifoFinalized) {
        // Marking a class FIFO registers it with the engine and asks the cache manager for its
        // FIFO set; finalization is a separate flag set only for non-template operations.
        if (isFifo)
        {
            tte.m_FifoSupported = true;              
            m_Engine.m_FifoClassNames.add(tte.m_ClassName);
            m_Engine.m_CacheManager.ensureFifoSetForClass(tte.m_ClassName);
        } 
        if (needsFifoFinalized)
            tte.m_FifoFinalized = true;
    }

    /**
     * set/unset class for fifo by user request. 
     * @param className - class name
     * @param enableFifo - is class is for fifo operations
     * @return previous fifo support state of the class
     * @throws InternalSpaceException
     */
   private synchronized boolean handleEnabledFifoClass(String className , boolean enableFifo ) {
        // Returns the FIFO state from before the call. Only the disable path removes the name from
        // the engine's FIFO set; the entry flag is stored with update code 2 only when the state
        // changes.
        Context context = null;
        try {
                context = m_Engine.m_CacheContextFactory.getCacheContext();
                TypeTableEntry typeEntry = m_TypeTable.get( className );
                if (typeEntry == null)
                    throw new DirectoryInternalSpaceException("setClassForFifo called for non-existing class : " + className);                
                
                boolean res = typeEntry.m_FifoSupported; 
                if (res != enableFifo)
                {
                    if (!enableFifo)
                        m_Engine.m_FifoClassNames.remove( className );

                    typeEntry.m_FifoSupported = enableFifo;
                    handleTypeTableEntrySA(typeEntry, 2);
                }
                
                // The cache manager is notified only for active classes; for a dropped class, only
                // the stored flag changes.
                if (!typeEntry.m_Inactive)
                    m_Engine.m_CacheManager.handleEnabledFifoClass( context , typeEntry.m_ClassNumeration, className, enableFifo);
                
                return res;

            } catch ( SAException ex ) {
                throw new InternalSpaceException(ex.getMessage(), ex);
        }   
        finally{
            if (context!=null)
				try{
					m_Engine.m_CacheContextFactory.freeCacheContext(context);
				}catch(SAException ex){
					throw new InternalSpaceException(ex.getMessage(),ex);
				}
        }
   }
    
    /** mark class as inactive. called when dropping class
     */
    public synchronized void dropClass(String className){
        // Throws if the class is unknown or already inactive. The drop works on a clone of the
        // table, so readers keep the full entry until the swap at the end.
        Context context = null;
        try{
            context = m_Engine.m_CacheContextFactory.getCacheContext();
            TypeTableEntry typeEntry = m_TypeTable.get( className );
            if (typeEntry == null)
                throw new DirectoryInternalSpaceException("internal error - dropClass " + className + " class does not exist");
            
            // The class is looked up again in the clone because the cloned entry, not the live
            // one, is the object that gets changed.
            HashMap<String, TypeTableEntry> localTypeTable = cloneTypeTableHash(m_TypeTable);
            typeEntry = localTypeTable.get( className );
            if (typeEntry == null)
                throw new DirectoryInternalSpaceException("internal error - dropClass " + className + " class does not exist");

            if (typeEntry.m_Inactive)
                throw new DirectoryInternalSpaceException("internal error - dropClass " + className + " class not active");
            
            //update flags;
            m_Engine.m_FifoClassNames.remove( className ) ;
            // The layout fields are cleared, but the class number, tree node and hierarchy lists
            // stay, so the class keeps its place in the tree and can later be reactivated from a
            // packet.
            typeEntry.m_Inactive = true;
            typeEntry.m_FieldsNames = null;
            typeEntry.m_FieldsTypes = null;
            typeEntry.m_FieldsTypesChecksum = 0;
            typeEntry.m_FieldsNamesChecksum = 0;
            typeEntry.m_IndexedFields = null;
            typeEntry.m_Replicatable = false;
            typeEntry._objectFormat = 0;

            // Stored with update code 2 before the swap, so a store failure throws and leaves the
            // published table unchanged.
            handleTypeTableEntrySA(typeEntry, 2);    
            //update shallow copy
            m_TypeTable = localTypeTable;
        }
        catch (SAException ex) {
            JSpaceUtilities.throwDirectoryInternalSpaceException(ex.toString(), ex);
        }
        finally{
            if (context!=null)
				try{
					m_Engine.m_CacheContextFactory.freeCacheContext(context);
				}catch(SAException ex){
					JSpaceUtilities.throwDirectoryInternalSpaceException(ex.getMessage(), ex);
				}
        }
    }

   
	/**
	 * Operation codes: 1 is passed when an entry is first stored and 2 when an already stored
	 * entry changes; both go straight to the cache manager.
	 */
	private void buildBFSAndSuperClasses(TypeTableEntry newTTE) {
		newTTE.m_SuperClassesEntries		= newTTE.m_TreeNode.makeSuperClasses();
		newTTE.m_SuperClassesNames 			= makeSuperClassesNames(newTTE.m_SuperClassesEntries, newTTE.m_ClassName);
		newTTE.m_SuperClassesEnumeration 	= makeSuperClassesEnumeration(newTTE.m_SuperClassesEntries);
		newTTE.m_SubClassesBFSEntries		= newTTE.m_TreeNode.makeBFS();
		newTTE.m_SubClassesNames 			= makeBFSNames(newTTE.m_SubClassesBFSEntries, newTTE.m_ClassName);
		newTTE.m_SubClassesEnumeration 		= makeSubClassesEnumeration(newTTE.m_SubClassesBFSEntries);

        // The new entry is stored before its relatives, whose updated lists refer to it.
        handleTypeTableEntrySA(newTTE,1);
        
		// Every class in the superclass list gains a descendant, so its breadth-first list, names
		// and numbers are rebuilt and stored again.
		for (TypeTableEntry tte:newTTE.m_SuperClassesEntries){
			tte.m_SubClassesBFSEntries	= tte.m_TreeNode.makeBFS();
			tte.m_SubClassesNames 		= makeBFSNames(tte.m_SubClassesBFSEntries, tte.m_ClassName);
			tte.m_SubClassesEnumeration = makeSubClassesEnumeration(tte.m_SubClassesBFSEntries);
			handleTypeTableEntrySA(tte,2) ;
		}

		// Classes below the new entry have their ancestor lists rebuilt; for a newly inserted
		// leaf, its breadth-first list holds only itself.
		for (TypeTableEntry tte:newTTE.m_SubClassesBFSEntries){
			tte.m_SuperClassesEntries	     = tte.m_TreeNode.makeSuperClasses();
			tte.m_SuperClassesNames 		 = makeSuperClassesNames(tte.m_SuperClassesEntries, tte.m_ClassName);
			tte.m_SuperClassesEnumeration = makeSuperClassesEnumeration(tte.m_SuperClassesEntries);
			handleTypeTableEntrySA(tte,2) ;
		}
	}


	/**
	 * Creates and links a node for a class described by a full packet and adds it to the given
	 * (cloned) table; callers still have to run buildBFSAndSuperClasses.
	 */
	private TypeTableEntry handleTypeTableEntry(EntryPacket packet, TypeTreeNode parent,
			HashMap<String, TypeTableEntry> typeTable, boolean needsFifoFinalized) {
		
        TypeTableEntry newTTE = new TypeTableEntry(++m_ClassEnumerator, packet);
        setFifoTypeTableEntry(newTTE, packet.m_FifoOrder, needsFifoFinalized);	
		newTTE.m_TreeNode = new TypeTreeNode( parent ,newTTE );
		parent.addChild( newTTE.m_TreeNode );
		typeTable.put( newTTE.m_ClassName, newTTE );

        if( _logger.isLoggable( Level.FINE ) ) {
            _logger.fine( "New Type Table Entry Has Just Registered : "
                    + newTTE.m_ClassName );
        }
		return newTTE;
	}
	
    /**
     * Reuses an existing entry: only an inactive one takes over the packet's layout and checksums,
     * while FIFO flags are applied in both cases.
     */
    private void handleTypeTableEntry(EntryPacket packet , TypeTableEntry tte, boolean needsFifoFinalized)
    {
        // A reactivated class takes whatever layout the packet carries, so later checksum checks
        // compare against this new version rather than the one that was dropped.
        if (tte.m_Inactive) //inactive class - take its layout from the packet
        {
            tte.m_FieldsNamesChecksum = packet.m_FieldsNamesChecksum;
            tte.m_FieldsTypesChecksum = packet.m_FieldsTypesChecksum;
            tte.m_SuperClassesChecksum = packet.m_SuperClassesChecksum;
            tte.m_CodeBase = packet.m_CodeBase;
            tte.m_FieldsNames = packet.m_FieldsNames;
            tte.m_FieldsTypes = packet.m_FieldsTypes;
			tte.m_IndexedFields = packet.m_IndexIndicators;
			tte.m_Replicatable = packet.m_Replicatable;
            tte.m_Inactive = false;             	            
            tte._objectFormat = packet._objectFormat;
        }
        setFifoTypeTableEntry(tte, packet.m_FifoOrder, needsFifoFinalized);
        if( _logger.isLoggable( Level.FINE ) ) {
            _logger.fine( "Update Type Table Entry  : " + tte.m_ClassName );
        }        
	}

	/**
	 * Returns the names in breadth-first order and, as a side effect, refreshes this class's entry
	 * in m_AllSubClasses; the set also holds the class itself, so isSubClass(x, x) is true.
	 */
	private String[] makeBFSNames(List<TypeTableEntry> bfsEntries, String className) {
		String[] names = new String[bfsEntries.size()];
		int pos = 0;
		String nextname;
		HashSet<String> mysubs = new HashSet<String>();
		mysubs.add(className);
		for (TypeTableEntry entry : bfsEntries) {
			nextname=entry.m_ClassName;
			names[pos++] = nextname;
			mysubs.add(nextname);
		}
		m_AllSubClasses.put(className, mysubs);

		return names;
	}

	/**
	 * Like makeBFSNames, but for ancestors: it also rewrites m_AllSuperClasses for the class,
	 * including the class itself.
	 */
	private String[] makeSuperClassesNames(List<TypeTableEntry> superClasses, String className) {
		int pos = 0;
		String nextname;
		String[] names = new String[superClasses.size()];
		HashSet<String> mysupers = new HashSet<String>();
		mysupers.add(className);
		for (TypeTableEntry entry : superClasses) {
			nextname=entry.m_ClassName;
			names[pos++] =nextname;
			mysupers.add(nextname);
		}
		m_AllSuperClasses.put(className, mysupers);
		return names;
	}

	/**
	 * Class numbers in the same order as the superclass entries, so position i matches
	 * m_SuperClassesNames[i].
	 */
	private int[] makeSuperClassesEnumeration(List<TypeTableEntry> superClasses) {
		int pos = 0;
		int[] superClassesEnum = new int[superClasses.size()];

		for (TypeTableEntry entry : superClasses) 
			superClassesEnum[pos++] = entry.m_ClassNumeration;

		return superClassesEnum;
	}
	
	private int[] makeSubClassesEnumeration(List<TypeTableEntry> subClasses) {
		int pos = 0;
		int[] subClassesEnum = new int[subClasses.size()];

		for (TypeTableEntry entry : subClasses) 
			subClassesEnum[pos++] = entry.m_ClassNumeration;

		return subClassesEnum;
	}

	/**
	 * A first registration or a reactivation needs field names, field types, superclasses and
	 * values; missing any one of them makes the caller throw UnknownTypeException.
	 */
	private boolean isSufficientData(EntryPacket packet) {
		return packet.m_FieldsNames != null && packet.m_FieldsTypes != null &&
				packet.m_SuperClasses != null && packet.m_FieldsValues != null;
				 
	}
	
	/**
	 * All three checksums must be equal. The SEVERE log shows the stored and supplied names next
	 * to their checksums so the changed part can be identified.
	 */
	private boolean doChecksumsMatch( EntryPacket packet , TypeTableEntry tte ) {
	    boolean match = tte.m_SuperClassesChecksum == packet.m_SuperClassesChecksum &&
                       tte.m_FieldsNamesChecksum == packet.m_FieldsNamesChecksum &&
                       tte.m_FieldsTypesChecksum == packet.m_FieldsTypesChecksum;
	    if(!match && _logger.isLoggable(Level.SEVERE)) {
            _logger.log(Level.SEVERE, "Incompatible Class Change Error - an incompatible class change has occurred.\n\n Class information held at server:" +
                "\n\t super-classes: " + asList(tte.m_SuperClassesNames) +", checksum: "+tte.m_SuperClassesChecksum +
                "\n\t field-names: " + asList(tte.m_FieldsNames) +", checksum: "+tte.m_FieldsNamesChecksum +
                "\n\t field-types: " + asList(tte.m_FieldsTypes) + ", checksum: "+tte.m_FieldsTypesChecksum+
                "\n\n Class information supplied for " + packet.m_ClassName + " :"+
                "\n\t super-classes: " + asList(packet.m_SuperClasses) +", checksum: "+packet.m_SuperClassesChecksum +
                "\n\t field-names: " + asList(packet.m_FieldsNames) +", checksum: "+packet.m_FieldsNamesChecksum +
                "\n\t field-types: " + asList(packet.m_FieldsTypes) + ", checksum: "+packet.m_FieldsTypesChecksum);
        }
        return match;
	}

    /**
     * utility method when reporting on error translates an array to a list 
     */
    private static List<String> asList(String[] list) {
        if (list==null)
            return null;
        return Arrays.asList(list);
    }
	
	/**
	 * Returns the current published map without locking; callers should treat it as read-only,
	 * because writers replace it rather than edit it.
	 */
	public HashMap<String, TypeTableEntry> getSafeTypeTable(){
		return m_TypeTable;
	}
    /**
     * Two passes: the first copies each entry and its lists, which still point to the old entries;
     * the second repoints list elements to the clones by class name; traverseTree then moves the
     * shared tree nodes to the clones.
     */
    private HashMap<String, TypeTableEntry> cloneTypeTableHash(HashMap<String, TypeTableEntry> entriesHash){		
		HashMap<String, TypeTableEntry> clonedHash = new HashMap<String, TypeTableEntry>();
		Iterator<Map.Entry<String, TypeTableEntry>>  it = entriesHash.entrySet().iterator();
		
		Map.Entry<String, TypeTableEntry> element;
		String tteClassName;
		TypeTableEntry tteSource;		
		TypeTableEntry tte;
		//Create a deep clone of each HashTableEntry
		while(it.hasNext())
		{
			element = it.next();
			tteClassName = element.getKey();
			tteSource = element.getValue();
			tte = null;
			// Inactive entries are rebuilt from number and name only, since dropClass has nulled
			// their field arrays and cloning those would fail.
			if (tteSource.m_Inactive)
				tte = new TypeTableEntry(tteSource.m_ClassNumeration, tteSource.m_ClassName);
			else
			{
				tte = (TypeTableEntry)tteSource.clone();
				tte.m_FieldsNames = (String[])tteSource.m_FieldsNames.clone();
				tte.m_FieldsTypes = (String[])tteSource.m_FieldsTypes.clone();
				tte.m_IndexedFields =(boolean[])tteSource.m_IndexedFields.clone();
			}
			//Create new ArrayList of references to the TypeTableEntries in cloned tables
			ArrayList<TypeTableEntry> supClassList = (ArrayList<TypeTableEntry>)tteSource.m_SuperClassesEntries;
			// The casts require the hierarchy lists to be ArrayLists, which holds for lists built
			// by prepareTree; cloning the list copies references only, and the second pass fixes
			// them.
			tte.m_SuperClassesEntries =  (List<TypeTableEntry>)supClassList.clone();			
			tte.m_SuperClassesNames = (String[])tteSource.m_SuperClassesNames.clone();
			tte.m_SuperClassesEnumeration = (int[])tteSource.m_SuperClassesEnumeration.clone();

			ArrayList<TypeTableEntry> subBFSEntryList = (ArrayList<TypeTableEntry>)tteSource.m_SubClassesBFSEntries;
			tte.m_SubClassesBFSEntries =  (List<TypeTableEntry>)subBFSEntryList.clone();
			tte.m_SubClassesNames = (String[])tteSource.m_SubClassesNames.clone();
			tte.m_SubClassesEnumeration = (int[])tteSource.m_SubClassesEnumeration.clone();
			
			//Tree nodes are shared; their back references are redirected to the clones below
			tte.m_TreeNode = tteSource.m_TreeNode;		
		
			// Keyed by the same class name, so the second pass and traverseTree can find each
			// clone by name.
			clonedHash.put(tteClassName, tte);
		} 	
		
		
		//Now, all cloned TTE are pointing to old TTE in the new hash...we need
		//to change those references to point to the new cloned TTE!
		Collection<TypeTableEntry> values = clonedHash.values();
		// Each slot is replaced through set with the clone of the same name, so order and size
		// stay the same and the breadth-first order is kept.
		Iterator<TypeTableEntry> itTTE = values.iterator();
		
		while(itTTE.hasNext())
		{
			tte = (TypeTableEntry)itTTE.next();
			int superClassEntriesSize = tte.m_SuperClassesEntries.size();
			for (int pos=0; pos<superClassEntriesSize; pos++){
				TypeTableEntry te = (TypeTableEntry)tte.m_SuperClassesEntries.get(pos);
				tte.m_SuperClassesEntries.set(pos, clonedHash.get(te.m_ClassName));
			}
			
			int subClassBFSEntriesSize = tte.m_SubClassesBFSEntries.size();
			for (int pos=0; pos<subClassBFSEntriesSize; pos++){
				TypeTableEntry te = (TypeTableEntry)tte.m_SubClassesBFSEntries.get(pos);
				tte.m_SubClassesBFSEntries.set(pos, clonedHash.get(te.m_ClassName));
			}
		}
		
		//Tree Node references are to the clones
		TypeTreeNode rootNode = m_TypeTree;
		// After this call, the tree nodes, which the old table also uses, point to the new
		// entries, so the old table's entries no longer match the tree.
		traverseTree(rootNode, clonedHash);
		
		return clonedHash;
    }
	/**
	 * Depth-first walk from the given node; each node's entry is replaced by the clone with the
	 * same class name. A null back reference, missing clone or null child list is logged at
	 * SEVERE, and the walk then continues.
	 */
	private void traverseTree(TypeTreeNode node, HashMap<String, TypeTableEntry> clonedHash){
		TypeTableEntry backRef = node.getTypeEntry();
		if (backRef==null || backRef.m_ClassName==null) {
            if( _logger.isLoggable( Level.SEVERE ) ) {
                _logger.severe( "Internal Error : Back Ref of node is " + backRef
                        + " (either null or ref. class is null)" );
            }
        }
		// Nodes not reachable from m_TypeTree are never repointed; the walk depends on every
		// registered class being linked below the root.
		TypeTableEntry entry = (TypeTableEntry)clonedHash.get(backRef.m_ClassName);
		if (entry==null) {
            if( _logger.isLoggable( Level.SEVERE ) ) {
                _logger.severe( "Internal Error : type table entry was not found in cloned hashtable ( of class name : " +
                    backRef.m_ClassName + " ). " );
            }
        }
		// Set before recursing, so the children rely only on their own class names and not on this
		// node's entry.
		node.setTypeTableEntry(entry);
		List<TypeTreeNode> children = node.getChildren();
        if( children == null ) {
            if( _logger.isLoggable( Level.SEVERE ) ) {
                _logger.severe( "Internal Error : Children list of class name : "
                        + backRef.m_ClassName + " is null . " );
            }
        }
		Iterator<TypeTreeNode> it = children.iterator();
		while(it.hasNext()) {
			traverseTree((TypeTreeNode)it.next(), clonedHash);			
		}
	}
	
	private static void dump(EntryPacket packet, String msg) {
        if( _logger.isLoggable( Level.FINE ) ) {
            _logger.fine( "\n--------------------------- \n"
                    + msg
                    + " :  >>:"
                    + "\nHash Code >> "
                    + packet.hashCode()
                    + "\nm_ClassName >> "
                    + packet.m_ClassName
                    + "\nm_CodeBase >> "
                    + packet.m_CodeBase
                    + "\nm_SuperClasses >> "
                    + packet.m_SuperClasses
                    + "\nFieldNames >> "
                    + packet.m_FieldsNames
                    + "\nFieldType >> "
                    + packet.m_FieldsTypes
                    + "\nm_FieldsNames >> "
                    + packet.m_FieldsNames
                    + "\nm_FieldsTypes >> "
                    + packet.m_FieldsTypes
                    + "\nm_SuperClasses >> "
                    + packet.m_SuperClasses
                    + "\nm_FieldsValues >> "
                    + packet.m_FieldsValues);
        }

	}

	/**
	 * Warm-start rebuild: stored entries hold only names, so their entry lists are rebuilt from
	 * the names before the tree is reattached. Names missing from the table become null elements
	 * in those lists.
	 */
	public void prepareTree()
	{			
			
		// Entry lists are filled for every class before any tree work, because buildTree walks the
		// m_SubClassesBFSEntries lists built here.
		for (TypeTableEntry entry:m_TypeTable.values()){

				entry.m_SuperClassesEntries = new ArrayList<TypeTableEntry>(entry.m_SuperClassesNames.length);
				for (int pos=0; pos<entry.m_SuperClassesNames.length; pos++)
					entry.m_SuperClassesEntries.add(m_TypeTable.get(entry.m_SuperClassesNames[pos]));
				
				entry.m_SubClassesBFSEntries = new ArrayList<TypeTableEntry>(entry.m_SubClassesNames.length);
				for (int pos=0; pos<entry.m_SubClassesNames.length; pos++)
					entry.m_SubClassesBFSEntries.add(m_TypeTable.get(entry.m_SubClassesNames[pos]));
		}
	
		
		// If no root was stored, createAndHandleRoot both builds and stores it; otherwise only a
		// fresh node is made for the loaded root.
		TypeTableEntry root = m_TypeTable.get(JAVA_LANG_OBJECT);
		//no stored root - create it
		if (root ==null)
			createAndHandleRoot();
		else
			m_TypeTree = new TypeTreeNode(null,root);
		
		root = m_TypeTable.get(JAVA_LANG_OBJECT);
		root.m_TreeNode=m_TypeTree;
		buildTree(root);
	}
	
	/**
	 * Recursive rebuild: the breadth-first list holds all descendants, so only those whose direct
	 * parent is this entry are attached here, and deeper classes are attached when the recursion
	 * reaches their own parent.
	 */
	private void buildTree( TypeTableEntry parentEntry)
	{
		for (TypeTableEntry entry : parentEntry.m_SubClassesBFSEntries)
		{
			if(entry==parentEntry)//dont handle the class p itself, but only his sons.
				continue;
			
			// Relies on m_SuperClassesNames holding the class itself at index 0 and its direct
			// parent at index 1.
			if (entry.m_SuperClassesNames[1].equals(parentEntry.m_ClassName))
			{
				entry.m_TreeNode = new TypeTreeNode(parentEntry.m_TreeNode,entry);
				parentEntry.m_TreeNode.addChild(entry.m_TreeNode);
				buildTree(entry);
			}		
		}
	}
	
	/**
	 * Uses a context taken inside the overload below.
	 */
	private void handleTypeTableEntrySA(TypeTableEntry entry, int operation){
		handleTypeTableEntrySA(null,entry, operation);
	}
	
	/**
	 * Serializes the entry through a pooled convertor and passes it to the cache manager with the
	 * operation code. It returns immediately for the in-memory adapter, and it frees the context
	 * in all cases, including one supplied by the caller.
	 */
	private void handleTypeTableEntrySA(Context context, TypeTableEntry entry, int operation){
		if (m_Engine.m_CacheManager.m_IsMemorySA) return;
		try{
			if(context==null)
				context = m_Engine.m_CacheContextFactory.getCacheContext();
			
			MarshObject marshedTTE = null;		
			StreamMarshObjectConvertor marshConv = null;
			try
			{
				// The convertor goes back to the pool in the finally block even when marshaling
				// throws.
				marshConv = (StreamMarshObjectConvertor)m_Engine._marshConvertorPool.acquire();
				marshedTTE = marshConv.getMarshObject(entry);
			}
			finally
			{
				m_Engine._marshConvertorPool.release(marshConv);
			}
					
			m_Engine.m_CacheManager.handleTypeTable(context, entry.m_ClassName, marshedTTE, operation);
			// Name codes are recorded here only for inserts and only when the cache policy is not
			// 1.
			if (operation == 1 && m_Engine.m_CacheManager.m_CachePolicy != 1)
				addClassNameCodes(entry.m_ClassName);
		}
		catch (SAException ex) {

			if( _logger.isLoggable( Level.SEVERE ) )
                _logger.log(Level.SEVERE, "DIRECTORY PROBLEM: " , ex);
            throw new InternalSpaceException( ex.toString() , ex ) ;

		} catch (IOException ex) {

			
			throw new InternalSpaceException( ex.toString() , ex ) ;

		}
        finally{
			// Freeing the context can itself throw, and that exception replaces any exception
			// already in flight.
			if (context!=null)
				try{
					m_Engine.m_CacheContextFactory.freeCacheContext(context);
				}catch(SAException e){
					throw new InternalSpaceException("Failed to freeCacheContext." , e) ;
				}
        }
	}


    public String getSpaceName() {
        return m_SpaceName;
    }
    
	/**
	 * Uses the set built by makeSuperClassesNames, which includes className; an unknown className
	 * gives false.
	 */
	boolean isSuperClass(String className, String classNameToCheck){	
		HashSet<String> mysupers= (HashSet<String>)m_AllSuperClasses.get(className);
		if(mysupers==null)
			return false;
		return  mysupers.contains(classNameToCheck);
	}
	boolean isSubClass(String className, String classNameToCheck){
		HashSet<String> mysubs= (HashSet)m_AllSubClasses.get(className);
		if(mysubs==null)
			return false;
		
		return mysubs.contains(classNameToCheck);
	}
	/**
	 * Appends without checking for duplicates, so registering the same name twice lists it twice
	 * in its bucket.
	 */
	private void addClassNameCodes(String classname){
		 Integer hcode = Integer.valueOf(classname.hashCode());
		 CopyOnWriteArrayList<String> vcnames = m_ClassNamesCodes.get(hcode);
		 if(vcnames==null)
		 {
			 vcnames = new CopyOnWriteArrayList<String>();
			 
			 vcnames.add(classname);
			 m_ClassNamesCodes.put(hcode,vcnames);
		 }
		 else
			  vcnames.add(classname);
	}
	/**
	 * Callers pass a String.hashCode() value and get every registered name with that hash, or null
	 * if none; they still need to compare the names.
	 */
	public CopyOnWriteArrayList<String> getClassNameCodes(Integer hashcode)
	{
		return m_ClassNamesCodes.get(hashcode);
	}
}
