/*
 * Sets the administrator name and password for a named container schema through interactive
 * prompts. process handles help, takes the schema name from the input and hands off to
 * setAdminAccount. setAdminAccount checks that the schema resource exists, reads the name from the
 * given reader and the password twice through PasswordField, then stores the name with the
 * DesCipher-encrypted password via ContainerXML.setAdmin. Rejected input raises CommandException,
 * which is handled by one of the catch blocks in process.
 */
package com.mileren.admin.cli;

import com.torvelio.core.ContainerXML;
import com.torvelio.support.DesCipher;
import com.torvelio.kernel.ResourceLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The User Administrator tool is used to modify the user name and password for the container administrator
 */

public class UserAdministrator implements GS.OptionHandler, Constants {
    private static Logger _logger = Logger.getLogger("com.mileren.admin.cli");
    /**
     * Accepts only the help flags.
     */
    private OptionHandler validOptions;

    public final static String OPERATION_NAME = "userAdmin";

    public UserAdministrator() {
        String[] validOptionsArray = {"h", "help"};
        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
    }

    public String getUsage() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\n*****************************************************\n\n");
        stringBuffer.append("The User Administrator tool is used to modify the user name and password for the container administrator\n");
        stringBuffer.append("Usage: admin userAdmin schema name [options]\n");
        stringBuffer.append("options:\n");
        stringBuffer.append("\t-h/-help       prints help\n");
        stringBuffer.append("Usage example: ");
        stringBuffer.append("\tadmin userAdmin default\n");
        stringBuffer.append(" For more details please refer to the online documentation at " +
                "http://docs.vendor.example/wiki/display/admin+userAdmin" + "\n");
        stringBuffer.append("\n*****************************************************\n\n");
        return stringBuffer.toString();
    }

    public String process(String input, BufferedReader br) {
        try {
            // Options are parsed before the schema name is read, so a help flag takes priority
            // over everything else.
            Map<String, String> args = validOptions.getOptions(input);

            if (args.containsKey("h") // help
                    ||
                    args.containsKey("help")) {
                return getUsage();
            } else {
                // Empty or whitespace-only input is reported as a missing schema name, together
                // with the usage.
                if (input.trim().length() == 0) {
                    CLIUtilities.printMissingNameMessage("Schema");
                    return getUsage();
                }
                // The name is the input minus its final character, trimmed; if nothing remains,
                // the name counts as missing.
                final String containerSchemaName = input.substring(0, input.length()-1).trim();
                if (containerSchemaName.length() == 0) {
                    CLIUtilities.printMissingNameMessage("Schema");
                    return getUsage();
                }

                setAdminAccount(containerSchemaName, args, br);
            }
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null) System.out.println(e.getMessage());
            else System.out.println(e.toString());
            System.out.println(getUsage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, ex.toString(), ex);
        }

        return "";
    }

    private void setAdminAccount(String containerSchemaName, Map args, BufferedReader in) throws Exception {
        // A null stream means the schema was not found. This is printed rather than thrown, so
        // process returns normally.
        InputStream is = ResourceLoader.findContainerSchema(containerSchemaName);

        if (is == null) {
            String message = "Container schema configuration '" + containerSchemaName + "' does not exist.";
            System.out.println(message);
            return;
        }

        System.out.println("Define administrator user name \nEnter name: ");
        // A null line (end of input) or an empty name stops the command with a CommandException
        // before any password is requested.
        String adminName = in.readLine();
        if (adminName == null || adminName.length() <= 0)
            throw new CommandException("No administrator name entered");

        System.out.println("Define administrator password to [" + containerSchemaName + "] container ");

        String password = PasswordField.readPassword("Enter password: \n");

        if (password == null || password.length() <= 0)
            throw new CommandException("No password entered");
        // At least 4 characters are required, so "abc" is rejected and "abcd" passes; this check
        // runs before the verification prompt.
        if (password.length() < 4)
            throw new CommandException("Password is too short, minimum is 4 characters.");

        String passwordVerify = PasswordField.readPassword("Repeat password, for verification: \n");

        // The repeated entry must match exactly, and a null entry also fails.
        if (passwordVerify == null || !password.equals(passwordVerify))
            throw new CommandException("Entered passwords do not match.");

        // Only the encrypted form of the password is handed to setAdmin, along with a fixed true
        // flag.
        ContainerXML.setAdmin(true, containerSchemaName, adminName,
                DesCipher.getDefault().encryptString(password));

        System.out.println("Administrator name and password have been set/updated successfully.");
    }
}
