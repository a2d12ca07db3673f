package com.torvelio.tools.spacebrowser;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button with an icon, a disabled icon and a tooltip.
 *
 */
public class ButtonWithFixedTooltip extends JButton{

    /**
     * Creates button with specified icon and tooltip.
     * @param iconName The name of file the icon.
     * @param tip The tooltip text.
     */
    public ButtonWithFixedTooltip(String iconName,String tip) {
        // The tooltip is set even if neither icon file is found.
        setToolTipText(tip);
        URL iconUrl=getClass().getResource("/image/browser/"+iconName);
        if(iconUrl!=null)
            setIcon(new ImageIcon(iconUrl));
        // The disabled icon is the same file name with a "bw-" prefix.
        iconUrl=getClass().getResource("/image/browser/bw-"+iconName);
        if(iconUrl!=null)
            setDisabledIcon(new ImageIcon(iconUrl));
         // Clicking the button does not move keyboard focus.
         setRequestFocusEnabled(false);
    }

}
