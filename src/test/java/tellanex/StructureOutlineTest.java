/*
 * Checks the side-panel outline built from editor text for SQL, HTML and Java, the sort order of
 * outline items, and StructurePanel's threading. dump renders a tree as one line per node,
 * indented two spaces per level, and the tests compare that with literal strings. For an open
 * editor the outline is rebuilt on a parse thread, so assertOutline polls until the text matches.
 * outline instead parses on the calling thread into a fresh panel. The window and the open and
 * close helpers come from TellaNexTest.
 */
package tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.close;
import static tellanex.TellaNexTest.flushEvents;
import static tellanex.TellaNexTest.onEdt;
import static tellanex.TellaNexTest.open;
import static tellanex.TellaNexTest.window;

import calvovan.strukturapanel.AccessFlags;
import calvovan.strukturapanel.AttributeItem;
import calvovan.strukturapanel.MethodNode;
import calvovan.strukturapanel.NodeComparator;
import calvovan.strukturapanel.SqlStructureParser;
import calvovan.strukturapanel.StructurePanel;
import calvovan.strukturapanel.JavaStructureParser;
import calvovan.szoveg.TextEditorPanel;

import java.io.File;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** The outline of the active editor in the side panel. */
public class StructureOutlineTest {

    /**
     * Walks the tree depth-first, printing each child before that child's subtree; the root itself
     * is not printed. For example, root, then SELECT, then a gives "SELECT\n  a\n".
     */
    private static String dump(DefaultMutableTreeNode node, String indent) {
        String s = "";
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            s += indent + child.getUserObject() + "\n" + dump(child, indent + "  ");
        }
        return s;
    }

    /** Waits for the outline, parsed in its own thread, to read as expected. */
    private static void assertOutline(TextEditorPanel panel, String expected) throws Exception {
        String outline = null;
        // Polls up to 300 times, 50 ms apart, so about 15 seconds, and stops as soon as the
        // outline matches.
        for (int n = 0; n < 300 && !expected.equals(outline); n++, Thread.sleep(50)) {
            try {
                outline = dump(panel.getStructurePanel().getRootNode(), "");
            } catch (RuntimeException e) { // the parse thread is rebuilding it
            }
        }
        assertEquals(expected, outline);
    }

    @Test
    public void sqlOutlineFollowsEditsAndClickMovesCaret() throws Exception {
        File file = File.createTempFile("i5outline", ".sql");
        final TextEditorPanel panel = open(file, "SELECT a\n  FROM t;\nINSERT INTO t VALUES (1);\n");
        try {
            assertTrue("in the side panel", panel.getStructurePanel().isShowing());
            // Each statement keyword becomes a node, and the rest of the statement becomes its
            // children, split at FROM.
            assertOutline(panel, "SELECT\n  a\n  FROM t\nINSERT\n  INTO t VALUES (1)\n");
            SwingUtilities.invokeAndWait(new Runnable() {
                // The new statement lands before the others, as the expected outline shows.
                public void run() { panel.insertText("DELETE FROM u;\n"); }
            });
            assertOutline(panel, "DELETE\n  FROM u\nSELECT\n  a\n  FROM t\nINSERT\n  INTO t VALUES (1)\n");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // After the insert, SELECT is child 1 of the root, and its child 1 is "FROM
                    // t".
                    DefaultMutableTreeNode select = (DefaultMutableTreeNode) panel.getStructurePanel().getRootNode().getChildAt(1);
                    DefaultMutableTreeNode from = (DefaultMutableTreeNode) select.getChildAt(1);
                    panel.getStructurePanel().getTree().setSelectionPath(new TreePath(from.getPath()));
                }
            });
            // Selecting the tree node moves the caret offset, read through getPanelCount, to the
            // start of "FROM t;". This happens within the invokeAndWait, so no wait is needed.
            assertEquals(panel.getText().indexOf("FROM t;"), panel.getPanelCount());
        } finally {
            close(panel, file);
        }
    }

    /** The outline the parser builds for the text, parsed on the calling thread. */
    private static String outline(JavaStructureParser parser, String text) throws Exception {
        window();
        // A fresh panel that is never shown; the parser fills its root node directly.
        StructurePanel panel = new StructurePanel();
        parser.parse(text.toCharArray(), panel);
        return dump(panel.getRootNode(), "");
    }

    @Test(timeout = 20000)
    public void sqlOutlineTakesQuotedValueAtEndOfText() throws Exception {
        // The timeout guards against a parse that never ends on a quote at the end of the text.
        // The second case shows that a lone unterminated quote is still kept as a child.
        assertEquals("DELETE\n  FROM u WHERE b = 'x'\n", outline(new SqlStructureParser(), "DELETE FROM u WHERE b = 'x'"));
        assertEquals("SELECT\n  '\n", outline(new SqlStructureParser(), "SELECT '"));
    }

    @Test
    public void sqlOutlineReportsStatementEndingInOpenComment() throws Exception {
        // UPDAT is not a known statement and the comment never closes. The outline must start with
        // the errors node holding NoDefineText for UPDAT.
        String outline = outline(new SqlStructureParser(), "UPDAT t /* todo *");
        assertTrue(outline, outline.startsWith(Messages.getString("JavaAnalytic.Errors") + "\n  "
            + Messages.format("JavaAnalytic.NoDefineText", "UPDAT") + "\n"));
    }

    @Test
    public void outlineModelChangesOnEventThread() throws Exception {
        window();
        // A standalone panel; the listener below watches its own tree model.
        final StructurePanel panel = new StructurePanel();
        onEdt(new Runnable() {
            public void run() { panel.setParser(new SqlStructureParser()); }
        });
        // A Vector is used because the listener may add to it from any thread.
        final Vector onEventThread = new Vector();
        panel.getTreeModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { onEventThread.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread())); }
            public void treeNodesInserted(TreeModelEvent e) { treeNodesChanged(e); }
            public void treeNodesRemoved(TreeModelEvent e) { treeNodesChanged(e); }
            public void treeStructureChanged(TreeModelEvent e) { treeNodesChanged(e); }
        });
        // loadSource is called from the test thread, not the event thread, yet the tree model must
        // change on the event thread.
        panel.loadSource("SELECT a;".toCharArray());
        // Waits up to about 5 seconds for the first event, then flushes pending events so any
        // later ones arrive before the check. The check expects exactly one change, made on the
        // event thread.
        for (int n = 0; n < 100 && onEventThread.isEmpty(); n++) Thread.sleep(50);
        flushEvents();
        assertEquals("[true]", onEventThread.toString());
    }

    @Test(timeout = 20000)
    public void loadSourceDropsTextWhileParseRuns() throws Exception {
        window();
        final CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        final Vector parsed = new Vector();
        final StructurePanel panel = new StructurePanel();
        // This parser records each text it receives and then blocks on the release latch, keeping
        // a parse running until the test lets it go.
        panel.setParser(new JavaStructureParser() {
            public void parse(char[] text, StructurePanel tree) {
                parsed.add(new String(text));
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        });
        try {
            panel.loadSource("a".toCharArray());
            assertTrue(started.await(5, TimeUnit.SECONDS));
            // A second loadSource from another thread must return within 2 seconds while the first
            // parse is blocked.
            Thread second = new Thread() {
                public void run() { panel.loadSource("b".toCharArray()); }
            };
            second.start();
            second.join(2000);
            assertFalse("waits for the running parse", second.isAlive());
        } finally {
            // Releasing in finally lets the blocked parse thread end even when an assertion fails.
            release.countDown();
        }
        flushEvents();
        // Only "a" was parsed: "b", loaded while the parse ran, was dropped rather than queued.
        assertEquals("[a]", parsed.toString());
    }

    @Test
    public void htmlOutlineReportsUnmatchedTag() throws Exception {
        File file = File.createTempFile("i5outline", ".html");
        // The div never closes, so the outline opens with a WantEnd error for /div. The elements
        // then follow, with their attributes and quoted text as children.
        TextEditorPanel panel = open(file, "<title>T</title>\n<div class=\"x\">open\n");
        try {
            assertOutline(panel, Messages.getString("JavaAnalytic.Errors") + "\n  "
                + Messages.format("JavaAnalytic.WantEnd", "/div") + "\ntitle\n  \"T\"\ndiv\n  class=\"x\"\n  \"open\"\n");
        } finally {
            close(panel, file);
        }
    }

    @Test
    public void javaOutlineGivesItsErrorNode() throws Exception {
        File file = File.createTempFile("i5outline", ".java");
        TextEditorPanel panel = open(file, "package a;\n\npublic class B {\n  int c;\n}\n");
        try {
            // For this source the expected outline holds only the errors node with the
            // WriteClassInterface message.
            assertOutline(panel, Messages.getString("JavaAnalytic.Errors") + "\n  "
                + Messages.getString("JavaAnalytic.WriteClassInterface") + "\n");
        } finally {
            close(panel, file);
        }
    }

    /**
     * Wraps each item in a NodeComparator around a new tree node, sorts with Collections.sort and
     * joins the user objects' strings, each followed by a space. The method item prints as "b()".
     */
    private static String sorted(Vector items) {
        Vector nodes = new Vector();
        for (int i = 0; i < items.size(); i++)
            nodes.add(new NodeComparator(new DefaultMutableTreeNode(items.get(i))));
        Collections.sort(nodes);
        String s = "";
        for (int i = 0; i < nodes.size(); i++)
            s += ((NodeComparator) nodes.get(i)).getNode().getUserObject() + " ";
        return s;
    }

    @Test
    public void sortFollowsVisibleTypeAndAlphabeticSettings() {
        // The three settings are static, so they are saved here and restored in finally.
        boolean visible = AppSettings.javaStructureVisible, type = AppSettings.javaStructureType,
            alphabetic = AppSettings.javaStructureAlphabetic;
        Vector items = new Vector();
        // The attributes a and c differ only in their AccessFlags value and their name.
        items.add(new AttributeItem(new AccessFlags(2), "int", "a", 0));
        items.add(new AttributeItem(new AccessFlags(1), "int", "c", 0));
        items.add(new MethodNode(new AccessFlags(1), "", "b", 0));
        try {
            AppSettings.javaStructureVisible = AppSettings.javaStructureType = AppSettings.javaStructureAlphabetic = true;
            // With all three settings on, the method comes first, then c before a, an order set by
            // the flags rather than by the name.
            assertEquals("b() c a ", sorted(items));
            AppSettings.javaStructureVisible = false;
            // With the visibility setting off, the method still comes first and the attributes
            // follow alphabetically.
            assertEquals("b() a c ", sorted(items));
            AppSettings.javaStructureType = false;
            // With type grouping off as well, the order is purely alphabetical.
            assertEquals("a b() c ", sorted(items));
            AppSettings.javaStructureAlphabetic = false;
            // With all three settings off the items compare as equal, and the stable sort keeps
            // the order in which they were added.
            assertEquals("a c b() ", sorted(items));
        } finally {
            AppSettings.javaStructureVisible = visible;
            AppSettings.javaStructureType = type;
            AppSettings.javaStructureAlphabetic = alphabetic;
        }
    }
}
