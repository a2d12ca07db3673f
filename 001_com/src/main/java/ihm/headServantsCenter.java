/*
 * Holds one headServantsPanel, built with the shared main container, the objects panel and the
 * CORBA distribution number. return0 swaps this screen back out for the objects screen.
 */
package ihm;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Wrapper that centres the headServantsPanel in a GridBag layout, as objectsPanelCenter does for
 * the objects screen.
 */
public class headServantsCenter extends JPanel {
	private static final long serialVersionUID = 3487495895819439L;

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	Container mainContainer;
	objectsPanel owner;
	headServantsPanel jPanel1;

	public headServantsCenter(Container mainContainer, objectsPanel owner, objectsList List, int corba_distrib) {
		super();
		this.mainContainer = mainContainer;
		this.owner = owner;
		jPanel1 = new headServantsPanel(this, mainContainer, owner, List, corba_distrib);
		this.setLayout(gridBagLayout1);
		// Equal minimum and preferred sizes with fill NONE keep the panel at 526 by 362, centred
		// in whatever space the container gives.
		jPanel1.setMinimumSize(new Dimension(526, 362));
		jPanel1.setPreferredSize(new Dimension(526, 362));
		this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	void refresh() {
		jPanel1.refresh();
	}

	/**
	 * Back to the objects screen.
	 */
	void return0() {
		// Removing this screen before adding owner.center keeps one screen in the container;
		// validate and repaint then show the change.
		mainContainer.remove(this);
		mainContainer.add(owner.center);
		mainContainer.validate();
		mainContainer.repaint();
	}
}
