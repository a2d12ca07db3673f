/*
 * Benchmark task that takes entries out of a space by template, one for each counter in the
 * thread's range or in a random order, optionally inside transactions, and reports per-thread and
 * global throughput. The constructor prefers the remote space when one is configured, prepare
 * snapshots the message type and sets the range, and doOperation runs the takes. One message
 * object is reused as the template, with its counter overwritten before each take.
 */
package com.torvelio.support;

import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.messages.MessageConstants;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.rmi.RemoteException;

/**
 * Take Operation.
 * 
 */
public class TakeOperation extends BenchmarkTask {
   private Object taken = null;
   private Object message;
   public TakeOperation(BenchmarkConfig config, int index, ProgressCounter session, BenchmarkOutput output) {
      super(config, index, session, output);
      if (settings.remoteSpace != null) {
         space = settings.remoteSpace;
      } else {
         space = settings.space;
      }
   }

   /**
    * In random mode the counter is the next value of randomValues, advancing randomIndex, and the
    * loop index is ignored. UID messages also get their entry info filled by createEntryInfo.
    */
   private Object createMessage(int counter) {
      Object msg = message;
      int number = 0;
      if (settings.isRandom) {
         number = randomValues[randomIndex++];
      } else {
         number = counter;
      }
      ((IMessage) msg).setCounter(number);
      if (settings.objectType == MessageConstants.MESSAGE_TYPE_UID) {
         createEntryInfo((MessageUID) msg);
      }
      return msg;
   }

   public void prepare() {
      try {
         // The space receives a snapshot of the message type before any take.
         space.snapshot(MessageFactory.getMessage(settings.objectType));
         // The template starts with counter -1 and no payload; createMessage sets the counter
         // before each take.
         message = MessageFactory.getMessage(settings.objectType, -1L, null);
         //specify range
         minValue = index * settings.numberOfIterations;
         maxValue = minValue + settings.numberOfIterations - 1;
         if (settings.isRangeSecond) {
            minValue = settings.rangeSecondFrom;
            maxValue = settings.rangeSecondTo - 1;
         }
         if (settings.isRandom) {
            // Random order without a range draws counters from 0..randomIterations-1.
            if (!settings.isRangeSecond) {
               minValue = 0;
               maxValue = settings.randomIterations - 1;
            }
            randomValues = randomGenerator();
         }
      } catch (RemoteException e) {
         e.printStackTrace();
         if (settings.guiMode) {
            output.showException("Exception", e);
         } else {
            System.exit(-1);
         }

      }
   }
   public void doOperation() {
      try {

         // Both bounds are inclusive, and the loop stops early once BenchmarkState.running is
         // cleared.
         for (int i = minValue; i <= maxValue && BenchmarkState.running; i++) {
            Object template = createMessage(i);
            // The take is bounded by settings.timeout, and a null result is treated as a miss.
            taken = space.take(template, transaction, settings.timeout);
            // A miss is fatal unless this is a parallel -all run, where the take may come before
            // the write. In that case the thread waits with no timeout.
            if (taken == null) {
               if (settings.isParallel && settings.isAll) {
                  space.take(template, transaction, Long.MAX_VALUE);
               } else {
                  throw new Exception("Thread " + Thread.currentThread().getName()
                        + " get NULL entry by TAKE operation of template with number " + i);
               }
            }
            // Optional pause after each take, in milliseconds as passed to Thread.sleep.
            if (settings.readTakeDelay != 0) {
               Thread.sleep(settings.readTakeDelay);
            }
            if (transaction != null) {
               // At a multiple of iterations with isSingleTransaction set (-tx with no value), it commits without
               // beginning a new transaction. Otherwise it commits every txIterations takes,
               // for example after counters 9, 19 and so on for size 10, and begins a new
               // transaction unless this was the last counter.
               if (settings.isSingleTransaction && (i + 1) % settings.numberOfIterations == 0) {
                  transaction.commit();
               } else if ((i + 1) % settings.txIterations == 0) {
                  transaction.commit();
                  if (i < maxValue) {
                     transaction = beginTransaction();
                  }
               }
            }
            // Tests the counter value itself, so a thread starting at 100 with 50 iterations per
            // report prints at counters 149, 199 and so on.
            if (settings.isThreadThroughput) {
               if (i == minValue) {
                  lastTime = System.currentTimeMillis();
               }
               if ((i + 1) % settings.threadThroughputIterations == 0L) {
                  printThreadThroughput("TAKE", (i + 1));
               }
            }
            if (settings.isGlobalThroughput) {
               // All runs count takes on the third global counter, with its own start time.
               // Otherwise takes are counted on the second counter, which MapOperation shares.
               if (settings.isAll) {
                  int number = settings.globalThroughputThirdOperationCounter.getAndIncrement();
                  if (number == 0) {
                     settings.globalThroughputThirdInitialTime = System.currentTimeMillis();
                  }
                  if ((number + 1) % settings.globalThroughputIterations == 0) {
                     printGlobalOperationThroughput("TAKE", (number + 1));
                  }
               } else {
                  int number = settings.globalThroughputSecondOperationCounter.getAndIncrement();
                  if (number == 0) {
                     settings.globalThroughputSecondInitialTime = System.currentTimeMillis();
                  }
                  if ((number + 1) % settings.globalThroughputIterations == 0) {
                     printGlobalOperationThroughput("TAKE", (number + 1));
                  }
               }
            }

         }
      } catch (Exception e) {
         // Any failure ends the loop, a miss included. The message and stack trace are printed,
         // then shown in GUI mode or the process exits with -1.
         System.out.println("Thread " + Thread.currentThread().getName()
               + " failed to complete TAKE operation of template");
         e.printStackTrace();
         if (settings.guiMode) {
            output.showException("Exception", e);
         } else {
            System.exit(-1);
         }
      }

   }
}
