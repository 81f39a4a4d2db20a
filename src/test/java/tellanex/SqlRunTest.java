/*
 * Runs SQL scripts through the main window's Run action and checks the log text in the
 * SqlThreadPanel tab each run opens. The run helper writes the script to a temporary .sql file,
 * starts it, finds the tab by file name, waits for the task to end and deletes the file. The log
 * helper reads the tab's editor buffer and then removes the tab. Each script starts with a
 * "#tellanex:" line giving driver, JDBC URL and user, and each test names its own in-memory H2
 * database so that tests share no tables.
 */
package tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import calvovan.sql.SqlThreadPanel;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Run SQL against an in-memory H2 database through the main window. */
public class SqlRunTest {

    /** Runs the script as the Run menu does and returns its result tab once the run has ended. */
    private static SqlThreadPanel run(String script) throws Exception {
        final TellaNex window = TellaNexTest.window();
        final File file = File.createTempFile("i8sql", ".sql");
        try {
            Files.write(file.toPath(), script.getBytes("UTF-8"));
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { window.run(file.getPath(), false); }
            });
            // The tab's title is the file name without its folder.
            SqlThreadPanel panel = panel(window, file.getName());
            panel.getTask().join(20000);
            // This assertion tells a finished run from a join that merely timed out after 20
            // seconds.
            assertFalse("run ended", panel.getTask().isAlive());
            return panel;
        } finally {
            file.delete();
        }
    }

    /**
     * Polls up to 200 times, 50 ms apart, so about 10 seconds, then fails with an AssertionError
     * naming the title.
     */
    private static SqlThreadPanel panel(TellaNex window, String title) throws Exception {
        for (int n = 0; n < 200; n++, Thread.sleep(50))
            for (int i = 0; i < window.outputTabs.getTabCount(); i++)
                if (window.outputTabs.getTitleAt(i).equals(title)
                        && window.outputTabs.getComponentAt(i) instanceof SqlThreadPanel)
                    return (SqlThreadPanel) window.outputTabs.getComponentAt(i);
        throw new AssertionError("no SQL tab " + title);
    }

    /** The tab's log; the tab is closed. */
    private static String log(final SqlThreadPanel panel) throws Exception {
        final TellaNex window = TellaNexTest.window();
        // The text is read before the tab is removed, and the removal runs on the event thread.
        String text = panel.getEditor().getTextBuffer().toString();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { window.outputTabs.remove(panel); }
        });
        return text;
    }

    @Test
    public void scriptShowsSelectedRowsInItsTab() throws Exception {
        String log = log(run("#tellanex:org.h2.Driver#jdbc:h2:mem:i8rows#sa#\n"
            + "CREATE TABLE gyumolcs (id INT, nev VARCHAR(10));\n"
            + "INSERT INTO gyumolcs VALUES (1, 'alma'), (2, 'korte');\n"
            + "SELECT id, nev FROM gyumolcs ORDER BY id;\n"));
        // The two-row INSERT reports 2 altered rows.
        assertTrue(log, log.indexOf(Messages.getString("SqlThread.AlteredRows", "2")) >= 0);
        // The header and rows are matched exactly, padding included, and the row block ends with
        // the "< < < < <" marker.
        assertTrue(log, log.indexOf("-- ID.......1. NEV......1\n") >= 0);
        assertTrue(log, log.indexOf("\n   1           alma      \n   2           korte     \n < < < < <") >= 0);
    }

    @Test
    public void statementAfterSemicolonAndCommentRuns() throws Exception {
        // Semicolons split statements. A ';' inside quotes stays in its statement, comments after
        // a semicolon are dropped, and the last statement runs without a closing semicolon.
        String log = log(run("#tellanex:org.h2.Driver#jdbc:h2:mem:i8split#sa#\n"
            + "SELECT 1 AS a;-- x\nSELECT 'b;c' AS b;/* y */SELECT 3 AS c"));
        assertTrue(log, log.indexOf("SQL>> SELECT 1 AS a\n") >= 0);
        assertTrue(log, log.indexOf("SQL>> SELECT 'b;c' AS b\n") >= 0);
        assertTrue(log, log.indexOf("\n   b;c\n") >= 0);
        assertTrue(log, log.indexOf("SQL>> SELECT 3 AS c\n") >= 0);
    }

    @Test
    public void unboundedTextColumnIsShownWhole() throws Exception {
        // The CLOB column has no declared length; the 300-character value must appear whole,
        // followed directly by a newline.
        String hosszu = "x".repeat(300);
        String log = log(run("#tellanex:org.h2.Driver#jdbc:h2:mem:i23clob#sa#\n"
            + "CREATE TABLE szoveg (s CLOB);\n"
            + "INSERT INTO szoveg VALUES ('alma'), ('" + hosszu + "');\n"
            + "SELECT s FROM szoveg;\n"));
        assertTrue(log, log.indexOf("\n   alma ") >= 0);
        assertTrue(log, log.indexOf("\n   " + hosszu + "\n") >= 0);
    }

    @Test
    public void runClosesEachConnection() throws Exception {
        // The second "#tellanex:" line switches the run to another database through a new
        // connection.
        String log = log(run("#tellanex:org.h2.Driver#jdbc:h2:mem:i23elso#sa#\n"
            + "CREATE TABLE elso (id INT);\n"
            + "#tellanex:org.h2.Driver#jdbc:h2:mem:i23masodik#sa#\n"
            + "CREATE TABLE masodik (id INT);\n"));
        // The log shows that the second CREATE TABLE ran on the second connection and reported 0
        // altered rows.
        assertTrue(log, log.indexOf("SQL>> CREATE TABLE masodik (id INT)\n"
            + Messages.getString("SqlThread.AlteredRows", "0")) >= 0);
        // An in-memory database goes with its last connection, so a closed one has no tables left.
        for (String nev : new String[] {"i23elso", "i23masodik"}) {
            // Reopening by name gives an empty database only if the run closed its connection. A
            // connection left open would keep the table, and the count would be 1.
            Connection con = DriverManager.getConnection("jdbc:h2:mem:" + nev, "sa", "");
            try {
                ResultSet rs = con.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'");
                rs.next();
                assertEquals(nev, 0, rs.getInt(1));
            } finally {
                con.close();
            }
        }
    }

    @Test
    public void badStatementIsLoggedAndNextRuns() throws Exception {
        String log = log(run("#tellanex:org.h2.Driver#jdbc:h2:mem:i8error#sa#\n"
            + "SELECT nincs FROM sehol;\nSELECT 3 AS c;\n"));
        // The failing statement is logged with its own text, and the script goes on to the next
        // one.
        assertTrue(log, log.indexOf(Messages.getString("SqlThread.ErrorExecution", "SELECT nincs FROM sehol")) >= 0);
        assertTrue(log, log.indexOf("SQL>> SELECT 3 AS c\n") >= 0);
    }

    @Test
    public void runningProcessesItemStopsTheScript() throws Exception {
        final TellaNex window = TellaNexTest.window();
        final File file = File.createTempFile("i8stop", ".sql");
        try {
            // The alias maps to Thread.sleep, so the CALL blocks for 3 seconds, which leaves time
            // to stop the script while it runs.
            Files.write(file.toPath(), ("#tellanex:org.h2.Driver#jdbc:h2:mem:i8stop#sa#\n"
                + "CREATE ALIAS ALSZIK FOR 'java.lang.Thread.sleep';\n"
                + "CALL ALSZIK(3000);\nSELECT 'utana' AS szo;\n").getBytes("UTF-8"));
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { window.run(file.getPath(), false); }
            });
            SqlThreadPanel panel = panel(window, file.getName());
            // Waits up to about 10 seconds for the CALL to show in the log, then 300 ms more so
            // the call is under way.
            for (int n = 0; n < 200 && panel.getEditor().getTextBuffer().indexOf("CALL ALSZIK") < 0; n++)
                Thread.sleep(50);
            Thread.sleep(300);
            SwingUtilities.invokeAndWait(new Runnable() {
                // The running menu's first item stops the script.
                public void run() { ((JMenuItem) window.runningMenu.getMenuComponent(0)).doClick(); }
            });
            panel.getTask().join(20000);
            String log = log(panel);
            assertTrue(log, log.indexOf("CALL ALSZIK") >= 0);
            // The absence of "utana" shows that the SELECT after the CALL never ran.
            assertTrue(log, log.indexOf("utana") < 0);
            // Stopping removes the script's item from the running menu.
            assertEquals(0, window.runningMenu.getMenuComponentCount());
        } finally {
            file.delete();
        }
    }
}
