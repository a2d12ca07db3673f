/*
 * Holds per-type metadata and stored lists for one entry type: field names, types and index flags,
 * plus lists created through StoredListFactory. The constructor builds one ClassIndex per indexed
 * field, chains them through each one's parent link starting from firstIndex, and maps them by
 * field name. resolveIndex fixes one field slot on its first call, under a lock, and every later
 * call returns that same index. Read and write counters accumulate usage figures.
 */
package com.torvelio.support;

import com.torvelio.kernel.IStoredList;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

public class TypeInfo {
   private final String  typeName;           // type's name
   private final String[]  fieldNames;       // fields names
   private final String[]  fieldTypes;       // fields types
   private final boolean[] indexFlags;        // field's index flags
   /**
    * Set directly by callers; isActive only reports it.
    */
   public boolean          active;
   // performance level structures
   private final IStoredList rootList;
   private final IStoredList forwardList;
   private final IStoredList backwardList;
   private final IStoredList defaultList;
   private final IStoredList secondaryList;
   // compound field list
   private final boolean[] objectFlags;         // compound field object flags
   /**
    * Keyed by field name. With duplicate names, the later ClassIndex replaces the earlier one in
    * this map, but both stay in the parent chain.
    */
   private final ConcurrentHashMap fieldIndexes;        // field name to index map
   private final int indexedCount;            // number of indexed fields
   /**
    * One slot per indexed field plus one more, doubled per field when compound. Three indexed
    * fields give 4 slots, or 7 when compound.
    */
   private final int slotCount;               // total of used slots
   private final boolean compound;            // compound index flag
   private boolean firstIndexed;              // true if any field is indexed
   private ClassIndex firstIndex;             // first index linked list
   private final ConcurrentHashMap localCaches;       // contains local caches
   private final ConcurrentHashMap sharedCaches;      // contains shared caches
   // single field resolved list
   private boolean    resolved;
   private int        resolvedIndex;
   private ClassIndex resolvedSlot;
   private IStoredList  resolvedList;
   // statistical information
   private volatile int readCount;
   private volatile int writeCount;

   // construct type metadata holder
   public TypeInfo(String typeName,
                   String[] fieldNames, String[] fieldTypes, boolean[] indexFlags,
                   boolean compound, boolean ordered, boolean unique) {
      // The three arrays are kept by reference, and the getters return the same arrays, so outside
      // changes to them show here. fieldNames and fieldTypes must be at least as long as
      // indexFlags, or the loop throws.
      this.typeName = typeName;
      this.fieldNames = fieldNames;
      this.fieldTypes = fieldTypes;
      this.indexFlags = indexFlags;
      this.fieldIndexes = new ConcurrentHashMap();
      this.compound = compound;
      // create default lists
      defaultList = StoredListFactory.createStoredList(false, ordered);
      secondaryList = StoredListFactory.createStoredList(false, ordered);
      // create field indexes
      int count = 0;
      ClassIndex previous = null;
      // objectFlags exists only for compound types, so getObjectFlags returns null otherwise.
      if (compound) {
         objectFlags = new boolean[indexFlags.length];
      } else {
         objectFlags = null;
      }
      for (int i = 0; i < indexFlags.length; i++)
         if (indexFlags[i]) {
            // In compound mode, an indexed field is flagged unless its declared type is
            // java.lang.Boolean or java.lang.Object. Unindexed fields stay false.
            if (compound && !this.fieldTypes[i].equals("java.lang.Boolean") && !this.fieldTypes[i].equals("java.lang.Object"))
               objectFlags[i] = true;
            boolean object = compound ? objectFlags[i] : false;
            ClassIndex field = new ClassIndex(ordered, object, unique);
            field.fieldPosition = i;
            // Each index's parent points to the next indexed field, so following parent from
            // firstIndex walks the indexed fields in declaration order. The last one's parent is
            // never set here.
            if (previous != null)
               previous.parent = field;
            else {
               firstIndexed = true;
               firstIndex = field;
            }
            previous = field;
            fieldIndexes.put(fieldNames[i], field);
            count++;
         }
      this.indexedCount = count;
      this.slotCount = count + 1 + (compound ? count : 0);
      // create root list
      rootList = StoredListFactory.createStoredList(true, ordered);
      // create control forward & backward lists
      forwardList = StoredListFactory.createStoredList(false, ordered);
      backwardList = StoredListFactory.createStoredList(false, ordered);
      // resolved index invalid by default
      resolvedIndex = -1;
      // create cache holders
      localCaches = new ConcurrentHashMap();
      sharedCaches = new ConcurrentHashMap();
   }

