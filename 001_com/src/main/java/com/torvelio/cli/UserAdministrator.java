/*
 * Command-line tool that sets or replaces the administrator name and password for a container or a
 * container schema. main passes the first argument as the target name, together with the parsed -h
 * and -admin options, to execute, which shows usage for -h or runs configureAdministrator for
 * -admin. configureAdministrator decides whether the target is a container config file or a
 * schema, reads a name and a password entered twice from the console, checks them, encrypts the
 * password with DesCipher and passes everything to ContainerXML.setAdmin.
 */
package com.torvelio.cli;

import com.mileren.admin.cli.PasswordField;
import com.torvelio.core.ContainerXML;
import com.torvelio.support.ContainerSchemaHelper;
import com.torvelio.support.DesCipher;
import com.torvelio.support.OptionParser;
import com.torvelio.support.MileRenHome;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This tool provides an ability to configure all security features
 */

public class UserAdministrator
	implements ICommand
{
	/**
	 * Target name from args[0]; it is used both to build the container config file name and to
	 * look up a schema path.
	 */
	private String containerName;
	private static Logger logger = Logger.getLogger("com.mileren.admin");

	private final static String helpOption = "h";
	/**
	 * A multi-letter option name, listed next to "h" in the OptionParser spec built in main.
	 */
	private final static String adminOption = "admin";
	
 
	//-----------------------------------
	// Constructor
	//-----------------------------------
	public UserAdministrator(String containerName)
	{
		this.containerName = containerName;
	}

	public UserAdministrator() 
	{}

	//--------------------------------------
	// Implement ICommand Interface methods
	//--------------------------------------
	/**
	 * Prints Help info
	 * 
	 * @param out - output stream
	 */
	public void usage(PrintWriter out)
	{
		System.out.println("\n*****************************************************\n");
		System.out.println("The User Administrator tool provides an ability to configure all security features");
		System.out.println("Usage: " + this.getClass().getName() + " containerName/schemaName -options");
		System.out.println(" options:");
		System.out.println(" -h       prints help");
		System.out.println(" -admin\t  configure an administrator account");
		
		System.out.println(" Usage example: " + this.getClass().getName() + " schemaName -admin");

		System.out.println("\n*****************************************************\n");
	}
	
	/**
	 * Executes the CLI tool according to the options, and
	 * prints to output stream
	 */
	public void execute(Map optionsMap, PrintWriter out)
		throws CommandException
	{
		try // global try block
	   {
			// Print help message if requested
			if (optionsMap.containsKey(helpOption))
			{
				usage(out);
				return;
			}

		  // configure the administrator account if requested
			if (optionsMap.containsKey(adminOption))
			{
				configureAdministrator(optionsMap);
			}
		}//try
		catch (Exception e)
		{
			// The new exception takes e.toString() as its message and e's cause rather than e
			// itself, so a CommandException thrown in configureAdministrator reaches main with its
			// class name prefixed to the message.
			throw new CommandException( e.toString(), e.getCause() );
		}
	
	} //execute
	
	//create the administrator credentials in the container or schema
	private void configureAdministrator(Map optionsMap)
		throws Exception
	{
		//	get the container path
			boolean isSchema = false;
			// A container is recognised by <home>/config/<name>-config.xml; for the name "c1" that
			// is config/c1-config.xml under the home directory.
			String path      = MileRenHome.getHomeDir() + File.separator + "config" + File.separator + containerName + "-config.xml";
			File containFile = new File(path);
			
			//	if the file does not exists
			if( !containFile.exists() )
			{
				//	get pat to the schema
				path = ContainerSchemaHelper.getSchemaPath(containerName);

				File schemaFile = new File(path);
				// if there is no schema file 
				if( !schemaFile.exists() )
				{
					throw new CommandException("Entered container does not exist.");
				}
				//	set the 'isSchema' flag
				isSchema = true;
			}//if
    
			//read from console Name\Password
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			
			//----------------------------
			// read admin name
			//----------------------------
			System.out.print("Define administrator user name "
					+ "\nEnter name: ");

			// readLine returns null at end of input, so a closed console and an empty line are
			// both rejected below.
			String name = in.readLine();
			if ((name == null) || (name.length() <= 0))
		    	throw new CommandException("No administrator name entered");
			
			//----------------------------
			// read admin password
			//----------------------------
			System.out.println("Define administrator password to [" + containerName
					+ "] container ");
			
			String pass1 = PasswordField.readPassword("Enter password: \n");
			
			if ((pass1 == null) || (pass1.length() <= 0 ))
		    	throw new CommandException("No password entered");
			
			// Length is counted in chars: "abc" fails here, while "abcd" moves on to the
			// confirmation prompt.
			if ((pass1 != null) && (pass1.length() < 4))
				throw new CommandException("Password is too short, minimum is 4 characters.");
			
			String pass2 = PasswordField.readPassword("Repeat password, for verification: \n"); 
			
			// The repeated password must match exactly; nothing is encrypted or written until this
			// check passes.
			if (pass1 == null || pass2 == null || !pass1.equals(pass2))
		    	throw new CommandException("Entered passwords do not match.");
			
			//	encrypt the password
			String encPass =  DesCipher.getDefault().encryptString(pass1);
			
			//	write the credentials
			ContainerXML.setAdmin(isSchema, containerName, name, encPass);
    
			System.out.println("Administrator name and password have been set/updated successfully.");
		
	}//configureAdministrator

	
	
	//----------------------------------------------------
	// main method
	//----------------------------------------------------
	public static void main(String args[])
	{
		OptionParser parser =  new OptionParser(helpOption + "," + adminOption);

		try
		{
			// With no target name, usage is printed and main still falls through to exit status 0.
			if( args.length <1 )
			{
				new UserAdministrator().usage(new PrintWriter(System.out));
			}
			else
			{
				// create command
				new UserAdministrator(args[0]).execute(parser.parse(args),
											new PrintWriter(System.out));
			}
		}//try
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.toString(), e );
		} //catch
		
		// Runs alike after success, usage output or a logged exception, so every path that reaches
		// it exits with status 0.
		System.exit(0);
	
	}//main
	
	
}//UserAdministrator
