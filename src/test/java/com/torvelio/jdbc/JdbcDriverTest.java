/*
 * Runs SQL through the space-backed JDBC driver in two ways: in-process with a url-form JDBC URL,
 * and over a socket to a QueryProcessor started in this JVM with an ip-form URL. exercise holds
 * the shared create, insert, query, update and delete script, so both paths run the same
 * statements on different table names. The other tests each use a space of their own and cover a
 * partitioned cluster view, SYSTABLES, self-joins, conditions within a row and repeated-column
 * conditions. They also test the parser's SelectQuery directly, both its validateEntry and its
 * clone. connectWhenListening retries because the processor opens its port after its constructor
 * returns.
 */
package com.torvelio.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.jdbc.driver.GConnection;
import com.torvelio.jdbc.parser.LiteralNode;

/**
 * The JDBC driver over a space: embedded (jdbc:mileren:url:/./space) and through the stand-alone
 * query processor (jdbc:mileren:ip:host:port).
 */
public class JdbcDriverTest {

    @Test
    public void theEmbeddedDriverRunsSqlOnASpace() throws Exception {
        // DriverManager picks the driver by URL prefix; the space is reached from the /./ URL
        // alone, and the test never starts it separately.
        Connection con = DriverManager.getConnection("jdbc:mileren:url:/./jdbcDriverTestSpace");
        try {
            exercise(con, "Person");
        } finally {
            con.close();
        }
    }

    @Test
    public void theStandAloneQueryProcessorAnswersOverItsSocket() throws Exception {
        Properties props = new Properties();
        // Starts from the shipped QueryProcessor.properties and overrides only the space URL and
        // the port; the port must match the one in the connect URL below.
        props.load(getClass().getResourceAsStream("/config/qp/QueryProcessor.properties"));
        props.setProperty("SPACE_URL", "/./jdbcQpTestSpace");
        props.setProperty("PORT", "2913");
        QueryProcessor qp = new QueryProcessor(props, true);
        try {
            Connection con = connectWhenListening("jdbc:mileren:ip:localhost:2913");
            try {
                exercise(con, "City");
            } finally {
                con.close();
            }
        } finally {
            // Stops the processor even when the script fails.
            qp.stopQp();
        }
    }

    @Test
    public void aSocketConnectionRunsOnTheClusterViewWhenAskedTo() throws Exception {
        // Each member gets its own container through %d; together they form a two-partition
        // cluster with ids 1 and 2, and the processor is bound to member 1.
        String member = "java://localhost/jdbcQpClu_container%d/jdbcQpClu";
        IJSpace a = (IJSpace) SpaceFinder.find(String.format(member, 1) + "?cluster_schema=partitioned&total_members=2&id=1");
        IJSpace b = (IJSpace) SpaceFinder.find(String.format(member, 2) + "?cluster_schema=partitioned&total_members=2&id=2");
        Properties props = new Properties();
        props.load(getClass().getResourceAsStream("/config/qp/QueryProcessor.properties"));
        props.setProperty("SPACE_URL", String.format(member, 1));
        props.setProperty("PORT", "2914");
        QueryProcessor qp = new QueryProcessor(props, true);
        try {
            GConnection con = (GConnection) connectWhenListening("jdbc:mileren:ip:localhost:2914");
            Statement st = con.createStatement();
            // With single-space use off, statements run on the cluster view: the ten inserts are
            // spread across both partitions, and COUNT sees all 10.
            con.setUseSingleSpace(false);
            st.executeUpdate("CREATE TABLE Town (name VARCHAR(20) INDEX)");
            for (int i = 0; i < 10; i++)
                st.executeUpdate("INSERT INTO Town VALUES ('t" + i + "')");
            assertEquals(10, single(st.executeQuery("SELECT COUNT(*) FROM Town")));
            // Counting on member 1 alone must give strictly between 0 and 10 rows, which shows
            // both partitions got some.
            con.setUseSingleSpace(true);
            int onMember1 = single(st.executeQuery("SELECT COUNT(*) FROM Town"));
            assertTrue("member 1 holds " + onMember1, onMember1 > 0 && onMember1 < 10);
            con.close();
        } finally {
            qp.stopQp();
            // The members are shut down after the processor that uses member 1.
            SpaceTestSupport.shutdown(a);
            SpaceTestSupport.shutdown(b);
        }
    }

