package com.torvelio.examples.benchmark;

import java.io.PrintWriter;
import java.util.Map;

/**
 * A benchmark command: receives the parsed options keyed by option name (without the leading '-').
 */
public interface ICommand {

    /**
     * Print usage info.
     */
    public void usage(PrintWriter w);

    /**
     * Runs the command; returns true when the caller should exit once it returns.
     */
    public boolean execute(Map map, PrintWriter w) throws BenchmarkCommandException;
}
