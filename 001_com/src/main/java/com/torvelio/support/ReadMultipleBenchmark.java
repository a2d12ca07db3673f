package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;

import java.rmi.RemoteException;

/**
 * Measures the READ MULTIPLE operation: performs a series of READ MULTIPLE
 * operations, each expected to return a fixed number of entries, and commits
 * the transaction periodically when one is used.
 */

public class ReadMultipleBenchmark extends BenchmarkTask {
	private Object snapshot = null;
	private Object[] entries = null;

	public ReadMultipleBenchmark(BenchmarkConfig theCfg,
			int userNum, BenchmarkSession theSession,
			BenchmarkOutput theOutput) {
		super(theCfg, userNum, theSession, theOutput);
	}

	public void prepare() {
		// Template reused by every read in doOperation, so prepare must run first.
		snapshot = MessageFactory.createMessage(settings.d_templateType);
		
		if (settings.preferredSpace != null)
			space = settings.preferredSpace;
		else
			space = settings.defaultSpace;
		
		try {
			space.snapshot(MessageFactory.createMessage(settings.d_templateType));
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
			if (settings.guiMode)
				ExceptionDisplay.showException("Exception", ex);
			else
			    System.exit(-1);
		}
		
	}
	
	public void doOperation() {
		try {
			// BenchmarkState.running is checked before each batch, so a stop ends the loop between
			// batches.
			for (int i = 1; i <= settings.batchCount && BenchmarkState.running; i++) {
				// Pause before each read
				Thread.sleep(settings.syncDelay);

				// send READ MULTIPLE message
				entries = space.readMultiple(
						snapshot, 
						transaction,
						settings.readMultipleSize);

				// A short result aborts all remaining batches through the catch below; outside GUI
				// mode the process exits.
				if (entries.length != settings.readMultipleSize) {

					throw new Exception("Thread "
							+ Thread.currentThread().getName()
							+ "\nREAD MULTIPLE operation returned "
							+ entries.length + " entries, while expecting  "
							+ settings.readMultipleSize + " within batch# " + i
							+ ".\nTry to increase timeout if performing a parallel operation.");
				}

				if (settings.operationDelay != 0) Thread.sleep(settings.operationDelay);

				if (transaction != null) {
					// Commits go by entries read so far, i * readMultipleSize. With size 10 and
					// interval 25 the first commit falls at batch 5 (50 entries). A zero interval
					// or messagesPerTransaction throws ArithmeticException. Single-transaction
					// mode begins no new transaction after a commit.
					if (settings.singleTransaction && (i * (settings.readMultipleSize)) % settings.commitInterval == 0) {
						transaction.commit(); // commit per
												// settings.commitInterval
												// messages
					} else if ((i * (settings.readMultipleSize)) % settings.messagesPerTransaction == 0) {
						transaction.commit(); // commit per
												// settings.messagesPerTransaction
												// messages
						if (i < settings.batchCount)
							transaction = beginTransaction();
					}
				}
			}
		} catch (Exception ex) {
			System.out
					.println("Thread " + Thread.currentThread().getName() + 
							" failed to complete READ MULTIPLE operation of batch");
			ex.printStackTrace();
			if (settings.guiMode)
				ExceptionDisplay.showException("Exception", ex);
			else
			    System.exit(-1);
		}
	}
}
