/*
 * Modal dialog that collects a host name, a container name and a space name for the NewMember
 * window that owns it. Each key release checks all three fields, and Set is enabled only when none
 * of them is blank. Pressing Set writes "container:space" into the owner's member combo and
 * "host/container/space" into its URL combo, then closes the dialog; Cancel or the window close
 * button only closes it. Callers construct the dialog, fill it with setParams, and then show it.
 */
package com.torvelio.tools.cluster;

import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class AdvUrlSet extends JDialog {

    public JPanel mainPanel = new JPanel();
    public JPanel buttonPanel = new JPanel();
    public JPanel textFieldPanel = new JPanel();

    public JLabel spaceNameLabel = new JLabel();
    public JLabel containerLabel = new JLabel();
    public JLabel hostNameLabel = new JLabel();

    public JButton cancelButton = new JButton();
    public JButton setButton = new JButton();

    public JTextField spaceTF = new JTextField();
    public JTextField hostNameTF = new JTextField();
    public JTextField containerTF = new JTextField();
    public NewMember m_newMember;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

    /**
     * The owner is passed to the modal JDialog constructor; if building the dialog fails, the
     * error is logged at SEVERE and the object is still created.
     */
    public AdvUrlSet(NewMember newMember) {
        super(newMember, true);
        m_newMember = newMember;
        try {
            jbInit();
            pack();
            // Set after pack, so the fixed 340x150 size replaces the packed size.
            this.setSize(new Dimension(340, 150));
        } catch (Exception exc) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, exc.toString(), exc);
        }
    }

    public void jbInit() throws Exception {

        mainPanel.setLayout(new BorderLayout());
        this.setTitle("URL Setting...");
        spaceNameLabel.setText("Space Name: ");
        containerLabel.setText("Container Name: ");
        hostNameLabel.setText("Host Name: ");
        cancelButton.setText("Cancel");
        setButton.setText("Set");
        textFieldPanel.setLayout(gridBagLayout1);
        cancelButton.setRequestFocusEnabled(false);
        setButton.setRequestFocusEnabled(false);
        this.setModal(true);
        textFieldPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(textFieldPanel, BorderLayout.NORTH);
        // The labels sit in column 0, rows 0 to 2; the host field occupies only column 2, while
        // the container and space fields span columns 1 and 2.
        textFieldPanel.add(hostNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 3));
        textFieldPanel.add(containerLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 3));
        textFieldPanel.add(spaceNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 3));
        textFieldPanel.add(hostNameTF, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        textFieldPanel.add(containerTF, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        textFieldPanel.add(spaceTF, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(setButton, null);
        buttonPanel.add(cancelButton, null);

        // Each label gets a 5-pixel top inset and the text field's left, bottom and right insets,
        // so its text lines up with the field beside it.
        Insets insets = containerTF.getInsets();
        Border b = BorderFactory.createEmptyBorder(5, insets.left, insets.bottom, insets.right);

        containerLabel.setBorder(b);
        hostNameLabel.setBorder(b);
        spaceNameLabel.setBorder(b);


        // Listeners
        hostNameTF.addKeyListener(new KeyListener());
        containerTF.addKeyListener(new KeyListener());
        spaceTF.addKeyListener(new KeyListener());

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setURL();
            }
        });

        this.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        dispose();
                    }
                }   // windowAdapter
        );// addWindowListener

    }  // jbInit

    class KeyListener extends KeyAdapter {
        public KeyListener() {
        }

        /**
         * keyReleased runs after the typed character is in the field; trim makes whitespace-only
         * input count as empty, so host "h", container "  " and space "s" leave Set disabled.
         */
        public void keyReleased(KeyEvent e) {
            if ((hostNameTF.getText().trim().length() > 0) &&
                    (containerTF.getText().trim().length() > 0) &&
                    (spaceTF.getText().trim().length() > 0)) {
                setButton.setEnabled(true);
            } else {
                setButton.setEnabled(false);
            }
        }
    }

    /**
     * Set stays disabled after this call even when all three values are non-empty, until a key is
     * released in one of the fields.
     */
    public void setParams(String hostName, String containerName, String spaceName) {
        setButton.setEnabled(false);
        hostNameTF.setText(hostName);
        containerTF.setText(containerName);
        spaceTF.setText(spaceName);
        JSpaceUtilities.setLocationRelativeTo(this, m_newMember);
    }// setParams

    /**
     * The text is used untrimmed; host "srv", container "c1" and space "s1" select "c1:s1" in
     * memCombo and "srv/c1/s1" in urlCombo.
     */
    private void setURL() {
        m_newMember.memCombo.setSelectedItem(containerTF.getText() + ":" +
                spaceTF.getText());
        m_newMember.urlCombo.setSelectedItem(hostNameTF.getText() + "/" +
                containerTF.getText() + "/" +
                spaceTF.getText());
        dispose();
    }

}
