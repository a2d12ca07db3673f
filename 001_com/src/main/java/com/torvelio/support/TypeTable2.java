/*
 * Keeps a registry of entry classes by name. Each entry holds a numeric id, its super-class and
 * sub-class lists, and a node in a class tree rooted at the java.lang.Object entry. Each entry is
 * also persisted to storage unless storage is memory-only. Readers take the map without locking
 * through getTypeTable, getEntry and lookupEntry. Writers that register or drop a class hold the
 * instance lock, deep-copy the map with cloneTable, edit the copy and publish it by replacing the
 * volatile map reference. Registration creates any missing super-class entries from the outermost
 * class inward, links them into the tree and recomputes the hierarchy arrays of every related
 * entry. Either initialize(false) or rebuildFromNames must run first, because registration and
 * cloning both read the root entry and root node.
 */
package com.torvelio.support;

import com.torvelio.core.DetailedUnusableEntryException;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.TypeTreeNode;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.lrmi.MarshObject;

import edu.emory.mathcs.backport.java.util.concurrent.CopyOnWriteArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.UnusableEntryException;
import net.jini.space.InternalSpaceException;

/**
 * This class represent the system-types available within the grid-engine run-time. This table gives
 * the run-time engine services such as Type-Checks, Hierarchy Tree etc.
 */
public class TypeTable2 {
    /**
     * Root of the class tree. It is set by createRootEntry or rebuildFromNames, and cloneTable
     * walks down from it to point each node at its cloned entry.
     */
    private TypeTreeNode rootNode;
    /**
     * Maps class name to TypeTableEntry. registerEntry and dropClass never edit the published map
     * for a new or dropped class; they assign an edited clone, and volatile makes that new map
     * visible to the unlocked readers.
     */
    private volatile HashMap typeTable = new HashMap();
    private final String spaceName;
    private SpaceEngine engine; // reference to top level
    /**
     * Each set also contains the key class itself, so a class counts as its own super class in
     * isSuperClass.
     */
    private Hashtable superClassNames; // maps <DerivedName,Set<BaseNames>
    /**
     * As with superClassNames, each set includes the key class itself.
     */
    private Hashtable subClassNames; // maps <BaseName,Set<DerivedNames>
    /**
     * A bucket can hold several names because different class names may share one String hash
     * code; every access synchronizes on this map.
     */
    private HashMap classNamesByHash; // maps hashcodes <HashCode,List Of Classes>
    /**
     * Name of java.lang.Object, used as the key of the root entry.
     */
    public static final String objectClassName = Object.class.getName();
    public static final int NONE = 0;

    /**
     * Highest class id handed out so far. Each new entry takes ++classCounter, so on a fresh table
     * the root gets 1. putEntry raises the counter to the largest loaded id; for example, loading
     * ids 3 and 7 leaves 7, and the next registration gets 8.
     */
    private int classCounter = 0;
    private static Logger logger = Logger.getLogger("com.mileren.core.engine");

    public TypeTable2(String spaceName, SpaceEngine engine) {
        this.spaceName = spaceName;
        this.engine = engine;
        // The side maps start empty. The type map is filled later by initialize, putEntry or
        // registration.
        this.superClassNames = new Hashtable();
        this.subClassNames = new Hashtable();
        this.classNamesByHash = new HashMap();
    }

    /**
     * fromRebuild skips creating the root here. rebuildFromNames creates a root when the table
     * has none.
     */
    public void initialize(boolean fromRebuild) {
        // Only a fresh table gets its root here. On a rebuild, entries arrive through putEntry and
        // rebuildFromNames decides whether a stored root exists.
        if (!fromRebuild)
            createRootEntry();
    }

    /**
     * Creates the java.lang.Object entry with the next id and makes its node the parentless root.
     * It fills the root's hierarchy arrays from that node, then stores it as an insert. The entry
     * goes straight into the current map rather than through a clone.
     */
    synchronized private void createRootEntry() {
        TypeTableEntry ttEntry = new TypeTableEntry(++classCounter, objectClassName);
        rootNode = new TypeTreeNode(null, ttEntry); // type table root
        ttEntry.m_TreeNode = rootNode;
        typeTable.put(ttEntry.m_ClassName, ttEntry);

        ttEntry.m_SubClassesBFSEntries = rootNode.makeBFS();
        ttEntry.m_SuperClassesEntries = ttEntry.m_TreeNode.makeSuperClasses();
        // These collect calls also record the root in the name sets, so isSuperClass and
        // isSubClass treat it as related to itself.
        ttEntry.m_SubClassesNames = collectSubClassNames(ttEntry.m_SubClassesBFSEntries, ttEntry.m_ClassName);
        ttEntry.m_SuperClassesNames = collectSuperClassNames(ttEntry.m_SuperClassesEntries, ttEntry.m_ClassName);
        ttEntry.m_SubClassesEnumeration = collectSubClassIds(ttEntry.m_SubClassesBFSEntries);
        ttEntry.m_SuperClassesEnumeration = collectSuperClassIds(ttEntry.m_SuperClassesEntries);

        //store the root class in backend datasource
        try {
            OperationContext sc = null;

            // In memory-only mode no context is taken, and storeEntry returns before using one.
            // Otherwise storeEntry releases this autoCommit context in its finally block, so this
            // method must not release it again.
            if (!engine.storage.memoryOnly) {
                sc = engine.contextPool.acquire(true /*autoCommit*/);
            }

            storeEntry(sc, ttEntry, 1 /*insert*/);
        } catch (SAException ex) {
            // Storage failures surface as the unchecked InternalSpaceException.
            throw new InternalSpaceException(ex.toString(), ex);
        }
    }

