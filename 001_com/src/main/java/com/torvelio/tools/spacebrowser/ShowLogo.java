/*
 * Splash window that shows a bundled image centered on the screen. paint draws a version and build
 * label at its lower right only while showVersion is set, and pack clears that flag.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.PlatformVersion;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class ShowLogo extends JWindow {

    private Dimension scrSize;
    private boolean showVersion = false;
    private String labelStr;

    /**
     * Constructor for ShowLogo.
     */
    public ShowLogo(JFrame browser, Dimension scrSize) {
        super(browser);
        this.scrSize = scrSize;

        // Version label text built from the platform version number and a fixed build string.
        labelStr = "version " + PlatformVersion.V_NUM + " build " + "1708";

        JLabel label = new JLabel(new ImageIcon(this.getClass().getResource("/image/browser/Splash_SpaceBrowser.jpg")));

        this.getContentPane().add(label, BorderLayout.CENTER);

        this.pack();
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (showVersion) {
            Dimension size = g.getClipBounds().getSize();
            FontMetrics fm = g.getFontMetrics();

            // Right-aligns the text with a 10 pixel margin inside the clip area: a width of 400
            // and text of 120 give x = 270. The baseline is 10 pixels above the bottom.
            int x = size.width - fm.stringWidth(labelStr) - 10;
            int y = size.height - 10;
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D) g).drawString(labelStr, x, y);
        }
    }

    public void pack() {
        super.pack();
        showVersion = false;
    }


    /**
     * Method showSplash.
     */
    public void showSplash() {
        JSpaceUtilities.setCenterAWTWindow(this);
	    this.setVisible(true);
    }


}//class ShowLogo
