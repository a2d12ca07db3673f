/*
 * Keeps objects in a doubly linked list guarded by one read-write lock: store adds at the tail,
 * forward references lead from the tail toward the head, and backward references lead from the
 * head toward the tail. Removal nulls a node's subject and unlinks it, so scans skip such nodes
 * and a cursor resting on one can still move on. With random scans enabled, a chunked position
 * index lets a scan start at a random node. Scan cursors are either created new or taken from one
 * pool shared by all pooled instances, and they go back to it when a scan ends or freeSLHolder is
 * called.
 */
package com.torvelio.kernel;

import com.torvelio.kernel.pool.IResourceFactory;
import com.torvelio.kernel.pool.Resource;
import com.torvelio.kernel.pool.ResourcePool;

import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mutating methods take the write lock and delegate to protected _impl methods, which assume the
 * lock is already held.
 */
public class RwlStoredList implements IStoredList {

	// guards the list structure
	protected final ReadWriteLock rwl = new ReentrantReadWriteLock();

	/**
	 * Newest node; its forward reference leads toward older nodes.
	 */
	protected ObjectInfo m_Tail;
	/**
	 * Oldest node; its backward reference leads toward newer nodes.
	 */
	protected ObjectInfo m_Head;
	/**
	 * First chunk of the position index, created on the second store when random scans are on;
	 * slot i of chunk c holds the node whose position is c*1000+i+1.
	 */
	private ArrayList<ObjectInfo> m_BasicOccupied;
	/**
	 * All chunks, with chunk 0 being m_BasicOccupied; created only when a second chunk is needed
	 * and dropped again when removal falls back to chunk 0.
	 */
	private ArrayList<ArrayList<ObjectInfo>> m_AllOccupiedPos;
	/**
	 * Number of linked nodes, or -1 after invalidate, which makes store return null.
	 */
	protected int m_Size;
	private boolean m_Support_Random_Scans = true;
	/**
	 * Together with m_LastPos, the chunk and slot of the last filled index entry; removal moves
	 * that entry into the vacated slot.
	 */
	private int m_LastChunk;
	private int m_LastPos;
	/**
	 * Static, so every instance built with useSLHolderFactory shares the same holders.
	 */
	private static ResourcePool<SLHolder> _SLHolderPool = null;
	private boolean _useResourcePool = false;

	private final static int NUMBER_OF_OCCUPIED_POS_QUOTA = 1000;
	private final static int MINIMAL_NUMBER_TO_HANDLE_POSITIONS = 2;
	/**
	 * Lower bound for a scan's step budget; see establishPos.
	 */
	private final static int SCAN_LIMIT=100000;

	/**
	 * List node; _pos is its 1-based slot in the position index, and -1 once removed, which
	 * remove_impl and storeBeforeCeiling_impl check.
	 */
	protected static final class ObjectInfo implements Serializable,
			IObjectInfo {

		private ObjectInfo _backwrd;
		private ObjectInfo _fwrd;
		private int _pos;
		private Object _subject;

		public ObjectInfo(Object subject) {

			setSubject(subject);

		}

		public void setSubject(Object subject) {
			_subject = subject;
		}

		public Object getSubject() {
			return _subject;
		}

		private void setBackwardsRef(ObjectInfo backwrd) {
			_backwrd = backwrd;

		}

		protected ObjectInfo getBackwardsRef() {
			return _backwrd;
		}

		private void setForwardRef(ObjectInfo fwrd) {
			_fwrd = fwrd;

		}

		protected ObjectInfo getForwardRef() {
			return _fwrd;
		}

		private void setPosInList(int pos) {
			_pos = pos;
		}

		private int getPosInList() {
			return _pos;
		}

	}

	/**
	 * Scan cursor: pivot is where the scan started, current is the node last returned, subject
	 * copies current's subject, and the two flags select the directions still to run.
	 */
	private static final class SLHolder extends Resource implements ISLHolder {
		private ObjectInfo _currentOI;
		private ObjectInfo _pivotOI;

		private Object _subject;
		private boolean _tryFwdScan;
		private boolean _backward;
		private int _scanLimit;

		public SLHolder() {

		}

		/**
		 * Sets up a backward-only scan, since the forward flag keeps its default false.
		 */
		public SLHolder(ObjectInfo oi, Object obj, int slimit) {

			setPivotOI(oi);
			setCurrentOI(oi);
			setSubject(obj);
			setBackwardsScan(true);
			setScanLimit(slimit);
		}

