/*
 * Runs BenchmarkTest.runBenchmark in this JVM against embedded spaces, with command-line style
 * arguments that include -gui. Its printed tables go to a byte buffer, and its alerts and global
 * samples go to a Recorder that stands in for the GUI. Each test checks summary headings in the
 * text and that no alert was raised. Most also check that the space is empty at the end, which
 * shows the benchmark took back everything it wrote.
 */
package com.torvelio.examples.benchmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceFinder;

public class BenchmarkTestTest {

    /** What the GUI would show: alerts and the global throughput samples. */
    static class Recorder implements BenchmarkOutput {
        /**
         * alert and showException both land here, so an empty list means neither was called.
         */
        final List<String> alerts = new ArrayList<String>();
        final List<String> samples = new ArrayList<String>();

        /**
         * Per-thread samples are ignored; only the global ones are kept.
         */
        public void addThreadTPSample(String scenarioName, String threadName, String operation, double throughput,
                                      String comment1, String comment2, boolean lastScenarioRun) {
        }

        public void addGlobalTPSample(String operation, double throughput, int totalPassed, boolean showAvg,
                                      boolean showAux) {
            samples.add(operation.trim());
        }

        public void showException(String scenario, Throwable exception) {
            alerts.add(scenario + ": " + exception);
        }

        public void alert(String scenario) {
            alerts.add(scenario);
        }
    }

    private static String run(IJSpace space, Recorder rec, String... args) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on and close comes before toString, so the returned text holds everything
        // printed.
        PrintStream ps = new PrintStream(bytes, true);
        new BenchmarkTest().runBenchmark(args, ps, space, null, rec);
        ps.close();
        return bytes.toString();
    }

    @Test
    public void writeReadTakeRoundsPrintTheirTables() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./benchTestSpace");
        Recorder rec = new Recorder();
        // The space URL is passed both as the first argument and as the space object itself.
        String out = run(space, rec, "/./benchTestSpace", "-gui", "-i", "20", "-s", "200", "-t", "100", "-all");
        assertTrue(out, out.contains("WRITE  SUMMARY") && out.contains("READ  SUMMARY") && out.contains("TAKE  SUMMARY"));
        // -s 200 shows up as BUFFERSIZE: 200 bytes and -t 100 as TIMEOUT: 100.
        assertTrue(out, out.contains("BUFFERSIZE: 200 bytes") && out.contains("TIMEOUT: 100"));
        assertTrue(rec.alerts.toString(), rec.alerts.isEmpty());
        // count(null, null) counts every entry, so 0 means all written objects were taken.
        assertEquals(0, space.count(null, null));

        // The same space and Recorder are reused, so this run also starts from the empty space the
        // first run left.
        out = run(space, rec, "/./benchTestSpace", "-gui", "-i", "20", "-take", "-tr", "2");
        assertTrue(out, out.contains("WRITE and TAKE") && out.contains("TAKE  SUMMARY"));
        assertEquals(0, space.count(null, null));
    }

    /** A thread done within the clock's millisecond still leaves every table and the total time. */
    @Test
    public void roundsWithZeroMillisecondThreadsPrintTheirTables() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./benchTestSpace");
        Recorder rec = new Recorder();
        // Repeated five rounds because whether a thread finishes within one millisecond depends on
        // timing. Each round runs both a -take and an -all benchmark.
        for (int round = 0; round < 5; round++) {
            String out = run(space, rec, "/./benchTestSpace", "-gui", "-i", "2", "-tr", "8", "-take");
            assertTrue(out, out.contains("TAKE  SUMMARY") && out.contains("TOTAL TEST TIME"));
            out = run(space, rec, "/./benchTestSpace", "-gui", "-i", "2", "-tr", "8", "-all");
            assertTrue(out, out.contains("TAKE  SUMMARY") && out.contains("TOTAL TEST TIME"));
        }
        assertTrue(rec.alerts.toString(), rec.alerts.isEmpty());
        assertEquals(0, space.count(null, null));
    }

    /** An update or bench round whose commit falls on its second-to-last counter runs the last one in a new transaction. */
    @Test
    public void anUpdateRoundCommittingBeforeItsLastCounterEndsWithoutError() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./benchUpdateSpace");
        Recorder rec = new Recorder();
        // Ten iterations with -tx 9 give the case named in the comment above, for an update round
        // and then for a bench round.
        String out = run(space, rec, "/./benchUpdateSpace", "-gui", "-i", "10", "-update", "-tx", "9");
        assertTrue(rec.alerts.toString(), rec.alerts.isEmpty());
        assertTrue(out, out.contains("UPDATE  SUMMARY"));

        out = run(space, rec, "/./benchUpdateSpace", "-gui", "-i", "10", "-bench", "-tx", "9");
        assertTrue(rec.alerts.toString(), rec.alerts.isEmpty());
        assertTrue(out, out.contains("SUMMARY"));
    }

    @Test
    public void badSettingsAreRefusedBeforeAnyRound() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./benchTestSpace2");
        Recorder rec = new Recorder();
        // Seven iterations is odd, so the run must raise exactly this alert, and the absence of
        // any SUMMARY shows no round ran.
        String out = run(space, rec, "/./benchTestSpace2", "-gui", "-i", "7");
        assertEquals("[The number of iterations must be even number.]", rec.alerts.toString());
        assertTrue(out, !out.contains("SUMMARY"));
        assertEquals(0, space.count(null, null));
    }
}
