package com.torvelio.examples.benchmark;

/**
 * This the benchmark output interface. Implementing classes will print the benchmark output on
 * reports, external display, log ...etc.<br> The addThreadTPSample method is called each time a
 * thread successfully finish an operation. The addGlobalTPSample method is called each time a
 * benchmark finish an operation (which mean that all threads finished the operation). The
 * showException and alert methods are called each time an error occured in the benchmark.
 */
public interface BenchmarkOutput {
	/**
	 * Add benchmark sample result.
	 *
	 * @param scenarioName    the name of the scenario
	 * @param threadName      the name of the thread
	 * @param operation       the type of the operation ("writeEntry" ,"MessageGenerator"
	 *                        ...etc)
	 * @param throughput      the throughput the test reached
	 * @param comment1        comment for the test
	 * @param comment2        comment for the test
	 * @param lastScenarioRun a boolean that indicate if this is the last scenario run, which means this
	 *                        should be the last report line
	 */
	public void addThreadTPSample(String scenarioName, String threadName, String operation, double throughput,
								  String comment1, String comment2, boolean lastScenarioRun);

	/**
	 * Add benchmark sample result.
	 *
	 * @param operation   the type of the operation ("writeEntry" ,"MessageGenerator" ...etc)
	 * @param throughput  the throughput the test reached
	 * @param totalPassed the number of tests in this benchmark
	 * @throws Exception
	 */
	public void addGlobalTPSample(String operation, double throughput, int totalPassed, boolean showAvg,
								  boolean showAux) throws Exception;

	/**
	 * Display exception thrown from the benchmark to the interface.
	 *
	 * @param scenario  the test this exception was thrown in
	 * @param exception the exception thrown
	 */
	public void showException(String scenario, Throwable exception);

	/**
	 * Display alerts (non exception) from the benchmark.
	 */
	public void alert(String scenario);

}
