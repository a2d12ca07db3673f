package com.torvelio.cli;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Commands receive the parsed options keyed by option name.
 */
public interface ICommand {

    /**
     * Print usage info.
     */
    public void usage(PrintWriter w);

    /**
     * To start command.
     */
    public void execute(Map map, PrintWriter w) throws CommandException;
}
