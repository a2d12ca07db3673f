/*
 * Shows the stored type metadata of one space class: its name, super classes, codebase, FIFO,
 * partial-replication and extended-indexing flags, object format, and a table of fields with their
 * types and index flags. The constructor lays out read-only Swing widgets and starts a background
 * thread that blocks on the panel's own monitor. Each time that monitor is notified, the thread
 * reads the class name set through setClassName, fetches a BasicTypeInfo from the admin set
 * through setSpaceAdmin, and queues first a clear and then a fill of the widgets on the
 * event-dispatch thread. The fill relies on invokeLater running tasks in the order queued, so it
 * always lands on freshly emptied widgets.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.tools.cluster.view.ColumnSortListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

/**
 * This panel displays Class Properties
 */
@SuppressWarnings("serial")
public class ClassPropertiesPanel extends JPanel
    implements Runnable {

    /**
     * Remote admin queried by the update thread; it stays null until setSpaceAdmin is called, and
     * a refresh before then throws inside run, where the exception is only printed and the loop
     * goes back to waiting.
     */
    private IRemoteJSpaceAdmin spaceAdmin;

    private JPanel classPropertiesPanel = new JPanel();
    private JPanel checkBoxesPanel = new JPanel();

    private JLabel classNameLabel = new JLabel();
    private JTextField classNameTF = new JTextField();

    private JLabel superClassesListLabel = new JLabel();
    private JTextField superClassesListTF = new JTextField();

    private JLabel codeBaseLabel = new JLabel();
    private JTextField codeBaseTF = new JTextField();

    private JCheckBox fifoModeCB = new JCheckBox();
    private JLabel fifoModeLabel = new JLabel("FIFO Enabled");

    private JCheckBox replicationModeCB = new JCheckBox();
    private JLabel replicationModeLabel = new JLabel("Partial Replication Enabled");

    private JCheckBox extendedMatchingModeCB = new JCheckBox();
    private JLabel extendedMatchingModeLabel = new JLabel("Extended Indexing");

    private JLabel objectFormatNameLabel = new JLabel("Object Format:");
    private JLabel objectFormatLabel = new JLabel();

    private JScrollPane jScrollPane = new JScrollPane();
    private Border border1;

    private String[] resColumn;

    /**
     * Header names for the field table, used by buildTableColumns and clearClassPropertiesDialog;
     * buildDataTable fills only cells 0 to 2 of each row, so a fourth name would leave that column
     * empty.
     */
    private String[] columnNames = new String[] { "Name", "Type", "Indexed" };

    /**
     * Single model shared by jTable, the clear step and the fill step; it is emptied by
     * clearClassPropertiesDialog and appended to by buildDataTable.
     */
    private DefaultTableModel model = new DefaultTableModel();
    private JTable jTable = new JTable(model);

    /**
    * Constructs a ClassPropertiesPanel and starts its update thread.
    */
    public ClassPropertiesPanel()
    {
        // If jbInit throws, the exception is printed and the update thread is never created, so
        // later notifications on the panel trigger no refresh.
        try {
            jbInit();
            m_classPropertiesThread = new Thread(this);
            m_classPropertiesThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Build the table column .
     */
    private void buildTableColumns()
    {
        // Columns are added in array order, so model column 0 is Name, 1 is Type and 2 is Indexed,
        // matching the slots buildDataTable writes.
        for (int i=0; i<columnNames.length; i++)
            model.addColumn(columnNames[i]);
    }

    private void jbInit()
        throws Exception {
        border1 = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        this.setLayout(new GridBagLayout());
        classNameLabel.setText("Class Name: ");
        classPropertiesPanel.setLayout(new GridBagLayout());
        checkBoxesPanel.setLayout(new GridBagLayout());
        classNameTF.setText("");
        classNameTF.setEditable(false);
        superClassesListLabel.setText("Super Classes List: ");
        superClassesListTF.setText("");
        superClassesListTF.setEditable(false);
        codeBaseLabel.setText("Codebase: ");
        codeBaseTF.setText("");
        codeBaseTF.setEditable(false);
        // The three check boxes are disabled so they only display the flags read from the type
        // info.
        fifoModeCB.setEnabled(false);
        replicationModeCB.setEnabled(false);
        extendedMatchingModeCB.setEnabled(false);
        jScrollPane.setColumnHeader(null);
        jScrollPane.setAutoscrolls(true);
        jScrollPane.setBorder(border1);
        jScrollPane.setToolTipText("");
        buildTableColumns();
        // Disabling the table stops editing and selection of the field rows; header clicks still
        // reach the ColumnSortListener.
        jTable.setEnabled(false);
        jTable.getTableHeader().addMouseListener(new ColumnSortListener());

        // Each listener flips the selection straight back after a click, so user action cannot
        // change a displayed flag; only setSelected from the fill or clear steps does.
        fifoModeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fifoModeCB.setSelected( !fifoModeCB.isSelected() );
            }
        });
        replicationModeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                replicationModeCB.setSelected( !replicationModeCB.isSelected() );
            }
        });
        extendedMatchingModeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                extendedMatchingModeCB.setSelected( !extendedMatchingModeCB.isSelected() );
            }
        });

        // The bare numbers are GridBagConstraints constants: anchor 18 is NORTHWEST, 17 WEST, 13
        // EAST and 10 CENTER; fill 0 is NONE, 1 BOTH and 2 HORIZONTAL.
        this.add(classPropertiesPanel,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 18, 1,
                                        new Insets(0, 0, 0, 0), 0, 0));

        classPropertiesPanel.add(classNameLabel,
                                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 17, 2,
                                                        new Insets(2, 7, 2, 2), 0, 0));
        // Text fields span grid columns 1 and 2 and stretch horizontally, while labels in column 0
        // keep their natural width.
        classPropertiesPanel.add(classNameTF,
                                 new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, 10, 2,
                                                        new Insets(2, 2, 2, 2), 0, 0));
        classPropertiesPanel.add(superClassesListLabel,
                                 new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 17, 2,
                                                        new Insets(2, 7, 2, 2), 0, 0));
        classPropertiesPanel.add(codeBaseLabel,
                                 new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 17, 2,
                                                        new Insets(2, 7, 2, 2), 0, 0));
        classPropertiesPanel.add(codeBaseTF,
                                 new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, 10, 2,
                                                        new Insets(2, 2, 2, 2), 0, 0));
        // The check box strip spans all three grid columns but uses fill NONE, so it keeps its
        // natural width.
        classPropertiesPanel.add(checkBoxesPanel,
                                 new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, 17, 0,
                                                        new Insets(2, 2, 2, 2), 0, 0));
        // The table's scroll pane is the only child here with weighty 1.0, so it takes all extra
        // vertical space when the panel grows.
        classPropertiesPanel.add(jScrollPane,
                                 new GridBagConstraints(0, 4, 3, 2, 1.0, 1.0, 10, 1,
                                                        new Insets(2, 2, 2, 2), 0, 0));
        jScrollPane.getViewport().add(jTable, null);

        classPropertiesPanel.add(superClassesListTF,
                                 new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, 10, 2,
                                                        new Insets(2, 2, 2, 2), 0, 0));
        checkBoxesPanel.add(fifoModeCB,
                                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 17, 2,
                                                        new Insets(2, 2, 2, 2), 0, 0));
        checkBoxesPanel.add(fifoModeLabel,
                                 new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 17, 2,
                                                        new Insets(2, 2, 2, 2), 0, 0));
         checkBoxesPanel.add(replicationModeCB,
                                 new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 10, 2,
                                                        new Insets(2, 10, 2, 2), 0, 0));
        checkBoxesPanel.add(replicationModeLabel,
                                 new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, 17, 2,
                                                        new Insets(2, 2, 2, 2), 0, 0));
        checkBoxesPanel.add(extendedMatchingModeCB,
                                 new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, 13, 2,
                                                        new Insets(2, 10, 2, 2), 0, 0));
        checkBoxesPanel.add(extendedMatchingModeLabel,
                                 new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, 17, 2,
                                                        new Insets(2, 2, 2, 2), 0, 0));
        checkBoxesPanel.add(objectFormatNameLabel,
                                 new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, 13, 2,
                                                        new Insets(2, 10, 2, 2), 0, 0));
        // A fixed preferred size keeps the strip's layout stable while the text switches between
        // empty, POJO and Entry.
        objectFormatLabel.setPreferredSize(new Dimension(55, 20));
        objectFormatLabel.setFont(objectFormatLabel.getFont().deriveFont(Font.BOLD));
        checkBoxesPanel.add(objectFormatLabel,
                                 new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 2,
                                                        new Insets(2, 5, 2, 2), 0, 0));
    }

    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    private static void createAndShowGUI() {
        //Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);

        //Create and set up the window.
        JFrame frame = new JFrame("ClassProperties");
        // Closing this window ends the whole JVM, not just the frame.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Create and set up the content pane.
        ClassPropertiesPanel classPropertiesPanel = new ClassPropertiesPanel();
        classPropertiesPanel.setOpaque(true); //content panes must be opaque
        frame.setContentPane(classPropertiesPanel);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Worker that runs the wait-fetch-display loop in run; it is started once in the constructor
     * and never replaced.
     */
    private Thread m_classPropertiesThread;
    /**
     * Class whose type info the next refresh fetches; it is read on the worker thread through
     * getClassName.
     */
    private String className;

    /**
     * The thread sets up ClassProperties panel.
     */
    public void run()
    {
        // The loop has no exit condition, so the worker lives as long as the JVM.
        while(true)
        {
            synchronized (this)
            {
                try
                {
                    // Blocks until the panel's monitor is notified (or wakes spuriously); an
                    // interrupt is printed and the refresh still proceeds.
                    wait();
                }catch(InterruptedException e){e.printStackTrace();}
            }
            try {
                // The clear is queued before the remote call, so stale data disappears even if
                // getClassTypeInfo throws and the panel is left empty.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        clearClassPropertiesDialog();
                    }
                });
                // Class type info
                final BasicTypeInfo classTypeInfo = spaceAdmin.getClassTypeInfo(getClassName());

                // The remote fetch ran on this worker, off the event-dispatch thread; only widget
                // updates are queued here, and queue order guarantees they follow the clear above.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            classNameTF.setText( classTypeInfo.m_ClassName );
                            superClassesListTF.setText(getSuperClasses(classTypeInfo.m_SuperClasses));
                            codeBaseTF.setText(classTypeInfo.m_CodeBase);
                            fifoModeCB.setSelected(classTypeInfo.m_IsFifo);
                            replicationModeCB.setSelected(classTypeInfo.m_IsReplicatable);
                            extendedMatchingModeCB.setSelected(classTypeInfo.isExtendedIndexing());
                            // Any format code other than 0 or 1 shows as an empty label.
                            String objectFormatName = getObjectFormatName(classTypeInfo.getObjectFormat());
                            objectFormatLabel.setText(objectFormatName);
                            // Rows are appended, which works because the earlier clear left the
                            // model with no rows; without it each refresh would stack rows onto
                            // the previous class's fields.
                            buildDataTable(classTypeInfo, columnNames.length, model);
                        } catch(Exception ex){ex.printStackTrace();}
                    }
                });

            } catch(Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Maps the type info's short format code to a label: 1 gives POJO, 0 gives Entry, anything
     * else the empty string.
     */
    private String getObjectFormatName(short objectFormat) {
        String objectFormatStr = "";
         switch(objectFormat) {
            case 1:
                objectFormatStr = "POJO";
                break;

            case 0:
                objectFormatStr = "Entry";
                break;
        }
        return objectFormatStr;
    }

    private void buildDataTable(BasicTypeInfo classTypeInfo, int columns, DefaultTableModel tableModel) {

        // Row count comes from m_FieldsTypes; m_FieldsNames and m_IndexedFields are read at the
        // same indexes, so each must be at least that long or the loop throws and the fill stops
        // part way.
        int tableRows = classTypeInfo.m_FieldsTypes.length;
        // One array is reused for every row; the loop rewrites all three cells before each addRow
        // call.
        Object[] newRow = new Object[columns];

        for(int i = 0; i < tableRows; i ++) {
            newRow[0] = classTypeInfo.m_FieldsNames[i]; // column 0
            newRow[1] = classTypeInfo.m_FieldsTypes[i]; // column 1
            // The Indexed column holds the strings "true" or "false", not Boolean objects, so
            // sorting or rendering treats it as text.
            if(classTypeInfo.m_IndexedFields[i])        // column 2
                newRow[2] = Boolean.TRUE.toString();
            else
                newRow[2] = Boolean.FALSE.toString();
            tableModel.addRow(newRow);
        }
    }

    /**
     * Joins the super class names with "  ;  ", skipping element 0; for example {"A", "B", "C"}
     * gives "B  ;  C".
     */
    private String getSuperClasses(String[] superClasses) {
        String superClassesStr = new String();
        // Starting at 1 means an array of length 0 or 1 yields the empty string.
        for( int i = 1; i < superClasses.length; i++ ) {
            superClassesStr += superClasses[i];
            // The separator is left off after the last element so the result has no trailing
            // separator.
            if (i != superClasses.length-1)
                superClassesStr += "  ;  ";
        }
        return superClassesStr;
    }


    /**
     * Clear fields in ClassProperties dialog.
     */
    public void clearClassPropertiesDialog() {
        // Passing null data with the column names drops every row while keeping the Name, Type and
        // Indexed headers.
        model.setDataVector((Object[][])null, columnNames);
        classNameTF.setText("");
        superClassesListTF.setText("");
        codeBaseTF.setText("");
        fifoModeCB.setSelected(false);
        replicationModeCB.setSelected(false);
        extendedMatchingModeCB.setSelected(false);
        objectFormatLabel.setText("");
    }

    /**
     * Set Space Admin to use in Class Properties Panel.
     * @param remoteJSpaceAdmin interface for admin operations on space.
     */
    public void setSpaceAdmin(IRemoteJSpaceAdmin remoteJSpaceAdmin)
    {
        // Replacing the admin also empties the display, so values fetched through a previous admin
        // are not left showing.
        spaceAdmin = remoteJSpaceAdmin;
        clearClassPropertiesDialog();
    }


    /**
     * Set Class Name to use in Class Properties Panel.
     * @param className the class name.
     */
    public void setClassName(String className) {
        // Setting the name does not start a refresh; the worker picks it up the next time the
        // panel's monitor is notified.
        this.className = className;
    }

    /**
     * Get Class Name used in Class Properties Panel.
     * @return Class Name used in Class Properties Panel.
     */
    public String getClassName() {
        return className;
    }
}
