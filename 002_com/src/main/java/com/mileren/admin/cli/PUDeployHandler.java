/*
 * Handles the processing-unit deploy command by driving an external deployer class that is looked
 * up by name at run time. process drops the command token and loads and instantiates the deployer.
 * It passes the deployer the groups from GS.finder, then the admin of the first service item
 * returned by GS.finder.findGSMs, and finally the remaining tokens to deploy. Each call goes
 * through java.beans.Statement, so the deployer is bound only by method name, and both setters run
 * before deploy. getUsage reflects the deployer's own usage text, and both methods print a message
 * and return an empty string when the class cannot be loaded.
 */
package com.mileren.admin.cli;

import java.beans.Statement;
import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceItem;
import java.util.Arrays;

import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;

/**
 * Deploys by reflection, so this class loads and runs even when the external deployer class is
 * absent.
 */
public class PUDeployHandler implements GS.OptionHandler {
    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.cli");

    public String process(String input, BufferedReader br) {
        StringTokenizer tokenizer = new StringTokenizer(input);
        int count = tokenizer.countTokens();

        // For input "cmd a b" the first token is skipped and argv becomes {"a", "b"}; input with a
        // single token or none falls through to the usage text.
        if ( count  > 1 ){
            tokenizer.nextToken();
            count--;
            String[] argv = new String[count];
            for ( int i =0 ;i<count ; i++){
                argv[i] = tokenizer.nextToken();
            }
            try
            {
                Class deployerClass = Class.forName("org.openspaces.pu.container.servicegrid.deploy.Deploy");
                Object deployer = deployerClass.newInstance();

                Statement setGroups = new Statement(deployer, "setGroups", new Object[]{GS.finder.getGroups()});
                setGroups.execute();

                DeployAdmin deployAdmin = null;
                ServiceItem[] serviceItems = GS.finder.findGSMs(null, null);
                // Only the first service item found is used; a null or empty result leaves
                // deployAdmin null, and the check below then throws.
                if (serviceItems != null && serviceItems.length > 0) {
                    deployAdmin = (DeployAdmin) ((ProvisionMonitor) serviceItems[0].service).getAdmin();
                }
                if (deployAdmin == null)
                    throw new RuntimeException("GSM Not Found with groups ["+
                            Arrays.toString(GS.finder.getGroups()) + "]");

                Statement setDeployAdmin = new Statement(deployer, "setDeployAdmin", new Object[]{deployAdmin});
                setDeployAdmin.execute();

                Statement deploy = new Statement(deployer, "deploy", new Object[]{argv});
                deploy.execute();
            }
            catch (ClassNotFoundException e) {
                System.out.println("Please install the processing unit deployer.");
            }
            catch (Throwable e) {
                String msg = "Error deploying " + Arrays.toString(argv);
                LOGGER.log(Level.SEVERE, msg, e);
                System.out.println(msg + ":" + e.toString());
            }
            return "";
        } else
            return getUsage();
    }

    public String getUsage() {
        try
        {
            Class deployerClass = Class.forName("org.openspaces.pu.container.servicegrid.deploy.Deploy");
            Object deployer = deployerClass.newInstance();

            // The no-argument getUsage method is invoked on a fresh instance, and its result is
            // cast to String.
            Method getUsageMethod = deployerClass.getMethod("getUsage");
            return (String) getUsageMethod.invoke(deployer);
        }
        catch (ClassNotFoundException e) {
            System.out.println("Please install the processing unit deployer.");
        }
        catch (Throwable e) {
            String msg = "Error showing pudeploy usage";
            LOGGER.log(Level.WARNING, msg, e);
            System.out.println(msg + ":" + e.toString());
        }
        return "";
    }
}
