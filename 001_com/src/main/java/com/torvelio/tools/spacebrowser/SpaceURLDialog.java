/*
 * A Swing dialog that builds a space URL from a protocol, host, container, space name and a query
 * of name=value attributes, and reads it back as a string or as a parsed SpaceURL. The constructor
 * lays out the components in jbInit, then wires them in initListeners. Choosing an attribute in
 * the list sets the value combo's choices, whether it can be typed in, and whether Add is enabled.
 * Add appends the pair to the attributes text field, which getUrl later joins onto the address.
 * setUrl or setSpaceUrl fill the fields from an existing URL, and callers read isPressedOK once
 * the dialog closes to know whether Apply accepted the input.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.MalformedURLException;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog object used for constructing space url string/object for specified
 * platform attributes.
 */
public class SpaceURLDialog extends JDialog {
    private BorderLayout borderLayout1 = new BorderLayout();
    private CardLayout cardLayout = new CardLayout();
    private JButton butAdd = new JButton();
    private JButton butCancel = new JButton();
    private JButton butOK = new JButton();
    private JComboBox cmboxProtocol = new JComboBox();
    private JComboBox cmboxAttributeValue = new JComboBox();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JLabel labContainer = new JLabel();
    private JLabel labEqual = new JLabel();
    private JLabel labHost = new JLabel();
    private JLabel labProtocol = new JLabel();
    private JLabel labSpace = new JLabel();
    private JPanel panAttributes = new JPanel();
    private JPanel panBuilder = new JPanel();
    private JPanel panCenter = new JPanel();
    private JPanel panel1 = new JPanel();
    private JPanel panOptions = new JPanel();
    private JPanel panSouth = new JPanel();
    private JPanel panOptionsTextField = new JPanel();
    private JPanel panOptionsRadioButtons = new JPanel();
    private JScrollPane scrollPaneAttributes = new JScrollPane();
    private JTextField txtfAttributesSet = new JTextField();
    private JTextField txtfContainer = new JTextField();
    private JTextField txtfHost = new JTextField();
    private JTextField txtfSpace = new JTextField();
    private JRadioButton rbutOptionsTrue = new JRadioButton();
    private JRadioButton rbutOptionsFalse = new JRadioButton();
    private ButtonGroup radioButtonGroup = new ButtonGroup();
    private JList listAttributes = new JList();
    /**
     * Supplies the schema combo model, which is fetched again each time the schema attribute is
     * selected or the dialog is shown with it selected.
     */
    private SpaceBrowser spaceBrowserOwner;

    /**
     * Set to true only after Apply finds a space name and the built URL parses, and set to false
     * by Cancel; closing the dialog any other way leaves its previous value.
     */
    private boolean isPressedOK;

    /**
     * Choices for boolean attributes; "true" comes first, so it is the initial selection of the
     * combo model built from this array.
     */
    public static final String[] BOOLEAN_VALUES = new String[] {"true", "false"};

    /**
     * Creates a new dialog.
     * @param spaceBrowserOwner the owner space browser
     * @param title the title of the dialog
     * @param isModal if true the dialog will be modal
     */
    public SpaceURLDialog(SpaceBrowser spaceBrowserOwner, String title, boolean isModal) {
        super(spaceBrowserOwner, title, isModal);
        this.spaceBrowserOwner = spaceBrowserOwner;
        // A failure while building or wiring the dialog is only printed, so the constructor can
        // return a partly built dialog.
        try {
            jbInit();
            initListeners();
            setSize(500, 377);
            JSpaceUtilities.setCenterAWTWindow(this);
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    private void initListeners() throws Exception {
        // Adding attribute to attributes set text field
        // on each button click.
        this.butAdd.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // Joins pairs with '&' only when the field already holds text. For example
                // "fifo=true" plus destroy equals false gives "fifo=true&destroy=false", while an
                // empty field gives just "destroy=false".
                boolean isMultipleAttributes = (txtfAttributesSet.getText().trim().length() > 0);
                txtfAttributesSet.setText(txtfAttributesSet.getText().trim()
                                  + (isMultipleAttributes ? "&" : "")
                                  + listAttributes.getSelectedValue()
                                  + '='
                                  + cmboxAttributeValue.getSelectedItem()
                                  );
            }
        });

