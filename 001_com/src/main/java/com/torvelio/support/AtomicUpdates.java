/*
 * Raises an atomic long or int to a new value only when that value is larger, so concurrent
 * callers can keep a running maximum without locks.
 */
package com.torvelio.support;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;
import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

public class AtomicUpdates
{
   private AtomicUpdates()
   {
   }

   public static boolean updateMax(AtomicLong ai, long newValue)
   {
      while (true)
      {
         long oldValue = ai.get();
         if (oldValue >= newValue)
            return false;
         // A failed compare-and-set means another thread wrote in between, so the loop rereads;
         // current 5 and new 8 stores 8 and returns true.
         if (ai.compareAndSet(oldValue, newValue))
            return true;
      }
   }
   public static boolean updateMax(AtomicInteger ai, int newValue)
   {
      while (true)
      {
         int oldValue = ai.get();
         if (oldValue >= newValue)
            return false;
         if (ai.compareAndSet(oldValue, newValue))
            return true;
      }
   }
}