		public SLHolder(ObjectInfo oi, Object obj, boolean fwd,
				boolean bkwd, int slimit) {

			setPivotOI(oi);
			setCurrentOI(oi);
			setSubject(obj);
			setTryForwardScan(fwd);
			setBackwardsScan(bkwd);
			setScanLimit(slimit);
		}
		
		public void clear(){
			setCurrentOI(null);
			setPivotOI(null);
			setSubject(null);
			setTryForwardScan(false);
			setBackwardsScan(false);
			setScanLimit(0);			
		}

		private void setCurrentOI(ObjectInfo currentOI) {
			_currentOI = currentOI;
		}

		private ObjectInfo getCurrentOI() {
			return _currentOI;
		}

		private void setPivotOI(ObjectInfo pivotOI) {
			_pivotOI = pivotOI;
		}

		private ObjectInfo getPivotOI() {
			return _pivotOI;
		}

		public void setSubject(Object subject) {
			_subject = subject;
		}

		public Object getSubject() {
			return _subject;
		}

		private void setTryForwardScan(boolean tryFwdScan) {
			_tryFwdScan = tryFwdScan;
		}

		private boolean tryForwardScan() {
			return _tryFwdScan;
		}

		private void setBackwardsScan(boolean backward) {
			_backward = backward;
		}

		private boolean backwardsScan() {
			return _backward;
		}
		
		/**
		 * Returns the value it sets, so nextPos can decrement and test the budget in one
		 * expression.
		 */
		private int setScanLimit(int scanLimit){ 
			_scanLimit=scanLimit; 
			return scanLimit;
		}
		
		private int getScanLimit(){			
			return _scanLimit;
		}		

	}
	
	/**
	 * Creates empty holders; allocate serves the pool and getSLHolder serves unpooled instances.
	 */
	private static final class SLHolderFactory implements IResourceFactory<SLHolder> {
		//callback to be executed when a resource is needed and free resources are not available
		public SLHolder allocate()
		{
			 return new SLHolder();
		}
		
		public static SLHolder getSLHolder(){
			return new SLHolder();
		}
	}	
		

	
    /**
     * With useSLHolderFactory set, the establish methods take cursors from the shared pool, and
     * next or freeSLHolder return them.
     */
    public RwlStoredList(boolean Support_Random_Scans,boolean useSLHolderFactory){
    	   m_Support_Random_Scans =        Support_Random_Scans;    	   
    	   if (useSLHolderFactory){
    		   if (_SLHolderPool == null)
    			   //this instance is created only on startup
    			   createResourcePool();
    		   _useResourcePool = true;
    	   }
    }
    	
    /**
     * The null recheck keeps a second call from replacing a pool that is already built.
     */
    private synchronized void createResourcePool(){
    	if (_SLHolderPool == null)    	
    		_SLHolderPool = new ResourcePool<SLHolder>(new SLHolderFactory(), 50, 250);       	
    }

	public int size() {
		rwl.readLock().lock();
		try {
			return m_Size;
		} finally {
			rwl.readLock().unlock();
		}
	}

	public boolean isEmpty() {
		rwl.readLock().lock();
		try {
			return m_Size == 0;
		} finally {
			rwl.readLock().unlock();
		}
	}

	public boolean isSingleElement() {
		rwl.readLock().lock();
		try {
			return m_Size == 1;
		} finally {
			rwl.readLock().unlock();
		}
	}

	public IObjectInfo getHead() {
		rwl.readLock().lock();
		try {
			return m_Head;
		} finally {
			rwl.readLock().unlock();
		}
	}

	public Object getObjectFromHead() {
		rwl.readLock().lock();
		try {
			return m_Head != null ? m_Head.getSubject() : null;
		} finally {
			rwl.readLock().unlock();
		}
	}

	/**
	 * Fills a fresh or pooled cursor via establishPos; when no live node is found, a pooled cursor
	 * goes straight back to the pool and null is returned.
	 */
	public ISLHolder establishListScan(boolean random_scan) {

		if (m_Size <= 0)
			return null;
		
		SLHolder slh;
		if (_useResourcePool){			
			slh = _SLHolderPool.acquire();
		}
		else{
			slh = SLHolderFactory.getSLHolder();							
		}
			
				
		SLHolder res = establishPos(random_scan,slh);

		if (res == null && _useResourcePool)
			slh.release();

		return res;

	}

