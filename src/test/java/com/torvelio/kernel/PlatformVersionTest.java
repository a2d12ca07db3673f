/*
 * Checks that PlatformVersion.main writes build.properties only when given an argument, and that
 * repeated runs append to it rather than overwrite it. Two runs give six lines, three per run,
 * each block starting with buildnumber and a tag and ending with versionnumber. It also checks the
 * format of getOfficialVersion.
 */
package com.torvelio.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class PlatformVersionTest {

    @Test
    public void mainWithAnArgumentAppendsTheBuildNumbersToBuildProperties() throws Exception {
        File props = new File("build.properties");
        // The file is deleted first so the existence check and the line count start from nothing.
        props.delete();
        PlatformVersion.main(new String[0]);
        assertTrue("without an argument nothing is written", !props.exists());

        PlatformVersion.main(new String[]{"record"});
        PlatformVersion.main(new String[]{"record"});
        List<String> lines = Files.readAllLines(props.toPath());
        assertEquals(6, lines.size());
        assertEquals("buildnumber=" + PlatformVersion.BUILD_NUM, lines.get(0));
        assertTrue(lines.get(1).startsWith("tag=build" + PlatformVersion.BUILD_NUM + "_"));
        // Index 5 is the last line of the second run's block, so it proves that the second run
        // appended.
        assertEquals("versionnumber=" + PlatformVersion.V_NUM, lines.get(5));
        assertEquals(PlatformVersion.V_NAME + " " + PlatformVersion.V_NUM + " Build: " + PlatformVersion.BUILD_NUM,
                PlatformVersion.getOfficialVersion());
    }
}
