/*
 * Splits a shell command line into its first word and arguments, then acts on the shared
 * GS.currentDir. pwd prints that directory, cd replaces it through changeDir, and any other
 * command word is treated as a listing. Relative names are resolved against the current directory
 * by resolve, so every command uses the same base. Listings are built as one string and returned,
 * while cd reports failures by printing and returns an empty string.
 */
package com.mileren.admin.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * The shell's directory commands, on its current directory (GS.currentDir):
 * pwd, cd [directory-name], ls|dir [-l] [directory-name].
 */
public class DirHandler implements GS.OptionHandler {

    public String process(String input, BufferedReader br) {
        StringTokenizer tok = new StringTokenizer(input);
        // The input must hold at least one word, otherwise nextToken throws
        // NoSuchElementException.
        String command = tok.nextToken();
        if (command.equals("pwd"))
            return GS.currentDir.getAbsolutePath() + "\n";
        if (command.equals("cd")) {
            // With no argument, cd goes to GS.homeDir, which is resolved and checked by changeDir
            // like any other name.
            String dir = tok.hasMoreTokens() ? tok.nextToken() : GS.homeDir;
            changeDir(dir, true);
            return "";
        }
        // ls, dir
        boolean details = false;
        File dir = GS.currentDir;
        // Arguments may come in any order. "-l" turns on details and every other word replaces the
        // directory, so "ls a b" lists only b.
        while (tok.hasMoreTokens()) {
            String value = tok.nextToken();
            if (value.equals("-l"))
                details = true;
            else
                dir = resolve(value);
        }
        if (!dir.isDirectory())
            return "Not a directory : " + dir.getPath() + "\n";
        return list(dir, details);
    }

    private static String list(File dir, boolean details) {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory cannot be read, for example without permission,
        // so that case is reported instead of listed.
        if (files == null)
            return "Cannot read directory " + dir.getPath() + "\n";
        // File objects compare by path name, so the listing comes out alphabetical in the
        // platform's path order.
        Arrays.sort(files);
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName() + (files[i].isDirectory() ? File.separator : "");
            if (details) {
                // A detail line holds the type and read/write flags (for example "drw" for a
                // writable directory), then size, short date-time and name, separated by tabs.
                buffer.append(files[i].isDirectory() ? 'd' : '-')
                      .append(files[i].canRead() ? 'r' : '-')
                      .append(files[i].canWrite() ? 'w' : '-')
                      .append('\t').append(files[i].length())
                      .append('\t').append(df.format(new Date(files[i].lastModified())))
                      .append('\t').append(name).append('\n');
            } else {
                buffer.append(name).append('\n');
            }
        }
        return buffer.toString();
    }

    private static File resolve(String name) {
        File file = new File(name);
        if (!file.isAbsolute())
            file = new File(GS.currentDir, name);
        return file;
    }

    /**
     * Makes the directory (absolute or relative to the current one) the shell's current
     * directory.
     *
     * @param verbose whether to print why the change failed
     * @return whether the directory was changed
     */
    public static boolean changeDir(String dirName, boolean verbose) {
        File dir = resolve(dirName);
        if (!dir.isDirectory()) {
            if (verbose)
                System.out.println("Not a directory : " + dir.getPath());
            return false;
        }
        try {
            // The canonical form removes "." and "..", so "cd .." from /a/b leaves /a rather than
            // /a/b/.., and later relative names resolve from there.
            GS.currentDir = dir.getCanonicalFile();
        } catch (IOException e) {
            if (verbose)
                System.out.println("Cannot change to " + dir.getPath() + " : " + e.getMessage());
            return false;
        }
        return true;
    }

    public String getUsage() {
        return "usage: ls|dir [-l] [directory-name] | cd [directory-name] | pwd\n";
    }
}
