package com.torvelio.examples.benchmark;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.IMetaDataEntry;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.text.DecimalFormat;
import java.util.LinkedList;

import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionManager;
import net.sf.retrotranslator.runtime.java.lang._Double;

/**
 * Abstract Operation class
 *
 */

public abstract class Operation implements Runnable {

    /** Benchmark parameters**/
    protected BenchmarkConfiguration parameters;

    /** Holds the time of the execution of a single operation  */
    protected Result operationResultTime = null;

    /** the transaction manager */
    protected TransactionManager trManager;

    /** current transaction */
    protected Transaction transaction = null;

    /** end time of the method execution  */
    protected long finalTime = 0;

    /** start time of the method execution  */
    protected long initialTime = 0;

    /** start time of the method execution without first cycle */
    protected long initialTimeWFCycle = 0;

    protected LinkedList<Double> threadThroughputTime;
    protected long initialThreadThroughputTime;
    protected long finalThreadThroughputTime;

    public static final DecimalFormat DEC_FORMAT = new DecimalFormat();
    static {
        DEC_FORMAT.setMaximumFractionDigits(3);
    }

    /** indicates 2nd/3rd operation  */
    protected boolean secondOperation = false;
    protected double globalThroughput = 0d;
    private long globalFinalTime, globalInitialTime;

    /** space */
    protected IJSpace space;
    /** minimal value of iteration counter */
    protected int min_iter;
    /** maximal value of iteration counter */
    protected int max_iter;
    int rand_iter = 0;
    /** array for correct random generation */
    protected int [] randomCounter = null;
    /** thread index */
    protected int threadID;
    /** TAKE oparation type  */
    protected final String OPER_TAKE = "TAKE";
    /** REMOVE oparation type  */
    protected final String OPER_REMOVE = "REMOVE";
    /** READ oparation type  */
    protected final String OPER_READ = "READ";
    /** GET oparation type  */
    protected final String OPER_GET = "GET";
    /** PUT oparation type  */
    protected final String OPER_PUT = "PUT";
    /** WRITE oparation type  */
    protected final String OPER_WRITE = "WRITE";
    /** OPERATION_BENCHMARK */
    protected final String OPER_BENCH = "BENCH";
    /** OPERATION_BENCHMARK */
    protected final String OPER_BENCHMAP = "BENCHMAP";
    /** UPDATE operation type */
    protected final String OPER_UPDATE = "UPDATE";
    /** UPDATE operation type */
    protected final String OPER_UPDATEMAP = "UPDATEMAP";
    /** WRITE MULTIPLE  operation type */
    protected final String OPER_WRITE_MULTIPLE = "WRITE MULTIPLE";
    /** READ MULTIPLE  operation type */
    protected final String OPER_READ_MULTIPLE = "READ MULTIPLE";
    /** TAKE MULTIPLE  operation type */
    protected final String OPER_TAKE_MULTIPLE = "TAKE MULTIPLE";

    protected long elapsedTime1;
    protected long elapsedTime2;
    protected long elapsedTime3;
    /** the amount of sent and received messages in a second */
    private static final long MSG_PER_SECOND_RATE  = 1000;
    /** object that implements the BenchmarkOutputInterface*/
    protected BenchmarkOutput benchmarkOutput;
    /** ensures synchronic run */
    protected ObjectLock objLock;

    /**
     * Constructor for Operation class
     *
     */
    protected Operation( BenchmarkConfiguration parameters,
                         int indx,
                         ObjectLock objLock,
                         BenchmarkOutput benchmarkOutput) {
        threadID = indx;
        this.benchmarkOutput = benchmarkOutput;
        this.parameters = parameters;
        this.objLock = objLock;

        if( parameters.repSpace != null  ) { //replication case
            // In replication mode the write-type operations leave trManager null, so createTx
            // returns null and they run without a transaction; all other operations use the
            // replicated space's manager.
            if( this instanceof Write || this instanceof Put
                    || this instanceof WriteMultiple || this instanceof Notify ) {
                // trManager is left unset for write operations
            }           else {
                trManager = parameters.repSpaceTransactionManager;
            }
        }
        else {
            //  not replication case
            trManager = parameters.spaceTransactionManager;
        }

        //creating transaction based on the transaction manager
        if( (parameters.txIterations != 0) || (parameters.isSingleTransaction) ) {
            try {
                transaction = createTx();
            }
            catch (Exception e) { e.printStackTrace();}
        }

        if(parameters.isThreadThroughput) {
            threadThroughputTime = new LinkedList<Double>();
            initialThreadThroughputTime = 0;
            finalThreadThroughputTime = 0;
        }
    }

    /**
     * Prints debug information
     * @param mes
     */
    protected void say(String mes) {
        System.out.println(Thread.currentThread().getName()+"\t"+mes);
    }

