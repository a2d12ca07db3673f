package com.torvelio.support;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

/**
 * AVL tree implementation.
 */
public class AVLTree {
    /**
     * Emptiness is tested through size, not root, so size must stay in step with the nodes linked
     * under root.
     */
    private AVLNode root;
    private int size;
    private Comparator comparator; // null indicates use of Comparable
    private boolean allowDuplicates;
    private static Logger logger = Logger.getLogger("com.mileren.kernel");

    public AVLTree() {
        this(null, false);
    }

    public AVLTree(Comparator comparator, boolean allowDuplicates) {
        this.comparator = comparator;
        this.allowDuplicates = allowDuplicates;
    }

    public int getSize() {
        return size;
    }

    /** add an entry */
    public AVLNode insert(Object key, Object value) {
        AVLNode newNode = new AVLNode(key, value);
        if (size == 0) {
            root = newNode;
            size = 1;
            return newNode;
        }

        AVLNode node = root;
        AVLNode parent = null;
        AVLNode child = null;
        int compareResult = 0;
        // if Comparable, cast the key once for the whole loop
        Comparable comparable = null;
        for (; ; ) {
            if (comparator != null)
                compareResult = comparator.compare(key, node.key);
            else {
                // ClassCastException can be thrown here
                if (comparable == null)
                    comparable = (Comparable) key;
                compareResult = comparable.compareTo((Comparable) node.key);
            }

            // An equal key never adds a node. Without duplicates a RuntimeException is thrown and
            // the tree is unchanged. With duplicates the existing node takes the new value and is
            // returned, and size stays the same.
            if (compareResult == 0) {
                if (!allowDuplicates)
                    throw new RuntimeException(" AVLTREE:INSERT equal found but tree dont allow equal value=" + key.toString());
                if (value != node.value)
                    node.value = value;
                return node;
            }

            parent = node;
            // Equal keys are handled above, so left subtrees hold only smaller keys and right
            // subtrees only larger ones.
            child = (compareResult > 0) ? node.right : node.left;

            // An exact match is not found
            if (child == null) {
                size++;
                newNode.parent = parent;
                if (compareResult < 0)
                    parent.left = newNode;
                else
                    parent.right = newNode;
                if (size != 1)
                    rebalance(parent);
                break;
            }

            node = child;
        }
        return newNode;
    }

    /** get an entry */
    public Object get(Object key) {
        AVLNode node = findNode(key);
        return (node != null) ? node.value : null;
    }

    /** removing an entry */
    public Object remove(Object key) {
        AVLNode node = findNode(key);
        if (node == null)
            return null;

        return removeNode(key, node);
    }

    /** removing an entry by AVLNode */
    public Object removeNode(Object key, AVLNode node) {
        // The node must belong to this tree, since size drops unconditionally. When it was the
        // last node, deleteNode sees size 0 and just drops root.
        size--;

        AVLNode startingPoint = deleteNode(node);
        if (startingPoint != null)
            rebalance(startingPoint);

        return node.value;
    }

    /** remove all entries from the tree */
    public void clear() {
        root = null;
        size = 0;
    }

    /** inclusive is false= "greater then key" */
    public Object getCeiling(Object key, boolean inclusive) {
        AVLNode node = searchBound(key, true, inclusive);
        return (node != null) ? node.value : null;
    }

    /** inclusive is false= "smaller then key" */
    public Object getFloor(Object key, boolean inclusive) {
        AVLNode node = searchBound(key, false, inclusive);
        return (node != null) ? node.value : null;
    }

    public AVLNode createNode(Object key, Object value) {
        return new AVLNode(key, value);
    }

    /** insert newNode or 1st one (if exist) larger then newNode */
    public Object ceilingAndInsert(AVLNode newNode) {
        if (size == 0) {
            root = newNode;
            size = 1;
            return null;
        }

        AVLNode node = root;
        AVLNode parent = null;
        AVLNode ceilingNode = null;
        AVLNode child = null;
        int compareResult = 0;
        // if Comparable, cast the key once for the whole loop
        Comparable comparable = null;
        for (; ; ) {
            if (comparator != null)
                compareResult = comparator.compare(newNode.key, node.key);
            else {
                // ClassCastException can be thrown here
                if (comparable == null)
                    comparable = (Comparable) newNode.key;
                compareResult = comparable.compareTo((Comparable) node.key);
            }

            if (compareResult == 0) {
                if (!allowDuplicates)
                    throw new RuntimeException(" AVLTREE:getCeilingAndInsert equal found but tree dont allow equal value=" + newNode.key.toString());
                if (newNode.value != node.value)
                    node.value = newNode.value;
                // An equal key returns the existing AVLNode itself, while the other paths return a
                // value or null.
                return node;
            }

            // Every step to the left passes a node larger than the key, and each later one is
            // closer. So the last one recorded is the ceiling. With keys 10, 20, 30 and new key
            // 25, the path is 20 then 30, and the ceiling is 30.
            if (compareResult < 0)
                ceilingNode = node; // candidate ceiling
            parent = node;
            child = (compareResult > 0) ? node.right : node.left;

            if (child == null) { // element not found
                size++;
                newNode.parent = parent;
                if (compareResult < 0)
                    parent.left = newNode;
                else
                    parent.right = newNode;
                if (size != 1) // rebalance if not only 1 entry in tree
                    rebalance(parent);
                break;
            }
            node = child;
        }

        return (ceilingNode != null) ? ceilingNode.value : null;
    }