	/**
	 * Same pooling rule as establishListScan, with the start point chosen by establishOrderedPos.
	 */
	public ISLHolder establishListOrderedScan(IObjectInfo OrderedScanPivot,
			boolean ascending) {

		if (m_Size <= 0)
			return null;

		SLHolder slh;
		
		if (_useResourcePool)
			slh = _SLHolderPool.acquire();
		else
			slh = SLHolderFactory.getSLHolder();
		
		SLHolder res = establishOrderedPos((ObjectInfo)OrderedScanPivot, ascending,slh);

		if (res == null && _useResourcePool)
			slh.release();

		return res;

	}

	private SLHolder establishPos(boolean random_scan,SLHolder res) {

		rwl.readLock().lock();
		try {
			
			
			if (m_Size <= 0)
				return null;

			// A random start is honoured only if the instance supports it and the index exists,
			// which needs at least two stores. The step budget below is max(size, 100000): 30
			// elements get 100000 steps, and 250000 elements get 250000.
			random_scan = m_Support_Random_Scans && random_scan
					&& m_BasicOccupied != null;// else- we have no data
												// structure for this...
			
			int scanLimit = Math.max(m_Size, SCAN_LIMIT);
			
			ObjectInfo oi=null;
			// Plain scan: start at the head and walk backward toward the tail, skipping nodes
			// whose subject was nulled by removal.
			if ((!random_scan || m_Size == 1)) {

				// return first valid object:
				for (oi = m_Head; oi != null && oi.getSubject() == null; oi = oi
						.getBackwardsRef())
					;
				if (oi == null)
					return null;
								
				res.setPivotOI(oi);
				res.setCurrentOI(oi);
				res.setSubject(oi.getSubject());
				res.setBackwardsScan(true);
				res.setScanLimit(scanLimit);
		
				return res;
			}

			// find a pivot:
			int num = (int) (Math.random() * (m_Size - 1));
			// num lies in 0..size-2, so with five elements the pivot is one of the first four
			// positions; num 2345 reads chunk 2, slot 345.
			int pos_inside = num;
			ObjectInfo ss = null;
			// get a pivot:
			if (num >= NUMBER_OF_OCCUPIED_POS_QUOTA) {
				int chunknum = num / NUMBER_OF_OCCUPIED_POS_QUOTA;
				pos_inside = num % NUMBER_OF_OCCUPIED_POS_QUOTA;

				ArrayList<ObjectInfo> al = m_AllOccupiedPos.get(chunknum);
				ss =al.get(pos_inside);
			} else
				ss = m_BasicOccupied.get(pos_inside);

			// find a pivot piont from which we can do a proper scan:
			for (oi = ss; oi != null && oi.getSubject() == null; oi = oi
					.getForwardRef())
				;
			// The loop above walked forward toward the head to a live node; the scan then runs
			// forward from it and later backward.
			if (oi != null) {
				res.setPivotOI(oi);
				res.setCurrentOI(oi);
				res.setSubject(oi.getSubject());
				res.setTryForwardScan(true);
				res.setBackwardsScan(true);
				res.setScanLimit(scanLimit);
				return res;
			}

			// try back:
			for (oi = ss.getBackwardsRef(); oi != null	&& oi.getSubject() == null; oi = oi.getBackwardsRef());

			// Nothing live lay toward the head, so the loop above walked backward from the pivot;
			// null means no live node is left in either direction.
			if (oi == null)
				return null;

			res.setPivotOI(oi);
			res.setCurrentOI(oi);
			res.setSubject(oi.getSubject());
			res.setTryForwardScan(false);
			res.setBackwardsScan(true);
			res.setScanLimit(scanLimit);
			return res;

		} finally {
			rwl.readLock().unlock();
		}
	}

	private SLHolder establishOrderedPos(ObjectInfo OrderedScanPivot,
			boolean ascending,SLHolder res) {

		rwl.readLock().lock();
		
		try {

			if (m_Size <= 0)
				return null;

			int scanLimit = Math.max(m_Size, SCAN_LIMIT);
			
			
			
			
			// With no pivot, descending reuses the plain head-first scan; the nested read lock is
			// allowed because the lock is reentrant.
			if (OrderedScanPivot == null) {
				if (!ascending)
					return establishPos(false,res);

				// Ascending starts at the tail, the newest node, and walks forward toward the
				// head.
				ObjectInfo oi;

				// return first valid object according to NaturalOrder
				// meaning starting from tail, scanning  forwards. 
				for (oi = m_Tail; oi != null && oi.getSubject() == null; oi = oi
						.getForwardRef())
					;
				if (oi == null)
					return null;

				res.setPivotOI(oi);
				res.setCurrentOI(oi);
				res.setSubject(oi.getSubject());
				res.setBackwardsScan(false);
				res.setTryForwardScan(true);
				res.setScanLimit(scanLimit);
				return res;
			}
			
			// A given pivot is used as it is, even with a null subject, and is scanned in one
			// direction only: forward when ascending, backward otherwise.
			res.setPivotOI(OrderedScanPivot);
			res.setCurrentOI(OrderedScanPivot);
			res.setSubject(OrderedScanPivot.getSubject());
			res.setBackwardsScan(!ascending);
			res.setTryForwardScan(ascending);
			res.setScanLimit(scanLimit);
			
			return res;


			
		} finally {
			rwl.readLock().unlock();
		}
	}

