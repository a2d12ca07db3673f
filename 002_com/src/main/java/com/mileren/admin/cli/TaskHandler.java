package com.mileren.admin.cli;

import com.mileren.ant.RemoteAnt;
import com.mileren.ant.TaskDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

import net.jini.core.lookup.ServiceItem;

/**
 * Send an Ant task to be executed by remote Ant services.
 * The Ant file may be given as an HTTP link. A local Ant file
 * is either served over HTTP by an embedded web server kept
 * by the shell, or passed by path to services on the local host.
 */

public class TaskHandler implements GS.OptionHandler {
    public TaskHandler() {

    }


    public String getUsage() {
        return "usage: task ant-file [target=target-name]\n";
    }

    public String process(String input, BufferedReader br) {
        // Splits on whitespace, so "task build.xml target=dist" gives three tokens; fewer than two
        // means no file was named.
        StringTokenizer tok = new StringTokenizer(input);
        if (tok.countTokens() < 2)
            return getUsage();

        tok.nextToken(); // skip command word

        String antFile = tok.nextToken();
        String target = null; // default target is applied
        while (tok.hasMoreTokens()) {
            String value = tok.nextToken();
            // A later token starting with "target" is split on spaces and '=', so "target=dist"
            // yields "dist". A bare "target" returns the usage, and if several appear the last one
            // wins.
            if (value.startsWith("target")) {
                StringTokenizer tok1 = new StringTokenizer(value, " =");
                if (tok1.countTokens() < 2)
                    return getUsage();
                tok1.nextToken(); // skip token
                target = tok1.nextToken();
            }
        }

        if (!antFile.startsWith("http://")) {
            try {
                File file = new File(GS.currentDir.getCanonicalPath() + File.separator + antFile);
                if (file.exists()) {
                    System.out.print("Local files can only be sent to local instances, use HTTP [y/n]? ");
                    // When no reader is supplied, one is built over System.in so the question can
                    // still be answered.
                    if (br == null)
                        br = new BufferedReader(new InputStreamReader(System.in));
                    String response = br.readLine();
                    // A null line means the input stream ended before an answer was given.
                    if (response != null) {
                        if (response.startsWith("y") || response.startsWith("Y")) {
                            // The file's parent directory becomes the served root, so the file is
                            // reachable by its bare name.
                            String root = file.getParentFile().getCanonicalPath() + File.separator;
                            boolean startWeb = true;
                            // An existing server is reused only if the URL createName builds for
                            // this file already answers. Otherwise the server is stopped and a new
                            // one is created over the file's directory.
                            if (GS.webster != null) {
                                String fileUrl = createName(file.getName());
                                URL antURL = new URL(fileUrl);
                                if (!GSMControl.checkHttpURL(antURL)) {
                                    GS.HttpHandler.stopWebster();
                                } else {
                                    startWeb = false;
                                }
                            }
                            if (startWeb)
                                GS.HttpHandler.createWebster(0, root);
                            // Built after the server check or creation, so GS.webster is set when
                            // createName reads its address and port.
                            String fileUrl = createName(file.getName());
                            System.out.println(task(null, fileUrl, target, br));
                        } else {
                            // Any answer other than y or Y sends the canonical local path and
                            // limits the lookup to this host's name and address.
                            String[] machines = {GS.hostName, GS.hostAddress};
                            System.out.println(task(machines, file.getCanonicalPath(), target, br));
                        }
                    } else {
                        return ("Unexpected null response");
                    }
                } else {
                    return (antFile + ": Cannot find file [" + antFile + "]\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return ("Problem verifying " + antFile + ", " +
                        "Exception :" + e.getClass().getName() + ": " + e.getLocalizedMessage());
            }
        } else if (GSMControl.httpdWarning(antFile)) {
            return "Unable to complete command\n";
        } else {
            System.out.println(task(null, antFile, target, br));
        }
        return "";
    }

    String createName(String fileName) {
        // Depends on GS.webster being non-null; process calls it only after checking for the
        // server or creating it.
        return "http://" + GS.webster.getAddress() + ":" + GS.webster.getPort() + "/" + fileName;
    }

    /**
     * send task file to the discovered services. If more than one
     * service is found, prompt the user to select the services to task.
     *
     * @param machines -- Optional list of hosts or IP addresses to
     *                 limit search to
     * @param antURL   -- location of ant file
     * @param target   -- default target or name of target to be
     *                 executed
     * @param br       -- prompt reader
     * @return -- String to be printed by the caller
     */
    String task(String[] machines, String antURL, String target, BufferedReader br) {
        // look up remote Ant services, optionally limited to the given machines
        ServiceItem[] items =
                GS.finder.findRemoteAnts(machines,
                        null);

        // No services means nothing is sent, and exactly one is tasked without a prompt. More than
        // one goes through Formatter.selectItems, and a null or empty selection sends nothing.
        if (items.length == 0) {
            return "No service instances discovered\n";
        } else if (items.length == 1) {
            task(items, antURL, target);
        } else {
            ServiceItem[] selectedItems = Formatter.selectItems(items, getPrompt(), br);
            if (selectedItems != null && selectedItems.length > 0) {
                task(selectedItems, antURL, target);
            }
        }
        return "";
    }

    void printRequest() {
        System.out.print("Enter a comma-separated service list to task or " + "\"" + "c" + "\"" + " to cancel : ");
    }

    String getPrompt() {
        // Text passed to Formatter.selectItems when several services answer.
        return "Enter a comma-separated service list to task or " + "\"" + "c" + "\"" + " to cancel : ";
    }

    /**
     * Submit the Ant file to each of the given services and
     * report how many were tasked and how many failed.
     *
     * @param items services to task
     */
    void task(ServiceItem[] items, String antFile, String target) {
        int tasked = 0;
        int errors = 0;
        for (int i = 0; i < items.length; i++) {
            try {
                // A new descriptor is built per service with the file location and target, where
                // null selects the default target.
                TaskDescriptor td = new TaskDescriptor(antFile,
                        target,
                        null,
                        true);
                ((RemoteAnt) items[i].service).submit(td);
                // Counted only after submit returns without throwing.
                tasked++;
            } catch (Exception e) {
                // The failure is printed and counted, and the loop carries on with the remaining
                // services.
                e.printStackTrace();
                System.out.println("Exception tasking service with " +
                        antFile + " : " +
                        e.getClass().getName() + ": " +
                        e.getLocalizedMessage() +
                        ", check log");
                errors++;
            }
        }
        // With three services and one failure, this prints "Tasked [2] instance(s) successfully,
        // [1] reported errors."
        if (errors == 0) {
            System.out.println("Tasked [" + tasked + "] instance(s) successfully");
        } else {
            System.out.println("Tasked [" + tasked + "] instance(s) successfully, " +
                    "[" + errors + "] reported errors. " +
                    "Check the log");
        }
    }
}
