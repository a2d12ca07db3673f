/*
 * Implements the CLI "copy" command. process parses two space URLs from the command input, looks
 * up each space through CLIFinder, asks the destination space's admin to copy from the source URL,
 * and with -move cleans the source afterwards. The parsed URLs and options are stored in fields
 * that copy and the SecurityException handler read, so copy only works after process has parsed
 * the URLs. When a SecurityException occurs, the command sets credentials on the secured spaces,
 * taken from the console or from the -u1/-p1/-u2/-p2 options, and runs the copy again. Errors are
 * printed or logged, and the returned string is either the usage text or empty.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends a request to the space copy.
 */
public class CopySpace implements GS.OptionHandler, Constants {
    /**
     * Parsed from the first command parameter; copy passes its URL string to the destination's
     * admin, so it must be set before copy runs.
     */
    private SpaceURL m_sourceSpaceURL;
    private SpaceURL m_destSpaceURL;
    /**
     * Holds the parsed options so the SecurityException handler in process can check which login
     * options were given; it is assigned only after the help check.
     */
    private Map m_args;

    private static Logger _logger = Logger.getLogger("com.mileren.admin.cli");

    private OptionHandler validOptions;
    public final static String OPERATION_NAME = "copy";

    public CopySpace() {
        // Accepted option names; "move" makes the command clean the source space after the copy
        // has returned.
        String[] validOptionsArray = {"h", "help", "login", "u1", "p1", "u2", "p2", "move"};
        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
    }

