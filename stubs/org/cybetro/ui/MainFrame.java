/*
 * Stand-in for org.cybetro.ui.MainFrame (SQL query tool library, not served by Maven Central): small
 * working replacement written from its callers. The SQL pane the space browser shows: a query editor
 * over a result table, run against the DatabaseConnection set last.
 */
package org.cybetro.ui;

import javax.swing.JPanel;

import org.cybetro.sql.DatabaseConnection;

/** Holds one {@link WorkBench}; getPanel() is the component to place in a window. */
public class MainFrame {

    private final WorkBench workBench = new WorkBench();

    public MainFrame() {
    }

    /** Queries run from now on go to connection. */
    public void setDBConnection(DatabaseConnection connection) {
        workBench.setConnection(connection);
    }

    public DatabaseConnection getDBConnection() {
        return workBench.getConnection();
    }

    public JPanel getPanel() {
        return workBench;
    }

    public WorkBench getWorkBench() {
        return workBench;
    }
}
