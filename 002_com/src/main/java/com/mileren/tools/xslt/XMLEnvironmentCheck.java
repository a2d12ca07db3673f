package com.mileren.tools.xslt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.xalan.xslt.EnvironmentCheck;

public class XMLEnvironmentCheck {
	private static boolean m_printedXMLDebugFile = false;
	public static void main(String [ ] args) {
		System.out.println("XMLEnvironmentCheck -- Calling printXMLEnvironmentCheck()");
		printXMLEnvironmentCheck();
	}
	/** To debug XML problems, call this to write a good XML file with JAXP version info
	 * 
	 * Example:
	 * <pre><code>
	 * static {
	 *     System.out.println("About to call printXMLEnvironmentCheck()");
	 *     printXMLEnvironmentCheck();
	 * }
	 * </code></pre>
	 */
	public static void printXMLEnvironmentCheck() {
		// The file is written at most once after a success. A failed attempt leaves the flag
		// false, so a later call tries again.
		if (!m_printedXMLDebugFile) {
			// The name is relative, so the file lands in the working directory and replaces any
			// earlier copy.
			File debugFile = new File("GS_JAXP_EnvironmentCheck.xml");
			try {
				// Throwable is caught so that a missing Xalan class or an I/O error is printed
				// instead of reaching the caller, which may be a static initializer.
				EnvironmentCheck envCheck = new EnvironmentCheck();				
				PrintWriter out = new PrintWriter(new FileOutputStream(debugFile));
				try {
					envCheck.checkEnvironment(out);
				} finally {
					out.close();
				}
			} catch(Throwable e) {
				System.err.println("GS_JAXP_EnvironmentCheck.xml could not be written: " + e.toString());
				m_printedXMLDebugFile = false;
				return;
			}
			m_printedXMLDebugFile = true;
			System.out.println(
					"GS_JAXP_EnvironmentCheck.xml was written to: "
					+ debugFile.getAbsolutePath());
		}
		
	}
	

}