   public IStoredList getRootList() {
      return rootList;
   }

   public boolean[] getIndexFlags() {
      return indexFlags;
   }

   public IStoredList getBackwardList() {
      return backwardList;
   }

   public IStoredList getForwardList() {
      return forwardList;
   }

   public boolean isCompound() {
      return compound;
   }

   public boolean isFirstIndexed() {
      return firstIndexed;
   }

   public String getTypeName() {
      return typeName;
   }

   public String[] getFieldNames() {
      return fieldNames;
   }

   public String[] getFieldTypes() {
      return fieldTypes;
   }

   public boolean isActive() {
      return active;
   }

   public ClassIndex getFirstIndex() {
      return firstIndex;
   }

   public ConcurrentHashMap getFieldIndexes() {
      return fieldIndexes;
   }

   public int getIndexedCount() {
      return indexedCount;
   }

   public int getSlotCount() {
      return slotCount;
   }

   public IStoredList getSecondaryList() {
      return secondaryList;
   }

   public boolean[] getObjectFlags() {
      return objectFlags;
   }

   public IStoredList getDefaultList() {
      return defaultList;
   }

   public ConcurrentHashMap getLocalCaches() {
      return localCaches;
   }

   public ConcurrentHashMap getSharedCaches() {
      return sharedCaches;
   }

   /**
    * The index passed on the first call wins. For example, resolveIndex(2) stores 2, and a later
    * resolveIndex(5) still returns 2. An out-of-range index on the first call throws from the
    * indexFlags lookup.
    */
   public int resolveIndex(int index) {
      // check resolved
      if (resolved) return resolvedIndex;
      // resolve single index slot
      synchronized (this) {
         // check again inside lock
         if (resolved) return resolvedIndex;
         // check if new resolved required
         if (resolvedSlot == null) {
            // An indexed field reuses its existing ClassIndex from fieldIndexes. An unindexed
            // field gets a fresh ClassIndex built from its position.
            if (!indexFlags[index])
               // create new slot for unindexed field
               resolvedSlot = new ClassIndex(index);
            else
            // get existing indexed class slot
               resolvedSlot = (ClassIndex) fieldIndexes.get(fieldNames[index]);
            // create storage list for resolved index
            resolvedList = StoredListFactory.createDefaultStoredList();
            // store resolved index
            resolvedIndex = index;
         }
      }
      // Set only after the slot, list and index are assigned, so getResolvedIndex reports -1 until
      // the first resolveIndex call completes.
      resolved = true;
      return resolvedIndex;
   }

   public boolean isResolved() {
      return resolved;
   }

   public int getResolvedIndex() {
      return resolved ? resolvedIndex : -1;
   }

   public ClassIndex getResolvedSlot() {
      return resolvedSlot;
   }

   public IStoredList getResolvedList() {
      return resolvedList;
   }

   public int getReadCount() {
      return readCount;
   }

   /**
    * Adds to the running read total and returns the new total.
    */
   public int addReads(int reads) {
      return readCount += reads;
   }

   public int getWriteCount() {
      return writeCount;
   }

   /**
    * Adds to the running write total and returns the new total.
    */
   public int addWrites(int writes) {
      return writeCount += writes;
   }

}
