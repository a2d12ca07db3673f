/*
 * Builds a container schema XML file. The bundled default schema template is copied to a target
 * path and its default tags are renamed after the schema. Individual elements are then overwritten
 * with values from a ContainerConfig. createContainerSchema runs these steps in that order,
 * because the property writing edits the file that the copy produced. getSchemaPath gives the
 * usual location for such a file under the home directory.
 */
package com.torvelio.support;

import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.kernel.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**Helper class to control container schema file
 * 
 *
 */
public class ContainerSchemaHelper 
{   
    /**
     * Any failure in either step is only printed, so callers get no signal that the file is
     * missing or only partly written.
     */
    public static void createContainerSchema(String yourSchemaFile, String path, ContainerConfig config)
    {
        try
        {
            // The returned File is the schema file at the given path, not a folder, and its path
            // is passed on for editing.
            File destFolder = copySchemaTemplate( yourSchemaFile, path );        
            writeConfigProperties( config, destFolder.getPath(), yourSchemaFile );
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static File copySchemaTemplate( String schemaName, String schemaFileCanonicalPath  ) throws RemoteException
    {
        File destFolder;
        
        try
        {
            InputStream in = ResourceLoader.getResourceStream("config/schemas/default-container-schema.xml");
            destFolder = new File(schemaFileCanonicalPath);
            FileOutputStream out = new FileOutputStream(destFolder); 
            int k=1;
            
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, so k drops to zero or below and the loop ends; k
            // starts at 1 only so that the loop is entered.
            while(  k > 0   )
            {
                k = in.read(buf); 
                if( k > 0 )
                    out.write(buf, 0, k);
            }
            
            out.flush();
            out.close();          
            // Both streams are closed before TextFileEditor opens the same file, so the editor
            // sees the complete copy.
            in.close();
                            
            TextFileEditor schemaEditor = new TextFileEditor(schemaFileCanonicalPath);
            // For example, schemaName "alpha" turns <default> into <alpha> and </default> into
            // </alpha>.
            schemaEditor.replaceAll( "<default>", "<" + schemaName + ">" );
            schemaEditor.replaceAll( "</default>", "</" + schemaName + ">" );
            schemaEditor.save();
        }
        catch(Exception e)
        {
            // Any failure, including a missing template or an unwritable path, is wrapped in a
            // RemoteException that keeps the original cause.
            throw new RemoteException("Fail to create schema file", e);
        }
        
        return destFolder;

    }
    
    public static void writeConfigProperties (
                                                ContainerConfig config,
                                                String containerPationintFilePath,
                                                String schemaName
                                                ) throws IOException
    {        
        // The schema name and the boolean and port settings are always written. String settings
        // that are null are skipped, which leaves the template's value in place.
        TextFileEditor pationintConfigEditor = new TextFileEditor(containerPationintFilePath);                       

        // The schema name also goes into the container name element, so the file's tags and its
        // configured name match.
        pationintConfigEditor.replaceXmlElement
            ( "com.torvelio.core.container.name", schemaName);
        
        if( config.securityMode != null )
            pationintConfigEditor.replaceXmlElement
                ( "com.torvelio.core.container.security", config.securityMode);
        
        pationintConfigEditor.replaceXmlElement
                    ( "com.torvelio.core.container.directory_services.jini_lus.enabled", 
                                                            String.valueOf(config.isJiniLusEnabled()) );
        pationintConfigEditor.replaceXmlElement
                    ( "com.torvelio.core.container.directory_services.jndi.enabled", 
                                                            String.valueOf(config.isJndiEnabled()) );
                
        pationintConfigEditor.replaceXmlElement
                    ( "com.torvelio.core.container.connection.tcp-port", String.valueOf(config.socketPort) );

        if( config.jndiUrl != null )
            pationintConfigEditor.replaceXmlElement
                ( "com.torvelio.core.container.directory_services.jndi.url", config.jndiUrl );
                                
        if( config.lookupGroups != null )
            pationintConfigEditor.replaceXmlElement
                ( "com.torvelio.core.container.directory_services.jini_lus.groups", config.lookupGroups );
        
        pationintConfigEditor.replaceXmlElement
        ( "com.torvelio.core.container.directory_services.jini_lus.unicast_discovery.enabled", String.valueOf(config.unicastEnabled));

        if( config.unicastURL != null )
            pationintConfigEditor.replaceXmlElement
                ( "com.torvelio.core.container.directory_services.jini_lus.unicast_discovery.lus_host", config.unicastURL );
        
        if( config.license != null )
            pationintConfigEditor.replaceXmlElement
                ( "com.torvelio.kernel.licensekey", config.license );
        
       	pationintConfigEditor.replaceXmlElement
        ( "com.torvelio.core.container.directory_services.jms_services.enabled", String.valueOf(config.jmsEnabled) );
        
       	pationintConfigEditor.replaceXmlElement
        ( "com.torvelio.core.container.directory_services.jms_services.internal-jndi.internal-jndi-enabled", String.valueOf(config.jmsInternalJndiEnabled) );
        
       	pationintConfigEditor.replaceXmlElement
        ( "com.torvelio.core.container.directory_services.jms_services.ext-jndi.ext-jndi-enabled", String.valueOf(config.jmsExtJndiEnabled) );
        	
        pationintConfigEditor.save();
    }

    public static String getSchemaPath( String containerName )
    {
        StringBuffer schemaPath = new StringBuffer();
        // For container "alpha" this yields <home>/config/schemas/alpha-container-schema.xml,
        // built with the platform's separator.
        schemaPath.append( MileRenHome.getHomeDir() );
        schemaPath.append( File.separator );
        schemaPath.append( "config" );
        schemaPath.append( File.separator );
        schemaPath.append( "schemas" );
        schemaPath.append( File.separator );
        schemaPath.append( containerName );
        schemaPath.append( "-" );
        schemaPath.append( "container" );
        schemaPath.append( "-" );
        schemaPath.append( "schema.xml" );
        
        return schemaPath.toString();
    }
}
