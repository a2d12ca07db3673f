/*
 * Shows a fixed description in a shared label while the mouse is over a component and blanks the
 * label on exit; setDescText changes the text for later hovers.
 */
package com.torvelio.tools.cluster;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class DescEventListener extends MouseAdapter
{
	
   public JLabel descLabel;
   public String descText;

   public DescEventListener( JLabel descLabel, String descText )
   {
     this.descText = descText;
	 this.descLabel = descLabel;
   }
   
   public void mouseEntered(MouseEvent event)
   {
	 descLabel.setText(descText);
   }

   public void mouseExited(MouseEvent event)
   {
	 descLabel.setText("");
   }
   
   public void setDescText( String descText )
   {
     this.descText = descText;  
   }
}
