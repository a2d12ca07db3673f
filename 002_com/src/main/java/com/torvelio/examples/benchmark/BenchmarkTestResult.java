/*
 * Collects per-run benchmark results in the order they are built and folds them into averages for
 * each operation key. Callers create each run's Result through buildResult, fill it with the
 * package-level setters, and then call aggregate or aggregateByLast. toString prints either the
 * recorded exception or the input arguments followed by every run.
 */
package com.torvelio.examples.benchmark;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class purpose is to collect the details on multiple runs of benchmark tests. After the
 * benchmark test completes, the information is aggregated and a more refined report is produced
 * using aggregation rules.
 */
public class BenchmarkTestResult {
	private Map<String, String> inputArgs;

	/**
	 * Holds one thread's throughput and duration, and is used only for printing in
	 * Result.toString.
	 */
	private static final class ThreadResult {
		final double threadTP;
		final long threadDuration;

		public ThreadResult(double threadTP, long threadDuration) {
			this.threadTP = threadTP;
			this.threadDuration = threadDuration;
		}

		@Override
		public String toString() {
			return "TP: " + threadTP + " msg/sec" + " Duration: " + threadDuration + " ms";
		}
	}

	/**
	 * Holds one run's figures for an operation key; aggregate reuses this type, writing sums and
	 * then means straight into its fields.
	 */
	public static final class Result {
		private String key;

		private List<ThreadResult> threadResult = new LinkedList<ThreadResult>();
		private double avgDuration;
		private double avgTP;
		private double totalTP;

		public Result(String key) {
			this.key = key;
		}

		void addThreadResult(double threadTP, long duration) {
			threadResult.add(new ThreadResult(threadTP, duration));
		}

		void setAverageDuration(double duration) {
			this.avgDuration = duration;
		}

		void setAverageThroughput(double throughput) {
			this.avgTP = throughput;
		}

		void setTotalThroughput(double total) {
			this.totalTP = total;
		}

		public String getKey() {
			return key;
		}

		public double getAvgDuration() {
			return avgDuration;
		}

		public double getAvgThroughput() {
			return avgTP;
		}

		public double getTotalThroughput() {
			return totalTP;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Operation: " + key + "\n");
			for (int i = 0; i < threadResult.size(); i++)
				sb.append("Thread [" + i + "] " + threadResult.get(i) + "\n");
			sb.append("Average duration for all threads: " + avgDuration + " ms\n");
			sb.append("Average throughput for all threads: " + avgTP + " msg/sec\n");
			sb.append("Total throughput for all threads: " + totalTP + " msg/sec\n");
			return sb.toString();
		}
	}

	private List<Result> results = new LinkedList<Result>();
	private Exception exception;

	public BenchmarkTestResult() {
	}

	public void setInputArguments(Map<String, String> args) {
		this.inputArgs = args;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * The new Result is added to the list before the caller fills it, so the last one built is the
	 * one aggregateByLast looks up.
	 */
	public Result buildResult(String description) {
		Result newResult = new Result(description);
		results.add(newResult);
		return newResult;
	}

	/**
	 * Aggregates the results.
	 * <p/>
	 * The first 2 runs of each operation (warmups) are not taken into account.
	 *
	 * @return the aggregated result per operation key
	 */
	public Map<String, Result> aggregate() {
		final int warmups = 2;
		Map<String, Result> aggregatedMap = new HashMap<String, Result>();
		Map<String, Integer> totalResults = new HashMap<String, Integer>();

		// Runs are counted per key in list order, so the first two runs of each key are skipped
		// even when keys are interleaved.
		for (Result result : results) {
			Result aggregatedResult = aggregatedMap.get(result.key);
			if (aggregatedResult == null) {
				aggregatedResult = new Result(result.key);
				aggregatedMap.put(result.key, aggregatedResult);
				totalResults.put(result.key, 0);
			}
			if (totalResults.get(result.key) >= warmups) {
				aggregatedResult.avgDuration += result.avgDuration;
				aggregatedResult.avgTP += result.avgTP;
				aggregatedResult.totalTP += result.totalTP;
			}
			totalResults.put(result.key, totalResults.get(result.key) + 1);
		}

		for (Result aggregatedResult : aggregatedMap.values()) {
			// Divides by the number of runs after the warmups. For example, five runs with avgTP
			// 10, 20, 30, 40, 50 keep 30+40+50=120 and give 40. A key with exactly two runs
			// divides 0.0 by 0 and yields NaN. Per-thread lists are not carried into the
			// aggregated results.
			Integer total = new Integer(totalResults.get(aggregatedResult.key) - warmups);
			aggregatedResult.avgDuration /= total;
			aggregatedResult.avgTP /= total;
			aggregatedResult.totalTP /= total;
		}

		return aggregatedMap;
	}

	public Result aggregateByLast() {
		Map<String, Result> aggregatedMap = aggregate();
		// Throws IndexOutOfBoundsException when no result was built.
		Result lastResult = results.get(results.size() - 1);
		return aggregatedMap.get(lastResult.key);
	}

	@Override
	public String toString() {
		// A recorded exception replaces the whole report.
		if (exception != null)
			return exception.toString();

		StringBuffer sb = new StringBuffer();
		sb.append("Input arguments: ");
		sb.append(this.inputArgs);
		sb.append("\n\n");
		for (Result result : results) {
			sb.append(result);
			sb.append("\n");
		}
		return sb.toString();
	}
}