    /**
     * Used to load stored entries one at a time. The entry is written into the current map
     * directly and its name is indexed by hash. Entry lists and tree nodes are not linked here;
     * rebuildFromNames does that afterwards from the stored names.
     */
    public void putEntry(String className, TypeTableEntry putEntry) {
        classCounter = Math.max(putEntry.m_ClassNumeration, classCounter);
        typeTable.put(className, putEntry);
        registerClassName(className);
    }

    /**
     * Return the type entry of the <code>entry</code>.
     */
    public TypeTableEntry getEntry(IGSEntry entry, boolean fifoOrder)
            throws UnusableEntryException, UnknownTypeException {

        // Unlocked fast path over whichever map was last published. A missing or dropped class
        // goes to lookupEntry, which registers or reactivates it. Any other cached entry is
        // returned as is, with no checksum check and no regard to fifoOrder.
        TypeTableEntry cachedEntry = (TypeTableEntry) getTypeTable().get(entry.getClassName());

        if (cachedEntry == null || cachedEntry.m_Inactive) {
            return lookupEntry(new EntryPacket(entry), fifoOrder);
        }

        return cachedEntry;
    }

    /**
     * Lookup an Entry From SpaceEngine engine ... The engine the locates the class within it if not
     * found , will register it automatically into the type table.
     *
     * @param lookupEntry Entry to-lookup inside typetable.
     */
    public TypeTableEntry lookupEntry(EntryPacket lookupEntry, boolean fifoOrder) throws UnusableEntryException, UnknownTypeException {
        //lookup in known types
        TypeTableEntry typeEntry = (TypeTableEntry) getTypeTable().get(lookupEntry.m_ClassName);

        // re-register when fifo order is not requested and the fifo setting was not finalized yet.
        boolean topicsReRegistration = !fifoOrder && (typeEntry == null || !typeEntry.m_FifoFinalized);

        // The re-registration flag is true only when fifoOrder is false and the class is unknown
        // or not yet finalized. registerEntry then marks it finalized, so later lookups of that
        // class take the compatibility branch. The table was read here without the lock, and
        // registerEntry reads it again under the lock, so racing threads create a class only once.
        if (typeEntry == null || typeEntry.m_Inactive || topicsReRegistration) {
            typeEntry = registerEntry(lookupEntry, topicsReRegistration);
        } else {//make sure hierarchy didnt change
            // An active known entry must match the packet on all three checksums: super classes,
            // field names and field types. isCompatible logs any mismatch, and it is rejected
            // here.
            if (!isCompatible(lookupEntry, typeEntry))
                throw new DetailedUnusableEntryException(
                        "Incompatible Class Change Error." +
                                "\nAn incompatible class change has occurred for class [" + lookupEntry.m_ClassName + "]." +
                                "\nEither its field names, field types and/or super classes don't match the current version in space. " +
                                "\nTo resolve this problem please clean the space server and restart your application." +
                                "\nRefer to the log output for additional info."
                );
        }

        return typeEntry;
    }

