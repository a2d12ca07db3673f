package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.rmi.RemoteException;

/**
 * Take Operation.
 * 
 */
public class TakeOperation extends BenchmarkTask {
   private Object taken = null;
   private Object message;
   public TakeOperation(BenchmarkConfig config, int index, BenchmarkSession session, BenchmarkOutput output) {
      super(config, index, session, output);
      // Takes go to the remote space when one is configured, otherwise to the local space.
      if (config.remoteSpace != null) {
         space = config.remoteSpace;
      } else {
         space = config.space;
      }
   }

   /**
    * The one message from prepare is reused as the template, so each call overwrites the previous
    * counter. In random order every call consumes the next slot of randomValues.
    */
   private Object createMessage(int counter) {
      Object msg = message;
      int number = 0;
      if (settings.randomOrder) {
         number = randomValues[rate++];
      } else {
         number = counter;
      }
      ((IMessage) msg).setCounter(number);
      if (settings.messageType == 6) {
         createEntryInfo((MessageUID) msg);
      }
      return msg;
   }

   public void prepare() {
      try {
         space.snapshot(MessageFactory.create(settings.messageType));
         message = MessageFactory.create(settings.messageType, -1L, null);
         //specify range
         minValue = index * settings.iterations;
         maxValue = minValue + settings.iterations - 1;
         if (settings.rangeEnabled) {
            minValue = settings.rangeStart;
            maxValue = settings.rangeEnd - 1;
         }
         if (settings.randomOrder) {
            // Random order without a range draws counters from 0..randomRange-1.
            if (!settings.rangeEnabled) {
               minValue = 0;
               maxValue = settings.randomRange - 1;
            }
            randomValues = randomGenerator();
         }
      } catch (RemoteException e) {
         e.printStackTrace();
         if (settings.guiEnabled) {
            output.showException("Exception", e);
         } else {
            System.exit(-1);
         }

      }
   }
   public void doOperation() {
      try {

         for (int i = minValue; i <= maxValue && BenchmarkState.running; i++) {
            Object template = createMessage(i);
            taken = space.take(template, transaction, settings.takeTimeout);
            // A miss is fatal unless blocking take is allowed, block-on-missing is set and takes
            // are counted separately. In that case the thread waits with no timeout.
            if (taken == null) {
               if (settings.blockingTakeAllowed && settings.blockOnMissing && settings.separateTakeCounter) {
                  space.take(template, transaction, Long.MAX_VALUE);
               } else {
                  throw new Exception("Thread " + Thread.currentThread().getName()
                        + " get NULL entry by TAKE operation of template with number " + i);
               }
            }
            if (settings.sleepTime != 0) {
               Thread.sleep(settings.sleepTime);
            }
            if (transaction != null) {
               // At a multiple of iterations with commitPerIterations set, it commits without
               // beginning a new transaction. Otherwise it commits every transactionSize takes,
               // for example after counters 9, 19 and so on for size 10, and begins a new
               // transaction unless this was the last counter.
               if (settings.commitPerIterations && (i + 1) % settings.iterations == 0) {
                  transaction.commit();
               } else if ((i + 1) % settings.transactionSize == 0) {
                  transaction.commit();
                  if (i < maxValue) {
                     transaction = beginTransaction();
                  }
               }
            }
            if (settings.threadThroughput) {
               // The thread clock starts at the first counter. The print interval is tested
               // against counter values, not against how many takes this thread has done.
               if (i == minValue) {
                  lastTime = System.currentTimeMillis();
               }
               if ((i + 1) % settings.threadThroughputInterval == 0L) {
                  printThreadThroughput("TAKE", (i + 1));
               }
            }
            if (settings.globalThroughput) {
               if (settings.separateTakeCounter) {
                  int number = settings.takeCounter.getAndIncrement();
                  // Only the first increment of the shared counter, value 0, records the global
                  // start time.
                  if (number == 0) {
                     settings.takeStartTime = System.currentTimeMillis();
                  }
                  if ((number + 1) % settings.globalThroughputInterval == 0) {
                     printGlobalOperationThroughput("TAKE", (number + 1));
                  }
               } else {
                  int number = settings.operationCounter.getAndIncrement();
                  if (number == 0) {
                     settings.operationStartTime = System.currentTimeMillis();
                  }
                  if ((number + 1) % settings.globalThroughputInterval == 0) {
                     printGlobalOperationThroughput("TAKE", (number + 1));
                  }
               }
            }

         }
      } catch (Exception e) {
         // Any failure, including a miss, ends this thread's loop; without the GUI the whole
         // process exits.
         System.out.println("Thread " + Thread.currentThread().getName()
               + " failed to complete TAKE operation of template");
         e.printStackTrace();
         if (settings.guiEnabled) {
            output.showException("Exception", e);
         } else {
            System.exit(-1);
         }
      }

   }
}
