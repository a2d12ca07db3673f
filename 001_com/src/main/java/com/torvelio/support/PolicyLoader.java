/*
 * Turns a policy resource into the JVM's active security policy. The resource is located and given
 * a file path, that path is set as the java.security.policy property, and the policy is refreshed
 * before a security manager is put in place. Every failure is logged as a warning and nothing is
 * thrown, so the caller carries on without the policy.
 */
package com.torvelio.support;

import com.torvelio.kernel.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.rmi.RMISecurityManager;
import java.security.Policy;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Installs a security policy shipped as a resource: the policy file (a path, a home-relative path
 * or a class path resource, copied to a temporary file when it is not a plain file) becomes
 * <code>java.security.policy</code>, the policy is refreshed and an RMI security manager is
 * installed when there is none.
 */
public class PolicyLoader
{
    private static final Logger _logger = Logger.getLogger("com.mileren.kernel");

    private PolicyLoader()
    {
    }

    /**
     * @param policyResource e.g. "policy/mileren.policy"
     */
    public static void loadPolicy(String policyResource)
    {
        URL url = ResourceLoader.getResourceURL(policyResource);
        // A missing resource leaves the current policy and security manager unchanged.
        if (url == null)
        {
            if (_logger.isLoggable(Level.WARNING))
                _logger.warning("Policy file " + policyResource + " not found; no security policy installed.");
            return;
        }
        try
        {
            String policyFile;
            // A file: URL is used where it lies; any other protocol, such as an entry inside a
            // jar, is copied out first.
            if ("file".equalsIgnoreCase(url.getProtocol()))
                policyFile = new File(url.toURI()).getAbsolutePath();
            else
                policyFile = copyToTempFile(url);
            System.setProperty("java.security.policy", policyFile);
            Policy.getPolicy().refresh();
            // A security manager that is already installed is kept.
            if (System.getSecurityManager() == null)
                System.setSecurityManager(new RMISecurityManager());
        }
        catch (Exception e)
        {
            if (_logger.isLoggable(Level.WARNING))
                _logger.log(Level.WARNING, "Failed to load policy file " + url, e);
        }
    }

    private static String copyToTempFile(URL url) throws IOException
    {
        File temp = File.createTempFile("policy", ".policy");
        // The copy is removed when the JVM exits normally.
        temp.deleteOnExit();
        InputStream in = url.openStream();
        try
        {
            OutputStream out = new FileOutputStream(temp);
            try
            {
                byte[] buf = new byte[4096];
                // Copies until read signals the end of the stream; each stream is closed even when
                // copying fails.
                for (int n; (n = in.read(buf)) > 0;)
                    out.write(buf, 0, n);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
        return temp.getAbsolutePath();
    }
}
