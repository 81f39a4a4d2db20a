/*
 * Checks the help windows reached from the main window. These are the help pages the sources name,
 * the Help frame's links with back and forward, a dialog's Help button, the JDK help tree built
 * from a docs folder, and the start-up warning box. setUp records four AppSettings values.
 * tearDown hides every other showing window, writes those values back, saves the settings and
 * deletes any docs folder a test made. Buttons are clicked through SwingUtilities.invokeAndWait,
 * so a click's action has run before the next assertion.
 */
package eltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.clickLater;
import static tellanex.TellaNexTest.delete;
import static tellanex.TellaNexTest.flushEvents;
import static tellanex.TellaNexTest.menuItem;

import calvovan.filepanel.FileNode;
import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Help menu, the dialogs' Help buttons and the start-up warning, used from the main window.
 */
public class HelpWindowsTest {

    private TellaNex window;
    /**
     * Values from setUp that tearDown writes back.
     */
    private boolean startupHelp, startupWarnings;
    private String jdkHelpPath, jdkHelpUrl;
    /**
     * Set only by the JDK help test and null otherwise, so tearDown deletes a folder only when one
     * was made.
     */
    private File docs;

    @Before
    public void setUp() throws Exception {
        window = tellanex.TellaNexTest.window();
        startupHelp = AppSettings.showStartupHelp;
        startupWarnings = AppSettings.showStartupWarnings;
        jdkHelpPath = AppSettings.jdkHelpPath;
        jdkHelpUrl = AppSettings.jdkHelpUrl;
    }