	/**
	 * Once the scan ends, a pooled cursor is released here, so the caller must drop it when null
	 * comes back.
	 */
	public ISLHolder next(ISLHolder slh)
	{
		ISLHolder slnext = nextPos((SLHolder)slh);
		if (slnext == null && _useResourcePool)
			slh.release();
		
		return slnext; 
	}
	
	// returns null whenever there is no next:
	private ISLHolder nextPos(SLHolder slh) {

		rwl.readLock().lock();
		try {
			
			if (m_Size == 0)
				return null;
			
			
			
			// Each call spends one step, so a budget of 100000 yields at most 99999 further
			// elements.
			if (slh.setScanLimit(slh.getScanLimit()-1) <= 0)
				return null;
			ObjectInfo oi = null;

			// Forward phase: walk toward the head, skipping removed nodes.
			if (slh.tryForwardScan()) {
				// go forward:
				for (oi = slh.getCurrentOI().getForwardRef(); oi != null	&& oi.getSubject() == null; oi = oi.getForwardRef())
					;
				if (oi != null) {
						slh.setCurrentOI(oi);
						slh.setSubject(oi.getSubject());
						return slh;
				}

				if (!slh.backwardsScan())
					return null;
				
			
				//  Here we continue scan BACKWARDS, to continue 'last-to-first'
				slh.setTryForwardScan(false);
				// The forward side is exhausted, so restart from the pivot and walk backward; a
				// random scan thus covers pivot to head, then pivot to tail.
				slh.setCurrentOI(slh.getPivotOI());
				
			}

			// attempt a backwards scan:
			for (oi = slh.getCurrentOI().getBackwardsRef(); oi != null	&& oi.getSubject() == null; oi = oi.getBackwardsRef())
				;
			if (oi == null)
				return null;


			slh.setCurrentOI(oi);
			slh.setSubject(oi.getSubject());
			return slh;

		} finally {
			rwl.readLock().unlock();
		}
	}

	/**
	 * Returns a cursor to the pool when a scan is abandoned before next reports its end.
	 */
	public void freeSLHolder(ISLHolder slh) {
		if (slh != null && _useResourcePool)
			slh.release();
	}
	

