/*
 * Builds a Swing panel for creating a space or viewing and editing an existing one. It has a
 * header with name, schema selector, state and attribute checkboxes, a card area that switches
 * between a standard and an advanced sub-panel, and buttons at the bottom. Data comes in through
 * updateDialog, either from a live space proxy (fetched through its admin and cached per container
 * in conConfigTable) or from a SpaceConfig picked in the schemas combo, and is pushed into the
 * checkboxes and both sub-panels. Data goes out through getConfig, which lets the advanced panel
 * build the SpaceConfig and then overlays the header fields. Save sends that config to the remote
 * admin on a background ConfigUpdater thread, while Save As writes it to an XML schema or
 * configuration file.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.JSpaceState;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.support.MileRenHome;
import com.torvelio.support.SpaceConfigLoader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * SpaceConfigPanel is a GUI component to display and configure space attributes.
 */
public class SpaceConfigPanel
        extends JPanel
        implements ActionListener, ItemListener {
    /*mode of space configuration overview */
    private final String MODE_STANDARD = "Standard";
    private final String MODE_ADVANCED = "Advanced";

    /**
     * Resource keys that init passes to SpaceBrowser.getResources to obtain the arrays of storage
     * adapter class names, JDBC URLs and the URLs used for other adapters.
     */
    private static final String DIALOG_NEWSPACE_CLASSES = "dialog.newspace.rdbms.classes";
    private static final String DIALOG_NEWSPACE_URLS = "dialog.newspace.rdbms.urls";
    private static final String DIALOG_NEWSPACE_URLS_PERSIST = "dialog.newspace.rdbms.urlspesist";

    public static final String MSG_ERROR_SA = "Please define storage adapter class and url value.";
    public static final String MSG_ERROR_CLUSTER_URL = "Please define cluster configuration file name.";
    public static final String MSG_ERROR_CLUSTER_REPLICATION_GROUP = "Please define replication group for dynamic member.";

    /* GUI components */
    private JPanel panNorth = new JPanel();
    private JPanel panAttributes = new JPanel();
    private JPanel panSouth = new JPanel();
    private JPanel panCenter = new JPanel();
    private JLabel labSpaceName = new JLabel();
    private JLabel labSpaceState = new JLabel();
    /**
     * Editable only in create mode (see setFirstEnableComponentsMode); getConfig trims its text to
     * get the space name.
     */
    public JTextField txtfSpaceName = new JTextField();
    private JTextField txtfSpaceState = new JTextField();
    private JComboBox schemasCombo = new JComboBox();
    private JButton butViewMode = new JButton();
    private JButton butReset = new JButton();
    private JButton saveButton = new JButton();
    private JButton saveAsButton = new JButton();
    private JCheckBox chboxPrivate = new JCheckBox();
    /**
     * Outside create mode its listener re-inverts every click, so the user cannot change it there.
     */
    public JCheckBox chboxPersistent = new JCheckBox();
    public JCheckBox chboxClustered = new JCheckBox();
    private JCheckBox chboxLoadOnStartup = new JCheckBox();

    private BorderLayout borderLayout1 = new BorderLayout();
    private GridBagLayout gridBagLayout_NorthPanel = new GridBagLayout();
    private GridBagLayout gridBagLayout_AttributesPanel = new GridBagLayout();
    private GridBagLayout gridBagLayout_SouthPanel = new GridBagLayout();
    private CardLayout cardLayout_panCenter = new CardLayout();
    /**
     * Its title is rewritten by the view toggle to "Space Configuration - " followed by the mode
     * being shown.
     */
    private TitledBorder titledBorder1;
    /**
     * Shows whether the current config came from a schema file or a configuration file; it is
     * placed in the layout only when the panel is not creating a new space.
     */
    private JLabel loadFromLabel = new JLabel();

    /** SpaceBrowser instance */
    private SpaceBrowser m_spaceBrowser;

    /**
     * The create dialog that owns this panel, or null when the panel edits existing spaces; a
     * non-null value turns on create mode and makes Reset call its cleanup.
     */
    private ICreateSpace m_createDialog;

    /**
     * Set together with isNewSpaceCreationMode from parent being non-null, before jbInit, because
     * jbInit and createSchemasBox pick components according to it.
     */
    private boolean m_isCreateMode;
    /**
     * Flipped on each view toggle; getConfig reads it to decide whether standard settings must be
     * copied into the advanced panel first.
     */
    private boolean m_isAdvancedMode;

    /** GUI advanced configuration panel */
    public SpaceConfigAdvancedPanel advancedPanel;

    /** GUI standard configuration panel */
    private SpaceConfigStandardPanel standardPanel;

    /** arrays with storadge adapter property */
    private String[] storAdapterClasses;
    private String[] storAdapterUrls;
    private String[] storAdapterUrlsPersist;

    /**
     * True while the code itself changes schemasCombo, so itemStateChanged ignores the SELECTED
     * events those changes fire instead of reloading the dialog.
     */
    private boolean initCombo = false;
    /** lists of storadage adapter */
    private ComboBoxModel m_modelSAClasses;
    private ComboBoxModel m_modelSAUrls;
    private static final String SPACE_SOURCE_CONFIG_FILE = "Configuration File";
    private static final String SPACE_SOURCE_SCHEMA_FILE = "Schema File";

    // Hashtable with space config hashtables for each container
    public Hashtable conConfigTable = new Hashtable();

    // default space config to be used for defining remote defaults
    public SpaceConfig m_defaultSpaceConfig;
    private IJSpace m_spaceProxy;
    /**
     * The config last loaded by updateDialog(SpaceConfig, boolean); getConfig and invokeSave read
     * its schema name, so a config must have been loaded before either runs.
     */
    private SpaceConfig curSpaceConfig;
    /**
     * Schema name to SpaceConfig; its keys fill the schemas combo and itemStateChanged looks
     * selections up in it.
     */
    private Map curSpaceSchemasMap;

    private boolean isNewSpaceCreationMode = false;
    private JFileChooser fileChooser;

    /**
     * Patterns shown in the file filter descriptions; dropping the leading '*' gives the suffix
     * that Save As appends.
     */
    private static final String SPACE_SCHEMA_POSTFIX_FILE_NAME = "*-space-schema.xml";
    private static final String SPACE_CONFIG_POSTFIX_FILE_NAME = "*.xml";

    /**
     * The order of steps matters: jbInit lays out the header and buttons, init builds the
     * sub-panels, and setFirstEnableComponentsMode then calls into those sub-panels. Any exception
     * is printed and swallowed, which can leave the panel only partly built.
     */
    public SpaceConfigPanel(SpaceBrowser spaceBrowser, ICreateSpace parent) {
        super();
        this.m_spaceBrowser = spaceBrowser;
        this.m_createDialog = parent;
        if (m_createDialog != null)
            isNewSpaceCreationMode = true;
        this.m_isCreateMode = (parent != null);

        try {
            jbInit();
            init();
            setFirstEnableComponentsMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public SpaceConfigPanel(SpaceBrowser sb) {
        this(sb, null);
    }

    //--------------------------------------------------------------------------
    // constructor code section
    //--------------------------------------------------------------------------
    private void jbInit()
            throws Exception {
        /* GridBag Layout */
        panNorth.setLayout(gridBagLayout_NorthPanel);
        // North panel rows: 1 holds name label and field, 2 the schemas box across both columns, 3
        // the state row (existing spaces only), 4 the attributes box across both columns.
        panSouth.setLayout(gridBagLayout_SouthPanel);

        /* BUTTONS and LABELS*/
        labSpaceName.setText("Space Name:");
        labSpaceState.setText("Space State:");
        butViewMode.setText("Advanced");
        butReset.setText("Reset");

        /*checkBoxes*/
        chboxPrivate.setText("Private");
        chboxPersistent.setText("Persistent");
        chboxClustered.setText("Clustered");
        chboxLoadOnStartup.setText("Load On Startup");
        chboxLoadOnStartup.setMnemonic('L');
        chboxPrivate.setMnemonic('v');
        saveButton.setText("Save");
        saveAsButton.setText("Save As...");
        saveButton.setMnemonic('s');

        /* ADD TO NORPANEL */
        panNorth.add(labSpaceName,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 5), 0, 0));
        panNorth.add(txtfSpaceName,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 2, 2, 3), 0, 0));

        Box schemasBox = createSchemasBox();
        panNorth.add(schemasBox,
                new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 5, 2, 5), 0, 0));

        // Only existing spaces get the read-only state row; updateSpaceState writes into its
        // field. In create mode row 3 stays empty and the attributes still go to row 4.
        if (!m_isCreateMode) {
            panNorth.add(labSpaceState,
                    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                            , GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 5, 0, 5), 0, 0));
            panNorth.add(txtfSpaceState,
                    new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(2, 2, 2, 3), 0, 0));
        }

        /* attributes panel */
        panNorth.add(panAttributes,
                new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
                        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
        // The four attribute checkboxes sit in one row of this box, with Load On Startup pushed to
        // the east.
        panAttributes.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(142, 142, 142)), "Attributes"));
        panAttributes.setLayout(gridBagLayout_AttributesPanel);
        /* ADD TO ATTRIBUTES PANEL */
        panAttributes.add(chboxPrivate,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        panAttributes.add(chboxPersistent,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        panAttributes.add(chboxClustered,
                new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        panAttributes.add(chboxLoadOnStartup,
                new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                        , GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));

        /* ADD TO SOUTHPANEL */
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;

        c.weightx = 0.0;
        panSouth.add(butViewMode, c);
        c.gridx = 1;
        // In create mode the south row shows the view button and Reset; otherwise it shows the
        // view button, Save and Save As in columns 0 to 2. Reset gets its listener in both modes,
        // but it is only visible in create mode.
        if (m_isCreateMode)
            panSouth.add(butReset, c);
        else {
            panSouth.add(saveButton, c);
            c.gridx = 2;
            panSouth.add(saveAsButton, c);
        }


        /* FINALLY */
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), "Space Configuration - Standard");
        this.setBorder(titledBorder1);
        this.setLayout(borderLayout1);
        this.add(panNorth, BorderLayout.NORTH);
        this.add(panSouth, BorderLayout.SOUTH);
    }

    private Box createSchemasBox() {
        // The combo starts with a single "default" item, which updateSchemasCombo later replaces
        // with a sorted model. The listener registered here is this panel's itemStateChanged.
        Box box = new Box(BoxLayout.X_AXIS);

        final Dimension dimension = new Dimension(200, 22);
        schemasCombo.setPreferredSize(dimension);
        schemasCombo.setMaximumSize(dimension);
        schemasCombo.addItem("default");
        schemasCombo.addItemListener(this);

        box.add(new JLabel("Schemas:"));
        box.add(Box.createHorizontalStrut(23));
        box.add(schemasCombo);
        // The "Loaded from" label pair is added only when editing existing spaces; its bold font
        // keeps the label's current font name and size.
        if (!isNewSpaceCreationMode) {
            final JLabel loadFromTextLabel = new JLabel("Loaded from: ");
            final Font f = loadFromLabel.getFont();
            final Font boldFont = new Font(f.getName(), Font.BOLD, f.getSize());
            loadFromLabel.setFont(boldFont);
            box.add(Box.createHorizontalStrut(15));
            box.add(loadFromTextLabel);
            box.add(loadFromLabel);
            box.add(Box.createHorizontalGlue());
        }
        return box;
    }


    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        // Reacts only to SELECTED events from the schemas combo outside initCombo. It loads the
        // chosen schema's config with copyDefaultConfigIfNeeded false, so persistence follows the
        // schema, but it restores the name the user typed because updateDialog overwrites the name
        // field.
        Object source = itemEvent.getSource();
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            if (source == schemasCombo) {
                if (!initCombo) {
                    Object schemaName = itemEvent.getItem();
                    SpaceConfig config = (SpaceConfig) curSpaceSchemasMap.get(schemaName);
                    String str = txtfSpaceName.getText();
                    updateDialog(config, false);
                    txtfSpaceName.setText(str);
                }
            }
        }
    }

    /**
     * @return the selectedSchemaName
     */
    public String getSelectedSchemaName() {
        // The combo holds schema name strings, so the cast holds for any item it has been given.
        return (String) schemasCombo.getSelectedItem();
    }


    /** Handles the Save and Save As buttons */
    public void actionPerformed(ActionEvent e) {
        // Only the Save and Save As buttons are registered to this listener; the other buttons use
        // anonymous listeners set up in init.
        final Object source = e.getSource();

        if (source == saveButton)
            invokeSave();
        else if (source == saveAsButton)
            invokeSaveAs();
    }

    public void setLoadOnStartupCheckBoxSelected(boolean bSelected) {
        chboxLoadOnStartup.setSelected(bSelected);
    }

    //--------------------------------------------------------------------------
    // initializes the component
    //--------------------------------------------------------------------------
    private void init()
            throws Exception {
        //get storadge adapter properties
        storAdapterClasses = SpaceBrowser.getResources(DIALOG_NEWSPACE_CLASSES);
        storAdapterUrls = SpaceBrowser.getResources(DIALOG_NEWSPACE_URLS);
        storAdapterUrlsPersist = SpaceBrowser.getResources(DIALOG_NEWSPACE_URLS_PERSIST);

        /*	set advanced and simple configurator panels */
        advancedPanel = new SpaceConfigAdvancedPanel(this, m_spaceBrowser, m_isCreateMode);
        standardPanel = new SpaceConfigStandardPanel(this, m_spaceBrowser, m_isCreateMode);

        m_modelSAClasses = new DefaultComboBoxModel(storAdapterClasses);
        m_modelSAUrls = new DefaultComboBoxModel(storAdapterUrls);
        advancedPanel.setModelForSAComboxBoxes(m_modelSAClasses, m_modelSAUrls);
        standardPanel.setModelForSAComboxBoxes(m_modelSAClasses, m_modelSAUrls);


        // Any selection change in a storage adapter class combo goes through comboBoxAction, which
        // refills the URL list according to the chosen class.
        advancedPanel.cmboxSAClass.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        comboBoxAction(evt, advancedPanel);
                    }
                });

        standardPanel.cmboxSAClass.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        comboBoxAction(evt, advancedPanel);
                    }
                });

        panCenter.setLayout(cardLayout_panCenter);
        panCenter.add(MODE_STANDARD, standardPanel);
        panCenter.add(MODE_ADVANCED, advancedPanel);
        this.add(panCenter, BorderLayout.CENTER);

        saveButton.addActionListener(this);
        saveAsButton.addActionListener(this);

        /* additional movements to create dialog */
        chboxClustered.setMnemonic('T');
        // Toggling Clustered enables or disables cluster settings in both sub-panels at once, so
        // the two views stay consistent.
        chboxClustered.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        boolean clusterEnabled = chboxClustered.isSelected();
                        advancedPanel.setClusterTabEnabled(clusterEnabled, true);
                        standardPanel.setClusterEnabled(clusterEnabled);
                    }
                });

        chboxPersistent.setMnemonic('P');
        chboxPersistent.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Outside create mode the click is undone immediately, so persistence can
                        // only be chosen while creating a space.
                        if (!m_isCreateMode) {
                            chboxPersistent.setSelected(!chboxPersistent.isSelected());
                            return;
                        }

                        final boolean persistentEnabled = chboxPersistent.isSelected();
                        advancedPanel.setPersistenceTabEnabled(persistentEnabled, true);
                        standardPanel.setPersistenceEnabled(persistentEnabled);
                    }
                });


        butViewMode.setMnemonic('A');
        butViewMode.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The button text names the view to switch to. For example, with text
                        // "Advanced" the advanced card is shown, the button becomes "Standard",
                        // the border reads "Space Configuration - Advanced", and the standard
                        // panel's settings are copied into the advanced panel.
                        String text = butViewMode.getText();
                        cardLayout_panCenter.show(panCenter, text);
                        String oppositeViewMode;

                        if (text.equals(MODE_STANDARD))
                            oppositeViewMode = MODE_ADVANCED;
                        else
                            oppositeViewMode = MODE_STANDARD;

                        butViewMode.setText(oppositeViewMode);

                        titledBorder1.setTitle("Space Configuration - " + text);

                        // Flipped rather than assigned; it stays in step with the card shown
                        // because it starts false while the standard card is visible.
                        m_isAdvancedMode = !m_isAdvancedMode;

                        // Settings are copied from the panel being left into the panel being
                        // shown, so edits made in one view carry over to the other.
                        if (text.equals(MODE_STANDARD))
                            advancedPanel.copySettingsTo(standardPanel);
                        else
                            standardPanel.copySettingsTo(advancedPanel);

                        // Re-lays out and repaints after the card switch and the border title
                        // change.
                        validate();
                        repaint();
                    }
                });


        butReset.setMnemonic('R');
        butReset.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Reset lets the create dialog clear its own state first, then reloads a
                        // clone of the default config with the first entries of the shared adapter
                        // models as its storage adapter. Passing true to updateDialog leaves
                        // Persistent unchecked. Exceptions from cloning or loading are ignored,
                        // and focus always returns to the name field.
                        if (m_createDialog != null)
                            m_createDialog.cleanup();

                        if (m_defaultSpaceConfig != null) {
                            try {
                                final SpaceConfig config = (SpaceConfig) m_defaultSpaceConfig.clone();

                                // set default storage adapter
                                config.setStorageAdapterClass((String) m_modelSAClasses.getElementAt(0));
                                config.setStorageAdapterURL((String) m_modelSAUrls.getElementAt(0));

                                updateDialog(config, true);
                            } catch (Exception ex) {
                            }
                        }
                        txtfSpaceName.requestFocus();
                    }
                });


        chboxPrivate.setToolTipText("A private space is a space that does not allow users to access it using an rmi or Jini address.");
        chboxPersistent.setToolTipText("A persistent space keeps its data in a persistent backend and can therefore survive server crashes.");
        chboxClustered.setToolTipText("Allows building clustered spaces with Replication, Fail Over and Load Balancing schemes.");
        chboxLoadOnStartup.setToolTipText("Automatically start up space within container when container starts");
    }


    /**
     * Must run before any schema selection is handled, because updateSchemasCombo and
     * itemStateChanged both read curSpaceSchemasMap.
     */
    public void setDefaultSpaceConfig(SpaceConfig config, Map map) {
        m_defaultSpaceConfig = config;
        curSpaceSchemasMap = map;
        updateSchemasCombo();
    }

    /**
     * Sorts the schema names so the combo lists them alphabetically. For example, keys persistent,
     * default and cache appear as cache, default, persistent. The keys must be mutually comparable
     * for Collections.sort.
     */
    private void updateSchemasCombo() {
        final Iterator keysIter = curSpaceSchemasMap.keySet().iterator();
        final Vector names = new Vector(curSpaceSchemasMap.size());
        while (keysIter.hasNext())
            names.add(keysIter.next());

        Collections.sort(names);
        final ComboBoxModel comboModel = new DefaultComboBoxModel(names);
        initCombo = true;
        // A new DefaultComboBoxModel built from a non-empty vector selects its first element.
        // initCombo keeps that selection from reaching itemStateChanged, and the config for it is
        // then loaded explicitly below. An empty map leaves the selection null and the dialog
        // unchanged.
        schemasCombo.setModel(comboModel);
        initCombo = false;
        final String curSelected = (String) schemasCombo.getSelectedItem();
        if (curSelected != null) {
            final SpaceConfig config = (SpaceConfig) curSpaceSchemasMap.get(curSelected);
            updateDialog(config, false);
        }
    }

    /**
     * The name field and schema combo are editable only in create mode, and the state field is
     * never editable. The persistence and cluster sections of both sub-panels start in line with
     * their checkboxes.
     */
    private void setFirstEnableComponentsMode() {
        txtfSpaceName.setEditable(m_isCreateMode);
        txtfSpaceState.setEditable(false);
        schemasCombo.setEnabled(m_isCreateMode);
        advancedPanel.setPersistenceTabEnabled(chboxPersistent.isSelected(), false);
        standardPanel.setPersistenceEnabled(chboxPersistent.isSelected());
        advancedPanel.setClusterTabEnabled(chboxClustered.isSelected(), false);
        standardPanel.setClusterEnabled(chboxClustered.isSelected());
    }

    /**
     * Principals are passed on to the advanced panel only.
     */
    public void setGenericPrincipal(GenericPrincipal gp[]) {
        advancedPanel.setGenericPrincipal(gp);
    }


    //*****************************************************************************
    // return the overall config of one space
    //*****************************************************************************
    public SpaceConfig getConfig() {
        // Builds the config with a null container name.
        return getConfig(null);
    }

    //*****************************************************************************
    // return the overall config of one space
    //*****************************************************************************	
    public SpaceConfig getConfig(String containerName) {
        // The advanced panel is the single builder of the config. In standard mode the standard
        // settings are first copied into it, and afterwards the standard panel writes its own
        // fields onto the result. On a SpaceConfigException the message is shown, both save
        // buttons are re-enabled, and null is returned, so callers must check for null.
        SpaceConfig config = null;
        try {
            if (!m_isAdvancedMode) {
                standardPanel.copySettingsTo(advancedPanel);
            }
            config = advancedPanel.getConfig(containerName);
            if (!m_isAdvancedMode) {
                standardPanel.updateConfig(config);
            }
        } catch (SpaceConfigException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            saveButton.setEnabled(true);
            saveAsButton.setEnabled(true);

            return null;
        }

        // Header fields override whatever the sub-panels produced: the private flag, the trimmed
        // name, load-on-startup and persistence.
        config.setPrivate(chboxPrivate.isSelected());
        config.setSpaceName(txtfSpaceName.getText().trim());
        // The schema name comes from the last loaded config, not from the current combo selection.
        config.setSchemaName(curSpaceConfig.getSchemaName());
        config.setLoadOnStartup(chboxLoadOnStartup.isSelected());
        config.setPersistent(chboxPersistent.isSelected());

        return config;
    }

    /**
     * Returns null when the selected name is not a key of the schema map, for example a name that
     * updateDialog added to the combo from a loaded config.
     */
    public SpaceConfig getSelectedSpaceSchemaConfig() {
        return (SpaceConfig) curSpaceSchemasMap.get(schemasCombo.getSelectedItem());
    }


    public SpaceConfigAdvancedPanel getAdvanced() {
        return advancedPanel;
    }

    public SpaceConfigStandardPanel getStandard() {
        return standardPanel;
    }

    /* update combo box when new custom value enter */
    public void updateComboBoxModel(JComboBox cmbox) {
        // Takes the text in the combo's editor and adds it only if it is non-empty and not already
        // in the model, then selects it. Typing a new URL appends it, while typing an existing
        // entry changes nothing. The combo's model must be a DefaultComboBoxModel.
        String selectedItem = (String) cmbox.getEditor().getItem();
        DefaultComboBoxModel cmboxModel = (DefaultComboBoxModel) cmbox.getModel();

        if ((selectedItem != null) && (selectedItem.length() > 0)
                && (cmboxModel.getIndexOf(selectedItem) == -1)) {
            cmbox.addItem(selectedItem);
            cmbox.setSelectedItem(selectedItem);
        }
    }

    /**
     * Kept as fixed instances because invokeSaveAs identifies the format the user chose by
     * comparing getFileFilter() against them.
     */
    private final XMLFileFilter spaceSchemaFileFilter = new XMLFileFilter("Schema File( " + SPACE_SCHEMA_POSTFIX_FILE_NAME + " )");
    private final XMLFileFilter spaceConfigFileFilter = new XMLFileFilter("Configuration File( " + SPACE_CONFIG_POSTFIX_FILE_NAME + " )");


    private void invokeSaveAs() {
        // The chooser is created on first use under a wait cursor and then reused. It offers only
        // the schema and configuration filters, defaults to schema, and starts in the schemas
        // directory.
        if (fileChooser == null) {
            m_spaceBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                fileChooser = new JFileChooser();
                fileChooser.addChoosableFileFilter(spaceSchemaFileFilter);
                fileChooser.addChoosableFileFilter(spaceConfigFileFilter);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setFileFilter(spaceSchemaFileFilter);
                fileChooser.setDialogTitle("Save Space As");

                final File schemasDir = new File(MileRenHome.getSchemasDir());
                fileChooser.setCurrentDirectory(schemasDir);
            } finally {
                m_spaceBrowser.setCursor(Cursor.getDefaultCursor());
            }
        }
        // Anything other than approval ends Save As without writing.
        if (fileChooser.showSaveDialog(m_spaceBrowser) != JFileChooser.APPROVE_OPTION)
            return;
        final FileFilter ff = fileChooser.getFileFilter();//file filter chosen by user;
        final File selectedFile = fileChooser.getSelectedFile();

        String spaceName = null;
        if (selectedFile != null) {
            String fileNameToSave = selectedFile.getPath();
            boolean isSchemaFile = true;

            String schemaFileNameToWrite = "";

            if (ff.equals(spaceSchemaFileFilter)) {
                // The leading '*' of the pattern is dropped to form the suffix. For example,
                // "/dir/mySpace" becomes "/dir/mySpace-space-schema.xml", and with the config
                // filter ".xml" is appended instead. A chosen name that already ends with the
                // suffix is kept, and the schema name is the name without it.
                final String schemaSuffix = SPACE_SCHEMA_POSTFIX_FILE_NAME.substring(1, SPACE_SCHEMA_POSTFIX_FILE_NAME.length());
                if (!fileNameToSave.endsWith(schemaSuffix))
                    fileNameToSave += schemaSuffix;
                // A schema file keeps the space name typed in the dialog. Its schema name is the
                // file name without the suffix, so "mySpace-space-schema.xml" gives "mySpace".
                spaceName = txtfSpaceName.getText();
                schemaFileNameToWrite = new File(fileNameToSave).getName();
                schemaFileNameToWrite = schemaFileNameToWrite.substring(0, schemaFileNameToWrite.length() - schemaSuffix.length());

            } else if (ff.equals(spaceConfigFileFilter)) {
                final String configSuffix = SPACE_CONFIG_POSTFIX_FILE_NAME.substring(1, SPACE_CONFIG_POSTFIX_FILE_NAME.length());
                if (!fileNameToSave.endsWith(configSuffix))
                    fileNameToSave += configSuffix;
                isSchemaFile = false;
                // For a configuration file, the chosen file name without ".xml", not the name
                // field, becomes the space name.
                spaceName = new File(fileNameToSave).getName();
                spaceName = spaceName.substring(0, spaceName.length() - configSuffix.length());
                // A configuration file references no schema, so an empty schema name is written.
                schemaFileNameToWrite = "";
            }

            // A null config means getConfig has already shown the validation message.
            final JSpaceAttributes config = getConfig(spaceName);
            // invalid settings were already reported to the user
            if (config == null)
                return;
            // The schema name is stored both as the "space-config.schema" property and on the
            // config itself before SpaceConfigLoader writes the file in the format that
            // isSchemaFile selects.
            config.setProperty("space-config.schema", schemaFileNameToWrite);
            config.setSchemaName(schemaFileNameToWrite);
            SpaceConfigLoader.writeConfigFile(new File(fileNameToSave), isSchemaFile, spaceName, config);
        }
    }


    private void invokeSave() {
        final String selectedSchemaName = curSpaceConfig.getSchemaName();
        // Spaces loaded from a schema get a warning that the shared schema will change. Only an
        // explicit Yes continues; closing the dialog cancels.
        if (!JSpaceUtilities.isEmpty(selectedSchemaName)) {
            final String msg = "Save operation will update '" + selectedSchemaName + "' schema.\nDo you want to continue?";
            final int result = JOptionPane.showConfirmDialog(m_spaceBrowser, msg, "Update Schema", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (result != JOptionPane.YES_OPTION)
                return;
        }


        // Save stays disabled while the update runs; a failed getConfig or the end of
        // ConfigUpdater.run re-enables it.
        saveButton.setEnabled(false);

        // The target is the space selected in the browser tree. Stale entries are skipped, and any
        // other user object must be a JSpaceProxyWrapper.
        DefaultMutableTreeNode sNode = (DefaultMutableTreeNode) m_spaceBrowser.getSelectedTreeNode();
        if (sNode == null)
            return;

        Object userObject = sNode.getUserObject();

        if (userObject instanceof StaleSpaceService)
            return;

        JSpaceProxyWrapper spaceProxy = (JSpaceProxyWrapper) userObject;
        IJSpace space = (IJSpace) spaceProxy.proxy();
        IRemoteJSpaceAdmin admin;

        // The admin is fetched on the calling thread; a RemoteException is shown and aborts the
        // save.
        try {
            admin = (IRemoteJSpaceAdmin) space.getAdmin();
        } catch (RemoteException re) {
            SpaceBrowser.expDialog.showException("Updating space configuration", re);
            return;
        }

        // The remote update runs on a new thread. ConfigUpdater's constructor starts the progress
        // bar before that thread begins.
        SpaceConfig config = getConfig();
        if (config != null)
            new Thread(new ConfigUpdater(sNode, admin, config)).start();
    }

    /**
     * Updates the dialog from the configuration of the given space.
     */
    public void updateDialog(String containerName, IJSpace space) {
        updateDialog(containerName, space, true);
    }

    /**
     * Updates the dialog from the configuration of the given space, using the
     * cached configuration of the container when allowed and available.
     */
    public void updateDialog(String containerName, IJSpace spaceProxy, boolean copyDefaultConfigIfNeeded) {
        // Remembers the proxy for getSpaceProxy and enables both save buttons, which are disabled
        // again on any failure. When copyDefaultConfigIfNeeded is true, a config cached for this
        // container and space is reused; when it is false, the config is always fetched from the
        // admin and re-cached. For example, the first call for container c1 and space s1 fetches
        // the config, and a later call with true reuses it.
        m_spaceProxy = spaceProxy;

        saveButton.setEnabled(true);
        saveAsButton.setEnabled(true);
        try {
            String spaceName = spaceProxy.getName();
            Hashtable hashtable = (Hashtable) conConfigTable.get(containerName);
            // check if hashtable for given containerName already exists
            if (hashtable == null) {
                hashtable = new Hashtable();
                conConfigTable.put(containerName, hashtable);
            }
            // check if space already exists in hashtable
            SpaceConfig _config = (SpaceConfig) hashtable.get(spaceName);
            if (!copyDefaultConfigIfNeeded || (_config == null)) {
                IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) spaceProxy.getAdmin();
                _config = admin.getConfig();
                hashtable.put(spaceName, _config);
            }

            // Outside create mode the state field is filled from the tree node registered for this
            // proxy, when its user object is a proxy wrapper.
            if (!m_isCreateMode && spaceProxy != null) {
                final DefaultMutableTreeNode pNode =
                        (DefaultMutableTreeNode) m_spaceBrowser.m_proxyServiceTable.get(spaceProxy);

                if (pNode != null) {
                    Object o = pNode.getUserObject();
                    if (o instanceof JSpaceProxyWrapper)
                        updateSpaceState(null, ((JSpaceProxyWrapper) o).getState());
                }
            }

            // Loaded with copyDefaultConfigIfNeeded false so Persistent shows the real setting;
            // the advanced panel then learns the container name.
            updateDialog(_config, false);
            advancedPanel.setCurContainerName(containerName);
        } catch (Exception ex) {
            saveButton.setEnabled(false);
            saveAsButton.setEnabled(false);
            SpaceBrowser.expDialog.showException("updating space configuration",
                    ex);
        }

    }

    public IJSpace getSpaceProxy() {
        return this.m_spaceProxy;
    }

    /**
     * A null space name updates the state field unconditionally; otherwise it updates only when
     * the name matches the trimmed name field. JSpaceState.convertToString turns the code into
     * display text.
     */
    public void updateSpaceState(String spaceName, int stateCode) {
        if ((spaceName == null)
                || (txtfSpaceName.getText().trim().equals(spaceName))) {
            txtfSpaceState.setText(
                    JSpaceState.convertToString(new Integer(stateCode)));
        }
    }

    public String getSpaceName() {
        return txtfSpaceName.getText();
    }

    /**
     * Based on SpaceConfig instance settings update dialog components.
     */
    public void updateDialog(SpaceConfig _spaceConfig, boolean copyDefaultConfigIfNeeded) {
        try {
            // Stored first, so that getConfig and invokeSave later see this config's schema name.
            curSpaceConfig = _spaceConfig;

            txtfSpaceName.setText(_spaceConfig.getSpaceName());
            chboxPrivate.setSelected(_spaceConfig.isPrivate());
            chboxClustered.setSelected(_spaceConfig.isClustered());

            // When the owner is a NewSpaceDialog, Load On Startup is left alone so the value set
            // through setLoadOnStartupCheckBoxSelected survives loading a schema.
            if (m_createDialog == null || !(m_createDialog instanceof NewSpaceDialog))
                chboxLoadOnStartup.setSelected(_spaceConfig.isLoadOnStartup());
            // Persistent is checked only for a persistent config loaded with
            // copyDefaultConfigIfNeeded false, so Reset, which passes true, always clears it.
            chboxPersistent.setSelected(_spaceConfig.isPersistent() && !copyDefaultConfigIfNeeded);

            final String schemaName = _spaceConfig.getSchemaName();
            // A schema name is added to the combo if missing and then selected under initCombo, so
            // no reload is triggered, and the source label reads "Schema File". Without a schema
            // name the label reads "Configuration File" and Save As is disabled.
            if (schemaName != null) {
                final boolean exists = ((DefaultComboBoxModel) schemasCombo.getModel()).getIndexOf(schemaName) != -1;
                initCombo = true;
                if (!exists)
                    schemasCombo.addItem(schemaName);
                schemasCombo.setSelectedItem(schemaName);
                initCombo = false;
                loadFromLabel.setText(SPACE_SOURCE_SCHEMA_FILE);
            } else {
                loadFromLabel.setText(SPACE_SOURCE_CONFIG_FILE);
                saveAsButton.setEnabled(false);
            }

            // Both sub-panels receive the same config. Any exception is printed and swallowed,
            // which can leave the dialog only partly updated.
            advancedPanel.updateSettings(_spaceConfig, copyDefaultConfigIfNeeded);
            standardPanel.updateSettings(_spaceConfig, copyDefaultConfigIfNeeded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cleanup() {
        // Drops all cached configs, resets both sub-panels and the text fields, disables saving
        // and empties the schemas combo.
        conConfigTable.clear();
        advancedPanel.cleanup();
        standardPanel.cleanup();
        txtfSpaceName.setText("");
        txtfSpaceState.setText("");
        JSpaceUtilities.cleanAWTContainer(panAttributes);
        saveButton.setEnabled(false);
        saveAsButton.setEnabled(false);
        schemasCombo.removeAllItems();
    }

    /* do action for combo boxes when new item selected */
    private void comboBoxAction(ActionEvent evt, SpaceConfigAdvancedPanel advPanel) {
        // Only selection changes, with action command "comboBoxChanged", are handled. A class name
        // ending in JDBCStorageAdapter gets the JDBC URL list. Any other class gets the
        // alternative URL list, and the advanced panel is switched to the LRU cache policy with
        // memory management enabled.
        if ("comboBoxChanged".equals(evt.getActionCommand())) {

            if (((String) advPanel.cmboxSAClass.getSelectedItem()).endsWith("JDBCStorageAdapter")) {
                updateSaUrl(advPanel, storAdapterUrls);
                advPanel.cmboxSAClass.setToolTipText("JDBC interface with the database");
            } else {
                advancedPanel.rbutCachePolicyLRU.setSelected(true);
                advancedPanel.setMemoryManagementCompEnabled(true);
                updateSaUrl(advPanel, storAdapterUrlsPersist);
                advPanel.cmboxSAClass.setToolTipText("Generic interface with the database");
            }
        }
    }

    /**
     * Replaces every URL entry with the given list in order; an empty array leaves the combo
     * empty.
     */
    private void updateSaUrl(SpaceConfigAdvancedPanel advPanel, String[] list) {
        advPanel.cmboxSAUrl.removeAllItems();
        for (int i = 0; i < list.length; ++i)
            advPanel.cmboxSAUrl.addItem(list[i]);
    }


    /**
     * Carries out one remote configuration update. The progress bar starts in the constructor on
     * the caller's thread and is terminated on each path through run.
     */
    private final class ConfigUpdater implements Runnable {
        private DefaultMutableTreeNode sNode;
        private IRemoteJSpaceAdmin admin;
        private SpaceConfig space_config;

        private ProgressMonitorBar progressBar;

        private ConfigUpdater(DefaultMutableTreeNode sNode, IRemoteJSpaceAdmin admin, SpaceConfig configToSet) {
            this.sNode = sNode;
            this.admin = admin;
            this.space_config = configToSet;

            progressBar = new ProgressMonitorBar(m_spaceBrowser,
                    "Updating space configuration:", sNode.toString());
            progressBar.start();
        }


        @Override
        public void run() {
            String spaceName = null;

            try {
                String contName = sNode.getParent().toString();
                spaceName = sNode.toString();

                // The cache is updated under the parent node's name and the node's name only after
                // setConfig returns without an exception.
                admin.setConfig(space_config);

                // Waits two seconds after setConfig before updating the cache and reading the
                // space state.
                Thread.sleep(2 * 1000L);

                // set modified space configuration into local hashtable
                Hashtable hashtable = (Hashtable) conConfigTable.get(contName);
                hashtable.put(spaceName, space_config);

                // show and log configuration updated successfully
                progressBar.terminate();

                // A state other than 0 offers a restart, and OK restarts the space through the
                // admin. State 0 only reports success.
                if (admin.getState() != 0) {
                    m_spaceBrowser.showStatus("Configuration of " + sNode + " space updated successfully!");
                    // request user about space restart
                    int opt = JOptionPane.showConfirmDialog(m_spaceBrowser,
                            sNode + " space updated successfully!\n"
                                    + "You can restart this space in order for the new configuration to take effect.",
                            "Updating space configuration...",
                            JOptionPane.OK_CANCEL_OPTION);

                    if (opt == JOptionPane.OK_OPTION) {
                        admin.restart();
                        JOptionPane.showMessageDialog(m_spaceBrowser,
                                sNode + " restarted sucessfully.");
                    }
                } else {
                    String msg = "Configuration of " + sNode + " space was updated successfully.";
                    m_spaceBrowser.showStatus(msg);
                    JOptionPane.showMessageDialog(m_spaceBrowser, msg);
                }
            } catch (Exception ex) {
                String msg = null;

                boolean isHandled = false;


                // A RemoteException whose cause message contains "Access is denied" is treated as
                // a read-only file. The message names the schema file, for example schema mySpace
                // gives "mySpace-space-schema.xml", or else the space's ".xml" file, and Yes opens
                // Save As so the config can be saved locally.
                if (ex instanceof java.rmi.RemoteException && ((RemoteException) ex).detail != null) {
                    msg = ((RemoteException) ex).detail.getMessage();

                    if (msg != null && msg.indexOf("Access is denied") != -1) {
                        isHandled = true;
                        progressBar.terminate();
                        msg = null;
                        final String schemaName = space_config.getSchemaName();
                        final String dialogMessage = "Do you want to save space configuration locally?";
                        if (schemaName != null) {
                            msg = "Unable to change space schema file '" + schemaName + SPACE_SCHEMA_POSTFIX_FILE_NAME.substring(1, SPACE_SCHEMA_POSTFIX_FILE_NAME.length()) +
                                    "'\nsince it has read-only permission.";
                        } else {
                            msg = "Unable to change space configuration file '" + spaceName + ".xml'\nsince it has read-only permission.";
                        }

                        msg += "\n" + dialogMessage;

                        if (JOptionPane.showConfirmDialog(m_spaceBrowser, msg, "Access is denied", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
                            invokeSaveAs();
                    }

                }

                // Every other failure is reported in the status line and in the exception dialog
                // after the progress bar is stopped.
                if (!isHandled) {
                    msg = "Updating configuration of " + sNode + " space failed: " + ex.getMessage();
                    m_spaceBrowser.showStatus(msg);
                    progressBar.terminate();
                    SpaceBrowser.expDialog.showException("updating configuration of " + sNode + " space", ex);
                }
            }

            // Both buttons are re-enabled on every path out of run, success or failure.
            saveButton.setEnabled(true);
            saveAsButton.setEnabled(true);
        }
    }
}
