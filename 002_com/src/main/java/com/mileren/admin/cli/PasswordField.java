/*
 * Prompts and reads one line. When System.console exists it uses Console.readPassword, which does
 * not echo. Otherwise it prints and flushes the prompt, then reads System.in one byte at a time.
 * Both paths return null at end of input.
 */
package com.mileren.admin.cli;

import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a password typed at the console: not echoed when the JVM has a console,
 * else read as a plain line from standard input.
 */
public class PasswordField {

    private PasswordField() {
    }

    /**
     * Prints the prompt and reads one line.
     *
     * @return the password typed, or null at end of input
     */
    public static String readPassword(String prompt) throws IOException {
        Console console = System.console();
        if (console != null) {
            char[] password = console.readPassword("%s", prompt);
            return password == null ? null : new String(password);
        }
        System.out.print(prompt);
        System.out.flush();
        // byte by byte, so nothing after the line is taken from standard input
        InputStream in = System.in;
        StringBuffer line = new StringBuffer();
        int c;
        // Each byte is cast to one char, so input is taken as single-byte characters. Carriage
        // returns are dropped, so a CRLF line comes back without its "\r".
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r')
                line.append((char) c);
        }
        // An empty line typed before end of input returns "". Only end of input with no bytes read
        // returns null.
        if (c == -1 && line.length() == 0)
            return null;
        return line.toString();
    }
}
