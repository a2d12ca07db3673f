/*
 * Benchmark task that removes entries in batches. prepare builds the template from the configured
 * object type and snapshots it. doOperation then takes batches with that template under the
 * inherited transaction and checks the size of each batch. Any failure is printed and, outside GUI
 * mode, ends the JVM with status -1.
 */
package com.torvelio.support;

import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.MessageFactory;

import java.rmi.RemoteException;

/**
 * Measures the TAKE MULTIPLE operation: performs settings.numOfBatches TAKE MULTIPLE operations,
 * each expected to return settings.batchAmount entries, and commits the transaction periodically
 * when one is used.
 */
public class TakeMultipleOperation extends BenchmarkTask {
	private Object template = null;
	private Object[] entries = null;

	public TakeMultipleOperation(BenchmarkConfig settings, int index, ProgressCounter session,
			BenchmarkOutput output) {
		super(settings, index, session, output);
		// A remote space, when one is configured, takes precedence over the local one.
		if (settings.remoteSpace != null)
			space = settings.remoteSpace;
		else
			space = settings.space;
	}

	public void prepare() {
		template = MessageFactory.getMessage(settings.objectType);
		try {
			space.snapshot(template);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			if (settings.guiMode)
				output.showException("Exception", ex);
			else
				System.exit(-1);
		}
	}

	public void doOperation() {
		try {
			// Batches count from 1 and stop early once BenchmarkState.running turns false.
			for (int i = 1; i <= settings.numOfBatches && BenchmarkState.running; i++) {
				entries = space.takeMultiple(template, transaction, settings.batchAmount);

				if (entries.length != settings.batchAmount) {
					throw new Exception("Thread " + Thread.currentThread().getName()
							+ "\nTAKE MULTIPLE operation returned " + entries.length
							+ " entries, while expecting  " + settings.batchAmount + " within batch# " + i
							+ ".\nTry to increase timeout if performing a parallel operation.");
				}

				if (settings.readTakeDelay != 0)
					Thread.sleep(settings.readTakeDelay);

				if (transaction != null) {
					// Example: batchAmount 10 and numberOfIterations 100 commit the single
					// transaction after batch 10; with txIterations 50 instead, commits follow
					// batches 5 and 10, and a new transaction begins unless that batch was the
					// last.
					if (settings.isSingleTransaction && (i * settings.batchAmount) % settings.numberOfIterations == 0) {
						transaction.commit();
					} else if ((i * settings.batchAmount) % settings.txIterations == 0) {
						transaction.commit();
						if (i < settings.numOfBatches)
							transaction = beginTransaction();
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("Thread " + Thread.currentThread().getName()
					+ " failed to complete TAKE MULTIPLE operation of batch");
			ex.printStackTrace();
			if (settings.guiMode)
				output.showException("Exception", ex);
			else
				System.exit(-1);
		}
	}
}