    /* transaction creation */
    protected Transaction createTx() throws Exception {
        if (trManager != null) {
            // The lease is 60*60*1000 = 3,600,000 ms, one hour. With no manager this returns null
            // and the caller runs untransacted.
            Transaction.Created created = TransactionFactory.create(trManager, 60*60*1000); //1hr
            return created.transaction;
        }
        return null;
    }

    /**
     * get the result time for an operation
     *
     */
    public long getResultTime() {
        // Returns -1 until run() has finished and built the Result.
        if(operationResultTime != null) {
            return operationResultTime.getResultTime();
        }
        return -1;
    }

    /**
     * get the result time without the 1st cycle for an operation
     *
     */
    public long getResultTimeWFCycle() {
        if(operationResultTime != null) {
            return operationResultTime.getResultTimeWithoutFirstCycle();
        }
        return -1;
    }

    /**
     * Prints thread throughput per operation
     *
     */
    public void printThreadThroughput(String operation, long operationCounter) {
        printThreadThroughput(operation,operationCounter,parameters.threadThroughputIterations);
    }

    /**
     * Prints thread throughput per operation (overloaded method for WriteMultiple  operation)
     *
     */
    public void printThreadThroughput(String operation, long operationCounter, long objectsAmount) {
        // Timestamps are in milliseconds, so the count is scaled by 1000 to give operations per
        // second: 100 objects over 250 ms gives 100000 / 250 = 400 oper/sec.
        objectsAmount *= MSG_PER_SECOND_RATE;

        finalThreadThroughputTime = System.currentTimeMillis();
        double threadThroughput;
        long timediff = finalThreadThroughputTime - initialThreadThroughputTime;

        /* If division by zero - setting maximum value */
        if ( timediff != 0)
            threadThroughput = objectsAmount / timediff;
        else
            threadThroughput = Integer.MAX_VALUE;

        // Requires isThreadThroughput, because the list is only created in the constructor when
        // that flag is set.
        threadThroughputTime.add(threadThroughput);
        say(" " + operation +
                "\titer=" + operationCounter+
                "\tT_TP=" + DEC_FORMAT.format(threadThroughput) + " oper/sec\t"+
                " Free mem=" + Runtime.getRuntime().freeMemory() /(1024*1024) + " MB");

        // The next sample is measured from this call, so each sample covers only the interval
        // since the previous one.
        initialThreadThroughputTime = finalThreadThroughputTime;

        /* If output adapter defined - send sample notification
         */
        if( this.benchmarkOutput != null )
            benchmarkOutput.addThreadTPSample(
                    String.valueOf(operationCounter),
                    operation,
                    Thread.currentThread().getName(),
                    threadThroughput,
                    DEC_FORMAT.format(globalThroughput),
                    String.valueOf(Runtime.getRuntime().freeMemory() /(1024*1024)),
                    secondOperation);
    }