    /**
     * Runs under the instance lock, so registrations, drops and fifo changes never overlap. A new
     * class is built in a clone that is published only after every new entry is linked and
     * persisted. An existing entry that is dropped, or being re-registered, is updated in place
     * instead.
     */
    synchronized private TypeTableEntry registerEntry(EntryPacket packet, boolean topicsReRegistration)
            throws UnusableEntryException, UnknownTypeException {
        // Re Check inside sync.
        TypeTableEntry classEntry = (TypeTableEntry) typeTable.get(packet.m_ClassName);

        //if the class is not found in type-table , insert it...
        if (classEntry == null) {
            // this part registers the entry within the type table

            if (!isPacketComplete(packet))
                throw new UnknownTypeException("Insufficient Data In Class : " + packet.m_ClassName, packet.m_ClassName);

            // Edits go into this clone. Unlocked readers keep seeing the old map until the clone
            // is assigned to typeTable.
            HashMap swapTable = cloneTable(typeTable);

            //get super-class (the father always is packet.getSuperName()[l_count-1]
            int l_count = packet.m_SuperClasses.length;
            // The super-class array runs from the direct parent at index 0 to the outermost class
            // at the last index. For C extends B extends A, the array [B, A] makes A a child of
            // the root, then B a child of A, then C a child of B. An empty array puts the class
            // directly under the root.
            if (l_count > 0) {
                //lookup entry for object
                String fatherName = packet.m_SuperClasses[l_count - 1];
                TypeTableEntry fatherEntry = (TypeTableEntry) swapTable.get(fatherName);

                //create node for root-father since it might not exists (if not create it)
                if (fatherEntry == null) {
                    // The outermost class is unknown, so a bare entry holding only its name and
                    // the next id is hung directly under the root entry.
                    fatherEntry = new TypeTableEntry(++classCounter, fatherName);
                    swapTable.put(fatherName, fatherEntry);

                    //lookup root class table-entry
                    TypeTableEntry objEntry = (TypeTableEntry) swapTable.get(objectClassName);
                    // cloneTable copies tree node references rather than nodes, so this root node
                    // is the same object the published map uses, and addChild changes that one
                    // tree.
                    fatherEntry.m_TreeNode = new TypeTreeNode(objEntry.m_TreeNode, fatherEntry);
                    //add child
                    objEntry.m_TreeNode.addChild(fatherEntry.m_TreeNode);

                    //collect all fields
                    refreshHierarchy(fatherEntry);
                    // The packet's fifo flags are applied to this outermost entry. Intermediate
                    // classes created in the loop below get none.
                    applyFifoFlags(fatherEntry, packet.m_FifoOrder, topicsReRegistration);

                    if (logger.isLoggable(Level.FINE))
                        logger.fine("New Type Table Entry Has Just Registered : " + fatherEntry.m_ClassName);
                }

                //create root only once , inside and outside the hierarchy
                for (int i = l_count - 2; i >= 0; i--) {
                    // Walks the remaining super classes from outer to inner. Each one either
                    // already exists or is created as a child of the entry one index higher, which
                    // the previous step guarantees is in the clone.
                    fatherEntry = (TypeTableEntry) swapTable.get(packet.m_SuperClasses[i]);
                    if (fatherEntry == null) {
                        //create a new type-entry and add it to swap-table
                        fatherEntry = new TypeTableEntry(++classCounter, packet.m_SuperClasses[i]);
                        swapTable.put(fatherEntry.m_ClassName, fatherEntry);
                        // link the new entry under its direct super class
                        TypeTableEntry parentEntry = (TypeTableEntry) swapTable.get(packet.m_SuperClasses[i + 1]);
                        fatherEntry.m_TreeNode = new TypeTreeNode(parentEntry.m_TreeNode, fatherEntry);
                        parentEntry.m_TreeNode.addChild(fatherEntry.m_TreeNode);
                        // refreshHierarchy stores the new ancestor as an insert and re-stores its
                        // ancestors as updates, so every created super class is persisted before
                        // the class itself.
                        refreshHierarchy(fatherEntry);
                        if (logger.isLoggable(Level.FINE))
                            logger.fine("New Type Table Entry Has Just Registered : " + fatherEntry.m_ClassName);
                    }
                }

                //register current class
                classEntry = createEntry(packet, ((TypeTableEntry) swapTable.get(packet.m_SuperClasses[0])).m_TreeNode,
                        swapTable, topicsReRegistration);
                // This refresh rebuilds the sub-class lists of every ancestor, including those
                // just created, so they now contain the new class.
                refreshHierarchy(classEntry);

                // Publishes the clone. From here, unlocked readers see the new class together with
                // all its ancestors.
                typeTable = swapTable;
            } else {
                //register current class
                classEntry = createEntry(packet,
                        ((TypeTableEntry) typeTable.get(objectClassName)).m_TreeNode, swapTable, topicsReRegistration);
                applyFifoFlags(classEntry, packet.m_FifoOrder, topicsReRegistration);
                // With no super classes, the class was linked directly under the root entry's
                // node.
                refreshHierarchy(classEntry);
                typeTable = swapTable;
            }
        } else {
            //here we take care of entries that were dropped
            if (classEntry.m_Inactive || topicsReRegistration) {
                //we re-enable the dropped entry
                //dropped classes cannot be re-registered if
                //the entry-packet does not contain a complete class definition
                if (classEntry.m_Inactive && !isPacketComplete(packet))
                    throw new UnknownTypeException("Insufficient Data In Class : " + packet.m_ClassName, packet.m_ClassName);

                // if non-memory-only, perform fail-tolerant update: persist updated type-table entry and
                // apply it to cache only if the persistent update was successful.
                if (engine.storage.memoryOnly) {
                    // Memory-only storage has nothing to persist, so the cached entry is changed
                    // in place.
                    updateEntry(packet, classEntry, topicsReRegistration /*fifoOrder*/);
                } else {
                    // make an updated clone
                    TypeTableEntry updatedTypeTableEntry = (TypeTableEntry) classEntry.clone();
                    // The updated copy is persisted first. If persistEntry throws, the cached
                    // entry stays untouched because the final updateEntry call never runs.
                    updateEntry(packet, updatedTypeTableEntry, topicsReRegistration /*fifoOrder*/);
                    // store updated type-table entry in datasource
                    persistEntry(updatedTypeTableEntry, 2 /*update*/);
                    // apply updated type-table entry to cache
                    updateEntry(packet, classEntry, topicsReRegistration /*fifoOrder*/);
                }
            }
        }

        // Returns the entry found or created; on the new-class path it is the object held in the
        // map just published.
        return classEntry;
    }

    /**
     * Fifo support is only ever turned on here, never cleared. When the packet requests it, the
     * entry is flagged and both the engine's fifo set and storage are told. A re-registration call
     * also marks the entry finalized, which stops lookupEntry from forcing further
     * re-registrations.
     */
    private void applyFifoFlags(TypeTableEntry classEntry, boolean packetFifoOrder, boolean topicsReRegistration) {
        if (packetFifoOrder) {
            classEntry.m_FifoSupported = true;
            engine.fifoClassNames.add(classEntry.m_ClassName);
            engine.storage.enableFifoClass(classEntry.m_ClassName);
        }
        if (topicsReRegistration)
            classEntry.m_FifoFinalized = true;

    }

