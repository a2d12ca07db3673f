package com.torvelio.kernel;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

/**
 * Implementation of a non-blocking AVL self-balcing binary search tree, This
 * tree holds elements of any comparable Objects, and allow random insertion
 * !!!!!!!!! Comparator or K must implements comparable directly/indirectly
 * this class expects this!!!!!!!!!!!!!
 *
 * NOT THREAD SAFE, multi threaded access should be synchronized externally
 */
public class AVLTree<K, V> {
    /**
     * When null, keys are cast to Comparable and compared with compareTo. A key that is not
     * Comparable fails with ClassCastException, or with InternalSpaceException in
     * getCeilingAndInsertIfUnique.
     */
    private final Comparator<K> m_Comparator;
    /**
     * Decides what insert does on an equal key: replace the value when true, throw
     * RuntimeException when false.
     */
    private final boolean m_AllowEquals;
    /**
     * Number of nodes. Replacing the value on an equal key leaves it unchanged.
     */
    private int m_Size;
    private AVLNode<K, V> m_Root;
    private static final Logger _logger = Logger.getLogger("com.mileren.kernel");

    public AVLTree() {
        this(null, false);
    }

    public AVLTree(Comparator<K> comparator, boolean allowEquals) {
        m_Comparator = comparator;
        m_AllowEquals = allowEquals;
    }

    public int size() {
        return m_Size;
    }

    /**
     * Returns the node holding the key. With equal keys allowed, this may be the existing node
     * whose value was overwritten.
     */
    public AVLNode<K, V> insert(K key, V value) {
        // create a new node prepared to be inserted
        final AVLNode<K, V> newone = new AVLNode<K, V>(key, value);
        if (m_Size == 0) {
            m_Root = newone;
            m_Size = 1;
            return newone;
        }

        AVLNode<K, V> cur = m_Root;
        AVLNode<K, V> pos = null;
        int compareResult = 0;
        Comparable<K> eobj = null;

        do {
            if (m_Comparator != null)  // user own compare
                compareResult = m_Comparator.compare(key, cur.m_Key);
            else // default compare to be used
            {
                // The cast is done once per call and reused for every comparison on the path.
                if (eobj == null)
                    eobj = (Comparable<K>) key;
                compareResult = eobj.compareTo(cur.m_Key);

            }


            // found equal node
            if (compareResult == 0) {
                if (m_AllowEquals) {
                    cur.m_Value = value; // replace old value
                    return cur;
                } else
                    throw new RuntimeException(" AVLTREE:INSERT equal found but tree dont allow equal value="
                            + key.toString());

            }

            // current node is greater, go left else go right
            pos = cur;
            // A positive result means the key is greater than this node, so the search goes right.
            // pos keeps the last node visited as the future parent.
            cur = (compareResult > 0) ? cur.m_Right : cur.m_Left;
        }
        // end of loop
        while (cur != null);

        // general case: found place for insertion in the tree
        // update size
        m_Size++;
        // place the new node an resize tree.
        pos.setAsMyChild(newone, (compareResult < 0));
        // Heights are recomputed from the new leaf's parent up to the root, with rotations where
        // needed.
        if (m_Size != 1)
            reBalance(pos);
        // return the new node
        return newone;
    }

    public V get(K key) {

        final AVLNode<K, V> cur = locate(key);
        return ((cur != null) ? cur.m_Value : null);

    }

    public V remove(K key) {
        final AVLNode<K, V> del = locate(key);
        if (del == null)
            return null;

        return remove(key, del);
    }

    /**
     * del must be a node of this tree. Size is reduced first, so dropNode sees zero when this was
     * the last node. del's own links are left as they were.
     */
    public V remove(K key, AVLNode<K, V> del) {
        // reduce the size
        m_Size--;

        final AVLNode<K, V> pos = dropNode(del);
        if (pos != null)
            reBalance(pos);
        return del.m_Value;
    }

    /**
     * Drops all nodes at once by releasing the root. Nodes held elsewhere keep their old links.
     */
    public void clean() {
        m_Root = null;
        m_Size = 0;
    }

