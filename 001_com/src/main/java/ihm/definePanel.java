/*
 * Wraps one object's saisiePanel in a scroll pane that fills the panel. It also keeps the
 * references the edition screens need to go back: center is the screen endPanel restores, and
 * owner is asked to recheck errors.
 */
package ihm;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Screen of one object (interface) of the project: its edition panel in a scroll pane, plus the
 * number of header servants asked for it. Listed by its name in the objects lists.
 */
public class definePanel extends JPanel {
	private static final long serialVersionUID = 3487495895819438L;

	objectsPanelCenter center;
	objectsPanel owner;
	String Object;
	int instances = 0;
	saisiePanel SaisiePanel;
	JScrollPane scrollPane;

	public definePanel(objectsPanelCenter center, String module, linesList namesList, objectsList List,
			String name, Container mainContainer, objectsPanel owner, boolean bRMI, boolean bJava) {
		super(new BorderLayout());
		this.center = center;
		this.owner = owner;
		this.Object = name;
		// owner must be set first: saisiePanel's constructor reaches owner.owner.
		SaisiePanel = new saisiePanel(module, namesList, List, name, mainContainer, this, bRMI, bJava);
		// The scroll pane lets the edition panel be larger than the window, since it fills the
		// centre of the BorderLayout.
		scrollPane = new JScrollPane(SaisiePanel);
		this.add(scrollPane, BorderLayout.CENTER);
	}

	void setObjects(objectsList List) {
		SaisiePanel.setObjects(List);
	}

	public String toString() {
		return Object;
	}
}
