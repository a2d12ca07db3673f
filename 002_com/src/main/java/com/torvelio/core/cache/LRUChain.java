package com.torvelio.core.cache;

/**
 * An LRUChain is a doubly linked list of LRUCell objects.
 * Each LRUCell specifies it's previous and next LRUCell elements, as well as
 * a reference to an external element that is stored in the LRUCell.
 */
public class LRUChain<T>
	{
		/**
		 * The first block in the chain. The dummy first block has a null value
		 * and points to the second element.
		 */
		public LRUCell<T> m_DummyLRUCell;

        
		/**
		 * The last block in the chain. The dummy last block has a null value
		 * and points back to the element before it.
		 */
		public LRUCell<T> m_DummyMRUCell;

        /**
         * LRUChain constructor.
         */
        public LRUChain()
            {
                // Two sentinel cells that are never removed. The chain is empty when the LRU
                // sentinel's next is the MRU sentinel, so insert and remove never meet a null
                // neighbour.
                m_DummyLRUCell = new LRUCell<T>(null, null, null);
                m_DummyMRUCell = new LRUCell<T>(m_DummyLRUCell, null, null);
                m_DummyLRUCell.m_Next = m_DummyMRUCell;
            }
        
        
		/**
		 * Inserts a new element at the MRU of the chain.
		 *
		 * @param element the element to insert into the chain.
		 *
		 */
		public LRUCell<T> insert(T element)
			{
				// New cells go just before the MRU sentinel, so the cell next to the LRU sentinel
				// is always the least recently used.
				LRUCell<T> newCell = new LRUCell<T>(m_DummyMRUCell.m_Prev, element, m_DummyMRUCell);
				m_DummyMRUCell.m_Prev.m_Next = newCell;
				m_DummyMRUCell.m_Prev = newCell;

				return newCell;
			}

        /**
         * Inserts an existing LRUCell at the MRU of the chain.
         *
         * @param element the element to insert into the chain.
         *
         */
        private LRUCell<T> insert(T element, LRUCell<T> newCell)
            {
                // Reuses the same cell object, so holders of the cell reference stay valid after
                // touch.
                newCell.setReferences(m_DummyMRUCell.m_Prev, m_DummyMRUCell);
                m_DummyMRUCell.m_Prev.m_Next = newCell;
                m_DummyMRUCell.m_Prev = newCell;

                return newCell;
            }
        
        /**
		 * Removes the element from the chain.
		 *
		 * @param cell the cell in the chain that should be removed.
		 */
		public void remove(LRUCell<T> cell)
			{
				// The removed cell keeps its own links and element. touch relies on this when it
				// re-inserts the cell. The sentinels must never be passed here.
				cell.m_Prev.m_Next = cell.m_Next;
				cell.m_Next.m_Prev = cell.m_Prev;
			}


		/**
		 * Touches the entry in order to obtain its access in the LRU chain.
		 *
		 * @param cell the cell in the chan that this method moves to be the MRU.
		 */
		public LRUCell<T> touch(LRUCell<T> cell)
			{
				remove(cell);
				return insert(cell.m_Element, cell);
			}


		/**
		 * Returns the LRU (Least Recently Used) cell
		 *
		 * @return the least recently used cell in the chain.
		 */
		public LRUCell<T> getLRU()
			{
				// Returns null on an empty chain rather than the sentinel.
				return ((m_DummyLRUCell.m_Next == m_DummyMRUCell) ? null :
						m_DummyLRUCell.m_Next );
			}


        /**
		 * Returns the cell following the given one.
		 *
		 * @param currentCell a cell that was used as a position.
		 * @return the next cell after the current position
		 *         or null if no more exist.
		 */
        public LRUCell<T> nextCell(LRUCell<T> currentCell)
					
			{
        // Returns null at the MRU end, so callers iterating from getLRU stop before the sentinel.
        return ((currentCell.m_Next == m_DummyMRUCell) ? null :
		currentCell.m_Next );
			}


	}