    /**
     * Returns the value of the smallest key greater than key, or equal to it when inclusive; null
     * if none. Example: with keys 10, 20, 30, getCeiling(20,false) gives 30's value and
     * getFloor(25,true) gives 20's.
     */
    public V getCeiling(K key, boolean inclusive) {
        // true= get Ceiling mode:
        final AVLNode<K, V> res = getLimitValue(key, true, inclusive);
        return (res != null ? res.m_Value : null);
    }

    public V getFloor(K key, boolean inclusive) {
        // false= get Floor mode:
        final AVLNode<K, V> res = getLimitValue(key, false, inclusive);
        return (res != null ? res.m_Value : null);
    }


    public AVLNode<K, V> getNewNode(K key, V value) {
        return new AVLNode<K, V>(key, value);
    }

    // same as insert but returns expacted value
    // to minimize the scanning
    // pre-allocated node is used as inout param
    public AVLNode<K, V> getCeilingAndInsertIfUnique(AVLNode<K, V> newnode) {
        // On an empty tree, newnode becomes the root and null is returned. If an equal key exists,
        // newnode is not inserted, its key is set to null and the existing node is returned.
        // Otherwise newnode is inserted and the nearest node with a greater key is returned, or
        // null if there is none.
        if (m_Size == 0) {
            m_Root = newnode;
            m_Size = 1;
            return null;
        }
        AVLNode<K, V> cur = m_Root;
        AVLNode<K, V> pos = null;
        // The last node on the path where the search went left, which holds the nearest key
        // greater than the new one.
        AVLNode<K, V> res = null;
        int compareResult = 0;
        Comparable<K> eobj = null;


        do {
            if (m_Comparator != null)  // user own compare
                compareResult = m_Comparator.compare(newnode.m_Key, cur.m_Key);
            else // default compare to be used
            {
                try {
                    if (eobj == null)
                        eobj = (Comparable<K>) newnode.m_Key;
                    compareResult = eobj.compareTo(cur.m_Key);

                } catch (ClassCastException cce) {
                    throw new InternalSpaceException("The Entry's field type prevents it from being compared - it should implement the java.lang.Comparable interface.\n\t"+
                    		"Might be result of wrong serialization-type. Check that serialization-type set to: 0.\n\t"+
                    		"[ Field Type: " + newnode.m_Key.getClass() + " ]",cce); 
                    
                }
            }


            // found equal node i will not allow it
            if (compareResult == 0) {
                // The null key tells the caller that newnode was not placed in the tree.
                newnode.m_Key = null; // free some space
                return cur;
            }

            // current node is greater, go left else go right
            if (compareResult < 0)
                res = cur;
            pos = cur;
            cur = (compareResult > 0) ? cur.m_Right : cur.m_Left;
        }
        // end of loop
        while (cur != null);
        // general case: found place for insertion in the tree
        // update size
        m_Size++;
        // place the new node an resize tree.
        pos.setAsMyChild(newnode, (compareResult < 0));
        if (m_Size != 1)
            reBalance(pos);
        // return the new node
        return res;
    }

    /**
     * Walks every node and logs those whose stored height or balance is wrong. The visited count
     * can be compared with the logged size. Does nothing unless INFO is enabled.
     */
    public void monitorTreeStructure() {
        if (_logger.isLoggable(Level.INFO)) {
            _logger.info("Entered monitor tree,size =" + m_Size);

            final int sum = monitorSubtree(m_Root, 0, 0);

            _logger.info(" finished monitor tree visited #=" + sum);

        }
    }

//private methods

    private AVLNode<K, V> locate(K key) {
        if (m_Size == 0)
            return null;

        AVLNode<K, V> cur = m_Root;
        int compareResult = 0;
        Comparable<K> eobj = null;


        do {
            if (m_Comparator != null)  // user own compare
                compareResult = m_Comparator.compare(key, cur.m_Key);
            else // default compare to be used
            {
                if (eobj == null)
                    eobj = (Comparable<K>) key;
                compareResult = eobj.compareTo(cur.m_Key);
            }


            // found equal node
            if (compareResult == 0)
                return cur;

            cur = (compareResult > 0) ? cur.m_Right : cur.m_Left;
        }
        // end of loop
        while (cur != null);
        return null;
    }