    /**
     * Constructs space copy request and submits it for execution on the container.
     *
     * @param input
     * @param br
     */
    public String process(String input, BufferedReader br) {
        IJSpace sourceSpace = null;
        IJSpace destSpace = null;
        try {
            // -h or -help returns the usage text before any parsing of URLs or remote lookup.
            Map<String, String> args = validOptions.getOptions(input);
            if ((args.containsKey("h")) || (args.containsKey("help")))
                return getUsage();

            m_args = args;

            // The first two command parameters are taken as source and destination URLs. Fewer
            // than two returns the usage text, and any parameters after the second are not read.
            String[] parameters = OptionHandler.getCommandParameters(input);
            if (parameters.length < 2)
                return getUsage();

            m_sourceSpaceURL = SpaceURLParser.parseURL(parameters[0]);
            m_destSpaceURL = SpaceURLParser.parseURL(parameters[1]);


            // An RMI security manager is installed only when none is set yet, and this happens
            // before the remote lookups below.
            if (System.getSecurityManager() == null)
                System.setSecurityManager(new RMISecurityManager());

            System.out.println("Look up for " + m_sourceSpaceURL);

            try {
                // A thrown lookup exception and a null result are handled the same way: the
                // wrong-URL message is printed and the command ends with an empty string. The
                // destination lookup below follows the same pattern.
                sourceSpace = (IJSpace) CLIFinder.find(m_sourceSpaceURL, 1);
            } catch (Exception e) {
                CLIUtilities.printWrongSpaceURLMessage(m_sourceSpaceURL.getURL());
                return "";
            }

            if (sourceSpace == null) {
                CLIUtilities.printWrongSpaceURLMessage(m_sourceSpaceURL.getURL());
                return "";
            }

            System.out.println("Look up for " + m_destSpaceURL);

            try {
                destSpace = (IJSpace) CLIFinder.find(m_destSpaceURL, 1);
            } catch (Exception e) {
                CLIUtilities.printWrongSpaceURLMessage(m_destSpaceURL.getURL());
                return "";
            }

            if (destSpace == null) {
                CLIUtilities.printWrongSpaceURLMessage(m_destSpaceURL.getURL());
                return "";
            }

            // The copy runs on the destination's admin and names the source only by its URL; the
            // source proxy itself is used only for -move and for login.
            copy(destSpace);

            // The clean is reached only after copy returns without throwing, so a copy that fails
            // leaves the source untouched on this path.
            if (args.containsKey("move"))
                sourceSpace.clean();

        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            else
                System.out.println(e.toString());

            // Argument errors, including those from URL parsing, print the exception's message, or
            // the exception itself when it has no message, followed by the usage text.
            System.out.println(getUsage());
        } catch (SecurityException ex) {
            // A SecurityException leads to at most one retry: log in to each secured space, then
            // copy again. The order is -login (console prompt) first, then the -u1/-p1 pair, then
            // the -u2/-p2 pair. The retry repeats the -move clean.
            if (m_args.containsKey("login")) {
                try {
                    if (sourceSpace.isSecured())
                        login(sourceSpace);

                    if (destSpace.isSecured())
                        login(destSpace);

                    copy(destSpace);
                    if (m_args.containsKey("move"))
                        sourceSpace.clean();
                } catch (Exception e) {
                    // The original SecurityException text becomes the log message, and the failure
                    // of the retry is logged as the cause.
                    _logger.log(Level.SEVERE, ex.toString(), e);
                }
            } else if (m_args.containsKey("u1") && m_args.containsKey("p1")) {
                try {
                    if (sourceSpace.isSecured())
                        login(sourceSpace, (String) m_args.get("u1"), (String) m_args.get("p1"));

                    if (destSpace.isSecured())
                        login(destSpace, (String) m_args.get("u2"), (String) m_args.get("p2"));

                    copy(destSpace);
                    if (m_args.containsKey("move"))
                        sourceSpace.clean();
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, e.toString(), e);

                }
            } else if (m_args.containsKey("u2") && m_args.containsKey("p2")) {
                try {
                    if (sourceSpace.isSecured())
                        login(sourceSpace, (String) m_args.get("u1"), (String) m_args.get("p1"));

                    if (destSpace.isSecured())
                        login(destSpace, (String) m_args.get("u2"), (String) m_args.get("p2"));

                    copy(destSpace);
                    if (m_args.containsKey("move"))
                        sourceSpace.clean();
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, e.toString(), e);
                }
            } else {
                // When no credential options were given, the SecurityException is logged and no
                // retry is made.
                _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, ex.toString(), ex);
        }

        return "";
    }

    /**
     * Execute space copy
     * @param destSpace
     * @throws SecurityException
     * @throws RemoteException
     */
    public void copy(IJSpace destSpace) throws SecurityException, RemoteException {
        // The cast requires getAdmin to return an IRemoteJSpaceAdmin. The copy is performed by the
        // destination's admin, which pulls from the source URL.
        IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) destSpace.getAdmin();
        /** execute copying */
        SpaceCopyStatus spaceCopyStatus = admin.spaceCopy(m_sourceSpaceURL.getURL(), null, false, 1000);
        // Prints the status object's string form as the result.
        System.out.println("Loaded objects: " + spaceCopyStatus);
    }

    /**
     * Read login/password prompt and set SecurityContext
     * @param space
     * @throws SecurityException
     * @throws Exception
     */
    public void login(IJSpace space) throws SecurityException, Exception {
        // Each call wraps System.in in a new reader, then reads the user name and the password as
        // two separate lines.
        BufferedReader in = null;
        SecurityContext scontext = null;
        String user = null;
        String pass = null;

        in = new BufferedReader(new InputStreamReader(System.in));

        System.out.println("\nLogin to " + space.getName());

        System.out.println("User name: ");
        // readLine returns null at end of input, and that null is passed into the SecurityContext
        // unchanged.
        user = in.readLine();

        System.out.println("Password: ");
        pass = in.readLine();

        scontext = new SecurityContext(user, pass);
        // The context is set on this proxy, so the copy and clean that process repeats afterwards
        // run through a proxy carrying these credentials.
        space.setSecurityContext(scontext);

        System.out.println("OK.");
    }

    /**
     * Set SecurityContext
     * @param space
     * @param user
     * @param pass
     * @throws SecurityException
     * @throws Exception
     */
    public void login(IJSpace space, String user, String pass) throws SecurityException, Exception {
        SecurityContext scontext = null;

        // Same effect as the console login but without prompts; the user and password are passed
        // through as given, including null values.
        scontext = new SecurityContext(user, pass);
        space.setSecurityContext(scontext);
    }

    /**
     * Prints the usage message.
     *
     * @return The usage message.
     */
    public String getUsage() {
        // The text is returned, not printed; process returns it for -h and for too few parameters,
        // but prints it itself after argument errors.
        StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("\n*****************************************************\n\n");

        strBuffer.append("Usage: space copy [source-space-url]");
        strBuffer.append(" [destination-space-url] [options]\n");
        strBuffer.append("options:\n");
        strBuffer.append("\t-h/-help  (help)     This help\n");
        strBuffer.append("\t-login  (login)    Enter user name and password for secure space in run-time mode\n");
        strBuffer.append("\t-u1 (user1)    Set user name for source secure space\n");
        strBuffer.append("\t-p1 (pass1)    Set password for source secure space\n");
        strBuffer.append("\t-u2 (user2)    Set user name for source destination space\n");
        strBuffer.append("\t-p2 (pass2)    Set password for source destination secure space\n");

        strBuffer.append("\nUsage example :\n");
        strBuffer.append("\tspace copy [source-space-url]");
        strBuffer.append(" [destination-space-url] -login\n");
        strBuffer.append("Usage example :\n");
        strBuffer.append("\tspace copy [source-space-url]");
        strBuffer.append(" [destination-space-url] -u1 USER1 -p1 PASS1\n");
        strBuffer.append("Usage example :\n");
        strBuffer.append("\tspace copy [source-space-url]");
        strBuffer.append(" [destination-space-url] -u1 USER1 -p1 PASS1 -u2 USER2 -p2 PASS2\n");
        strBuffer.append("\n*****************************************************\n\n");

        return (strBuffer.toString());
    }
}
