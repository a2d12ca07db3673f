/*
 * Builds the colour legend panel from the static data table and fills the static dataHash that
 * maps each status name to its colour, which both the graph and the member table read when
 * painting. The constructor walks the rows: a null name makes a spacer, a null colour makes a bold
 * heading, and any other row gets a label, a dash and a clickable colour swatch. Clicking a swatch
 * opens a colour chooser; the chosen colour is stored in dataHash and the owner's graph is
 * repainted. Because dataHash is static and filled only in the constructor, getColor returns null
 * until a legend exists, and every instance shares the same colours.
 */
package com.torvelio.tools.cluster.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MembersLegend 
	extends JPanel
{
	//members statuses
	public static final String MEMBER_UNREACHABLE		= "Unreachable"; //$NON-NLS-1$
	/**
	 * These status strings double as legend text and as keys into dataHash.
	 */
	public static final String MEMBER_ALIVE				= "Alive"; //$NON-NLS-1$
	public static final String MEMBER_SOURCE			= "Source"; //$NON-NLS-1$
	public static final String MEMBER_TARGET			= "Target"; //$NON-NLS-1$
	public static final String MEMBER_MIRROR_ALIVE	    = "MirrorAlive"; //$NON-NLS-1$
	public static final String MEMBER_MIRROR_UNREACHABLE	= "MirrorUnreachable"; //$NON-NLS-1$
	
	//replication statuses
	public static final String REPLICATION_STATUS_ACTIVE			= "Active"; //$NON-NLS-1$
	/**
	 * Replication statuses are also reached by numeric code through getColor(int).
	 */
	public static final String REPLICATION_STATUS_DISCONNECTED	= "Disconnected"; //$NON-NLS-1$
	public static final String REPLICATION_STATUS_DISABLED		= "Disabled"; //$NON-NLS-1$
	 
	//backgorund color
	public static final String BACKGROUND_COLOR						= "Background"; //$NON-NLS-1$
	
	//data hashtable
	public static Hashtable dataHash = new Hashtable();

	//legend data 
	public static Object[][] data = new Object[][] {
		{null, "5"}, //$NON-NLS-1$ - empty component
		{"Member:", null}, //$NON-NLS-1$
		{ MEMBER_UNREACHABLE, Color.gray },
		{ MEMBER_ALIVE, Color.green },
		{ MEMBER_SOURCE, Color.white },
		{ MEMBER_TARGET, Color.black },
		{null, "5"}, //$NON-NLS-1$ - empty component
		{"Replication:", null}, //$NON-NLS-1$
		{ REPLICATION_STATUS_ACTIVE, Color.green },
		{ REPLICATION_STATUS_DISCONNECTED, Color.red },
		{ REPLICATION_STATUS_DISABLED, Color.white },
		{null, "10"}, //$NON-NLS-1$ - empty component
		{ BACKGROUND_COLOR, SystemColor.control},
		{MEMBER_MIRROR_ALIVE, Color.yellow},
		{MEMBER_MIRROR_UNREACHABLE, new Color(0, 153, 153)}
	};
	
	/**
	 * Kept only to repaint the owner's graph after a colour change.
	 */
	private GroupPanel owner;

	/**
	 * Constructor. 
	 *
	 * @param owner GroupPanel owner (aggregator)
	 */
	public MembersLegend(GroupPanel owner)
	{
		this.owner = owner;
		
		setBorder(new TitledBorder("Legend")); //$NON-NLS-1$
		setLayout(new java.awt.GridBagLayout());

		// Each data row becomes one grid row: x restarts at column 0 and y moves down by one.
		int x = 0, y = 0;
		int anchor = java.awt.GridBagConstraints.WEST;
		int fill = java.awt.GridBagConstraints.NONE;
		Color color;
		String name;
		Insets insets;
		java.awt.Font plainFont = new Font("Tahoma", Font.PLAIN, 10); //$NON-NLS-1$
		java.awt.Font boldFont = new Font("Tahoma", Font.BOLD, 10); //$NON-NLS-1$
		javax.swing.border.Border colorBorder = BorderFactory.createLineBorder(Color.black);
		
		for (int i=0; i<data.length; i++)
		{
			name = (String) data[i][0];
			color = null;
			
			if (name == null)  //empty component
			{
				// For a spacer, the string in the second column is the vertical inset, so "5"
				// gives an empty label with 5 px above and below.
				int f = Integer.parseInt((String) data[i][1]);
				name = ""; //$NON-NLS-1$
				insets = new Insets(f, 2, f, 2);	//top,left,bottom,right
			} else {
				insets = new Insets(2, 2, 2, 2);	//top,left,bottom,right
				color = (Color) data[i][1];			
			}
			
			JLabel label = new JLabel();
			// Headings and spacers, which have no colour, use the bold font.
			label.setFont(color == null ? boldFont : plainFont);
			label.setText(name);
			add(label, new java.awt.GridBagConstraints(x++, y, 1, 1, 1.0, 0.0, anchor, fill, insets, 0, 0));

			if (color != null) {
				// Building a legend writes the default colours again, so constructing another
				// instance resets any custom colours.
				dataHash.put(name, color);
				
				add(new JLabel("-"), new java.awt.GridBagConstraints(x++, y, 1, 1, 1.0, 0.0, anchor, //$NON-NLS-1$
						fill, insets, 0, 0));

				JPanel panel = new JPanel();
				panel.setBackground(color);
				panel.setBorder(colorBorder);
				panel.setToolTipText("Set custom color"); //$NON-NLS-1$

				panel.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) { setCustomColor(e); }
				});
				
				// The swatch's name is its status key; setCustomColor and repaint use it to find
				// the swatch's entry in dataHash.
				panel.setName(name);
				add(panel, new java.awt.GridBagConstraints(x, y, 1, 1, 0.0, 0.0, anchor, fill, insets, 0, 0));
			}
			
			x = 0;
			y++;
		}
	}

	/**
	 * @param key
	 * @return Color
	 */
	public static Color getColor(String key)
	{
		// Unknown keys give null.
		return (Color) dataHash.get(key);
	}
	
	/**
	 * @param statusCode
	 * @return Color
	 */
	public static Color getColor(int statusCode)
	{
		Color color = null;
		
		// Codes 0, 1 and 2 map to active, disconnected and disabled; any other code gives null.
		switch (statusCode) {
		case 0:
		{
			color = getColor(REPLICATION_STATUS_ACTIVE); 
			break;
		}
		case 1:
		{
			color = getColor(REPLICATION_STATUS_DISCONNECTED); 
			break;
		}
		case 2:
		{
			color = getColor(REPLICATION_STATUS_DISABLED); 
			break;
		}
		default: break;
		}
		return color;
	}

	/**
	 * Sets user defined color.
	 * @param e
	 */
	private void setCustomColor(MouseEvent e)
	{
		javax.swing.JPanel colorPanel = (JPanel) e.getSource();
		// The chooser opens on the current swatch colour; cancelling returns null and nothing
		// changes.
		Color selectedColor = javax.swing.JColorChooser.showDialog(colorPanel, "Set color for <" + colorPanel.getName() + ">" , colorPanel.getBackground()); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (selectedColor != null) {
			colorPanel.setBackground(selectedColor);
			dataHash.put(colorPanel.getName(), selectedColor);
			((JComponent) owner.getGraphPanel()).repaint();
			return;
		}
	}

	/*
	 * @see java.awt.Component#repaint()
	 */
	public void repaint()
	{
		super.repaint();

		// Brings every named swatch back in line with dataHash, for example after another legend
		// instance changed a shared colour.
		for (int i=0; i < getComponentCount(); ++i) {
			Component comp = getComponent(i);
			if (comp == null) continue;
			
			if ( comp instanceof JPanel )
				if ( dataHash.containsKey(comp.getName()) )
					comp.setBackground( (Color) dataHash.get(comp.getName()) );
		}
	}

}
