/*
 * Computes the home and library directory paths and returns them as Properties; the library path
 * depends on whether the given class was loaded from a jar.
 */
package com.mileren.start;

import com.torvelio.support.MileRenHome;

import java.io.File;
import java.util.Properties;

/**
 * Works out the product's directories: the home directory (com.gs.home) and the library
 * directories beneath it.
 */
public class Locator {

    private Locator() {
    }

    /**
     * Returns com.gs.home, com.mileren.lib, com.mileren.grid.lib and com.mileren.jini.lib, each
     * ending with a separator. The library directory is the one holding the jar the given class
     * was loaded from, else &lt;home&gt;/lib.
     */
    public static Properties deriveDirectories(Class clazz) {
        String home = MileRenHome.getHomeDir();
        // home is joined directly, so it must already end with a separator. For home /h/ this
        // gives /h/lib/, and the grid and jini entries become /h/lib/ServiceGrid/ and
        // /h/lib/jini/.
        String lib = home + "lib" + File.separator;
        if (MileRenHome.getCodeLocation(clazz).getPath().endsWith(".jar"))
            lib = new File(MileRenHome.getClassDir(clazz)).getPath() + File.separator;

        Properties dirs = new Properties();
        dirs.setProperty("com.gs.home", home);
        dirs.setProperty("com.mileren.lib", lib);
        dirs.setProperty("com.mileren.grid.lib", lib + "ServiceGrid" + File.separator);
        dirs.setProperty("com.mileren.jini.lib", lib + "jini" + File.separator);
        return dirs;
    }
}
