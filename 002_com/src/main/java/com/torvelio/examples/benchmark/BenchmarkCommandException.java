package com.torvelio.examples.benchmark;

/**
 * This exception wraps the errors that occured during executing the benchmark
 * commands
 */
public class BenchmarkCommandException
    extends RuntimeException {
    /**
     * Unchecked, so benchmark code can throw it without declaring it.
     */
    public BenchmarkCommandException() {
	super();
    }

    /**
     * @param msg the error message to display
     */
    public BenchmarkCommandException(String msg) {
	super(msg);
    }

}
