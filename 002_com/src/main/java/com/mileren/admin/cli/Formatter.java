/*
 * Turns string arrays and Jini ServiceItems into console text, and user input back into them.
 * asList numbers services from 1, and asChoices adds one further number that means all of them.
 * selectItems reads the user's numbers against that same numbering, so the three must stay in
 * step. Options are OR-ed bit flags, so 3 asks for both the JMX and CPU lines. lister prints a
 * count followed by the numbered list, or a "none discovered" line.
 */
package com.mileren.admin.cli;

import com.torvelio.lookup.entry.HostName;

import java.io.BufferedReader;
import java.io.IOException;
import java.rmi.server.RMIClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

import org.jini.rio.entry.ComputeResourceUtilization;

/**
 * Text helpers of the shell: joining and splitting lists, listing discovered services and
 * letting the user pick some of them by number.
 */
public class Formatter {
    /** Options bits of asList, as set by the list command. */
    static final int JMX = 1;
    /**
     * Each flag is its own bit so they combine without clashing; 6 asks for the CPU and code
     * server lines.
     */
    static final int CPU = 2;
    static final int CODESERVER = 4;

    private Formatter() {
    }

    /** The strings joined with commas; "" for null. */
    public static String fromArray(String[] array) {
        return fromArray(array, ",");
    }

    /** The strings joined with the separator; "" for null. */
    public static String fromArray(String[] array, String separator) {
        if (array == null)
            return "";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            // The separator goes before every element but the first, so ["a","b"] gives "a,b" and
            // an empty array gives "".
            if (i > 0)
                buffer.append(separator);
            buffer.append(array[i]);
        }
        return buffer.toString();
    }

    /** Splits a comma (or blank) separated list. */
    public static String[] toArray(String s) {
        // Commas, spaces and tabs all delimit, and a run of them counts as one, so "a, b,,c"
        // yields three elements.
        StringTokenizer tok = new StringTokenizer(s, ", \t");
        String[] array = new String[tok.countTokens()];
        for (int i = 0; tok.hasMoreTokens(); i++)
            array[i] = tok.nextToken();
        return array;
    }

    /** The services numbered from 1, one a line. */
    public static String asList(ServiceItem[] items) {
        return asList(items, 0);
    }

    /**
     * The services numbered from 1, one a line: name, host and service class; with the options
     * bits also the JMX URL (1), resource utilization (2) and code server (4).
     */
    public static String asList(ServiceItem[] items, int options) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                buffer.append('\n');
            Entry[] attrs = items[i].attributeSets;
            // The host is null when the service has no HostName attribute; it is printed as empty
            // so the tab-separated columns still line up.
            String host = HostName.getHostNameFrom(attrs);
            buffer.append('[').append(i + 1).append("] ")
                  .append(ServiceFinder.getName(attrs)).append('\t')
                  .append(host == null ? "" : host).append('\t')
                  .append(items[i].service.getClass().getName());
            if ((options & JMX) != 0)
                buffer.append("\n\tjmx : ").append(ServiceFinder.getJMXConnection(attrs));
            if ((options & CPU) != 0)
                buffer.append("\n\tcpu : ").append(getEntry(attrs, ComputeResourceUtilization.class));
            if ((options & CODESERVER) != 0)
                buffer.append("\n\tcodeserver : ")
                      .append(RMIClassLoader.getClassAnnotation(items[i].service.getClass()));
        }
        return buffer.toString();
    }

    /**
     * Returns the first attribute of the given type, or null. StringBuffer appends a null as
     * "null" in the cpu line.
     */
    private static Entry getEntry(Entry[] attrs, Class type) {
        if (attrs != null) {
            for (int i = 0; i < attrs.length; i++) {
                if (type.isInstance(attrs[i]))
                    return attrs[i];
            }
        }
        return null;
    }

    /** The numbered services followed by one more choice for all of them. */
    public static String asChoices(ServiceItem[] items) {
        return asList(items) + "\n[" + (items.length + 1) + "] all";
    }

    /**
     * Shows the services, then reads the numbers the user picks (comma separated; the last
     * number picks all), "c" to cancel.
     *
     * @return the services picked, or null when cancelled or at end of input
     */
    public static ServiceItem[] selectItems(ServiceItem[] items, String prompt, BufferedReader br) {
        System.out.println(asChoices(items) + "\n");
        while (true) {
            System.out.print(prompt);
            String response;
            try {
                response = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // A null response means end of input. "c" cancels, and surrounding blanks are ignored.
            if (response == null || response.trim().equals("c"))
                return null;
            List<ServiceItem> selected = new ArrayList<ServiceItem>();
            try {
                StringTokenizer tok = new StringTokenizer(response, ", \t");
                while (tok.hasMoreTokens()) {
                    int num = Integer.parseInt(tok.nextToken());
                    // With three services, choices 1 to 4 are valid. 4 returns the whole array at
                    // once, even after earlier picks, while 0 or 5 rejects the answer.
                    if (num < 1 || num > items.length + 1)
                        throw new NumberFormatException("out of range");
                    if (num == items.length + 1)
                        return items;
                    // A number given twice is kept once, and picks stay in the order first given.
                    if (!selected.contains(items[num - 1]))
                        selected.add(items[num - 1]);
                }
            } catch (NumberFormatException e) {
                // One bad token voids the whole answer and the prompt repeats.
                System.out.println("Invalid choice [" + response + "]");
                continue;
            }
            // A blank answer selects nothing and loops back to the prompt.
            if (!selected.isEmpty())
                return selected.toArray(new ServiceItem[selected.size()]);
        }
    }

    /** Prints the grid containers (GSC) found. */
    public static void gscLister(ServiceItem[] items, int options) {
        lister("GSC", items, options);
    }

    /** Prints the grid managers (GSM) found. */
    public static void gsmLister(ServiceItem[] items, int options) {
        lister("GSM", items, options);
    }

    private static void lister(String kind, ServiceItem[] items, int options) {
        if (items == null || items.length == 0) {
            System.out.println("No " + kind + " instances discovered\n");
            return;
        }
        System.out.println(kind + " instances discovered : " + items.length);
        System.out.println(asList(items, options) + "\n");
    }
}