    /**
     * calculates the global throughput per operation
     */
    public void printGlobalOperationThroughput(String operation,long operationCounter) {
        try {
            printGlobalOperationThroughput(operation,operationCounter,0,parameters.globalThroughputIterations);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Global Throughput Per Operation (overloaded method in case of multiple operations)
     */
    public void printGlobalOperationThroughput(String operation, long operationCounter, int repeatCount, long objectsAmount) throws Exception{
        objectsAmount *= MSG_PER_SECOND_RATE;

        // Picks the shared phase clock: TAKE, REMOVE and TAKE MULTIPLE with isAll use the third
        // clock, the write operations the first, and everything else the second. The clocks live
        // in parameters, so every thread of a phase reads and moves the same interval.
        if (parameters.isAll &&
                (operation.equals(OPER_TAKE) || operation.equals(OPER_REMOVE) || operation.equals(OPER_TAKE_MULTIPLE))){ //isAll - Take/Read all entries
            parameters.globalThroughputThirdFinalTime = System.currentTimeMillis();
            globalFinalTime = parameters.globalThroughputThirdFinalTime;
            globalInitialTime = parameters.globalThroughputThirdInitialTime;
        }//if
        else if(operation.equals(OPER_WRITE) || operation.equals(OPER_PUT) || operation.equals(OPER_WRITE_MULTIPLE)) {
            parameters.globalThroughputFirstFinalTime = System.currentTimeMillis();
            globalFinalTime = parameters.globalThroughputFirstFinalTime;
            globalInitialTime = parameters.globalThroughputFirstInitialTime;
        }//else - if
        else {
            parameters.globalThroughputSecondFinalTime = System.currentTimeMillis();
            globalFinalTime = parameters.globalThroughputSecondFinalTime;
            globalInitialTime = parameters.globalThroughputSecondInitialTime;
        }//else - else

        // timediff is a double, so the division below keeps its fraction: 1000 objects become
        // 1000000, and over 300 ms that gives about 3333.333 oper/sec.
        double timediff = globalFinalTime - globalInitialTime;

        // Moves the shared start to this end time, so the next sample from any thread measures
        // only from here.
        if (parameters.isAll && (operation.equals(OPER_TAKE) || operation.equals(OPER_REMOVE) || operation.equals(OPER_TAKE_MULTIPLE))) {
            parameters.globalThroughputThirdInitialTime = parameters.globalThroughputThirdFinalTime;
        }
        else if(operation.equals(OPER_WRITE) || operation.equals(OPER_PUT) || operation.equals(OPER_WRITE_MULTIPLE)) {
            parameters.globalThroughputFirstInitialTime = parameters.globalThroughputFirstFinalTime;
        }
        else {
            parameters.globalThroughputSecondInitialTime = parameters.globalThroughputSecondFinalTime;
        }

        /* If division by zero - setting maximum value */
        if ( timediff != 0)
            globalThroughput = objectsAmount / timediff;
        else
            globalThroughput = Integer.MAX_VALUE;

        if ( parameters.isAll && (operation.equals(OPER_TAKE) || operation.equals(OPER_REMOVE) || operation.equals(OPER_TAKE_MULTIPLE))) {
            parameters.globalThroughputThirdList.add(globalThroughput);
        }
        else if(operation.equals(OPER_WRITE) || operation.equals(OPER_PUT) || operation.equals(OPER_WRITE_MULTIPLE)) {
            parameters.globalThroughputFirstList.add(globalThroughput);
        }
        else {
            parameters.globalThroughputSecondList.add(globalThroughput);
        }

        /**
         * If output adapter defined - send sample notification
         */
        if( this.benchmarkOutput != null )
            benchmarkOutput.addGlobalTPSample(
                    String.valueOf(operationCounter),
                    globalThroughput,
                    repeatCount,
                    secondOperation,
                    parameters.isParallel);

        say(" " + operation+
                "\titer=" + operationCounter+
                "\tG_TP=" + DEC_FORMAT.format(globalThroughput) + " oper/sec\t"+
                " Free mem=" + Runtime.getRuntime().freeMemory() /(1024*1024) + " MB");
    }

    /**
     * setting of secondOperation flag
     */
    public void setSecondOperation(boolean b) {
        this.secondOperation = b;
    }

    /**
     * Unique random position numbers generator for each instance of this class in implementation of TAKE,GET and READ operations. <br>
     *
     *
     *
     * <b>User hint(: set minimal and maximal values of interval. For example:</b><pre>
     * Unique Random Position Number Generator
     * Thread 0 iter=6  (interval from 1 to 20);
     * Thread 1 iter=8  (interval from 1 to 20);
     * Thread 2 iter=10 (interval from 1 to 20);
     * Thread 3 iter=5  (interval from 1 to 20);
     * ...
     * Thread 9 iter=2  (interval from 1 to 20);
     * Thread 0 iter=3  (interval from 1 to 20);
     * Thread 1 iter=1  (interval from 1 to 20);
     * Thread 2 iter=14 (interval from 1 to 20);
     * Thread 3 iter=11 (interval from 1 to 20);
     * ...
     * @see Get#doOperation()
     * @see Read#doOperation()
     * @see Take#doOperation()
     *
     */
    public int [] randomGenerator() {
        // One slot per position, including both ends: min 1 and max 20 give 20 positions.
        int quantity = (max_iter - min_iter) +1; //quantity of entries configured for the TAKE/READ/GET operation
        //may be less or equal# of entries written to Space; not greater than this quantity.

        randomCounter = new int [quantity];
        int indx1=0;
        int indx2=0;
        int tmp=0, cnt=0;

        //fill array with successive entries id
        for(int i = min_iter;i <= max_iter ;i++) {
            randomCounter[cnt++] = i;
        }

        // sequentually replacing items inside the one dimension array.
        for(int i=0;i<quantity;i++) {
            indx1 = (int)(Math.random() * quantity);
            indx2 = (int)(Math.random() * quantity);
            if(indx1!=indx2) { // if numbers are the same, change nothing.
                tmp = randomCounter[indx1];
                randomCounter[indx1] = randomCounter[indx2];
                randomCounter[indx2] = tmp;
            }
        }

        return randomCounter;
    }
    /**
     * operation preparation; initialization of parameters
     */
    public abstract void prepare();

    /**
     * do operation
     */
    public abstract void doOperation();

    /**
     * gets the values from the prepare method and repeats an
     * operation for a predefined number of times
     */
    @SuppressWarnings("unused")
    public void run() {
        // Preparation runs before the start barrier, so its cost is outside the measured time.
        prepare();
        // Start barrier: every thread increments the count, all but the last wait, and the last
        // started thread wakes them all. On interrupt, GUI mode shows the error; otherwise the
        // process exits.
        synchronized(objLock) { // synchronization point
            objLock.incrementStartedThreads();

            if( objLock.getStartedThreads() < objLock.getWorkerThreads()) {
                try {
                    objLock.wait(); // the thread is released by the last started thread
                }
                catch(InterruptedException ex) {
                    ex.printStackTrace();
                    if (parameters.isGUI)
                        benchmarkOutput.showException("Exception", ex);
                    else
                        System.exit(-1);
                }
            }
            else {
                objLock.notifyAll(); // all the worker threads are released
            }
        }

        // These operations repeat writeRepeatTimes cycles; all others use readRepeatTimes.
        boolean firstOp = (this instanceof Write
                || this instanceof WriteMultiple
                || this instanceof Put
                || this instanceof Notify
                || this instanceof WriteReadUpdateTake
                || this instanceof PutPutGetRemove
                || this instanceof JMSWrite
                || this instanceof JMSNotify);

        long startCycle = 1;
        long endCycle = (firstOp) ? parameters.writeRepeatTimes : parameters.readRepeatTimes;
        // Take, Remove and JMSTake always run a single cycle, whatever readRepeatTimes is.
        if(this instanceof Take || this instanceof Remove || this instanceof JMSTake)
            endCycle = 1;

        initialTime = System.currentTimeMillis();
        for(long cycle = startCycle; cycle <= endCycle ; cycle++) {
          // The time without the first cycle starts at cycle 2. With only one cycle it stays 0.
          if (endCycle > 1 && cycle == 2)
              initialTimeWFCycle = System.currentTimeMillis();

          //creating transaction based on the transaction manager
          if(cycle > startCycle) {
              if( (parameters.txIterations != 0) || (parameters.isSingleTransaction)  ) {
                  try {
                      transaction = createTx();
                  }
                  catch (Exception e) { e.printStackTrace();}
              }
          }

          doOperation();

          // Notify operations are never committed here. UnknownTransactionException is ignored
          // because doOperation may already have committed the transaction, as WriteMultiple does.
          // Any other failure shows in the GUI or exits.
          if (transaction != null && !(this instanceof Notify) && !(this instanceof JMSNotify)) {
                try {
                    transaction.commit();
                }
                catch (UnknownTransactionException ex) {
                    // ignored
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    if (parameters.isGUI)
                        benchmarkOutput.showException("Exception", ex);
                    else
                        System.exit(-1);
                }
            }
        }

      finalTime = System.currentTimeMillis();
      // Built only after all cycles, which is why the getters return -1 before this point.
      operationResultTime = new Result(initialTime,initialTimeWFCycle,finalTime);
    } //run

    public Object classForName(String className) throws Exception{
        try {
            Class clazz = Class.forName(className);

            // The class needs an accessible no-argument constructor; any failure is rethrown
            // unchanged.
            return clazz.newInstance();
        }
        catch(Exception e) {
            throw e;
        }
    }

    /**
     * Slows down write operations to respect the desired rate.
     * @param iter - thread iteration
     */
    protected void waitWriteRate(String operation, int iter) {
        // globalInitialRateTime is shared in parameters, so the pace counts from the last call by
        // any thread. Example: the last call was 300 ms ago, so this one sleeps 700 ms.
        long finalRateTime = System.currentTimeMillis();
        long elapsedRateTime = finalRateTime - parameters.globalInitialRateTime ;
        parameters.globalInitialRateTime = finalRateTime;

        long sleepTime = 1000 - elapsedRateTime;
        String error = "";
        if (sleepTime>0) {
            try { Thread.sleep(sleepTime); }
            catch (InterruptedException e) { e.printStackTrace(); }
        } else error = "[X]";

        say(" " + operation + "\t" +
                        "iter=" + iter + "\t" +
                        "RATE=" + parameters.writeRate  + " oper/sec\t" +
                        " in=" + elapsedRateTime + " ms. "+  error );
    }

    /** + NOTIFY Update operation  */
    protected EntryInfo prepareMessageUIDEntryInfo( IMetaDataEntry notifyTemplate) {
        EntryInfo entryInfo = null;
        String entryUID = null;

        // notifyTemplate must also implement IMessage, or this cast throws ClassCastException.
        String counter = String.valueOf(((IMessage) notifyTemplate).getCounter());

        //get the name of the UID entry class and build a UID for the entry notify template
        // The UID is built from the message counter and the MessageUID class name, and is then set
        // on the template with version 0.
        entryUID = ClientUIDHandler.createUIDFromName(counter, MessageUID.class.getName());

        entryInfo = new EntryInfo(entryUID, 0);
        //set the entry's EntryInfo field to the built UID
        notifyTemplate.__setEntryInfo(entryInfo);

        return entryInfo;
    }
}
