/*
 * Collects a user name and password in a dialog and records how it was closed. Every way of
 * closing it (OK, Cancel, the window close box, or Enter in the password field) sets isPressedOK
 * and then disposes the dialog. A caller therefore shows it, waits for it to close, then checks
 * isPressedOK before reading getUsername and getPassword. clean() resets both fields, the flag and
 * the OK button, so one instance can be shown again. The OK button's enabled state is recomputed
 * from the password field on every key release there.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDialog
    extends JDialog
{
    private JButton butCancel = new JButton();
    private JButton butOK = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private JTextField txtfUsername = new JTextField();
    private JPasswordField txtfPassword = new JPasswordField();
    private JLabel labDescr = new JLabel();
    private JLabel labImage = new JLabel();
    private JLabel labPass = new JLabel();
    private JLabel labUsername = new JLabel();
    private JPanel panel1 = new JPanel();
    /**
     * Outcome of the last close: true only after OK or Enter in the password field, false after
     * Cancel, the close box or clean().
     */
    private boolean isPressedOK = false;

    public LoginDialog()
    {
        // Delegates with no owner, an empty title and modal set to false, so showing this instance
        // does not block the caller.
        this(null, "", false);
    }

    public LoginDialog(Dialog parent, String title, boolean modal)
    {
        super(parent, title, modal);

        // Any exception from building the components or positioning the dialog is printed and
        // swallowed, which can leave a dialog that is only partly built.
        try
        {
            jbInit();
            JSpaceUtilities.setLocationRelativeTo(this, parent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public LoginDialog(String title, boolean modal)
    {
        // Owned by the shared SpaceBrowser instance and positioned relative to it, with the same
        // build and error handling as the other constructor.
        super(SpaceBrowser.getInstance(), title, modal);
        try
        {
            jbInit();
            JSpaceUtilities.setLocationRelativeTo(this, SpaceBrowser.getInstance());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    private void jbInit() throws Exception
    {
        panel1.setLayout(gridBagLayout1);
        jPanel1.setLayout(gridBagLayout2);
        labDescr.setText("Please enter security information");
        labImage.setIcon(new ImageIcon(getClass().getResource("/image/browser/loginSpace.gif")));
        labUsername.setText("User Name:");

        jPanel1.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)),
            BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // Header grid: the image sits in column 0 with no weight, and the description sits in
        // column 1 with weightx 1.0 so it takes any extra width; the 8-pixel right inset keeps the
        // two apart.
        jPanel1.add(labDescr, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        jPanel1.add(labImage, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 8), 0, 0));
        jPanel1.setPreferredSize(new Dimension(270,65));

        Dimension dFex = new Dimension(150, 22);
        txtfUsername.setPreferredSize(dFex);
        txtfPassword.setPreferredSize(dFex);

        labPass.setText("Password:");
        butCancel.setText("Cancel");
        butOK.setText("OK");
        // Rows of panel1: row 0 is the header spanning both columns, and rows 1 and 2 pair a
        // left-anchored label with a field that stretches horizontally; the top inset of 6 on row
        // 1 spaces the fields from the header.
        panel1.add(jPanel1, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
            , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(labUsername, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 2, 2, 2), 0, 0));
        panel1.add(txtfUsername, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 2, 2), 0, 0));
        panel1.add(labPass, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(txtfPassword, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        jPanel2.setPreferredSize(new Dimension(100, 35));
        jPanel2.setMaximumSize(new Dimension(100, 35));
        jPanel2.add(butOK, null);
        jPanel2.add(butCancel, null);
        getContentPane().add(panel1, BorderLayout.CENTER);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        initListeners();

        setSize(280, 180);
        pack();
        setResizable(false);

    }

    private void initListeners()
    {
        // The flag is set before dispose(), so a caller resuming after the dialog closes already
        // sees the outcome.
        butOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    isPressedOK = true;
                    dispose();
                }
            });

        butCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    isPressedOK = false;
                    dispose();
                }
            });

        // Closing through the window frame counts as a cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                isPressedOK = false;
                dispose();
            }
        });
        // enables OK only when a password is typed; Enter confirms the dialog
        KeyAdapter kl = new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                // Example: typing only spaces leaves the trimmed length at 0, so OK stays
                // disabled, while typing "a" enables it. Enter then sets the flag and closes
                // without looking at the button's enabled state.
                butOK.setEnabled(txtfPassword.getText().trim().length() > 0);
                if ( e.getKeyCode()==KeyEvent.VK_ENTER )
                {
                    isPressedOK=true;
                    dispose();
                }
            }
        };
        txtfPassword.addKeyListener(kl);
    }

    public void setDescription(String desc)
    {
        labDescr.setText(desc);
    }

/**
*
* set the User Name
*/
    public void setUsername(String userName)
    {
        txtfUsername.setText(userName);
    }


/**
*
*  get the User Name as string
*/
    public String getUsername()
    {
        return txtfUsername.getText();
    }

/**
* set Password
*/

    public void setPassword(String pass)
    {
        txtfPassword.setText(pass);
    }

/**
*
* get Password
*/
    public String getPassword() {
      // Builds a new String from the char array that the password field returns.
      return String.valueOf (txtfPassword.getPassword ());
    } //BUGBUG: possibly, this string will continue alive in the VM memory ...

/**
*
* clean the fields
*/

    public void clean()
    {
        // Clearing through setPassword does not fire the key listener, so OK is disabled here
        // explicitly to match the now empty password field.
        setUsername("");
        setPassword("");
        butOK.setEnabled(false);
        isPressedOK = false;
    }
/**
*
* return if the user press OK btn
*/

    public boolean isPressedOK()
    {
        return isPressedOK;
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
        // Runs after super.setVisible on every call, whether b is true or false.
        txtfPassword.requestFocus();
    }
}