    /** insert newNode or return 1st one (if exist) larger then newNode */
    public AVLNode insertNode(AVLNode newNode) {
        // A null return means the node was inserted and no larger key exists, which includes the
        // empty-tree case.
        if (size == 0) {
            root = newNode;
            size = 1;
            return null;
        }

        AVLNode node = root;
        AVLNode parent = null;
        AVLNode ceilingNode = null;
        AVLNode child = null;
        int compareResult = 0;
        // if Comparable, cast the key once for the whole loop
        Comparable comparable = null;
        for (; ; ) {
            if (comparator != null)
                compareResult = comparator.compare(newNode.key, node.key);
            else {
                try {
                    if (comparable == null)
                        comparable = (Comparable) newNode.key;
                    compareResult = comparable.compareTo((Comparable) node.key);
                } catch (ClassCastException cce) {
                    throw new InternalSpaceException("The Entry's field type prevents it from being compared" +
                            " - it should implement the java.lang.Comparable interface.\n\t[ Field Type: " +
                            newNode.key.getClass() + " ]\n", cce);
                }
            }

            if (compareResult == 0) {
                // Clearing the rejected node's key lets the caller tell an existing match from an
                // insertion, where the returned node is the ceiling.
                newNode.key = null;
                return node;
            }

            if (compareResult < 0)
                ceilingNode = node; // candidate ceiling

            parent = node;
            child = (compareResult > 0) ? node.right : node.left;

            if (child == null) { // element not found
                size++;
                newNode.parent = parent;
                if (compareResult < 0)
                    parent.left = newNode;
                else
                    parent.right = newNode;
                if (size != 1) // rebalance if not only 1 entry in tree
                    rebalance(parent);
                break;
            }
            node = child;
        }

        return ceilingNode;
    }

    /** verify the tree and log its size and any inconsistencies */
    public void monitor() {

        int ii = 0;

        if (logger.isLoggable(Level.INFO))
            logger.info("Entered monitor tree,size =" + size);

        ii = verifyTree(root, 0, 0);

        if (logger.isLoggable(Level.INFO))
            logger.info(" finished monitor tree visited #=" + ii);

    }

    private AVLNode findNode(Object key) {
        if (size == 0)
            return null;

        AVLNode node = root;
        AVLNode child = null;
        int compareResult = 0;
        // if Comparable, cast the key once for the whole loop
        Comparable comparable = null;
        for (; ; ) {
            if (comparator != null)
                compareResult = comparator.compare(key, node.key);
            else {
                // ClassCastException can be thrown here
                if (comparable == null)
                    comparable = (Comparable) key;
                compareResult = comparable.compareTo((Comparable) node.key);
            }

            if (compareResult == 0)
                return node;

            child = (compareResult > 0) ? node.right : node.left;

            if (child == null) // element not found
                return null;

            node = child;
        }
    }

    /**
     * Search any node matching the key or the smallest one bigger(ceiling) or smallest one (floor)
     * ceiling = smallest bigger then key if inclusive=false, or >= to key if inclusive=true
     * floor= largest smaller then key if inclusive=false, or <= to key if inclusive=true
     */
    private AVLNode searchBound(/*data object*/Object key, boolean ceiling, boolean inclusive) {
        if (size == 0)
            return null;

        AVLNode node = root;
        AVLNode child = null;
        AVLNode localBound = null;
        int compareResult = 0;
        // if Comparable, cast the key once for the whole loop
        Comparable comparable = null;

        for (; ; ) {
            if (node == null)
                return localBound;

            if (comparator != null)
                compareResult = comparator.compare(key, node.key);
            else {
                // ClassCastException can be thrown here
                if (comparable == null)
                    comparable = (Comparable) key;
                compareResult = comparable.compareTo((Comparable) node.key);
            }

            // save smallest bigger (ceiling) or largest smaller(floor) then key
            if (compareResult == 0) {
                // On an equal key with inclusive false, the search continues right for a ceiling
                // and left for a floor. With keys 10, 20, 30: ceiling(20, false) gives 30,
                // ceiling(20, true) gives 20, and floor(25, false) gives 20.
                if (inclusive) {
                    localBound = node;
                    break;
                }
                child = ceiling ? node.right : node.left;
            } else {
                // A node on the wanted side of the key is the best bound so far, since descending
                // further only meets closer keys.
                if ((compareResult < 0 && ceiling) || (compareResult > 0 && !ceiling))
                    localBound = node;
                child = (compareResult > 0) ? node.right : node.left;
            }
            node = child;
        }
        return localBound;
    }

