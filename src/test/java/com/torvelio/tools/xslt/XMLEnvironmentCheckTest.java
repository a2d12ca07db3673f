/*
 * Runs both XMLEnvironmentCheck tools and checks the report each one writes to the working
 * directory. The first tool writes it only once per run, while the other tool still writes it
 * afterwards.
 */
package com.torvelio.tools.xslt;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class XMLEnvironmentCheckTest {

    @Test
    public void bothToolsWriteTheEnvironmentReportOnce() throws Exception {
        File report = new File("GS_JAXP_EnvironmentCheck.xml");
        report.delete();
        XMLEnvironmentCheck.main(new String[0]);
        String xml = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("version.xalan2x=Xalan Java"));

        // With the report gone, only a second write by the same tool could bring it back.
        report.delete();
        XMLEnvironmentCheck.main(new String[0]);
        assertTrue("a written report is not written again", !report.exists());

        com.mileren.tools.xslt.XMLEnvironmentCheck.main(new String[0]);
        assertTrue(report.exists());
    }
}
