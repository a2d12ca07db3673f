package com.torvelio.kernel;

/**
 * This is the common interface for the list-like storage which preserves the
 * order of adding elements to the list. All list storages can be iterated
 * either forward or backward. The following characteristics are required : 1)
 * Should take the minimum memory size; 2) Should support fast random access to
 * the list elements and to its own elements as well; 3) Should supports the
 * concurrent access for the add/remove operations and allows the concurrent
 * access by both: forward and backward order.
 */
public interface IStoredList {
    /**
     * size.
     *
     * @return the number of elements in this list.
     */
    int size();

    /**
     * isEmpty.
     *
     * @return true if this list empty.
     */
    boolean isEmpty();

    /**
     * isSingleElement.
     *
     * @return true if this list consist of only single element.
     */
    boolean isSingleElement();

    /**
     * getHead - unpredictable result if called by several threads
     *
     * @return ref to the first object holder in the list.
     */
    IObjectInfo getHead();

    /**
     * getFromHead - unpredictable result if called by several threads
     *
     * @return the first object in the list.
     */
    Object getObjectFromHead();

    /**
     * establish holder (availble to client) and return it. does not reset scan.
     *
     * @param forceScan - if cannot allocate holder should we wait??
     * @return initialized holder. after this call user can use next for
     * iterating.
     */
    ISLHolder establishListScan(boolean forceScan);

    /**
     * establish holder (availble to client) and return it. does not reset scan.
     *
     * @param forceScan - if cannot allocate holder should we wait??
     * @return initialized holder. after this call user can use next for
     * iterating.
     */
    ISLHolder establishListOrderedScan(IObjectInfo objectToScanFrom, boolean forceScan);

    /**
     * use returned holder by set(...) and get(...) methods .
     *
     * @return next object to the one kept in holder and change status of
     * come-from holder to "processed", if holder object was returned. release
     * of holder can be performed by call to next untill at end of list then
     * will be release or by explicit call to releaseListScan(). use iterator
     * only according to first/last semantic: first established must be last
     * released.
     */
    ISLHolder next(ISLHolder holder);

    /**
     * release of holder by explicit call.
     *
     * @param holder must be acquired by previous call to establishListScan.
     */
    void freeSLHolder(ISLHolder holder);

    /**
     * Store object in the list tail .
     *
     * @param obj the inserted object into list
     * @return an IObjectInfo for the given object or null if not stored.
     */
    IObjectInfo store(Object obj);

    /**
     * Store object in the list before the given ceiling(according to order id).
     * Note!!! This is a dangerous method, the caller is responsible for all
     * race conditions that may occur.
     *
     * @param ceiling specifies the object from which to start adding the specified
     *                object
     * @param obj     the object to add in the list
     * @return an IObjectInfo for the given object.
     */
    IObjectInfo storeBeforeCeiling(IObjectInfo ceiling, Object obj);

    /**
     * getLargerInOrder.
     *
     * @param objectInfo the container key representing the entry.
     * @return next container (and its entry), larger in order than the given key
     * from list tail. If no entries left in the list null returned.
     */
    IObjectInfo getLargerInOrder(IObjectInfo objectInfo);

    /**
     * getSmallerInOrder.
     *
     * @param objectInfo the container key representing the entry.
     * @return previous container (and its entry), smaller in order than the given
     * key from list head. If no entries left in list - null returned.
     */
    IObjectInfo getSmallerInOrder(IObjectInfo objectInfo);

    /**
     * remove specified object from the list.
     *
     * @param objectInfo - absolute reference to the object to remove
     */
    void remove(IObjectInfo objectInfo);

    /**
     * remove specified object from the list longly by two steps - first by set
     * deleted on the objectInfo surrounding objects, second by afterUpdate
     * operation
     *
     * @param objectInfo - absolute reference to the object to remove
     */
    void preRemove(IObjectInfo objectInfo);

    // lock objects(includes by preRemove() method) that are locked by deleted
    // object
    // and set there undeleted
    void cancelPreRemove(IObjectInfo objectInfo, Object subject);

    /**
     * remove fisrst occurence of specified object from the list.
     *
     * @param obj - absolute reference to the object to remove
     * @return true if object found and removed.
     */
    boolean removeByObject(Object obj);

    /**
     * check if object contained in the list.
     *
     * @param obj - absolute reference to an object
     * @return true if the object is found in the list.
     */
    boolean contains(Object obj);

    /**
     * make this list instance invalid. when invalid there is no possibility to
     * manage this list - but tail Entry delivered to clients cannot be detached
     * or redirected to some other position but to its current list.
     *
     * SHOULD BE CALLED ON HEAD !!!!!!
     */
    boolean invalidate();
}
