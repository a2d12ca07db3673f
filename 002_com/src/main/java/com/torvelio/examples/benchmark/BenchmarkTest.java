/*
 * Parses command-line options into a map and settles the space URL. It then runs one
 * BenchmarkState per round while the shared static BenchmarkState.running flag stays true.
 * stopBenchmark clears that flag, possibly from another thread, to end the loop.
 */
package com.torvelio.examples.benchmark;

import com.torvelio.core.IJSpace;
import com.torvelio.map.IMap;
import com.torvelio.support.BenchmarkState;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The "BenchmarkTest" command: <code>BenchmarkTest [space url] &lt;options&gt;</code> (see
 * BenchmarkState.usage). Options are put into a map keyed by the option name without its '-';
 * an option's value is the next argument unless that starts with '-', else "".
 */
public class BenchmarkTest {

    public static void main(String[] args) throws Exception {
        boolean exit = new BenchmarkTest().runBenchmark(args, null, null, null, null);
        if (exit)
            System.exit(0);
    }

    /**
     * Runs the benchmark once, or as many rounds as -stress gives. Returns true when the caller
     * should exit once it returns (no -exit given).
     */
    public boolean runBenchmark(String[] args, PrintStream ps, IJSpace space, IMap map, BenchmarkOutput output)
            throws BenchmarkCommandException {
        Map params = new HashMap();
        String spaceURL = null;
        // For example, args "url1 -a 5 -b -c" give spaceURL url1, a="5", b="" (because "-c"
        // follows it) and c="". Only the first bare word becomes the URL; later bare words are
        // dropped.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                String key = args[i].substring(1);
                String value = "";
                if (i + 1 < args.length && !args[i + 1].startsWith("-"))
                    value = args[++i];
                params.put(key, value);
            } else if (spaceURL == null)
                spaceURL = args[i];
        }
        // BenchmarkState looks the space up by the -url value
        if (spaceURL == null)
            spaceURL = (String) params.get("url");
        else if (!params.containsKey("url"))
            params.put("url", spaceURL);

        int rounds = 1;
        String stress = (String) params.get("stress");
        // An empty -stress (no value) keeps one round; a value that is not a number throws
        // NumberFormatException.
        if (stress != null && stress.length() > 0)
            rounds = Integer.parseInt(stress);

        PrintWriter out = new PrintWriter(System.out, true);
        boolean exit = true;
        // a previous stopBenchmark cleared it
        BenchmarkState.running = true;
        // The flag is checked only before each round, so a stop takes effect after the current
        // round returns; exit holds the result of the last round that ran.
        for (int round = 0; round < rounds && BenchmarkState.running; round++)
            exit = new BenchmarkState(spaceURL, round, ps, output).runBenchmark(params, out, space, map, output);
        return exit;
    }

    /**
     * Asks the running benchmark threads to stop after their current operation.
     */
    public void stopBenchmark(BenchmarkOutput output) {
        BenchmarkState.running = false;
    }
}