    /**
     * Sets a class's fifo support and returns the previous value. The entry is persisted only when
     * the value actually changes. Disabling also removes the name from the engine's fifo set.
     * Storage is told the value for any active class, even when it did not change.
     */
    synchronized private boolean setClassFifoSupport(String className, boolean newValue) {
        OperationContext sc = null;
        try {
            // The context is acquired before any check, so the finally block releases it on every
            // exit, including the missing-class exception.
            sc = engine.contextPool.acquire();

            TypeTableEntry classEntry = (TypeTableEntry) typeTable.get(className);
            if (classEntry == null)
                throw new InternalSpaceException("setClassForFifo called for non-existing class : " + className);

            boolean oldValue = classEntry.m_FifoSupported;
            if (oldValue != newValue) {
                if (!newValue)
                    engine.fifoClassNames.remove(className);
                // persist the update
                classEntry.m_FifoSupported = newValue;
                persistEntry(classEntry, 2 /*update*/);
            }

            //  if classEntry is not active, type-entry will be provided to ES later on.
            if (!classEntry.m_Inactive)
                engine.storage.setFifoEnabled(sc, classEntry.m_ClassNumeration, className, newValue);

            return oldValue;
        } catch (SAException ex) {
            throw new InternalSpaceException(ex.getMessage(), ex);
        } finally {
            if (sc != null)
                try {
                    engine.contextPool.release(sc);
                } catch (SAException e) {
                    throw new InternalSpaceException(e.getMessage(), e);
                }
        }


    }


    /**
     * Drop Class From Type Table
     */
    synchronized public void dropClass(String className) {
        // Dropping keeps the entry's name, id and tree position but clears its field data and
        // marks it inactive. A later lookup with a complete packet can then reactivate it under
        // the same id.
        OperationContext sc = null;
        try {
            sc = engine.contextPool.acquire();
            TypeTableEntry dropEntry = (TypeTableEntry) typeTable.get(className);
            if (dropEntry == null)
                throw new InternalSpaceException("internal error - dropClass " + className + " class does not exist");

            // The drop is applied to a clone and published last. Because the class is checked to
            // be active, its clone carries full field arrays before they are cleared.
            HashMap swapTable = cloneTable(typeTable);
            dropEntry = (TypeTableEntry) swapTable.get(className);
            if (dropEntry == null)
                throw new InternalSpaceException("internal error - dropClass " + className + " class does not exist");
            // Dropping a class that is already inactive fails here.
            if (dropEntry.m_Inactive)
                throw new InternalSpaceException("internal error - dropClass " + className + " class not active");


            //DO NOT REMOVE ENTRY FROM TYPE TABLE , JUST SET IT TO BE INACTIVE
            engine.fifoClassNames.remove(className);
            dropEntry.m_Inactive = true;
            dropEntry.m_FieldsNames = null;
            dropEntry.m_FieldsTypes = null;
            dropEntry.m_FieldsTypesChecksum = 0;
            dropEntry.m_FieldsNamesChecksum = 0;
            dropEntry.m_IndexedFields = null;
            dropEntry.m_Replicatable = false;
            dropEntry._objectFormat = 0;
            // Persisted before the swap, so a storage exception skips the assignment and the
            // published map keeps its previous map object.
            persistEntry(dropEntry, 2 /*update*/);
            typeTable = swapTable;

        } catch (SAException ex) {
            throw new InternalSpaceException(ex.toString(), ex);
        } finally {
            if (sc != null)
                try {
                    engine.contextPool.release(sc);
                } catch (SAException e) {
                    throw new InternalSpaceException(e.getMessage(), e);
                }
        }
    }

    //
    // INTERNAL Support Functions
    //

    private void refreshHierarchy(TypeTableEntry entry) {
        // refresh hierarchy of entry
        entry.m_SuperClassesEntries = entry.m_TreeNode.makeSuperClasses();
        // Recomputes the entry's own super-class and sub-class data from its tree node and stores
        // the entry as an insert. It then rebuilds only the sub-class side of each ancestor and
        // only the super-class side of each descendant, storing each as an update. It must run
        // after the node is linked with addChild, since every list comes from the tree.
        entry.m_SuperClassesNames = collectSuperClassNames(entry.m_SuperClassesEntries, entry.m_ClassName);
        entry.m_SuperClassesEnumeration = collectSuperClassIds(entry.m_SuperClassesEntries);

        entry.m_SubClassesBFSEntries = entry.m_TreeNode.makeBFS();
        entry.m_SubClassesNames = collectSubClassNames(entry.m_SubClassesBFSEntries, entry.m_ClassName);
        entry.m_SubClassesEnumeration = collectSubClassIds(entry.m_SubClassesBFSEntries);
        // An insert also adds the name to the hash index in storeEntry, unless the storage cache
        // policy is 1.
        persistEntry(entry, 1 /*insert*/);

        // refresh hierarchy of superclasses.
        List<TypeTableEntry> superClasses = entry.m_SuperClassesEntries;
        // Each ancestor's sub-class data is rebuilt from a tree that already holds this entry, so
        // the entry appears in it.
        for (TypeTableEntry superEntry : superClasses) {
            superEntry.m_SubClassesBFSEntries = superEntry.m_TreeNode.makeBFS();
            superEntry.m_SubClassesNames = collectSubClassNames(superEntry.m_SubClassesBFSEntries, superEntry.m_ClassName);
            superEntry.m_SubClassesEnumeration = collectSubClassIds(superEntry.m_SubClassesBFSEntries);
            persistEntry(superEntry, 2 /*update*/);
        }

        // refresh hierarchy of subclasses.
        List<TypeTableEntry> subClasses = entry.m_SubClassesBFSEntries;
        // Each descendant's super-class data is rebuilt so that it runs through this entry.
        for (TypeTableEntry subEntry : subClasses) {
            subEntry.m_SuperClassesEntries = subEntry.m_TreeNode.makeSuperClasses();
            subEntry.m_SuperClassesNames = collectSuperClassNames(subEntry.m_SuperClassesEntries, subEntry.m_ClassName);
            subEntry.m_SuperClassesEnumeration = collectSuperClassIds(subEntry.m_SuperClassesEntries);
            persistEntry(subEntry, 2 /*update*/);
        }
    }


