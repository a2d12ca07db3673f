package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.Notify;
import com.torvelio.examples.benchmark.messages.MessageUID;

import java.text.DecimalFormat;
import java.util.LinkedList;

import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionManager;

/********
 * <code>BenchmarkTask</code> is base class for all benchmarking test in the suite<br><br>
 *
 */

public abstract class BenchmarkTask implements Runnable
{
	/** Test configuration settings. */
	public BenchmarkConfig settings;
	
	/** Elapsed times measured by the test run. */
	public ElapsedTimes result = null;

	/** Transaction manager to use during test run. */
	public TransactionManager transactionManager;
	
	/** Index of the task ( equals thread number ). */
	public int index;

	/** A vehicle used to start all the threads simultaneously. */
	public ProgressCounter barrier;

	/** <code>JavaSpace</code> to be benchmarked. */
	public IJSpace space;

	/** Transaction context used for the test. */
	public Transaction transaction	= null;
	
	/** Time when thread finished its execution. */
	public long endTime				= 0; 

	/** Time when thread started its execution. */
	public long startTime 			= 0;

	/** Time when the second operation phase (if any) started. */
	public long secondOpStartTime 	= 0;

	/** Thread throughput samples. */
	public LinkedList throughputSamples;

    /** Timestamps for thread throughput. */
    public long lastTime, currentTime;  

    /**	Defines format of the throughtput sample. */
	final static public DecimalFormat formatter = new DecimalFormat();
    /**
     * Throughput values are printed with at most three fraction digits.
     */
    static
    {
		formatter.setMaximumFractionDigits(3);
    }

	/**	Timestamps for global throughtput */
	private long globalLastTime, globalPrevTime;
	
	/** The lower bound of the random values to generate.
	 *  All values generated are greater than or equal to this value.
	 **/
    public int minValue; 

    /** The current value of the generator's maximum value. */
    public int maxValue;

	/**	Index of the next value to take from randomValues. */
	public int randomIndex 					= 0;

	/**	Random values to operate on. */
    public int[] randomValues = null;

	/** Defines the take operation type. */
	final public String takeOp 		= "TAKE"; 

	/** Defines the remove operation type. */
	final public String removeOp 	= "REMOVE"; 

	/** Defines the read operation type. */
	final public String readOp 		= "READ";

	/** Defines the get operation type. */
	final public String getOp 		= "GET";

	/** Defines the put operation type. */
	final public String putOp 		= "PUT";

	/** Defines the write operation type. */
	final public String writeOp 		= "WRITE";

	/** Defines the *general* benchmarking operation type. */
	final public String benchOp 		= "BENCH";

	/** Defines the *general-map-collection* benchmarking operation type. */
	final public String benchMapOp 	= "BENCHMAP";

	/** Defines the update operation type. */
	final public String updateOp 	= "UPDATE";

	/** Defines the update operation type. */
	final public String updateMapOp 	= "UPDATEMAP";

	/** Total number of test operations. */
	public long totalOps;

	/** Total elapsed time. */
	public long totalLatency;

	/** Total elapsed time between first and last reads */
	public long totalElapsed;

	private final static long MILLIS_PER_SECOND = 1000;

	/**Pointer to benchmark output. */
	public BenchmarkOutput output;

	/**Flag used in benchmarking display building in conjunction 
	 * with BenchmarkOutput. */
	public boolean secondOperation		= false;

	/**Used for throughput calculation. */
	private double globalThroughput	= 0.0;

