package com.torvelio.examples.benchmark;

import com.torvelio.support.BenchmarkConfig;

import java.util.Map;

/**
 * Any Map Driver that will be used along with the Benchmark should
 * implement this interface.
 */
public interface IMapDriver extends Map
{
    public static final String MAP_DRIVER_PROP = "map.driver";
	
	/**
	 * Receives the benchmark configuration; any failure reaches the caller as an Exception.
	 */
	Object init(BenchmarkConfig props) throws Exception;
}
