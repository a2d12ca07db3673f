package com.torvelio.support;

import com.torvelio.kernel.IObjectInfo;

import java.util.HashMap;

/**
 * Keeps a subject-to-ObjectInfo hash index only once the store has held INDEX_THRESHOLD entries.
 * Below that, lookups and removals by subject go through the superclass list scan.
 */
public class HashedObjectStore extends AbstractObjectStore {
    private static final int        INDEX_THRESHOLD=  10;
    private HashMap index;

    /**
     * Constructs ObjectStore
     * @param threadsafe - whether the store to be synchronized
     * @param randomAccess - whether appendBeforeCailling to be supported
     */
    public HashedObjectStore(boolean threadsafe, boolean randomAccess) {
          super( threadsafe,  randomAccess);
    }
    /**add object to the store
     * @return IObjectInfo
     * */
     public synchronized ObjectInfo addObject(Object obj)
     {
         ObjectInfo objInfo=appendObject(obj);
         // Must follow appendObject, so the new entry is already in the list and in count when the
         // index is first built.
         indexInfo(objInfo);
         return objInfo;
     }

     private void indexInfo(ObjectInfo objInfo)
     {
         if (index!=null)
             index.put(objInfo.getSubject(),objInfo);
         else
             if (count>=INDEX_THRESHOLD)
             {
                 // The index is built from the whole list, so entries added before the threshold
                 // are also found. Entries with a null subject are left out.
                 index= new HashMap();
                 ObjectInfo cur=head;
                 while (cur!=null)
                 {
                     if ( cur.getSubject()!=null )
                         index.put(cur.getSubject(),cur);
                     cur=cur.getForwardRef();
                 }
             }
     }


     /**Removes locked Object reference from the store
       *This method assumes this ref lay inside the store*/
     public synchronized void remove(IObjectInfo objectInfo)
     {
         if (index!=null)
         {
         //even if it is not hashed,ok,we can call HashMap.remove anyway
             if (objectInfo.getSubject()!=null)
                 index.remove(objectInfo.getSubject());
         }
         removeInfo((ObjectInfo) objectInfo);
         // Dropping the index when the store empties means later additions go through the
         // threshold check again.
         if (count==0 && index!=null)
             index=null;
     }

     /** prepare removed Object reference to be removed - this method
      * removes this entry from the map*/
     public synchronized void preRemove(IObjectInfo objectInfo)
     {
          if (index!=null)
          {
             //even if it is not hashed,ok,we can call HashMap.remove anyway
             index.remove(objectInfo.getSubject());
         }
         preRemoveInfo(objectInfo);
     }

     /**update the removed Object reference to be removed after rollback*/
    public synchronized void cancelPreRemove(IObjectInfo beforeRollbackDel,Object deletedObject) {

        super.cancelPreRemoveInfo(beforeRollbackDel,deletedObject);
        if (index!=null)
            index.put(beforeRollbackDel.getSubject(), (ObjectInfo) beforeRollbackDel);
    }

     public synchronized boolean removeByObject(Object subject)
     {
         if (index!=null)
         {
             // With an index, a subject missing from the map counts as not stored, and the list is
             // not scanned.
             Object old=index.remove(subject);
             if (old!=null)
             {
                 removeInfo((ObjectInfo)old);
                 if (count==0)
                     index=null;
                 return true;
             }
             else
                 return false;
         }
         else
             return super.removeBySubject(subject);
     }

     /**true if ObjectStore has this object*/
     public synchronized boolean contains(Object obj)
     {
        if (index!=null)
             return index.containsKey(obj);
        else
            return  containsSubject(obj);
     }

     public synchronized ObjectInfo addObjectBeforeCeiling(IObjectInfo beforeObj,Object newSubject)
     {
         ObjectInfo objInfo=insertBeforeCeiling((ObjectInfo) beforeObj,newSubject);
         indexInfo(objInfo);
         return objInfo;
     }

     /**inserts new object to the store*/
     public IObjectInfo store(Object subject)
     {
          return  addObject(subject);
     }


     public IObjectInfo storeBeforeCeiling(IObjectInfo beforeObj,Object newSubject)
     {
         return addObjectBeforeCeiling(beforeObj,newSubject);
     }


}