    private AVLNode deleteNode(AVLNode node) {
        // Reached when the last node is removed, because removeNode has already decremented size.
        // Root is simply dropped.
        if (size == 0) {
            root = null;
            return null;
        }

        AVLNode startingPoint;

        // Returns the lowest node whose height may have changed, where rebalancing must begin.
        // Null means nothing to rebalance.
        switch (node.childCount()) {
            case 0:
                replaceChild(node, null);
                startingPoint = node.parent;
                break;
            case 1:
                AVLNode child = (node.left != null) ? node.left : node.right;
                replaceChild(node, child);
                // The child now sits in node's place, and rebalance walks up from it through
                // node's former parent.
                startingPoint = child;
                break;
            default:
                // With two children, the in-order successor (the leftmost node of the right
                // subtree) has no left child and takes node's place.
                AVLNode successor = node.right;

                while (successor.left != null)
                    successor = successor.left;

                successor.left = node.left;
                if (node.left != null)
                    node.left.parent = successor;
                startingPoint = null;

                // When the successor is deeper, its old parent loses a left descendant, so
                // rebalancing starts there and successor.right moves into the gap. When it is
                // node.right itself, it keeps its right subtree and rebalancing starts at it.
                if (node.right != successor) { /* successor is deeper than one step down */
                    startingPoint = successor.parent;
                    startingPoint.left = successor.right;
                    if (successor.right != null)
                        successor.right.parent = startingPoint;
                    node.right.parent = successor;
                    successor.right = node.right;
                } else
                    startingPoint = node.right;

                // replace node with successor
                replaceChild(node, successor);
                break;
        }
        return startingPoint;
    }

    /**
     * Return the height of the tree starting with this element. Leafs have height = 1,
     * a null node has height=0
     */
    private int height(AVLNode node) {
        return (node != null) ? node.height : 0;
    }

    /**
     * Calculate height for an element out of the height of both children.
     */
    private void updateHeight(AVLNode node) {
        int leftHeight = height(node.left);
        int rightHeight = height(node.right);
        if (leftHeight > rightHeight) {
            node.setHeight(leftHeight + 1);
        } else {
            node.setHeight(rightHeight + 1);
        }
    }

    /**
     * Check if the height difference of both children is smaller or equal to one.
     */
    private boolean isBalanced(AVLNode node) {
        // AVL invariant: the two subtree heights of a node differ by at most one.
        int balanceFactor = height(node.left) - height(node.right);
        return balanceFactor <= 1 && balanceFactor >= -1;
    }

    private AVLNode getTallerChild(AVLNode node) {
        // On equal heights the right child is returned.
        return (height(node.left) > height(node.right)) ? node.left : node.right;
    }

    /**
     * Restore the balance of the tree after a removing or adding an element starting with the parent
     * of the added/removed element.
     */
    private void rebalance(AVLNode n) {
        // Heights are recomputed bottom-up from n to the root. Each unbalanced ancestor gets one
        // rotation, and the walk continues upward from the rotated subtree's new top.
        updateHeight(n);
        if (n == root) {
            return;
        }

        AVLNode node = n;
        while (node != root) {
            node = node.parent;
            updateHeight(node);
            if (!isBalanced(node)) {
                AVLNode criticalNode = getTallerChild(node);
                AVLNode tallGrandChild = (height(criticalNode.left) == height(criticalNode.right))
                        ? ((criticalNode == node.left) ? criticalNode.left : criticalNode.right)
                        : getTallerChild(criticalNode);

                if (tallGrandChild == null) {
                    /* no grandchild to rotate: refresh the heights and continue upward */
                    if (node.right != null)
                        updateHeight(node.right);
                    if (node.left != null)
                        updateHeight(node.left);
                    updateHeight(node);
                    continue;
                } else {
                    // node is now the subtree top in g's former place. Its children changed, so
                    // their heights are recomputed before its own.
                    node = rotate(tallGrandChild);
                    updateHeight(node.left);
                    updateHeight(node.right);
                    updateHeight(node);
                }
            }
        }
        if (node == root) { /* The root's height must also be updated */
            updateHeight(node);
        }
    }