    /**
     * Builds an entry from the packet with the next id, applies the fifo flags, links it as a
     * child of fatherNode and adds it to the clone. It is not persisted here; callers follow with
     * refreshHierarchy, which stores it.
     */
    private TypeTableEntry createEntry(EntryPacket packet, TypeTreeNode fatherNode,
                                       HashMap swapTable, boolean topicsReRegistration) {
        //create a new type-entry and add it to swap-table
        TypeTableEntry classEntry = new TypeTableEntry(++classCounter, packet);
        applyFifoFlags(classEntry, packet.m_FifoOrder, topicsReRegistration);
        classEntry.m_TreeNode = new TypeTreeNode(fatherNode, classEntry);
        fatherNode.addChild(classEntry.m_TreeNode);
        swapTable.put(classEntry.m_ClassName, classEntry);
        if (logger.isLoggable(Level.FINE))
            logger.fine("New Type Table Entry Has Just Registered : " + classEntry.m_ClassName);

        return classEntry;
    }

    /**
     * Only an inactive entry takes the packet's checksums, code base, field names, field types,
     * index flags, replication flag and object format, which also reactivates it. An active entry
     * only has its fifo flags applied.
     */
    private void updateEntry(EntryPacket packet, TypeTableEntry classEntry, boolean topicsReRegistration) {
        // update entry unless were only adding support of topics
        if (classEntry.m_Inactive) {
            classEntry.m_FieldsNamesChecksum = packet.m_FieldsNamesChecksum;
            classEntry.m_FieldsTypesChecksum = packet.m_FieldsTypesChecksum;
            classEntry.m_SuperClassesChecksum = packet.m_SuperClassesChecksum;
            classEntry.m_CodeBase = packet.m_CodeBase;
            classEntry.m_FieldsNames = packet.m_FieldsNames;
            classEntry.m_FieldsTypes = packet.m_FieldsTypes;
            classEntry.m_IndexedFields = packet.m_IndexIndicators;
            classEntry.m_Replicatable = packet.m_Replicatable;
            classEntry.m_Inactive = false;
            classEntry._objectFormat = packet._objectFormat;
        }

        applyFifoFlags(classEntry, packet.m_FifoOrder, topicsReRegistration);

        if (logger.isLoggable(Level.FINE))
            logger.fine("Update Type Table Entry  : " + classEntry.m_ClassName);
    }


    /**
     * Returns the names in list order. It also stores them, together with className, as
     * className's set in subClassNames, replacing any earlier set. For example, a list of entries
     * X and Y for class A returns {X, Y} and records {A, X, Y}.
     */
    private String[] collectSubClassNames(List bfsEntries, String className) {
        String[] names = new String[bfsEntries.size()];
        int l_Index = 0;
        HashSet<String> results = new HashSet<String>();
        results.add(className);
        for (TypeTableEntry entry : (List<TypeTableEntry>) bfsEntries) {
            String etClassName = entry.m_ClassName;
            names[l_Index++] = etClassName;
            results.add(etClassName);
        }
        this.subClassNames.put(className, results);
        return names;
    }

    /**
     * Same as collectSubClassNames, but records the set in superClassNames, which is what
     * isSuperClass reads.
     */
    private String[] collectSuperClassNames(List superEntries, String className) {
        int l_Index = 0;
        String[] names = new String[superEntries.size()];
        HashSet<String> results = new HashSet<String>();
        results.add(className);
        for (TypeTableEntry entry : (List<TypeTableEntry>) superEntries) {
            String etClassName = entry.m_ClassName;
            names[l_Index++] = etClassName;
            results.add(etClassName);
        }
        this.superClassNames.put(className, results);
        return names;
    }

    /**
     * Ids are taken in list order, so this array lines up index by index with the names array
     * built from the same list.
     */
    private int[] collectSuperClassIds(List superEntries) {
        int l_Index = 0;
        int[] classIds = new int[superEntries.size()];
        for (TypeTableEntry entry : (List<TypeTableEntry>) superEntries) {
            classIds[l_Index++] = entry.m_ClassNumeration;
        }
        return classIds;
    }

    /**
     * Mirrors collectSuperClassIds for the breadth-first sub-class list.
     */
    private int[] collectSubClassIds(List subentries) {
        int l_Index = 0;
        int[] classIds = new int[subentries.size()];
        for (TypeTableEntry entry : (List<TypeTableEntry>) subentries) {
            classIds[l_Index++] = entry.m_ClassNumeration;
        }
        return classIds;
    }

    /**
     * Only non-null is checked, so empty arrays still count as complete.
     */
    private boolean isPacketComplete(EntryPacket packet) {
        boolean isComplete = (packet.m_FieldsNames != null &&
                packet.m_FieldsTypes != null &&
                packet.m_SuperClasses != null &&
                packet.m_FieldsValues != null);
        return isComplete;
    }

