/*
 * Reads a user name and then a password from the given reader, prompting on standard output, and
 * stores the pair in the CLISecurityRepository singleton for later authentication attempts. While
 * the password line is being read, an inner thread keeps printing backspace-space to overwrite the
 * echoed characters, and the thread is halted once readLine returns. The command returns an empty
 * string in every case, whether it succeeds, finds an empty value or fails.
 */
package com.mileren.admin.cli;

import com.mileren.admin.cli.utils.CLISecurityRepository;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Login extends AbstractSpaceCommand {
	
	private OptionHandler validOptions;
	public static final String OPERATION_NAME = "login";
	public static final String USER_NAME = "user";
	public static final String PASSWORD = "password";

	protected static final Logger _logger = Logger.getLogger("com.mileren.admin.cli");
	private ConsoleEraser _consoleEraser;

	
	public Login() {
		String validOptionsArray[] = {
				"h",
				"help",
				USER_NAME,
				PASSWORD
			};

		_consoleEraser = new ConsoleEraser();
		
		validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
		operationName = OPERATION_NAME;
	}

	public String getUsage() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("\n*****************************************************\n");
		strBuffer.append("Usage: space " + operationName + "[options]\n");
		strBuffer.append("options:\n");
		strBuffer.append("\t-h/-help    prints help\n");
		return strBuffer.toString();
	}

	/**
	 * The input string is not used; both values come from br. An empty user name stops the command
	 * before the password prompt.
	 */
	public String process(String input, BufferedReader br) {
		System.out.println("Please enter user name:");

		String userName;
		try {
			userName = br.readLine();
			
			if (JSpaceUtilities.isEmpty(userName, true)) {
				CLIUtilities.printMissingValueMessage(USER_NAME);
				return "";
			}
			
			System.out.println("Please enter user password:");

			// a thread can only be started once, so each login needs its own eraser
			_consoleEraser = new ConsoleEraser();
			_consoleEraser.start();
			String password = br.readLine();
			_consoleEraser.halt();
			System.out.print("\b");

			if (JSpaceUtilities.isEmpty(password, true)) {
				CLIUtilities.printMissingValueMessage(PASSWORD);
				return "";
			}
			
			CLISecurityRepository.getInstance().addLoginUserDetails(userName, password);

		} catch (Exception ex) {
			// Any exception, including an IOException from readLine, is logged at SEVERE, and the
			// pair is not stored.
			System.out.println("Command failed. Please see CLI log file for details.");
			_logger.log(Level.SEVERE, ex.toString(), ex);
		}

		return "";
	}

	/**
	 * Keeps overwriting the console while the password is typed.
	 */
	class ConsoleEraser extends Thread {
		/**
		 * The flag is volatile so that the write in halt() is seen by the looping thread, which
		 * then leaves run().
		 */
		private volatile boolean running = true;

		@Override
		public void run() {
			while (this.running) {
				System.out.print("\b ");
			}
		}

		public synchronized void halt() {
			this.running = false;
		}
	}
}