    /**
     * isCeiling selects the nearest greater key (true) or the nearest smaller key (false). res
     * holds the best candidate seen so far on the path.
     */
    private AVLNode<K, V> getLimitValue(K key, boolean isCeiling, boolean inclusive) {
        if (m_Size == 0)
            return null;

        AVLNode<K, V> cur = m_Root;
        AVLNode<K, V> res = null;
        int compareResult = 0;
        Comparable<K> eobj = null;


        while (cur != null) {
            if (m_Comparator != null)  // user own compare
                compareResult = m_Comparator.compare(key, cur.m_Key);
            else // default compare to be used
            {
                if (eobj == null)
                    eobj = (Comparable<K>) key;
                compareResult = eobj.compareTo(cur.m_Key);
            }


            // found equal node
            if (compareResult == 0) {
                // On an exclusive match, every key in the right subtree is greater (in the left,
                // smaller), so the search goes on there while res keeps the ancestor candidate.
                if (inclusive)
                    return cur;
                // else move right for ceiling, left for floor
                else
                    cur = isCeiling ? cur.m_Right : cur.m_Left;
                continue;
            }
            // else not equal

            if ((compareResult < 0 && isCeiling)
                    || (compareResult > 0 && !isCeiling))
                res = cur;
            cur = (compareResult > 0) ? cur.m_Right : cur.m_Left;
        }

        // closest node found, or null if none
        return res;

    }

    // drop the node from the tree returns node to start rebalance from
    private AVLNode<K, V> dropNode(AVLNode<K, V> del) {
        final int cChildren;

        // empty tree: return null
        if (m_Size == 0) {
            // remove has already reduced the size, so zero here means del was the only node.
            m_Root = null;
            return null;
        }

        //counts if the node has left or right or both, 
        //or no children at all..
        cChildren = del.getNumOfChildern();

        // Returns the lowest node whose subtree changed; heights are rebuilt upward from it.
        switch (cChildren) {
            case 0: // no children
                replaceSubtree(del, null);
                //return his father
                return del.m_Parent;
            case 1: // one child replace.
            {
                // The single child takes del's place. Rebalancing starts at the child, so its new
                // parent is reached next.
                final AVLNode<K, V> delChild = (del.m_Left != null) ? del.m_Left : del.m_Right;
                replaceSubtree(del, delChild);
                //return his only child
                return delChild;

            }
            default: {
                // 2 children:
                // find a value to replace the one we're removing
                // that value is smallest in right subtree, so walk right subtree
                AVLNode<K, V> t2 = del.m_Right;
                AVLNode<K, V> y;
                // y is del's in-order successor, the leftmost node of the right subtree, so y has
                // no left child.
                for (y = t2; y.m_Left != null; y = y.m_Left) {
                }

                // replace y with its right subtree
                // attach p's left subtree to y
                y.m_Left = del.m_Left;
                if (del.m_Left != null)      // should always be true!
                    del.m_Left.m_Parent = y;

               // Stays null when y is del's direct right child; rebalancing then starts at y
               // itself.
               AVLNode<K, V> y_father = null;

                // When y sits deeper than del's right child, y's right subtree fills y's old slot
                // and del's right subtree hangs under y.
                if (t2 != y) {
                    // y needs to be moved, remember parent (in y_father)
                    // and remove from tree
                    y_father = y.m_Parent;
                    y_father.m_Left = y.m_Right;     // y.Left==null
                    if (y.m_Right != null)
                        y.m_Right.m_Parent = y_father;
                    // attach p's right subtree to y
                    t2.m_Parent = y;
                    y.m_Right = t2;
                }
                // finally: replace p with y!

                replaceSubtree(del, y);
                //return his father if exists for rebalancing
                //or the current y after his recreation.
                return ((y_father != null) ? y_father : t2);

            }
        }
    }

    /**
     * An empty subtree counts as height 0 and a leaf as 1.
     */
    private int getHeight(AVLNode<K, V> subtree) {
        return (subtree != null) ? subtree.m_Height : 0;
    }

    private void setHeight(AVLNode<K, V> subtree) {
        final int hleft = getHeight(subtree.m_Left);
        final int hright = getHeight(subtree.m_Right);
        if (hleft > hright)
            subtree.setHeight(hleft + 1);
        else
            // covers case H(L)=H(R)
            subtree.setHeight(hright + 1);

    }