    /**
     * checks whether new class change is compatible with previous one.
     *
     * @return true whether new class change is compatible with previous one.
     */
    private boolean isCompatible(EntryPacket lookupEntry, TypeTableEntry typeEntry) {
        // Only the three checksums are compared; the name arrays themselves are used only in the
        // log message.
        boolean areCompatible = (typeEntry.m_SuperClassesChecksum == lookupEntry.m_SuperClassesChecksum) &&
                (typeEntry.m_FieldsNamesChecksum == lookupEntry.m_FieldsNamesChecksum) &&
                (typeEntry.m_FieldsTypesChecksum == lookupEntry.m_FieldsTypesChecksum);

        // The log shows the names and checksums on both sides. namesToList passes null through, so
        // a cleared array prints as null instead of failing.
        if (!areCompatible && logger.isLoggable(Level.SEVERE)) {
            logger.log(Level.SEVERE,
                    "Incompatible Class Change Error - an incompatible class change has occurred.\n\n" +
                            " Class information held at server:" +
                            "\n\t super-classes: " + namesToList(typeEntry.m_SuperClassesNames) + ", checksum: " + typeEntry.m_SuperClassesChecksum +
                            "\n\t field-names: " + namesToList(typeEntry.m_FieldsNames) + ", checksum: " + typeEntry.m_FieldsNamesChecksum +
                            "\n\t field-types: " + namesToList(typeEntry.m_FieldsTypes) + ", checksum: " + typeEntry.m_FieldsTypesChecksum +
                            "\n\n Class information supplied for " + lookupEntry.m_ClassName + " :" +
                            "\n\t super-classes: " + namesToList(lookupEntry.m_SuperClasses) + ", checksum: " + lookupEntry.m_SuperClassesChecksum +
                            "\n\t field-names: " + namesToList(lookupEntry.m_FieldsNames) + ", checksum: " + lookupEntry.m_FieldsNamesChecksum +
                            "\n\t field-types: " + namesToList(lookupEntry.m_FieldsTypes) + ", checksum: " + lookupEntry.m_FieldsTypesChecksum);
        }

        return areCompatible;
    }

    /**
     * Returns the names as a list.
     */
    private static List namesToList(String[] names) {
        if (names == null) {
            return null;
        }
        return Arrays.asList(names);
    }

    /*
     * returning reference to type table
     */
    public HashMap getTypeTable() {
        // Returns the published map itself, not a copy. A caller holding it keeps that map object
        // even after a later registration or drop replaces it, though entries inside may still
        // change in place.
        return typeTable;
    }

    /**
     * clone the given hashtable of classname, TypeTableEntry pairs to a new hashtable and including
     * all the sub compoents ( super/sub classes, tree nodes).
     *
     * @return a new hashtable of cloned TypeTableEntry's.
     */
    private HashMap cloneTable(HashMap table) {
        // First pass copies each entry with its arrays and lists. Second pass swaps every list
        // element for the clone with the same name, so cloned entries refer only to each other.
        // Tree nodes are not copied; each clone keeps the original node, and rebindTreeNodes then
        // points each node reached from the root at its clone.
        HashMap clonedTable = new HashMap();
        // clone map of typetableentry's to new map.
        Set entrySet = table.entrySet();
        for (Iterator iter = entrySet.iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            String className = (String) entry.getKey();
            TypeTableEntry tableEntry = (TypeTableEntry) entry.getValue();

            // clone the actual typetableentry.
            TypeTableEntry newEntry = null;
            // Inactive entries restart from name and id only, because dropClass nulled their field
            // arrays and calling clone on a null array would throw. Their hierarchy arrays are
            // still copied below.
            if (tableEntry.m_Inactive) {
                // for non active entry just copy class name and number.
                newEntry = new TypeTableEntry(tableEntry.m_ClassNumeration, tableEntry.m_ClassName);
            } else {
                newEntry = (TypeTableEntry) tableEntry.clone();
                newEntry.m_FieldsNames = tableEntry.m_FieldsNames.clone();
                newEntry.m_FieldsTypes = tableEntry.m_FieldsTypes.clone();
                newEntry.m_IndexedFields = tableEntry.m_IndexedFields.clone();
            }
            newEntry.m_SuperClassesEntries = (List) ((ArrayList) tableEntry.m_SuperClassesEntries).clone();
            newEntry.m_SuperClassesNames = tableEntry.m_SuperClassesNames.clone();
            newEntry.m_SuperClassesEnumeration = tableEntry.m_SuperClassesEnumeration.clone();
            newEntry.m_SubClassesBFSEntries = (List) ((ArrayList) tableEntry.m_SubClassesBFSEntries).clone();
            newEntry.m_SubClassesNames = tableEntry.m_SubClassesNames.clone();
            newEntry.m_SubClassesEnumeration = tableEntry.m_SubClassesEnumeration.clone();
            newEntry.m_TreeNode = tableEntry.m_TreeNode;
            // put entry into the cloned table.
            clonedTable.put(className, newEntry);
        }

        // A second pass is needed because the copied lists still hold the old entries, and every
        // clone must exist before it can be looked up by name.
        for (Iterator iter = clonedTable.values().iterator(); iter.hasNext(); ) {
            TypeTableEntry tableEntry = (TypeTableEntry) iter.next();

            // rebuild tree down and up.
            int len = tableEntry.m_SuperClassesEntries.size();
            for (int i = 0; i < len; i++) {
                TypeTableEntry superEntry = (TypeTableEntry) tableEntry.m_SuperClassesEntries.get(i);
                tableEntry.m_SuperClassesEntries.set(i, clonedTable.get(superEntry.m_ClassName));
            }

            len = tableEntry.m_SubClassesBFSEntries.size();
            for (int i = 0; i < len; i++) {
                TypeTableEntry childEntry = (TypeTableEntry) tableEntry.m_SubClassesBFSEntries.get(i);
                tableEntry.m_SubClassesBFSEntries.set(i, clonedTable.get(childEntry.m_ClassName));
            }
        }

        // rebind tree down
        rebindTreeNodes(rootNode, clonedTable);
        return clonedTable;
    }