    /**
     * Restructures a path of three elements in order to restore the balance of the tree.
     * Returns the element that becomes the top of this path.
     */
    private AVLNode rotate(AVLNode n) {
        // n, its parent p and grandparent g are relabelled in key order as top < middle < node,
        // with t1..t4 their outer subtrees in order. middle takes g's place, with top on its left
        // and node on its right. Example: g=30, p=20, n=10, all left children, so 20 becomes the
        // subtree root with 10 and 30 below. g is non-null because n is a grandchild of an
        // unbalanced node.
        AVLNode p = n.parent;
        AVLNode g = p.parent;
        AVLNode top;
        AVLNode middle;
        AVLNode node;

        AVLNode t1;
        AVLNode t2;
        AVLNode t3;
        AVLNode t4;

        if (p.isLeftChild()) {
            if (n.isLeftChild()) {
                top = n;
                middle = p;
                node = g;
                t1 = n.left;
                t2 = n.right;
                t3 = p.right;
                t4 = g.right;
            } else {
                top = p;
                middle = n;
                node = g;
                t1 = p.left;
                t2 = n.left;
                t3 = n.right;
                t4 = g.right;
            }
        } else {
            if (n.isLeftChild()) {
                top = g;
                middle = n;
                node = p;
                t1 = g.left;
                t2 = n.left;
                t3 = n.right;
                t4 = p.right;
            } else {
                top = g;
                middle = p;
                node = n;
                t1 = g.left;
                t2 = p.left;
                t3 = n.left;
                t4 = n.right;
            }
        }

        // This must run before the setChild calls, because replaceChild reads g's parent and side,
        // which rewiring g below middle would overwrite.
        replaceChild(g, middle);

        middle.setChild(top, true);
        top.setChild(t1, true);
        top.setChild(t2, false);
        middle.setChild(node, false);
        node.setChild(t3, true);
        node.setChild(t4, false);

        return middle;
    }

    /** Put newChild in the place of n, under n's parent or as the root. */
    private void replaceChild(AVLNode n, AVLNode newChild) {
        AVLNode parent = null;
        if (n == root) {
            root = newChild;
        } else {
            parent = n.parent;
            if (n.isLeftChild())
                parent.left = newChild;
            else
                parent.right = newChild;
        }
        if (newChild != null)
            newChild.parent = parent;
    }

    /** verify a tree, return number of nodes reachable inside */
    private int verifyTree(AVLNode node, int level, int counter) {
        // Recursion depth equals the tree height. Height and balance mismatches are only logged,
        // never repaired.
        if (node == null)
            return counter;
        counter++;
        int nodeHeight = Math.max((node.left != null) ? node.left.height : 0,
                (node.right != null) ? node.right.height : 0) + 1;

        if (node.height != nodeHeight && logger.isLoggable(Level.INFO)) //inconsistent height
            logger.info(" wrong height, level (from top) =" + level + " is:" + node.height + " should be:" + nodeHeight);

        if (!isBalanced(node) && logger.isLoggable(Level.INFO)) //inconsistent tree
            logger.info(" unbalanced subtree, level (from top) =" + level);

        if (node.left != null)
            counter = verifyTree(node.left, level + 1, counter); //verify left tree
        if (node.right != null)
            counter = verifyTree(node.right, level + 1, counter); //verify right tree

        return counter;
    }

    /** Holding info for each element within the AVL Tree. */
    public static class AVLNode {
        public Object key;
        public Object value;
        public int height;
        public AVLNode parent;
        public AVLNode left;
        public AVLNode right;

        /**
         * A new node is a leaf, so its height starts at 1.
         */
        public AVLNode(Object key, Object value) {
            this.key = key;
            this.value = value;
            this.height = 1;
        }

        public int setHeight(int newHeight) {
            int oldHeight = this.height;
            this.height = newHeight;
            return oldHeight;
        }

        public boolean isLeftChild() {
            // parent must be non-null, so callers handle the root separately.
            return parent.left == this;
        }

        public int childCount() {
            int i = 0;
            if (left != null)
                i = 1;
            if (right != null)
                i++;
            return i;
        }

        /** Set the left/right child and set this element as its parent */
        public void setChild(AVLNode child, boolean left) {
            // Keeps the child's parent link in step. A null child has no back link to set.
            if (left)
                this.left = child;
            else
                this.right = child;
            if (child != null)
                child.parent = this;
        }
    }
}
