/*
 * Stand-in for the work bench of org.cybetro.ui.MainFrame (SQL query tool library, not served by Maven
 * Central): small working replacement written from its callers. Query editor, Run button, result table
 * and status line, executing SQL over JDBC.
 */
package org.cybetro.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.cybetro.sql.DatabaseConnection;

/**
 * A query runs in a background thread on the current connection: a result set fills the table
 * (all rows, column labels as headers), an update shows its count, an error its message, in the
 * status line.
 */
public class WorkBench extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JLabel title = new JLabel(" ");
    private final JTextArea queryArea = new JTextArea(5, 60);
    private final DefaultTableModel resultModel = new DefaultTableModel() {
        private static final long serialVersionUID = 1L;

        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable resultTable = new JTable(resultModel);
    private final JLabel status = new JLabel(" ");
    private final JButton runButton = new JButton("Run");
    private volatile DatabaseConnection connection;

    public WorkBench() {
        super(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(runButton);
        top.add(title, BorderLayout.NORTH);
        top.add(new JScrollPane(queryArea), BorderLayout.CENTER);
        top.add(buttons, BorderLayout.SOUTH);
        resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, new JScrollPane(resultTable));
        split.setResizeWeight(0.25);
        add(split, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                execute(queryArea.getText());
            }
        });
    }

    void setConnection(DatabaseConnection connection) {
        this.connection = connection;
    }

    DatabaseConnection getConnection() {
        return connection;
    }

    /** Puts query in the editor under the heading name, without running it. */
    public void setQueryString(String name, String query) {
        title.setText(name == null ? " " : name);
        queryArea.setText(query);
    }

    /** Puts query in the editor under the heading name and runs it. */
    public void runQuery(String name, String query) {
        setQueryString(name, query);
        execute(query);
    }

    private void showStatus(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                status.setText(text);
            }
        });
    }

    private void execute(final String sql) {
        final DatabaseConnection dbc = connection;
        if (sql == null || sql.trim().length() == 0) {
            showStatus("No query.");
            return;
        }
        if (dbc == null) {
            showStatus("Not connected.");
            return;
        }
        runButton.setEnabled(false);
        status.setText("Running...");
        Thread t = new Thread("SQL query") {
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    Connection c = dbc.getConnection();
                    Statement st = c.createStatement();
                    try {
                        if (st.execute(sql.trim())) {
                            ResultSet rs = st.getResultSet();
                            try {
                                showResult(rs, start);
                            } finally {
                                rs.close();
                            }
                        } else {
                            final int count = st.getUpdateCount();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    resultModel.setDataVector(new Vector<Vector<Object>>(), new Vector<Object>());
                                }
                            });
                            showStatus(count + " row(s) affected (" + (System.currentTimeMillis() - start) + " ms).");
                        }
                    } finally {
                        st.close();
                    }
                } catch (SQLException e) {
                    showStatus("Error: " + e.getMessage());
                } catch (RuntimeException e) {
                    showStatus("Error: " + e);
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            runButton.setEnabled(true);
                        }
                    });
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void showResult(ResultSet rs, long start) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        final Vector<Object> columns = new Vector<Object>();
        for (int i = 1; i <= n; i++)
            columns.add(md.getColumnLabel(i));
        final Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        while (rs.next()) {
            Vector<Object> row = new Vector<Object>(n);
            for (int i = 1; i <= n; i++)
                row.add(rs.getObject(i));
            rows.add(row);
        }
        final long took = System.currentTimeMillis() - start;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                resultModel.setDataVector(rows, columns);
                status.setText(rows.size() + " row(s) (" + took + " ms).");
            }
        });
    }
}