    /*
     * recursively rebind type tree nodes to type table entries.
     *
     */
    private void rebindTreeNodes(TypeTreeNode rootNode, HashMap clonedTable) {
        // Depth-first from the given node, setting each node's entry to the clone with the same
        // class name. The null checks only log at SEVERE; they do not stop the walk.
        TypeTableEntry rootTTE = rootNode.getTypeEntry();
        if ((rootTTE == null) || (rootTTE.m_ClassName == null)){
            if (logger.isLoggable(Level.SEVERE))
                logger.severe("Internal Error : Back Ref of node is " + rootTTE + " (either null or ref. class is null)");
        }
        // rebind the root
        TypeTableEntry rootClonedTTE = (TypeTableEntry) clonedTable.get(rootTTE.m_ClassName);
        if (rootClonedTTE == null){
            if (logger.isLoggable(Level.SEVERE))
                logger.severe("Internal Error : type table entry was not found in cloned hashtable" +
                        " ( of class name : " + rootTTE.m_ClassName + " ). ");
        }
        // The published map's entries share these nodes, so this rebinding shows through them as
        // soon as it runs.
        rootNode.setTypeTableEntry(rootClonedTTE);

        // rebind the childs.
        List childrens = rootNode.getChildren();
        if (childrens == null){
            if (logger.isLoggable(Level.SEVERE))
                logger.severe("Internal Error : Children list of class name : " + rootTTE.m_ClassName + " is null . ");
        }
        for (Iterator iter = childrens.iterator(); iter.hasNext(); ) {
            TypeTreeNode treeNode = (TypeTreeNode) iter.next();
            rebindTreeNodes(treeNode, clonedTable);
        }

    }

    /**
     * dump out basic information of a packet.
     */
    private static void logPacket(EntryPacket entryPkt, String comment) {
        // The dump is built only when FINE is enabled. Arrays are appended through their default
        // toString, so the log shows array identities, not contents.
        if (logger.isLoggable(Level.FINE)) {
            StringBuilder strb = new StringBuilder();

            strb.append("\n--------------------------- \n");
            strb.append(comment).append(" : ").append(" >>").append(":");
            strb.append("\nHash Code").append(" >> ").append(entryPkt.hashCode());
            strb.append("\nm_ClassName").append(" >> ").append(entryPkt.m_ClassName);
            strb.append("\nm_CodeBase").append(" >> ").append(entryPkt.m_CodeBase);
            strb.append("\nm_SuperClasses").append(" >> ").append(entryPkt.m_SuperClasses);
            strb.append("\nFieldNames").append(" >> ").append(entryPkt.m_FieldsNames);
            strb.append("\nFieldType").append(" >> ").append(entryPkt.m_FieldsTypes);
            strb.append("\nm_FieldsNames").append(" >> ").append(entryPkt.m_FieldsNames);
            strb.append("\nm_FieldsTypes").append(" >> ").append(entryPkt.m_FieldsTypes);
            strb.append("\nm_SuperClasses").append(" >> ").append(entryPkt.m_SuperClasses);
            strb.append("\nm_FieldsValues").append(" >> ").append(entryPkt.m_FieldsValues);

            logger.fine(strb.toString());
        }
    }

    // rebuilds entry references and the type tree from the stored class names.
    public void rebuildFromNames() {
        // rebuild all hierarchy

        for (Iterator iter = typeTable.values().iterator(); iter.hasNext(); ) {
            // Must run after every stored entry has been loaded with putEntry, because names are
            // resolved against the current map. A name with no entry adds null to the list.
            TypeTableEntry entry = (TypeTableEntry) iter.next();

            // rebuild super classes entries
            entry.m_SuperClassesEntries = new ArrayList(entry.m_SuperClassesNames.length);
            for (int i = 0; i < entry.m_SuperClassesNames.length; i++) {
                TypeTableEntry superEntry = (TypeTableEntry) typeTable.get(entry.m_SuperClassesNames[i]);
                entry.m_SuperClassesEntries.add(superEntry);
            }

            // rebuild sub classes entries
            entry.m_SubClassesBFSEntries = new ArrayList(entry.m_SubClassesNames.length);
            for (int i = 0; i < entry.m_SubClassesNames.length; i++) {
                TypeTableEntry subEntry = (TypeTableEntry) typeTable.get(entry.m_SubClassesNames[i]);
                entry.m_SubClassesBFSEntries.add(subEntry);
            }
        }

        // rebuild tree top-down from root class down-wards.
        TypeTableEntry objencTTE = (TypeTableEntry) typeTable.get(objectClassName);
        // With no stored root, createRootEntry adds and persists a fresh one, computing its arrays
        // from a childless tree. With a stored root, only a fresh parentless node is made and its
        // stored lists are kept.
        if (objencTTE == null) { // no root entry , create it.
            createRootEntry();
        } else { // root entry exists
            rootNode = new TypeTreeNode(null, objencTTE);
        }

        // Re-reading the root covers both branches. The stored-root branch also needs its entry
        // bound to the new node before the walk.
        TypeTableEntry rootEntry = (TypeTableEntry) typeTable.get(objectClassName);
        rootEntry.m_TreeNode = rootNode;
        rebuildTreeFrom(rootEntry);
    }