    /**
     * AVL condition: the heights of the two children differ by at most one.
     */
    private boolean isBalancedSubtree(AVLNode<K, V> subtree) {
        final int diff = getHeight(subtree.m_Left) - (getHeight(subtree.m_Right));
        return (diff <= 1 && diff >= -1);

    }


    /**
     * On equal heights the right child is returned.
     */
    private AVLNode<K, V> getHeigherChild(AVLNode<K, V> subtree) {
        return (getHeight(subtree.m_Left) > getHeight(subtree.m_Right))
                ? subtree.m_Left : subtree.m_Right;

    }

    /**
     * Recomputes heights from inpNode up to the root. Each unbalanced ancestor found on the way is
     * restructured, and the walk continues above it.
     */
    private void reBalance(AVLNode<K, V> inpNode) {

        setHeight(inpNode);
        if (inpNode == m_Root)
        // root node was inserted
        {
            return;
        }

  
        AVLNode<K, V> Z_Node = inpNode;
        while (Z_Node != m_Root) {
            Z_Node = Z_Node.m_Parent;
            setHeight(Z_Node);

            if (isBalancedSubtree(Z_Node))
                continue;//subtree balanced, continue

            // X is the grandchild on the taller side. X, its parent and Z form the triple to
            // restructure.
            final AVLNode<K, V> Y_Node = getHeigherChild(Z_Node);
            final AVLNode<K, V> X_Node = (getHeight(Y_Node.m_Left) == getHeight(Y_Node.m_Right))
                    ? ((Y_Node == Z_Node.m_Left) ? Y_Node.m_Left : Y_Node.m_Right)
                    : getHeigherChild(Y_Node);

            // Guard for a taller child without children: heights are refreshed and the walk goes
            // on.
            if (X_Node == null) // one child only
            {
                if (Z_Node.m_Right != null)
                    setHeight(Z_Node.m_Right);
                if (Z_Node.m_Left != null)
                    setHeight(Z_Node.m_Left);
                setHeight(Z_Node);
                continue;

            }
            // After restructuring, Z_Node is the new subtree root b. Its children's heights must
            // be set before its own.
            Z_Node = restructureSubtree(X_Node);
            setHeight(Z_Node.m_Left);
            setHeight(Z_Node.m_Right);
            setHeight(Z_Node);
        }
        if (Z_Node == m_Root)
            setHeight(Z_Node);

    }


    /**
     * Trinode restructuring: a, b and c are X, Y and Z in key order, and T0..T3 are their four
     * subtrees in key order. The result keeps the search order, with b on top.
     */
    private AVLNode<K, V> restructureSubtree(AVLNode<K, V> X_Node) {
        final AVLNode<K, V> Y_Node = X_Node.m_Parent;
        final AVLNode<K, V> Z_Node = Y_Node.m_Parent;

       AVLNode<K, V> A_Node;
                      AVLNode<K, V> B_Node;
                      AVLNode<K, V> C_Node;
                      AVLNode<K, V> T0;
                      AVLNode<K, V> T1;
                      AVLNode<K, V> T2;
                      AVLNode<K, V> T3;

        if (Y_Node.isLeftChild()) {
            if (X_Node.isLeftChild()) {
                A_Node = X_Node;
                B_Node = Y_Node;
                C_Node = Z_Node;

                T0 = A_Node.m_Left;
                T1 = A_Node.m_Right;

                T2 = B_Node.m_Right;
                T3 = Z_Node.m_Right;
            } else // X.RIGHT_CHILD , Y.LEFT CHILD
            {

                A_Node = Y_Node;
                B_Node = X_Node;
                C_Node = Z_Node;

                T0 = A_Node.m_Left;
                T1 = B_Node.m_Left;
                T2 = B_Node.m_Right;
                T3 = C_Node.m_Right;
            }
        } else if (X_Node.isLeftChild()) {
            // X.LEFT_CHILD , Y.RIGHT CHILD
            A_Node = Z_Node;
            B_Node = X_Node;
            C_Node = Y_Node;

            T0 = A_Node.m_Left;
            T1 = B_Node.m_Left;
            T2 = B_Node.m_Right;
            T3 = C_Node.m_Right;

        } else {
            // X AND Y are Right children
            A_Node = Z_Node;
            B_Node = Y_Node;
            C_Node = X_Node;

            T0 = A_Node.m_Left;
            T1 = B_Node.m_Left;
            T2 = C_Node.m_Left;
            T3 = C_Node.m_Right;
        }

        // here is the restructure things relate as:
        // 
        // b replaces z in the triple
        // T1,T0 -> a
        // T2,T3 -> c 
        replaceSubtree(Z_Node, B_Node);
        // The replaceSubtree call above must come before these relinks. It uses z's parent and
        // side, which change once z becomes a child of b.
        B_Node.setAsMyChild(A_Node, true);
        A_Node.setAsMyChild(T0, true);
        A_Node.setAsMyChild(T1, false);
        B_Node.setAsMyChild(C_Node, false);
        C_Node.setAsMyChild(T2, true);
        C_Node.setAsMyChild(T3, false);

        // return new root b;
        return B_Node;
    }

