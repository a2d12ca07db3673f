package org.cybetro.core.jetfire;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.cybetro.core.SystemConfig;
import org.cybetro.sql.JDBCUtilities;
import org.cybetro.util.BasicUtilities;
import org.cybetro.util.StringUtilities;

/**
 * This plugin simply performs a Static Mapping (or a direct map) of data in a data source field
 * field to a column field in a user selected target table.
 */
public class MapperPlugin extends AbstractImportPlugin
{
  /** Model that holds the column names as they appear in the internal tables. */
  private DefaultComboBoxModel mdlColumns = new DefaultComboBoxModel();

  /** JComboBox used to select the name of the column in our source table data. */
  private JComboBox jcbColumns = new JComboBox(mdlColumns);

  /** JComboBox to display all of the SQL types we support. */
  private JComboBox jcbTypes = new JComboBox();

  /** Used to enter in text options. */
  private JTextField txtIOptions = new JTextField();

  /** Stored our database's native type map. */
  private HashMap nativeTypes = null;

  // Various keys used for serializing...
  private static final String KEY_SQL_TYPE = "sqltype";
  /**
   * The entry keeps the type's display name under this key so setEntry can reselect it, and the
   * numeric type code under KEY_SQL_TYPE for the processor.
   */
  private static final String KEY_SELECTED = "selection";
  private static final String KEY_COLUMN_REF = "column-ref";
  private static final String KEY_OPTIONS = "options";

  /**
   * A static mapper allows one to change their selection by default.
   * 
   * @see AbstractImportPlugin#canChangeSelection()
   */
  public boolean canChangeSelection()
  {
    return (true);
  }

  /**
   * 
   * @see AbstractImportPlugin#handleDataModelChange(TableModel)
   */
  public void handleDataModelChange(TableModel tm)
  {
    int columns = tm.getColumnCount();
    String[] columnNames = new String[columns];

    for (int i = 0; i < columns; i++)
      columnNames[i] = tm.getColumnName(i);

    // Names are sorted case-insensitively, so "id", "Name", "zip" appear in that order.
    Arrays.sort(columnNames, String.CASE_INSENSITIVE_ORDER);

    mdlColumns.removeAllElements();

    for (int i = 0; i < columns; i++)
      mdlColumns.addElement(columnNames[i]);

    // Selecting index 0 in an empty combo box throws, so the first column is only preselected when
    // one exists.
    if (columns >= 1)
      jcbColumns.setSelectedIndex(0);
  }

  /**
   * 
   * @see AbstractImportPlugin#handleColumnSelectionChange(String, String)
   */
  public void handleColumnSelectionChange(String destination, String columnSelection)
  {
    // No need to change default selection
  }

  /**
   * 
   * @see AbstractImportPlugin#handleTableSelectionChange(String, String)
   */
  public void handleTableSelectionChange(String tableName, String columnName)
  {
    // Same as above.
  }

  /**
   * Returns the entry associated with this static mapping.
   * 
   */
  public ImportConfig.Entry createEntry()
  {
    ImportConfig.Entry entry = new ImportConfig.Entry(this);

    Object elem = jcbColumns.getSelectedItem();

    if (elem != null)
      entry.put(KEY_COLUMN_REF, elem);
    else
      entry.put(KEY_COLUMN_REF, "null"); //$NON-NLS-1$

    elem = jcbTypes.getSelectedItem();

    if (elem != null)
    {
      entry.put(KEY_SELECTED, elem);

      // nativeTypes is filled by installEditor, so that must run before createEntry. The native
      // map is keyed by the display names shown in jcbTypes.
      if (!nativeTypes.isEmpty())
        entry.put(KEY_SQL_TYPE, nativeTypes.get(elem));
      else
        entry.put(KEY_SQL_TYPE, new Integer(JDBCUtilities.getTypeforName((String) elem)));
    }

    else
      entry.put(KEY_SQL_TYPE, new Integer(Types.VARCHAR));

    entry.setProperty(KEY_OPTIONS, txtIOptions.getText());

    return (entry);
  }

  /**
   * Retrieves the entry for which we are editing and reconstitutes it.
   */
  public void setEntry(ImportConfig.Entry entry)
  {
    // installEditor replaces jcbTypes, so this only shows in the editor if it runs afterwards. An
    // item missing from a non-editable combo box leaves its selection unchanged.
    jcbColumns.setSelectedItem(entry.get(KEY_COLUMN_REF));
    jcbTypes.setSelectedItem(entry.get(KEY_SELECTED));
    txtIOptions.setText(entry.getProperty(KEY_OPTIONS, ""));
  }