    // rebuilds the tree from base class on down.
    private void rebuildTreeFrom(TypeTableEntry baseEntry) {
        // Walks baseEntry's stored descendant list and attaches only entries whose stored
        // super-class name at index 1 is baseEntry. It then recurses from each attached entry. For
        // example, an entry with B at index 1 is attached when the walk reaches B, and skipped
        // while walking from B's ancestors.
        for (TypeTableEntry entry : (List<TypeTableEntry>) baseEntry.m_SubClassesBFSEntries) {

            // the entry itself or a foreign hierarchy ? then continue to other entries.
            if (entry == baseEntry || !entry.m_SuperClassesNames[1].equals(baseEntry.m_ClassName))
                continue; // different base.

            // rebuild treeNode and keep reference
            entry.m_TreeNode = new TypeTreeNode(baseEntry.m_TreeNode, entry);
            baseEntry.m_TreeNode.addChild(entry.m_TreeNode);

            rebuildTreeFrom(entry);
        }
    }

    /**
     * simply store updated entry in datasource, marshalled through a StreamMarshObjectConvertor
     * instance.
     */
    private void persistEntry(TypeTableEntry entry, int operationType) {
        // Passing null makes storeEntry acquire and release its own context for this single write.
        storeEntry(null, entry, operationType);
    }

    private void storeEntry(OperationContext sc, TypeTableEntry entry, int operationType) {
        // Memory-only storage writes nothing, and no context is acquired or released.
        if (engine.storage.memoryOnly)
            return;
        try {
            // A context passed in is released in the finally block just like one taken here, so
            // the caller hands over ownership.
            if (sc == null)
                sc = engine.contextPool.acquire();

            StreamMarshObjectConvertor streamObject = null;
            MarshObject marshObject = null;
            try {
                // The converter goes back to its pool even when marshalling throws. The
                // IOException is then rethrown below as InternalSpaceException.
                streamObject = (StreamMarshObjectConvertor) engine.jfPool.acquire();
                marshObject = streamObject.getMarshObject(entry);
            } finally {
                engine.jfPool.release(streamObject);
            }
            engine.storage.handleTypeTable(sc, entry.m_ClassName, marshObject, operationType);
            // register the new class name in the class names by hash cache,
            // unless the cache policy is 1.
            if (operationType == 1 &&
                    engine.storage.m_CachePolicy != 1)
                registerClassName(entry.m_ClassName);
        } catch (SAException ex) {
            // Storage errors are logged at SEVERE before being rethrown; marshalling IO errors are
            // rethrown without logging.
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "DIRECTORY PROBLEM: ", ex);
            throw new InternalSpaceException(ex.toString(), ex);
        } catch (IOException ex) {
            throw new InternalSpaceException(ex.toString(), ex);
        } finally {
            if (sc != null)
                try {
                    engine.contextPool.release(sc);
                } catch (SAException e) {
                    throw new InternalSpaceException("Failed to freeCacheContext.", e);
                }
        }
    }


    /**
     * checks whether <code>otherClassName</code> is <code>className</code> or one of its super classes
     */
    public boolean isSuperClass(String className, String otherClassName) {
        // Answered from the set recorded by the last collectSuperClassNames call for className,
        // without walking the tree. A class never collected gives false.
        HashSet s = (HashSet) this.superClassNames.get(className);
        if (s == null)
            return false;

        return s.contains(otherClassName);
    }

    public boolean isSubClass(String className, String otherClassName) {
        // True when otherClassName is className or one of its recorded sub classes; a class never
        // collected gives false.
        HashSet s = (HashSet) this.subClassNames.get(className);
        if (s == null)
            return false;

        return s.contains(otherClassName);

    }

    private void registerClassName(String className) {
        // The key is String.hashCode boxed to Integer, the same value callers pass to
        // getClassNamesByHash. Any two names with equal hash codes share one list.
        final Integer htc = className.hashCode();

        synchronized (classNamesByHash) {
            // The map is locked for writes. Each list is copy-on-write, so a list handed out by
            // getClassNamesByHash can be iterated while names are added.
            CopyOnWriteArrayList hashedClasses = (CopyOnWriteArrayList) classNamesByHash.get(htc);
            if (hashedClasses == null) {
                hashedClasses = new CopyOnWriteArrayList();
                hashedClasses.add(className);
                classNamesByHash.put(htc, hashedClasses);
            } else {
                hashedClasses.add(className);
            }
        }
    }


    /*
     * @return The list of class-names that match the supplied class name hash.
     */
    public CopyOnWriteArrayList getClassNamesByHash(Integer classNameHash) {
        synchronized (classNamesByHash) {
            // Returns null when no registered name has that hash. Otherwise it returns the live
            // list, which can still grow.
            return (CopyOnWriteArrayList) classNamesByHash.get(classNameHash);
        }
    }


    public String getSpaceName() {
        return spaceName;
    }


}