    /** Hides what a failed test left open and puts the settings back. */
    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] != window && windows[i].isShowing()) windows[i].setVisible(false);
            }
        });
        AppSettings.showStartupHelp = startupHelp;
        AppSettings.showStartupWarnings = startupWarnings;
        AppSettings.jdkHelpPath = jdkHelpPath;
        AppSettings.jdkHelpUrl = jdkHelpUrl;
        // markModified makes saveSettingsIfChanged write, so the stored settings hold the restored
        // values.
        AppSettings.markModified();
        AppSettings.saveSettingsIfChanged();
        if (docs != null) delete(docs);
    }

    @Test
    public void everyHelpPageTheCodeOpensIsBundled() throws Exception {
        Set names = new TreeSet();
        // Matches either a pair of "html/index.html" and a quoted page name, with the name in
        // group 1, or one quoted "html/x.html", with x.html in group 2.
        Pattern p = Pattern.compile("\"html/index.html\",\\s*\"(\\w+\\.html)\"|\"html/(\\w+\\.html)\"");
        // The relative path is resolved from the working directory, so the test must run from the
        // project root.
        collectPages(new File("src/main/java"), p, names);
        // Requiring at least 16 names makes a pattern that finds nothing fail here and not pass
        // silently.
        assertTrue(names.toString(), names.size() >= 16);
        for (Object name : names)
            assertNotNull("html/" + name, TellaNex.class.getResource("html/" + name));
    }

    @Test
    public void helpMenuFollowsLinksBackAndForwardAndKeepsTheStartUpBox() throws Exception {
        // The start-up box starts off, so ticking it below must turn the setting on.
        AppSettings.showStartupHelp = false;
        click(menuItem("Menu.Help.Help"));
        final HelpFrame frame = (HelpFrame) await(HelpFrame.class);
        final HtmlViewPanel panel = frame.helpPanel;
        assertTrue(panel.htmlPane.getPage().toString().endsWith("html/index.html"));
        final URL[] link = new URL[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    HTMLDocument doc = (HTMLDocument) panel.htmlPane.getDocument();
                    // Takes the href of the first A tag on the index page and resolves it against
                    // the document base.
                    String href = (String) doc.getIterator(HTML.Tag.A).getAttributes().getAttribute(HTML.Attribute.HREF);
                    link[0] = new URL(doc.getBase(), href);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // An ACTIVATED event is what a click on the link sends, and the panel loads its
                // URL.
                panel.htmlPane.fireHyperlinkUpdate(
                        new HyperlinkEvent(panel.htmlPane, HyperlinkEvent.EventType.ACTIVATED, link[0]));
            }
        });
        assertEquals(link[0], panel.htmlPane.getPage());
        // Back returns to the index and Forward to the link again.
        click(panel.backButton);
        assertTrue(panel.htmlPane.getPage().toString().endsWith("html/index.html"));
        click(panel.forwardButton);
        assertEquals(link[0], panel.htmlPane.getPage());
        click(panel.startupCheck);
        // OK closes the frame and stores the ticked box in showStartupHelp.
        click(panel.okButton);
        assertFalse(frame.isShowing());
        assertTrue(AppSettings.showStartupHelp);
    }

    @Test
    public void dialogHelpButtonShowsItsPageAlsoInTheOpenHelpDialog() throws Exception {
        clickLater(menuItem("Menu.Options.Parameters"));
        Window dialog = await(eltetra.beallitasok.ParameterOptionsDialog.class);
        AbstractButton help = findButton((Container) dialog);
        // The second pass clicks while the help dialog is already open, and the page must still be
        // the dialog's own.
        for (int i = 0; i < 2; i++) {
            click(help);
            HtmlViewDialog helpDialog = (HtmlViewDialog) await(HtmlViewDialog.class);
            Thread.sleep(300); // a page loaded in the background would have replaced it by now
            flushEvents();
            assertTrue(helpDialog.viewPanel.htmlPane.getPage().toString().endsWith("html/parameteroptions.html"));
        }
        click(((HtmlViewDialog) await(HtmlViewDialog.class)).viewPanel.okButton);
        hide(dialog);
    }

    @Test
    public void jdkHelpTreeListsThePagesOfTheDocsFolderAndShowsTheChosenOne() throws Exception {
        docs = Files.createTempDirectory("docs").toFile();
        File page = new File(docs, "api/java/lang/String.html");
        page.getParentFile().mkdirs();
        new File(docs, "empty").mkdir();
        // The folder holds an index, one page three levels deep, an empty folder and a text file.
        Files.write(new File(docs, "index.html").toPath(), "<html><body>JDK</body></html>".getBytes());
        Files.write(page.toPath(), "<html><body>String</body></html>".getBytes());
        Files.write(new File(docs, "notes.txt").toPath(), "x".getBytes());
        // The JDK help path points at index.html, and the empty URL leaves no earlier page to
        // show.
        AppSettings.jdkHelpPath = new File(docs, "index.html").getPath();
        AppSettings.jdkHelpUrl = "";
        click(menuItem("Menu.Help.JdkHelp"));
        HelpFrame frame = (HelpFrame) await(HelpFrame.class);
        final FileTree tree = frame.tocTree;
        Set found = new HashSet();
        DefaultMutableTreeNode stringNode = null;
        // A depth-first walk collects every node's path relative to docs, skipping the root, and
        // keeps the String.html node.
        Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.isRoot()) continue;
            File file = ((FileNode) node.getUserObject()).getFile();
            found.add(docs.toPath().relativize(file.toPath()).toString());
            if (file.equals(page)) stringNode = node;
        }
        // The empty folder and notes.txt are absent: the tree lists HTML pages and the folders
        // leading to them.
        assertEquals(new HashSet(java.util.Arrays.asList(new String[] {
            "index.html", "api", "api/java", "api/java/lang", "api/java/lang/String.html"})), found);
        final TreePath path = new TreePath(stringNode.getPath());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tree.setSelectionPath(path);
                // Enter on the selected node opens its page in the help panel.
                tree.processKeyEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        assertEquals(page.getPath(), frame.helpPanel.htmlPane.getPage().getPath());
        click(frame.helpPanel.okButton);
        // OK stores the page being shown as jdkHelpUrl.
        assertEquals(page.getPath(), AppSettings.jdkHelpUrl);
    }

    @Test
    public void helpOpensAfterJdkHelpWithoutDocs() throws Exception {
        // With no docs configured, JDK help must still let the normal Help open afterwards.
        AppSettings.jdkHelpPath = "";
        AppSettings.jdkHelpUrl = "";
        click(menuItem("Menu.Help.JdkHelp"));
        click(((HelpFrame) await(HelpFrame.class)).helpPanel.okButton);
        click(menuItem("Menu.Help.Help"));
        assertTrue(((HelpFrame) await(HelpFrame.class)).helpPanel.htmlPane.getPage().toString().endsWith("html/index.html"));
    }

    @Test
    public void startUpWarningUntickedStaysOff() throws Exception {
        AppSettings.showStartupWarnings = true;
        // warnIfUnsupported runs on a plain thread because it blocks while its dialog shows.
        Thread start = warn();
        final ErrorDialog dialog = (ErrorDialog) await(ErrorDialog.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.startupCheckbox.setState(false);
                // The OK action is sent straight to the dialog after unticking the box.
                dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        // Waits up to 5 s for the dialog's call to return.
        start.join(5000);
        assertFalse(dialog.isShowing());
        assertFalse(AppSettings.showStartupWarnings);
        Thread next = warn();
        next.join(5000);
        // With the setting off, the second call returns without a dialog, so its thread ends
        // within 5 s.
        assertFalse("no dialog the next time", next.isAlive());
    }

    private Thread warn() {
        Thread t = new Thread() {
            public void run() { ErrorDialog.warnIfUnsupported(window); }
        };
        t.start();
        return t;
    }

    private static void click(final AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { button.doClick(); }
        });
    }

    private static void hide(final Window w) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { w.setVisible(false); }
        });
    }

    /** The button with the help icon. */
    private static AbstractButton findButton(Container c) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            // The icon is compared by identity with TellaNex.helpIcon.
            if (children[i] instanceof AbstractButton && ((AbstractButton) children[i]).getIcon() == TellaNex.helpIcon)
                return (AbstractButton) children[i];
            if (children[i] instanceof Container) {
                // Searches nested containers depth first and returns the first match, or null if
                // there is none.
                AbstractButton b = findButton((Container) children[i]);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static void collectPages(File dir, Pattern p, Set names) throws Exception {
        // dir must exist and be listable, because listFiles returns null otherwise.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) collectPages(files[i], p, names);
            else if (files[i].getName().endsWith(".java")) {
                Matcher m = p.matcher(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
                while (m.find()) names.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
        }
    }
}