    @Test
    public void systablesListsTheClassesOfTheSpace() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:mileren:url:/./jdbcSysTablesTestSpace");
        try {
            Statement st = con.createStatement();
            // Each table gets a row so that its class exists in the space; the fresh space must
            // then list exactly these two, with Boat before Car by the ORDER BY.
            for (String table : new String[]{"Car", "Boat"}) {
                st.executeUpdate("CREATE TABLE " + table + " (name VARCHAR(20))");
                st.executeUpdate("INSERT INTO " + table + " VALUES ('x')");
            }
            ResultSet rs = st.executeQuery("SELECT * FROM SYSTABLES ORDER BY TABLE_NAME");
            List<String> names = new ArrayList<String>();
            while (rs.next())
                names.add(rs.getString("TABLE_NAME"));
            assertEquals(Arrays.asList("Boat", "Car"), names);
        } finally {
            con.close();
        }
    }

    @Test
    public void aSelfJoinShowsEachAliasOwnRow() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:mileren:url:/./jdbcSelfJoinTestSpace");
        try {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE Emp (name VARCHAR(20), boss VARCHAR(20))");
            st.executeUpdate("INSERT INTO Emp VALUES ('ann', 'bob')");
            st.executeUpdate("INSERT INTO Emp VALUES ('bob', 'cid')");
            st.executeUpdate("CREATE TABLE Dept (dname VARCHAR(20))");
            // The same single row is expected whether or not the FROM list also names Dept, a
            // table with no rows that the WHERE clause never mentions.
            for (String from : new String[]{"Emp e, Emp m", "Dept d, Emp e, Emp m"}) {
                // Only bob appears both as a boss and as a name, so the one matching pair is e=ann
                // and m=bob, giving e.name ann and m.boss cid; this proves each alias reads its
                // own row.
                ResultSet rs = st.executeQuery("SELECT e.name, m.boss FROM " + from + " WHERE e.boss = m.name");
                assertTrue(from, rs.next());
                assertEquals(from, "ann", rs.getString(1));
                assertEquals(from, "cid", rs.getString(2));
                assertFalse(from, rs.next());
            }
        } finally {
            con.close();
        }
    }

    @Test
    public void aConditionOnTwoColumnsOfOneTableComparesEachRowWithItself() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:mileren:url:/./jdbcRowConditionTestSpace");
        try {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE Stock (name VARCHAR(20), total INTEGER, stuff INTEGER)");
            st.executeUpdate("CREATE TABLE Shop (city VARCHAR(20))");
            st.executeUpdate("INSERT INTO Stock VALUES ('ann', 10, 5)");
            st.executeUpdate("INSERT INTO Stock VALUES ('bob', 3, 7)");
            st.executeUpdate("INSERT INTO Shop VALUES ('rome')");
            // Qualified or not, the condition compares total with stuff within the same Stock row:
            // ann has 10 >= 5 and matches, bob has 3 >= 7 and does not. Shop has one row, so ann
            // appears exactly once.
            for (String where : new String[]{"A.total >= A.stuff", "total >= stuff"}) {
                ResultSet rs = st.executeQuery("SELECT A.name FROM Stock A, Shop S WHERE " + where);
                assertTrue(where, rs.next());
                assertEquals(where, "ann", rs.getString(1));
                assertFalse(where, rs.next());
            }
        } finally {
            con.close();
        }
    }

    @Test
    public void aBracketedConditionOnAColumnAlreadyInTheTemplateStillSelects() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:mileren:url:/./jdbcRepeatedColumnTestSpace");
        try {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE Pet (name VARCHAR(20), age INTEGER, city VARCHAR(20))");
            st.executeUpdate("INSERT INTO Pet VALUES ('ann', 30, 'rome')");
            st.executeUpdate("INSERT INTO Pet VALUES ('bob', 20, 'rome')");
            // Both rows pass age > 10 and city rome, so each bracketed second condition on age
            // must keep only bob: 20 is not 30, is below 25, is at most 20 and equals 20.
            for (String cond : new String[]{"age <> 30", "age < 25", "age <= 20", "age = 20"}) {
                ResultSet rs = st.executeQuery("SELECT name FROM Pet WHERE age > 10 AND (" + cond + " AND city = 'rome')");
                assertTrue(cond, rs.next());
                assertEquals(cond, "bob", rs.getString(1));
                assertFalse(cond, rs.next());
            }
            // The reverse case: age < 99 together with age >= 25 keeps only ann, at 30.
            ResultSet rs = st.executeQuery("SELECT name FROM Pet WHERE age < 99 AND (age >= 25 AND city = 'rome')");
            assertTrue(rs.next());
            assertEquals("ann", rs.getString(1));
            assertFalse(rs.next());
        } finally {
            con.close();
        }
    }

    @Test
    public void aConditionValidatesAnEntryAsTheQuerySelectsIt() throws Exception {
        // The statement is parsed without any connection, and its WHERE tree is evaluated against
        // ExternalEntry objects whose values pair with names by position: cid with age 40
        // satisfies age > 30, bob with age 20 does not.
        SelectQuery q = (SelectQuery) new SqlParser(
                new StringReader("SELECT name FROM Person WHERE age > 30")).parseStatement();
        String[] names = {"name", "age"};
        assertTrue(q.expTree.validateEntry(new ExternalEntry("Person", new Object[]{"cid", 40}, names)));
        assertFalse(q.expTree.validateEntry(new ExternalEntry("Person", new Object[]{"bob", 20}, names)));
    }

    @Test
    public void otherUrlsAreNotTheDrivers() throws Exception {
        // Returning null for a URL that is not its own follows the JDBC contract that lets
        // DriverManager try other drivers.
        assertEquals(null, new com.torvelio.jdbc.driver.GDriver().connect("jdbc:other:x", new Properties()));
    }

    @Test
    public void aClonedQueryHasItsOwnConditionTree() throws Exception {
        SelectQuery original = (SelectQuery) new SqlParser(
                new StringReader("SELECT name FROM Person WHERE age > ?")).parseStatement();
        // The ? is parsed into a LiteralNode, the right child of the root comparison; filling it
        // on the copy with 25 must leave the original's literal null, so clone copies the tree
        // down to its literals.
        SelectQuery copy = (SelectQuery) original.clone();
        copy.expTree.prepareValues(new Object[]{Integer.valueOf(25)});
        LiteralNode orig = (LiteralNode) original.expTree.getRightChild();
        LiteralNode cloned = (LiteralNode) copy.expTree.getRightChild();
        assertEquals(Integer.valueOf(25), cloned.getValue());
        assertEquals(null, orig.getValue());
    }

    private void exercise(Connection con, String table) throws SQLException {
        Statement st = con.createStatement();
        // Three rows go in through the implicit column list, an explicit one and a prepared
        // insert: ann 30 paris, bob 20 rome, cid 40 rome. Each executeUpdate reports one row.
        st.executeUpdate("CREATE TABLE " + table + " (name VARCHAR(20), age INTEGER, city VARCHAR(20))");
        assertEquals(1, st.executeUpdate("INSERT INTO " + table + " VALUES ('ann', 30, 'paris')"));
        assertEquals(1, st.executeUpdate("INSERT INTO " + table + " (name, age, city) VALUES ('bob', 20, 'rome')"));
        PreparedStatement ins = con.prepareStatement("INSERT INTO " + table + " VALUES (?, ?, ?)");
        ins.setString(1, "cid");
        ins.setInt(2, 40);
        ins.setString(3, "rome");
        assertEquals(1, ins.executeUpdate());

        // city rome yields bob and cid, and DESC on age puts cid (40) first.
        ResultSet rs = st.executeQuery("SELECT name, age FROM " + table + " WHERE city = 'rome' ORDER BY age DESC");
        assertTrue(rs.next());
        assertEquals("cid", rs.getString(1));
        assertEquals(40, rs.getInt(2));
        assertTrue(rs.next());
        assertEquals("bob", rs.getString(1));
        assertFalse(rs.next());

        assertEquals(3, single(st.executeQuery("SELECT COUNT(*) FROM " + table)));
        // age > 21 keeps ann (30) and cid (40), so MAX is 40; age > 99 matches nothing, and COUNT
        // gives 0 rather than no row.
        assertEquals(40, single(st.executeQuery("SELECT MAX(age) FROM " + table + " WHERE age > 21")));

        // The parameter 25 keeps ann and cid, which come back in name order.
        PreparedStatement sel = con.prepareStatement("SELECT name FROM " + table + " WHERE age > ? ORDER BY name");
        sel.setInt(1, 25);
        rs = sel.executeQuery();
        assertTrue(rs.next());
        assertEquals("ann", rs.getString(1));
        assertTrue(rs.next());
        assertEquals("cid", rs.getString(1));
        assertFalse(rs.next());

        assertEquals(0, single(st.executeQuery("SELECT COUNT(*) FROM " + table + " WHERE age > 99")));

        // The update touches only ann, making her age 31; the delete removes bob and cid, both in
        // rome, leaving one row.
        assertEquals(1, st.executeUpdate("UPDATE " + table + " SET age = 31 WHERE name = 'ann'"));
        assertEquals(31, single(st.executeQuery("SELECT age FROM " + table + " WHERE name = 'ann'")));
        assertEquals(2, st.executeUpdate("DELETE FROM " + table + " WHERE city = 'rome'"));
        assertEquals(1, single(st.executeQuery("SELECT COUNT(*) FROM " + table)));

        try {
            // A misspelled keyword fails in the parser; the SQLException carries a fixed error
            // code and a message naming the offending token.
            st.executeQuery("SELEC * FROM " + table);
            fail("a bad statement is refused");
        } catch (SQLException expected) {
            assertEquals(-201, expected.getErrorCode());
            assertTrue(expected.getMessage(), expected.getMessage().contains("Encountered \"SELEC\""));
        }
    }

    /** the processor's listener thread opens its port a moment after the constructor returns */
    private static Connection connectWhenListening(String url) throws Exception {
        // Up to 51 attempts are made 100 ms apart, about five seconds in all, and the last failure
        // is rethrown unchanged.
        for (int i = 0; ; i++) {
            try {
                return DriverManager.getConnection(url);
            } catch (SQLException e) {
                if (i == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    private static int single(ResultSet rs) throws SQLException {
        assertTrue(rs.next());
        // The first column of the first row is read as a Number, so COUNT, MAX and plain int
        // columns work whatever numeric type the driver returns; further rows are not checked.
        return ((Number) rs.getObject(1)).intValue();
    }
}