        this.butOK.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                try {
                    // A blank space name is refused here, with the dialog left open, before any
                    // parsing is tried.
                    if (JSpaceUtilities.isEmpty(txtfSpace.getText(), true)) {
                        JOptionPane.showMessageDialog(SpaceURLDialog.this,
                                "Unable to create valid space URL. Please provide space name.",
                                "Invalid Space URL",
                                JOptionPane.WARNING_MESSAGE
                                );
                        return;
                    }
                    // The parsed result is discarded; the call only checks that the assembled URL
                    // parses, and any exception goes to the error message below and keeps the
                    // dialog open.
                    getSpaceUrl();
                    isPressedOK = true;
                    dispose();
                }
                catch(Exception exc) {
                	JOptionPane.showMessageDialog(SpaceURLDialog.this,
                    "Not allowed input arguments",
                    "Error message",
                    JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        });

        this.butCancel.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                isPressedOK = false;
                dispose();
            }
        });

        this.listAttributes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
			public void valueChanged(ListSelectionEvent e) {
                // Ignores intermediate events while the selection is still changing, so the value
                // combo is rebuilt once per final selection.
                if (e.getValueIsAdjusting()) return;

                Attribute attr = (Attribute) listAttributes.getSelectedValue();

                // The schema attribute takes its choices from the owner browser instead of its own
                // single empty value. Other attributes get their predefined values, or an empty
                // model when they have none.
                if (attr.getName().equals("schema"))
                   updateSchemasCombo();
                else
                   cmboxAttributeValue.setModel(new DefaultComboBoxModel(attr.getPredefinedValues()));

                // Free-text attributes such as timeout become editable with an empty combo and Add
                // disabled until text is typed. Boolean ones such as fifo are fixed to true and
                // false, with Add enabled at once.
                cmboxAttributeValue.setEditable(attr.isEditable());
	            butAdd.setEnabled(attr.hasPredefinedValues());
            }
        });

        // Listens on the editor component because typed text stays in the editor, not in the
        // selected item, until it is committed. keyReleased re-checks once the key has been
        // applied to the text.
        this.cmboxAttributeValue.getEditor().getEditorComponent().addKeyListener(new KeyListener() {

            @Override
			public void keyReleased(KeyEvent e) {
                updateAddButtonMode(e);
            }

            @Override
			public void keyPressed(KeyEvent e) {
                // do nothing
            }

            @Override
			public void keyTyped(KeyEvent e) {
                updateAddButtonMode(e);
            }
        });
        // Covers choosing an item from the drop-down and committing typed text, where the selected
        // item is what counts.
        this.cmboxAttributeValue.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {
                updateAddButtonMode(e);
            }
        });

    }

    /**
     * Refreshing on show lets schemas added in the browser since the last display appear without
     * reselecting the attribute.
     */
    @Override
	public void setVisible(boolean b) {
        //update schema combobox
        if (b) {
            final Attribute attr = (Attribute) this.listAttributes.getSelectedValue();
            if (attr != null && attr.getName().equals("schema"))
                updateSchemasCombo();
        }
        super.setVisible(b);
    }

    private void updateSchemasCombo() {
        this.cmboxAttributeValue.setModel(this.spaceBrowserOwner.getSchemasComboBoxModel());
    }

    /**
     * Updates Add button state according to attribute value content.
     *
     */
    private void updateAddButtonMode(EventObject e) {
        // Key events read the uncommitted editor text, while action events read the selected item.
        // Any other event leaves the value null, which disables Add.
        Object value = null;
        if (e instanceof KeyEvent)
            value = this.cmboxAttributeValue.getEditor().getItem();
        else if (e instanceof ActionEvent)
            value = this.cmboxAttributeValue.getSelectedItem();

        // Only a value with non-empty text enables Add. Non-String items such as the Integer choices
        // of updateMode are judged by their text.
        if (value != null && value.toString().length() > 0)
            this.butAdd.setEnabled(true);
        else
            this.butAdd.setEnabled(false);
    }

    private void jbInit() throws Exception {

        // The list holds a fixed set of attribute definitions, and single selection means each Add
        // appends exactly one name=value pair.
        this.listAttributes.setModel(new AttributesListModel());
        this.listAttributes.setVisibleRowCount(7);
        this.listAttributes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        this.rbutOptionsTrue.setText("true");
        this.rbutOptionsFalse.setText("false");

        this.radioButtonGroup.add(this.rbutOptionsFalse);
        this.radioButtonGroup.add(this.rbutOptionsTrue);

        this.panOptionsRadioButtons.add(this.rbutOptionsTrue);
        this.panOptionsRadioButtons.add(this.rbutOptionsFalse);

        this.panOptionsTextField.add(this.cmboxAttributeValue);

        this.panOptions.setLayout(cardLayout);
        // The cards are keyed by the class names "java.lang.String" and "boolean".
        this.panOptions.add(String.class.getName(), this.panOptionsTextField);
        this.panOptions.add(boolean.class.getName(), this.panOptionsRadioButtons);

        // The protocol choices come from SpaceURL.AVAILABLE_PROTOCOLS.
        this.cmboxProtocol.setModel(new DefaultComboBoxModel(SpaceURL.AVAILABLE_PROTOCOLS.toArray()));

        // Both combos get the same fixed 60 by 21 size, as preferred and minimum size.
        final Dimension preferredSize = new Dimension(60, 21);
        this.cmboxProtocol.setPreferredSize(preferredSize);
        this.cmboxProtocol.setMinimumSize(preferredSize);

        this.cmboxAttributeValue.setPreferredSize(preferredSize);
        this.cmboxAttributeValue.setMinimumSize(preferredSize);

        panel1.setLayout(borderLayout1);

        butCancel.setText("Cancel");
        butOK.setText("Apply");
        panCenter.setLayout(gridBagLayout1);
        panBuilder.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),"Builder"));
        panBuilder.setLayout(gridBagLayout2);
        labProtocol.setText("Protocol:");
        labHost.setText("Host:");
        labContainer.setText("Container:");
        labSpace.setText("Space:");
        panAttributes.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),"Attributes Set"));
        panAttributes.setLayout(gridBagLayout3);
        labEqual.setText("equals");
        butAdd.setText("Add");
        // Add stays disabled until an attribute or value enables it through the listeners.
        butAdd.setEnabled(false);

        getContentPane().add(panel1);

        panel1.add(panSouth, BorderLayout.SOUTH);

        panSouth.add(butOK, null);
        panSouth.add(butCancel, null);
        panel1.add(panCenter,  BorderLayout.CENTER);

        // panBuilder takes all the weight of the centre panel, so it grows with the dialog.
        panCenter.add(panBuilder,     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        panBuilder.add(labProtocol,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        panBuilder.add(cmboxProtocol,    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        panBuilder.add(labHost,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        panBuilder.add(txtfHost, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        panBuilder.add(labContainer,    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        panBuilder.add(txtfContainer,   new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        panBuilder.add(labSpace,    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        panBuilder.add(txtfSpace,  new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        // The attributes panel spans both columns of the builder and takes its spare height,
        // keeping the label and field rows at their natural size.
        panBuilder.add(panAttributes, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        scrollPaneAttributes.getViewport().add(listAttributes, null);

        panAttributes.add(scrollPaneAttributes, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        panAttributes.add(labEqual, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        // A Swing component has only one parent, so this add moves the combo out of
        // panOptionsTextField, where jbInit placed it earlier.
        panAttributes.add(cmboxAttributeValue, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        // The assembled attributes text sits on its own row under the list, the equals label, the
        // value combo and Add, spanning all four columns.
        panAttributes.add(txtfAttributesSet, new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        panAttributes.add(butAdd,    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * If parsing fails the exception is swallowed and every field keeps its previous contents.
     */
    public void setUrl(String url) {
        try {
            setSpaceUrl(SpaceURLParser.parseURL(url));
        }
        catch(Exception e) {}
    }

    public void setSpaceUrl(SpaceURL spaceURL) {
        // A non-editable JComboBox ignores setSelectedItem for an item missing from its model, so
        // an unknown protocol keeps the previous selection.
        this.cmboxProtocol.setSelectedItem(spaceURL.getProtocol());
        this.txtfHost.setText(spaceURL.getHost());
        this.txtfContainer.setText(spaceURL.getContainerName());
        this.txtfSpace.setText(spaceURL.getSpaceName());
        // Everything after the first '?' of the full URL string becomes the attributes text, so
        // "...?fifo=true&timeout=5" gives "fifo=true&timeout=5"; a URL without '?' clears the
        // field.
        final int index = spaceURL.getURL().indexOf('?');
        if (index != -1)
            this.txtfAttributesSet.setText(spaceURL.getURL().substring(index + 1));
        else
            this.txtfAttributesSet.setText("");
    }

    public String getUrl() {
        final String protocol = this.cmboxProtocol.getSelectedItem().toString();
        final StringBuffer sb = new StringBuffer()
                .append(protocol)
                .append(protocol.indexOf(':') != -1 ? "//" : "://")
                .append(this.txtfHost.getText().trim())
                .append('/')
                .append(this.txtfContainer.getText().trim())
                .append('/')
                .append(this.txtfSpace.getText().trim())
                ;

        // The query is appended only when the space name is non-blank, so attributes typed without
        // a space name are dropped.
        if (this.txtfSpace.getText().trim().length() > 0 && this.txtfAttributesSet.getText().trim().length() > 0)
            sb.append('?').append(this.txtfAttributesSet.getText().trim());
        return sb.toString();
    }

    /**
     * Parses the string from getUrl, so any parser rejection surfaces here as
     * MalformedURLException.
     */
    public SpaceURL getSpaceUrl() throws MalformedURLException {
        return SpaceURLParser.parseURL(getUrl());
    }

    /**
     * One entry in the attribute list. Its name is what the list shows through toString, its
     * values fill the value combo, and isEditable decides whether free text may be typed.
     */
    class Attribute {
        public String name;
        public Object[] predefinedValues;
        public boolean isEditable;

        /**
         * A free-text attribute: no predefined values and an editable combo.
         */
        public Attribute(String name) {
            this(name, null, true);
        }
        /**
         * A fixed-choice attribute: only the given values can be picked.
         */
        public Attribute(String name, Object[] predefinedValues) {
            this(name, predefinedValues, false);
        }

        /**
         * With isBoolean false this yields no values and a non-editable combo, so nothing could be
         * entered or added for such an attribute.
         */
        public Attribute(String name, boolean isBoolean) {
            this(name, isBoolean ? BOOLEAN_VALUES : null, false);
        }

        public Attribute(String name, Object[] predefinedValues, boolean isEditable) {
            this.name = name;
            this.predefinedValues = predefinedValues;
            this.isEditable = isEditable;
        }

        public String getName() {
            return name;
        }

        public boolean isEditable() {
            return isEditable;
        }

        public boolean hasPredefinedValues() {
            return predefinedValues != null && predefinedValues.length > 0;
        }

        public Object[] getPredefinedValues() {
            // Returns an empty array instead of null, so the combo model is always built from a
            // real array.
            return predefinedValues != null ? predefinedValues : new Object[0];
        }
        @Override
		public String toString() {
            return name;
        }
    }
    /**
     * The order of addElement calls is the order shown in the list.
     */
    class AttributesListModel extends DefaultListModel {
        public AttributesListModel() {
            addElement(new Attribute("groups"));
            addElement(new Attribute("locators"));
            addElement(new Attribute("clustername"));
            addElement(new Attribute("clustergroup"));


            addElement(new Attribute("timeout"));
            addElement(new Attribute("fifo", true));
            addElement(new Attribute("destroy", true));
            addElement(new Attribute("create", true));
            addElement(new Attribute("useLocalCache", true));
            // The choices are Integers, and Add writes them through their text, so choosing 2
            // appends "updateMode=2".
            addElement(new Attribute("updateMode", new Object[]{1, 2}));
            addElement(new Attribute("versioned", true));
            addElement(new Attribute("securityManager", true));
            addElement(new Attribute("NOWriteLease", true));
            addElement(new Attribute("mirror", true));
            // Editable with a single empty value; on selection the owner's schema model replaces
            // it.
            addElement(new Attribute("schema", new Object[]{""}, true));
            // The cluster schema choices are whatever ResourceLoader.getClusterSchemas returns,
            // fixed and not editable.
            addElement(new Attribute("cluster_schema", ResourceLoader.getClusterSchemas()));
            addElement(new Attribute("total_members"));
            addElement(new Attribute("backup_id"));
            addElement(new Attribute("id"));
            addElement(new Attribute("properties"));
        }
    }

    /**
     * Meaningful once a modal dialog has returned from setVisible(true), telling whether Apply
     * closed it with valid input.
     */
    public boolean isPressedOK()
    {
        return this.isPressedOK;
    }
}