	public IObjectInfo store(Object subject) {
		rwl.writeLock().lock();
		try {
			return store_impl(subject);
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	protected IObjectInfo store_impl(Object subject) {
		// -1 marks an invalidated list, which accepts no more elements.
		if (m_Size < 0)
			return null;
		
		m_Size ++;
		ObjectInfo oi = null;
	
		// Size is incremented first, so the index is built on the second store and holds the one
		// existing node as position 1 with m_LastPos 0.
		if (m_Support_Random_Scans && m_BasicOccupied == null
				&& m_Size >= MINIMAL_NUMBER_TO_HANDLE_POSITIONS) {
				m_BasicOccupied = new ArrayList<ObjectInfo>();
				oi = m_Tail;
				int indx = 1;
	
				while (oi != null) {
					m_BasicOccupied.add(oi);
					m_LastPos = indx - 1;
					oi.setPosInList(indx++);
	
					oi = oi.getForwardRef();
				}
			}
	
			oi = new ObjectInfo(subject);
	
	
			// The new node points forward to the old tail, which points back to it; the first node
			// stored also becomes the head.
			if (m_Tail != null) {
				oi.setForwardRef(m_Tail);
				m_Tail.setBackwardsRef(oi);
			}
			m_Tail = oi;
			if (m_Head == null)
				m_Head = oi;
	
			if (m_Support_Random_Scans && m_BasicOccupied != null) {
				ArrayList<ObjectInfo> spos = null;
				// The next slot follows the last one; at slot 1000 a new chunk opens, so the
				// 1001st node gets chunk 1, slot 0 and position 1001.
				m_LastPos = m_Size > 1 ? m_LastPos + 1 : 0;
				if (m_LastPos >= NUMBER_OF_OCCUPIED_POS_QUOTA) {
					m_LastPos = 0;
					m_LastChunk++;
					if (m_AllOccupiedPos == null){
						m_AllOccupiedPos = new ArrayList<ArrayList<ObjectInfo>>();
						m_AllOccupiedPos.add(m_BasicOccupied);
					}
					m_AllOccupiedPos.add(new ArrayList<ObjectInfo>());
				}
				spos = m_LastChunk == 0 ? m_BasicOccupied : m_AllOccupiedPos.get(m_LastChunk);
	
				spos.add(oi);
				oi.setPosInList(m_Size);
			}
	
			return oi;
	
	
		
	}

	public IObjectInfo storeBeforeCeiling(IObjectInfo theCeiling, Object subject) {
		rwl.writeLock().lock();
		try {
			return storeBeforeCeiling_impl(theCeiling, subject);
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	protected IObjectInfo storeBeforeCeiling_impl(IObjectInfo theCeiling, Object subject) {
		// Throws when random scans are on, since this method does not maintain the position index.
		if (m_Support_Random_Scans )
			throw new RuntimeException(
					"storeBeforeCeiling and Support_Random_Scans!");
	
		ObjectInfo oi = new ObjectInfo(subject);
	
		ObjectInfo ceiling = (ObjectInfo)theCeiling;
	
		// Without a ceiling the node goes beyond the head and becomes the new oldest node; an
		// empty list falls back to store, which is allowed because the write lock is reentrant.
		if (ceiling == null) {
			if (m_Size <= 0)
				return store(subject);
	
			m_Head.setForwardRef(oi);
			oi.setBackwardsRef(m_Head);
			m_Head = oi;
	
		}
	
		else { // ceiling exists:
			if (ceiling.getPosInList() == -1)
				throw new RuntimeException(
						"storeBeforeCeiling and cleling deleted!");
	
			// Inserts between the ceiling and its backward neighbour; a ceiling that was the tail
			// hands that role to the new node.
			oi.setBackwardsRef(ceiling.getBackwardsRef());
			ceiling.setBackwardsRef(oi);
			oi.setForwardRef(ceiling);
	
			if (oi.getBackwardsRef() != null)
				oi.getBackwardsRef().setForwardRef(oi);
	
			if (m_Tail == ceiling)
				m_Tail = oi;
		}
	
		m_Size++;
	
		return oi;
	}

	/**
	 * Returns the forward neighbour, toward the head, and getSmallerInOrder returns the backward
	 * one; neither skips nodes whose subject is null.
	 */
	public IObjectInfo getLargerInOrder(IObjectInfo ref) {
		rwl.readLock().lock();
		try {
			return ((ObjectInfo)ref).getForwardRef();
		} finally {
			rwl.readLock().unlock();
		}
	}

	public IObjectInfo getSmallerInOrder(IObjectInfo ref) {
		rwl.readLock().lock();
		try {
			return ((ObjectInfo)ref).getBackwardsRef();
		} finally {
			rwl.readLock().unlock();
		}
	}

	public void remove(IObjectInfo oi) {
		rwl.writeLock().lock();
		try {
			remove_impl(oi);
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	/**
	 * Nulls the subject and unlinks the node but leaves the node's own references, so a cursor
	 * resting on it can still step to a neighbour.
	 */
	protected void remove_impl(IObjectInfo oi) {
		ObjectInfo oiToRemove = (ObjectInfo)oi;
	
	
		if (oiToRemove.getPosInList() == -1)
			throw new RuntimeException(
					" Stored list- called remove but element already deleted !");
		if (m_Size == 0)
			throw new RuntimeException(
					" Stored list- called remove but list is empty !");
	
		oiToRemove.setSubject(null);// helps in random iterations to skip a
		// garbage element.
	
		if (oiToRemove.getBackwardsRef() != null)
			oiToRemove.getBackwardsRef().setForwardRef(
					oiToRemove.getForwardRef());
		if (oiToRemove.getForwardRef() != null)
			oiToRemove.getForwardRef().setBackwardsRef(
					oiToRemove.getBackwardsRef());
	
		if (m_Tail == oiToRemove)
			m_Tail = oiToRemove.getForwardRef();
		if (m_Head == oiToRemove)
			m_Head = oiToRemove.getBackwardsRef();
	
		m_Size --;
	
		// Without an index, marking the node removed is all that is left.
		if (!m_Support_Random_Scans || m_BasicOccupied == null) {
			 oiToRemove.setPosInList(-1);
			return;
		}
	
		// Swap-remove: the last index entry moves into the vacated slot and takes its position.
		// Removing position 5 when the last is position 10 moves that node to chunk 0, slot 4 as
		// position 5, deletes slot 9 and leaves m_LastPos at 8.
		ArrayList<ObjectInfo> last_al = m_LastChunk > 0 ? m_AllOccupiedPos.get(m_LastChunk) : m_BasicOccupied;
	
		 int my_chunknum = (oiToRemove.getPosInList() - 1) / NUMBER_OF_OCCUPIED_POS_QUOTA;
		int my_pos_inside = (oiToRemove.getPosInList() - 1) % NUMBER_OF_OCCUPIED_POS_QUOTA;
		ArrayList<ObjectInfo> my_al = my_chunknum > 0 ? m_AllOccupiedPos.get(my_chunknum) : m_BasicOccupied;
	
		// Skipped when the removed node is itself the last entry or when the list is now empty.
		if (m_Size > 0 && !(my_chunknum == m_LastChunk && my_pos_inside == m_LastPos)) {
			ObjectInfo soi = last_al.get(m_LastPos);
			soi.setPosInList(oiToRemove.getPosInList());
			my_al.set(my_pos_inside, soi);
		}
	
		last_al.remove(m_LastPos);
		// Emptying a chunk beyond the first drops it from the chunk list.
		if (m_LastPos == 0 && m_LastChunk > 0)
			m_AllOccupiedPos.remove(m_LastChunk);
	
		m_LastPos--;
	
		// Stepping below slot 0 moves to slot 999 of the previous chunk, or stays at 0 in chunk 0.
		if (m_LastPos < 0) {
			if (m_LastChunk > 0) {
				m_LastChunk--;
				m_LastPos = NUMBER_OF_OCCUPIED_POS_QUOTA - 1;
				if (m_LastChunk == 0)
					m_AllOccupiedPos = null; // help gc
			} else {
				m_LastPos = 0;
			}
		}
		oiToRemove.setPosInList(-1);
	}

	/**
	 * Nulls the subject only: the node stays linked, indexed and counted, so scans skip it until
	 * cancelPreRemove puts an object back.
	 */
	public void preRemove(IObjectInfo oi) {
		rwl.writeLock().lock();
		try {
			preRemove_impl(oi);
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	protected void preRemove_impl(IObjectInfo oi){
		oi.setSubject(null);
	}

	public void cancelPreRemove(IObjectInfo oi, Object obj) {
		rwl.writeLock().lock();
		try {
			cancelPreRemove_impl(oi, obj);
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	protected void cancelPreRemove_impl(IObjectInfo oi, Object obj) {
		oi.setSubject(obj);
	}

	public boolean removeByObject(Object obj) {
		rwl.writeLock().lock();
		try {
			return removeByObject_impl(obj);
		} finally {
			rwl.writeLock().unlock();
		}
	}
	
	/**
	 * Walks from the tail, newest first, so with duplicates only the newest equal object is
	 * removed; remove reacquires the write lock reentrantly.
	 */
	protected boolean removeByObject_impl(Object obj)
	{
		ObjectInfo oi;
		 for (oi = m_Tail; oi != null &&
		  		(oi.getSubject() == null || !oi.getSubject().equals(obj));
		 oi = oi.getForwardRef());
		
		if (oi == null)
			return false;
		remove(oi);
		return true;
			
	}

	public boolean contains(Object obj) {
		rwl.readLock().lock();
		try {
			return contains_impl(obj);
		} finally {
			rwl.readLock().unlock();
		}
	}
	
	/**
	 * Same tail-to-head walk using equals; nodes with null subjects never match.
	 */
	protected boolean contains_impl(Object obj) {
		ObjectInfo oi = m_Tail;

		while (oi != null) {
			if (oi.getSubject() != null && oi.getSubject().equals(obj))
				return true;
			oi = oi.getForwardRef();
		}
		return false;
	}

	/**
	 * Succeeds only on an empty list; the size of -1 then makes store return null and the
	 * establish methods return null.
	 */
	public boolean invalidate() {
		rwl.writeLock().lock();
		try {
			if (m_Size > 0)
				return false;
			m_Size = -1;
			return true;
		} finally {
			rwl.writeLock().unlock();
		}

	}

}
