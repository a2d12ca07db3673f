/*
 * Builds a JMenuItem from a label that may mark its mnemonic with "&", setting the text, the
 * mnemonic, a matching Ctrl accelerator and an optional icon.
 */
package com.torvelio.tools.spacebrowser;

import java.awt.event.InputEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Menu item with an optional icon; an "&amp;" in the name marks the mnemonic,
 * which also becomes a Ctrl accelerator.
 */
public class MenuWithIcon extends JMenuItem  {

    /**
     * "No mnemonic" value that the constructor compares against; it must match the ' ' that
     * getMnemonics returns when the name has no "&".
     */
    public static char mnemonics = ' ';


    public MenuWithIcon(String menuName, String iconFileName) {
        char mnemonic = getMnemonics(menuName);
        if( mnemonic != mnemonics )  setMnemonic(mnemonic);

        setText(getMenuNameWithoutMnemonicsChar(menuName));
        URL url = getClass().getResource("/image/browser/" + iconFileName);
        // The icon is looked up under /image/browser/ on the classpath; if the file is not found,
        // the item simply has no icon.
        if(url != null)  setIcon(new ImageIcon(url));
        if( mnemonic != mnemonics )
            setAccelerator(KeyStroke.getKeyStroke(Character.toUpperCase(mnemonic), InputEvent.CTRL_MASK));
    }


    /**
     * Returns the character after the first "&". For example, "Save &As" gives 'A', and the
     * accelerator becomes Ctrl+A.
     */
    public  static char getMnemonics(String menuName) {
        int pos;
        char result = ' ';

        if ((pos = menuName.indexOf("&")) != -1 ) {
            result = menuName.charAt(pos+1);
            String st = new StringBuffer(menuName).deleteCharAt(pos).toString();
        }

        return result;
    }

    /**
     * Removes only the first "&", so "Save &As" becomes "Save As".
     */
    public  static String getMenuNameWithoutMnemonicsChar(String menuName) {
        int pos, i=0;

        if ((pos = menuName.indexOf("&")) != -1 )
            menuName = new StringBuffer(menuName).deleteCharAt(pos).toString();

        return menuName;
    }

	

}
