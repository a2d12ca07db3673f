/*
 * Dispatches the space command to a subcommand handler chosen by its second token, then returns
 * whatever that handler returns. The handler receives the remaining tokens and the reader. The
 * handlers sit in a static map that is filled once when the class loads, so every SpaceHandler
 * shares the same handler instances and any state they keep. A missing or unknown subcommand
 * returns the usage text instead.
 */
package com.mileren.admin.cli;

import com.torvelio.support.LogConfigLoader;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class SpaceHandler implements GS.OptionHandler, Constants {
    public static final String OPERATION_NAME = "space";
    public static final String URL_ARG_PREFIX = "gs.space.url.arg.";
    public boolean enabled = true;

    /**
     * Maps subcommand words to handler instances; process casts the values to GS.OptionHandler.
     * The key "list" is put twice, and the second put replaces the first instance.
     */
    private static Map commandHandlers = new HashMap();

    static {
        commandHandlers.put("config", new SpaceConfiguration());
        commandHandlers.put("list", new ListSpaces());
        commandHandlers.put("clean", new CleanSpace());
        commandHandlers.put("create", new CreateSpace());
        commandHandlers.put("destroy", new DestroySpace());
        commandHandlers.put("ping", new Ping());
        commandHandlers.put("restart", new RestartSpace());
        commandHandlers.put(StartSpace.OPERATION_NAME, new StartSpace());
        commandHandlers.put(StopSpace.OPERATION_NAME, new StopSpace());
        commandHandlers.put("list", new ListSpaces());
        commandHandlers.put("copy", new CopySpace());
        commandHandlers.put(SpaceSQL.OPERATION_NAME, new SpaceSQL());
        commandHandlers.put("shutdownContainer", new ShutDownContainer());
    }

    private String separatorLine = "-------------------------------------------------------------------";
    public final static Logger _logger;

    static {
        // logging configuration is loaded before the admin logger is obtained
        LogConfigLoader.getInstance();
        _logger = Logger.getLogger("com.mileren.admin");
    }


    /**
     * commandArgs must hold at least one token, because the first nextToken call throws
     * NoSuchElementException on blank input. That token is discarded and the next one selects the
     * handler, e.g. "space sql url x query q" looks up "sql" and passes "url x query q " on.
     */
    public String process(String commandArgs, BufferedReader reader) {
        StringTokenizer st = new StringTokenizer(commandArgs);
        st.nextToken();
        if (!st.hasMoreTokens())
            return getUsage();
        String subCms = st.nextToken();
        GS.OptionHandler optionHandler = (GS.OptionHandler) commandHandlers.get(subCms);
        if (optionHandler == null) {
            System.out.println("Unknown option : " + subCms);
            return getUsage();
        } else {
            String options = "";
            // Rejoins the remaining tokens with single spaces and a trailing space, so runs of
            // whitespace in the input collapse to one space.
            while (st.hasMoreTokens()) {
                options += st.nextToken() + " ";
            }
            return optionHandler.process(options, reader);
        }
    }

    public String getUsage() {
        StringBuffer result = new StringBuffer();
        result.append("usage: space command [options]\n"
                + "\nAvailable commands (select a single command):"
                + "\n\t"
                + "clean | "
                + "config | "
                + "create | "
                + "destroy"
                + "\n\t"
                + "list | "
                + "ping | "
                + "restart | "
                + "start"
                + "\n\t"
                + "stop | "
                + "copy | "
                + "sql | "
                + "shutdownContainer"
                + "\n"
                + "options:"
                + "\n\t-h/-help");

        return result.toString();
    }

}