	/**
	 * Constructs test task.
	 * 
	 * @param setting Test configuration settings.
	 * @param index Index of the task (equivalent to thread number).
	 * @param barrier Sync object used to start all the threads simultaneously.
	 * @param bench Output used to display the benchmark results.
	 */
	public BenchmarkTask( 	BenchmarkConfig 	setting, 
							int 				index, 
							ProgressCounter 	barrier, 
							BenchmarkOutput 	bench )
	{
		this.index = index;
		this.output = bench;
		this.settings = setting;
		this.barrier = barrier;

		// With a remote space, write, put and notify tasks get no manager, so beginTransaction
		// returns null for them; other tasks use the backup manager. Without a remote space, every
		// task uses txManager.
		if( setting.remoteSpace != null )
			if(	this instanceof WriteEntryBenchmark ||
				this instanceof MapPutOperation ||
				this instanceof WriteMultipleBenchmark ||
				this instanceof Notify )
			{
				// do not set any transaction
			}
			else
				transactionManager = setting.backupTxManager;
		else
			transactionManager = setting.txManager;

		// The transaction for the first iteration is begun here. On failure the trace is only
		// printed and transaction stays null, so that iteration runs without one.
		if( setting.txIterations != 0 || setting.isSingleTransaction )
		{
			try {
				transaction = beginTransaction();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// throughputSamples exists only when isThreadThroughput is set. printThreadThroughput adds to it, so
		// calling that otherwise throws NullPointerException.
		if( setting.isThreadThroughput )
		{
			throughputSamples = new LinkedList<Object> ();
			lastTime = 0L;
			currentTime = 0L;
		}
	}

	/**
	 * Prints the specified line of text to standard output.
	 * 
	 * @param line String to print.
	 */
	public void printLine( String line )
	{
		System.out.println( Thread.currentThread().getName() + "\t" + line );
	}

	/**
	 * Starts new transaction context.
	 * 
	 * @return The newly created transaction.
	 * @exception Exception On error creating the transaction.
	 */
	public Transaction beginTransaction() throws Exception
	{
		if( transactionManager != null ) 
		{
			// Lease of one hour: 1000 * 60 * 60 = 3,600,000 ms.
			long timeout = 1000L * 60 * 60; 
			
			TransactionManager transactionMgr = transactionManager;
			return TransactionFactory.create( transactionMgr, timeout ).transaction;		
		}
		return null;
	}

	/** 
	 * Returns result of the test - the elapsed times
	 * procured in the test.
	 * 
	 * @return Elapsed times procured in the test.
	 */
	public long getResultTime()
	{
		// -1 means run() has not finished and there is no result yet.
		if ( result != null )
			return result.getStartElapsed();
		else
			return -1;
	}
	
	/** 
	 * Returns result of the test - the elapsed times
	 * procured in the test.
	 * 
	 * @return Elapsed times procured in the test.
	 */
	public long getResultTimeWFCycle()
	{
		if ( result != null )
			return result.getEndElapsed();
		else
			return -1;
	}

	/**
	 * Prints the current throughput and updates output display (if used). 
	 * 
	 * @param op 	Type of the operation for which to print the throughput.
	 * 				( E.g. READ, WRITE etc. )
	 * @param value Current iteration absolute value.
	 */
	public void printThreadThroughput( String op, long value )
	{
	   currentTime = System.currentTimeMillis();
	   // Example: threadThroughputIterations 500 and 250 ms since the last sample gives 500 * 1000 / 250 =
	   // 2000 oper/sec. On the first call lastTime is 0, so the interval covers the whole epoch
	   // and the value is near zero.
	   double throughput, elapsedMillis = currentTime - lastTime;
	
	   // A zero interval would give Infinity, so Integer.MAX_VALUE is used as the sample instead.
	   if( elapsedMillis != 0 )
		   throughput = ( double )settings.threadThroughputIterations * 1000 / elapsedMillis;
	   else
		   throughput = ( double )Integer.MAX_VALUE;
	
	   throughputSamples.add( Double.valueOf( throughput ) );
	
	   printLine( " " + op 
				  + "\titer=" + value 
		  		  + "\tT_TP=" + formatter.format( throughput )
		  		  + " oper/sec\t"
				  + " Free mem=" + ( Runtime.getRuntime().freeMemory() / (1024 * 1024) ) + " MB" );
	
	   lastTime = currentTime;
	   
	   if (output != null)
		   output.addThreadTPSample(String.valueOf(value), op, 
				   					Thread.currentThread().getName(), 
				   					throughput, 
				   					formatter.format(globalThroughput), 
				   					String.valueOf(Runtime.getRuntime().freeMemory() / (1024 * 1024)), 
				   					secondOperation);
	}

	/**
	 * Prints the throughput for the given operation 
	 * and updates output display (if used).
	 * 
	 * @param op Type of the operation ( E.g. READ, WRITE etc. )
	 * @param value Current iteration absolute value.
	 */
	public void printGlobalOperationThroughput( String op, long value )
	{
		try {
			// Uses index 0. Exceptions are only printed, so the caller keeps running.
			printGlobalOperationThroughput(op, value, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps three separate timestamp pairs: take/remove (only in an -all run, isAll), write/put, and
	 * every other op. Each call measures the time since the previous call in the same group, then
	 * advances that group's mark.
	 */
	public void printGlobalOperationThroughput( String op, long value, int index ) throws Exception
	{	
		if (settings.isAll && (op.equals( takeOp ) || op.equals( removeOp )) )
		{
				settings.globalThroughputThirdFinalTime = System.currentTimeMillis();
				globalLastTime = settings.globalThroughputThirdFinalTime;
				globalPrevTime = settings.globalThroughputThirdInitialTime;
		}
		else if( op.equals( writeOp ) || op.equals( putOp ) )
		{
		   settings.globalThroughputFirstFinalTime = System.currentTimeMillis();
		   globalLastTime = settings.globalThroughputFirstFinalTime;
		   globalPrevTime = settings.globalThroughputFirstInitialTime;
		}
		else
		{
		   settings.globalThroughputSecondFinalTime = System.currentTimeMillis();
		   globalLastTime = settings.globalThroughputSecondFinalTime;
		   globalPrevTime = settings.globalThroughputSecondInitialTime;
		}
	
		double totalGlobalTime;
		totalGlobalTime = globalLastTime - globalPrevTime;
		
		// This condition must match the one above, so the pair that was measured is the pair that
		// gets advanced.
		if (settings.isAll && ( op.equals( takeOp ) || op.equals( removeOp )) )
		{
			   settings.globalThroughputThirdInitialTime = settings.globalThroughputThirdFinalTime;
		}
		else if (op.equals( writeOp ) || op.equals( putOp ) )
		{
		   settings.globalThroughputFirstInitialTime = settings.globalThroughputFirstFinalTime;
		}
		else
		{
		   settings.globalThroughputSecondInitialTime = settings.globalThroughputSecondFinalTime;
		}
		
		// Example: globalThroughputIterations 1000 over 500 ms gives 1000 * 1000 / 500 = 2000 oper/sec.
		if( totalGlobalTime != 0 )
		   globalThroughput = settings.globalThroughputIterations * 1000 / totalGlobalTime;
		else
		   globalThroughput = ( double )Integer.MAX_VALUE;
	
		if (settings.isAll && ( op.equals( takeOp ) || op.equals( removeOp )) )
		{
			   settings.globalThroughputThirdList.add( Double.valueOf( globalThroughput ) );
		}
		else if( op.equals( writeOp ) || op.equals( putOp ) )
		{
			   settings.globalThroughputFirstList.add( Double.valueOf( globalThroughput ) );
		}
		else
		{
			   settings.globalThroughputSecondList.add( Double.valueOf( globalThroughput ) );
		}

		if( output != null )
			output.addGlobalTPSample(	String.valueOf( value ), 
										globalThroughput, 
										index, 
										secondOperation, 
										settings.isParallel );

		printLine( " " + op 
				   + "\titer=" + value 
				   + "\tG_TP=" + formatter.format( globalThroughput ) 
				   + " oper/sec\t"
				   + " Free mem=" + ( Runtime.getRuntime().freeMemory() / ( 1024 * 1024 ) ) + " MB" );
	}

	/**
	 * Sets whether the second operation type is running; the flag is
	 * passed to the output object together with each throughput sample.
	 */
	public void setSecondOperation( boolean set )
	{
		secondOperation = set;
	}

	/**
	 * Generates the sequential series of randomized values within the specified range.
	 * 
	 * @return The shuffled values.
	 */
	public int[] randomGenerator()
	{
		// Example: minValue 1 and maxValue 5 give 5 slots holding 1..5. If maxValue < minValue,
		// size is negative and new int[] throws NegativeArraySizeException.
		int size = this.maxValue - this.minValue + 1;
		randomValues = new int[ size ];
		
		int randomOne = 0, randomTwo = 0, temp = 0;
	
		int index = 0;
	   
		for( int i = this.minValue; i <= this.maxValue; i++ )
		{
		   randomValues[ index ] = i;
		   index++;
		}
	   
		// Performs size random swaps, skipping any pair that picks the same slot. The array stays
		// a permutation, with each value in the range exactly once.
		for( int j = 0; j < size; j++ )
		{
		   randomOne = ( int )( Math.random() * size );
		   randomTwo = ( int )( Math.random() * size );
	
		   if( randomOne == randomTwo )
			   continue;
	
		   temp = randomValues[ randomOne ];
		   randomValues[ randomOne ] = randomValues[ randomTwo ];
		   randomValues[ randomTwo ] = temp;
		}
	   
		return randomValues;
	}

	/**
	 * Prepares the benchmark test - the part of the test's execution 
	 * which should not effect the results of the benchmark. 
	 * <p>Prepare can be implemented for example to just extract the 
	 * random values, do not include those numbers' generation in measurements.
	 */
	public abstract void prepare();

	/**
	 * Performs the actual doOperation assigned with the specific task.
	 */
	public abstract void doOperation();

	/**
	 * The <code>run</code> method is invoked when <code>start</code>
	 * method is invoked.
	 * <br>Measure the doOperation time and call <code>doOperation()</code> 
	 * method. It also prepares the <code>JavaSpace</code> to execute 
	 * doOperation methods as well as stores elapsed time to private field 
	 * for later retrieval.  
	 */
	public void run()
	{
		// Runs before the barrier and before startTime is set, so preparation is not timed.
		prepare();

		// Ensure exclusive access to barrier
		synchronized( barrier )
		{
			// Increment number of completed threads
			barrier.incrementCompleted();

			// Wait until every thread will arrive here
			if( barrier.getCompleted() < barrier.getIndex() )
			{
				try
				{
					// Not all threads arrived, wait for notification...
					barrier.wait();
				} catch( InterruptedException ie ) { 
					ie.printStackTrace();
					// Stop test by request ( Need to prevent benchmark output closing )
					if( settings.guiMode )
						output.showException( "Exception", ie );
					//otherwise close benchmark
					else
						System.exit( -1 );
				}
			} else {
				// Prevent race condition when all threads
				// finish waiting and notifiyng other threads
				barrier.notifyAll();
			}
		}

		// Write, put, notify and map tasks repeat settings.writeTimes times; the rest repeat
		// settings.readTimes times.
		long resultListSize = 1;
		
		if (	this instanceof WriteEntryBenchmark ||
				this instanceof WriteMultipleBenchmark ||
				this instanceof MapPutOperation ||
				this instanceof Notify ||
				this instanceof WriteReadTakeWorker ||				
				this instanceof MapOperation )
		{
			resultListSize = settings.writeTimes;
		}
		else 
			resultListSize = settings.readTimes;

		//don't repeat same operation for take operation
		if (this instanceof TakeOperation || this instanceof MapRemoveWorker)
		{
			// Checked last, so it overrides either count.
			resultListSize = 1;
		}

		// Record start time
		startTime = System.currentTimeMillis();
	
		// Perform test queue as array of classes implementing doOperation() 
		for( long iteration = 1; iteration <= resultListSize; iteration++ )
		{
			// Set only when there is more than one iteration; otherwise it stays 0 when passed to
			// ElapsedTimes.
			if( ( resultListSize > 1 ) && ( iteration == 2 ) )
				secondOpStartTime = System.currentTimeMillis();

			// Begin a new transaction for the second and further iterations
			// (the first one is begun in the constructor)
			if( iteration > 1 )
				if( settings.txIterations != 0 || settings.isSingleTransaction )
				{
					try
					{
						transaction = beginTransaction();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			
			// Run the actual doOperation
			doOperation();
			// Commit transaction
			if( transaction != null && !( this instanceof Notify ) )
			{
				// Notify tasks never commit here. Failures other than UnknownTransactionException
				// end the JVM unless a stop was requested.
				try
				{
					transaction.commit();
				} catch (UnknownTransactionException e) {
					//Do nothing - transaction no longer known
				} catch (Exception ex) {
					ex.printStackTrace();
					// Stop test by request ( Need to prevent benchmark output closing )
					if( settings.guiMode )
						output.showException( "Exception", ex );
					//otherwise close benchmark
					else
						System.exit( -1 );
				}
			}
		}

		// Record end time
		endTime = System.currentTimeMillis();
		
		// Store results
		result = new ElapsedTimes( startTime, secondOpStartTime, endTime );
	}


	/**
	 * Returns an instance of the class (entry) 
	 * with the specified name.
	 * 
	 * @param c Name of the class (entry) to return an instance of.
	 * @return Instance of the class (entry) with the specified name.
	 * @exception Exception Unable to create instance of the specified class.
	 */
	public Object classForName( String c ) throws Exception
	{
		// The class needs an accessible no-argument constructor; any failure is rethrown
		// unchanged.
		try
		{
			return Class.forName( c ).newInstance();
		} catch( Exception e ) {
			throw e;
		}
	}


	/**
	 * Sleeps the thread for one second less the time of execution of
	 * the actual operation.
	 * 
	 * @return Nothing, executes "as is". 
	 */
	public void printRate( String op, int iteration )
	{
		// Example: the previous call was 300 ms ago, so it sleeps 700 ms. At 1000 ms or more there
		// is no sleep and the line is marked "[X]". globalInitialRateTime is read from and written to
		// settings.
		long current_time = System.currentTimeMillis();
		long ms = current_time - settings.globalInitialRateTime;
		
		settings.globalInitialRateTime = current_time;
	
		// One second in ms. less the time of the 
		// last loop's execution.
		long timeout  = 1000L - ms;
	
		String s = "";
		if( timeout > 0 )
		{
			try
			{
				Thread.sleep( timeout );
			} catch( InterruptedException ie ) {
				ie.printStackTrace();
			}
		}
		else
			s = "[X]";

		printLine( " " + op 
			   	  + "\titer=" + iteration
			   	  + "\tRATE=" + settings.writeRate 
			   	  + " oper/sec\t"
			   	  + " in=" + ms + " ms. "
				  + s );
	}
	
	/**
	 * Create EntryInfo ( IMPORTANT! ) for fast Spaces iteration
	 * and for fast Spaces notification ( if used )
	 * 
	 * @return Entry info, needed for fast Spaces iterator/notification
	 */
	public EntryInfo createEntryInfo( MessageUID uid)
	{
		EntryInfo ei = null;
		MessageUID current = null;

		String uidStr = String.valueOf( uid.getCounter() );

		String cName = MessageUID.class.getName();
		uidStr = ClientUIDHandler.createUIDFromName(uidStr, cName );
		ei = new EntryInfo(uidStr, 0);
		current = uid;
		current.__setEntryInfo( ei );
		return ei;
	}

}
