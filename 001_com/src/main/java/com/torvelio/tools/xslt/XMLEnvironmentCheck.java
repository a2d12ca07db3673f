package com.torvelio.tools.xslt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.xalan.xslt.EnvironmentCheck;

/**
 * This class uses Xalan's EnvironmentCheck to generate GS_JAXP_EnvironmentCheck.xml,
 * which keeps track of the jars used by the application.
 */
public class XMLEnvironmentCheck 
{
	/** A flag for avoiding printing GS_JAXP_EnvironmentCheck.xml more than once */
    private static boolean m_printedXMLDebugFile = false;
    
	
    public static void main(String[] args)
    {
        System.out.println("XMLEnvironmentCheck -- Calling printXMLEnvironmentCheck()");
        printXMLEnvironmentCheck();
    }
    
    
	/**
	 * This method uses Xalan's EnvironmentCheck to generate GS_JAXP_EnvironmentCheck.xml,
	 * which keeps track of the jars used by the application.
	 */
	public static void printXMLEnvironmentCheck()
	{
        // The flag is set only after a successful write, so a failed attempt is retried on the
        // next call.
        if (!m_printedXMLDebugFile)
        {
        	// A relative name, so the file is written to the current working directory.
        	File envCheckFile = new File( "GS_JAXP_EnvironmentCheck.xml" );
        	
            try ( PrintWriter envCheckWriter = new PrintWriter( new FileOutputStream( envCheckFile ) ) )
            {
                (new EnvironmentCheck()).
                	checkEnvironment( envCheckWriter );
            }
            catch( Throwable t )
            {
                // Throwable is caught so errors as well as exceptions end in this message instead
                // of propagating.
                System.err.println( "GS_JAXP_EnvironmentCheck.xml could not be written: " + t.toString() );
                m_printedXMLDebugFile = false;
                return;
            }
            
            m_printedXMLDebugFile = true;
            System.out.println( "GS_JAXP_EnvironmentCheck.xml was written to: " + envCheckFile.getAbsolutePath());
        }
	}
}
