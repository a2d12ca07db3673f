package com.torvelio.core;

import java.util.Comparator;

/**
 * FifoEntriesComparator is a Comparator used to order entries in fifo-based order.
 * Entries are ordered by SCN; if the SCNs are equal then order is used to
 * break the tie.
 *
 */

public class FifoEntriesComparator
        implements
        Comparator {

    /**
     * Construct a FifoEntriesComparator.
     */
    public FifoEntriesComparator() {
    } //FifoEntriesComparator

    /**
     * Compares its two EntryHolder arguments for order.
     * Returns a negative integer, zero, or a positive integer as the first
     * argument is less than, equal to, or greater than the second.
     *
     * Return -1 if o1 has a smaller SCN than o2.
     *
     * Return 1 if o1 has a greater SCN than o2.
     *
     * If o1 and o2 have the same SCN, the difference of their orders is returned.
     */
    public int compare(EntryHolder o1, EntryHolder o2) {
        EntryHolder eh1, eh2;

        eh1 = o1;
        eh2 = o2;

        // A lower SCN sorts first. m_Order only decides between entries whose SCN is equal.
        if (eh1.m_SCN < eh2.m_SCN)
            return -1;

        if (eh1.m_SCN > eh2.m_SCN)
            return 1;

        // Example: with equal SCN, orders 3 and 5 give -2, so the first entry sorts earlier.
        return eh1.m_Order - eh2.m_Order;
    } //compare

    /**
     * true if this object equals to the one passed.
     */
    public boolean equals(Object obj) {
        // The comparator holds no state, so any two instances are equal.
        return obj instanceof FifoEntriesComparator;
    } //equals

    public int compare(Object o1, Object o2) {
        // Arguments that are not EntryHolder throw ClassCastException.
        return compare((EntryHolder) o1, (EntryHolder) o2);
    } //compare
} //END of FifoEntriesComparator
