package com.torvelio.support;

import com.torvelio.examples.benchmark.MessageFactory;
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
			int userNum, ProgressCounter theSession,
			BenchmarkOutput theOutput) {
		super(theCfg, userNum, theSession, theOutput);
	}

	public void prepare() {
		// Template reused by every read in doOperation, so prepare must run first.
		snapshot = MessageFactory.getMessage(settings.objectType);
		
		if (settings.remoteSpace != null)
			space = settings.remoteSpace;
		else
			space = settings.space;
		
		try {
			space.snapshot(MessageFactory.getMessage(settings.objectType));
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
			if (settings.guiMode)
				output.showException("Exception", ex);
			else
			    System.exit(-1);
		}
		
	}
	
	public void doOperation() {
		try {
			// BenchmarkState.running is checked before each batch, so a stop ends the loop between
			// batches.
			for (int i = 1; i <= settings.numOfBatches && BenchmarkState.running; i++) {
				// send READ MULTIPLE message
				entries = space.readMultiple(
						snapshot, 
						transaction,
						settings.batchAmount);

				// A short result aborts all remaining batches through the catch below; outside GUI
				// mode the process exits.
				if (entries.length != settings.batchAmount) {

					throw new Exception("Thread "
							+ Thread.currentThread().getName()
							+ "\nREAD MULTIPLE operation returned "
							+ entries.length + " entries, while expecting  "
							+ settings.batchAmount + " within batch# " + i
							+ ".\nTry to increase timeout if performing a parallel operation.");
				}

				if (settings.readTakeDelay != 0) Thread.sleep(settings.readTakeDelay);

				if (transaction != null) {
					// Commits go by entries read so far, i * readMultipleSize. With size 10 and
					// txIterations 25 the first commit falls at batch 5 (50 entries). A zero numberOfIterations
					// or txIterations throws ArithmeticException. Single-transaction
					// mode begins no new transaction after a commit.
					if (settings.isSingleTransaction && (i * (settings.batchAmount)) % settings.numberOfIterations == 0) {
						transaction.commit(); // commit per
												// settings.numberOfIterations
												// messages
					} else if ((i * (settings.batchAmount)) % settings.txIterations == 0) {
						transaction.commit(); // commit per
												// settings.txIterations
												// messages
						if (i < settings.numOfBatches)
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
				output.showException("Exception", ex);
			else
			    System.exit(-1);
		}
	}
}