    /**
     * Puts newone in org's place under org's parent, or as the root. org's own parent link is not
     * cleared.
     */
    private void replaceSubtree(AVLNode<K, V> org, AVLNode<K, V> newone) {
        AVLNode<K, V> parent = null;
        if (org == m_Root)
            m_Root = newone;
        else {
            parent = org.m_Parent;
            if (org.isLeftChild())
                parent.m_Left = newone;
            else
                parent.m_Right = newone;

        }
        if (newone != null)
            newone.m_Parent = parent;
    }

    /**
     * Returns cNodes plus the number of nodes in subtree. level is the depth, 0 at the root.
     */
    private int monitorSubtree(AVLNode<K, V> subtree, int level, int cNodes) {
        int res = cNodes;
        if (subtree == null)
            return res;
        res++;
        final int hl = (subtree.m_Left != null) ? subtree.m_Left.m_Height : 0;
        final int hr = (subtree.m_Right != null) ? subtree.m_Right.m_Height : 0;
        final int needh = Math.max(hl, hr) + 1;

        if (subtree.m_Height != needh && _logger.isLoggable(Level.INFO))

            _logger.info(" wrong height, level (from top) =" + level + " is:"
                    + subtree.m_Height + " should be:" + needh);


        if (!isBalancedSubtree(subtree) && _logger.isLoggable(Level.INFO))
            _logger.info(" unbalanced subtree, level (from top) =" + level);


        if (subtree.m_Left != null)
            res = monitorSubtree(subtree.m_Left, level + 1, res);

        if (subtree.m_Right != null)
            res = monitorSubtree(subtree.m_Right, level + 1, res);
        return res;
    }


    /**
     * Non thread safe tree Node implementation
     */
    public static class AVLNode<K, V> {
        /**
         * The tree changes these public fields directly. Edits made outside it can break the
         * ordering and height rules.
         */
        public K m_Key;
        public V m_Value;
        public int m_Height;
        public AVLNode<K, V> m_Parent;
        public AVLNode<K, V> m_Left;
        public AVLNode<K, V> m_Right;

        AVLNode (K key, V value) {
            m_Key = key;
            m_Value = value;
            m_Height = 1;
        }

        /**
         * Returns the previous height.
         */
        public int setHeight(int newHeight) {
            final int originalH = this.m_Height;
            m_Height = newHeight;
            return originalH;
        }

        /**
         * Requires a parent; on the root this throws NullPointerException.
         */
        public boolean isLeftChild() {
            // we are sure that parent exists
            // for left/right case
            return (this.m_Parent.m_Left == this);
        }

        /**
         * Returns 0, 1 or 2.
         */
        public int getNumOfChildern() {
            //counts if the node has left or right or both,
            int res = 0;
            if (m_Left != null)
                res = 1;
            if (m_Right != null)
                res++;
            return res;
        }


        /**
         * Also sets the child's parent link; a null child just clears the slot.
         */
        public void setAsMyChild(AVLNode<K, V> child, boolean left) {
            if (left)
                m_Left = child;
            else
                m_Right = child;
            if (child != null)
                child.m_Parent = this;
        }


    }
}