  /**
   * Create a GUI which allows the user to select which column to map their data to...
   */
  public void installEditor(Container cntrParent)
  {
    // An empty native map means the generic SQL type list is offered instead.
    nativeTypes = JDBCUtilities.getNativeTypeMap(connection.getDatabaseInformation());

    if (nativeTypes.isEmpty())
      jcbTypes = new JComboBox(JDBCUtilities.getSQLTypes(true));

    else
    {
      // Sort the native type names for display
      Object[] names = nativeTypes.keySet().toArray(new String[0]);
      // The cast holds because toArray(new String[0]) returns a String[].
      Arrays.sort((String[]) names, String.CASE_INSENSITIVE_ORDER);

      jcbTypes = new JComboBox((String[]) names);
    }

    cntrParent.setLayout(new GridBagLayout());

    constrain(0, 0, 1, 3, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE);

    cntrParent.add(Box.createHorizontalStrut(16), UI_CONSTRAINT);

    constrain(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE);

    cntrParent.add(new JLabel(BasicUtilities.getString("Import_Source_Column")), UI_CONSTRAINT); //$NON-NLS-1$

    constrain(2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);

    cntrParent.add(jcbColumns, UI_CONSTRAINT);

    constrain(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE);

    cntrParent.add(new JLabel(BasicUtilities.getString("Import_SQL_Type")), //$NON-NLS-1$
        UI_CONSTRAINT);

    constrain(2, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);

    cntrParent.add(jcbTypes, UI_CONSTRAINT);

    constrain(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE);

    cntrParent.add(new JLabel(BasicUtilities.getString("Import_Type_Options")), //$NON-NLS-1$
        UI_CONSTRAINT);

    constrain(2, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);

    cntrParent.add(txtIOptions, UI_CONSTRAINT);

    constrain(3, 0, 1, 3, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE);

    cntrParent.add(Box.createHorizontalStrut(16), UI_CONSTRAINT);

    // The vertical glue in the last row takes up the extra height, so the fields stay at the top.
    constrain(0, 3, 4, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL);

    cntrParent.add(Box.createVerticalGlue(), UI_CONSTRAINT);
  }

  /**
   * Creates the required static mapper processor.
   * 
   */
  public ImportProcessor createProcessor()
  {
    return (new StaticMapperProcessor());
  }

  /**
   * Returns the localized description of this mapper.
   * 
   * @see AbstractImportPlugin#getDescription()
   */
  public String getDescription()
  {
    return (BasicUtilities.getString("Import_Map_Data")); //$NON-NLS-1$
  }

  /**
   * This class is used during the actual processing cycle while importing data. It basically just
   * performs a mapping process on a pre-specified static value.
   * 
   */
  static private class StaticMapperProcessor implements ImportProcessor
  {
    public boolean canSkip()
    {
      return (false);
    }

    private int sqltype = Types.OTHER;
    private String options = "";

    private String preferredColumn = "";

    /**
     * @see ImportProcessor#prepareImport(int, int, java.util.Map, java.sql.PreparedStatement,
     *      int)
     */
    public int prepareImport(int rowNo, int parameterIndex, Map rowMap,
        PreparedStatement pStatement, int dbtype)
      throws SQLException
    {
      // A column name missing from the row gives null here.
      Object feed = rowMap.get(preferredColumn);

      try
      {
        // With options, the value is converted to text (null becomes "") and processed. A null
        // result falls back to the raw value, which is then bound with dbtype rather than sqltype.
        if (options.length() >= 1)
        {
          feed = StringUtilities.processString((feed == null ? "" : feed.toString()), //$NON-NLS-1$
              sqltype, options);

          if (feed == null)
            feed = rowMap.get(preferredColumn);

          JDBCUtilities.configurePreparedStatement(pStatement, parameterIndex, feed, dbtype, false);
        }

        else
        {
          // The empty pattern is replaced only when the configuration has a format for this SQL
          // type.
          SimpleDateFormat dateFormatter = new SimpleDateFormat(""); //$NON-NLS-1$

          String sqlformat = SystemConfig.getInstance().getFormatForSQLType(sqltype);

          if (sqlformat != null)
            dateFormatter.applyLocalizedPattern(sqlformat);

          JDBCUtilities.configurePreparedStatement(pStatement, parameterIndex, JDBCUtilities
              .convertValue(rowMap.get(preferredColumn), sqltype, dateFormatter), sqltype, false);
        }

        // Each call consumes one parameter and always reports 0.
        return (0);
      }

      catch (ParseException pe)
      {
        // The parse failure is reported, then rethrown as an SQLException carrying only its
        // message.
        BasicUtilities.HandleException(pe);
        throw new SQLException(pe.getMessage());
      }
    }

    /**
     * Reads the source column, SQL type and options from the given entry.
     */
    public void setEntry(ImportConfig.Entry e)
    {
      preferredColumn = e.getProperty(KEY_COLUMN_REF, "");
      // KEY_SQL_TYPE must be present and numeric, or this throws.
      sqltype = Integer.parseInt(e.get(KEY_SQL_TYPE).toString());
      options = e.getProperty(KEY_OPTIONS, "");
    }
  }
}
