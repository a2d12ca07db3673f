/*
 * Raises an atomic long or int only when the new value is strictly larger, retrying
 * compare-and-set until it succeeds or the current value is already at least as large.
 */
package com.torvelio.kernel;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;
import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

public class ConcurrencyUtility {
    private ConcurrencyUtility() {
    }

    public static boolean setAtomicNumberIfGreater(AtomicLong candidateAtomicNumber, long newValue) {
        for (; ; ) {
            final long oldValue = candidateAtomicNumber.get();
            // Equal values return false, so this never lowers or rewrites the number.
            if (oldValue >= newValue)
                return false;

            // A failed swap means another thread changed the value, so loop and re-check.
            if (candidateAtomicNumber.compareAndSet(oldValue, newValue))
                return true;
        }
    }

    public static boolean setAtomicNumberIfGreater(AtomicInteger candidateAtomicNumber, int newValue) {
        for (; ; ) {
            final int oldValue = candidateAtomicNumber.get();
            if (oldValue >= newValue)
                return false;

            if (candidateAtomicNumber.compareAndSet(oldValue, newValue))
                return true;
        }
    }

}
