/*
 * Drives the main window's Tools menu the way a user does: the class analyzer frame, the class
 * browser over a sources jar or zip, the jar view on any archive, and the output pane toggle. Menu
 * items and buttons that may block in a modal window are clicked through clickInThread or
 * onEdtInThread. Each returned thread is joined with WAIT once the window has been handled. setUp
 * saves the settings and makes a temp folder for archives built by jar(). tearDown closes any
 * showing analyzer frame, hides dialogs, closes editors, restores the settings and deletes the
 * folder.
 */
package eltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.clickInThread;
import static tellanex.TellaNexTest.closeEditors;
import static tellanex.TellaNexTest.delete;
import static tellanex.TellaNexTest.hideDialogs;
import static tellanex.TellaNexTest.onEdt;
import static tellanex.TellaNexTest.onEdtInThread;
import static tellanex.TellaNexTest.restoreSettings;
import static tellanex.TellaNexTest.saveSettings;

import calvovan.szoveg.TextEditorPanel;
import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tools menu: class analyzer, class browser (modes 1-3) and the output pane, used from the main
 * window as a user does.
 */
public class ClassToolsTest {

    /** Longest wait for a click's action or a window, in ms; a failing Open waits in a message box. */
    private static final long WAIT = 20000;

    private TellaNex window;
    /**
     * Settings snapshot passed to restoreSettings, because several tests change javaSrcJarPath.
     */
    private byte[][] settings;
    private File dir;

    @Before
    public void setUp() throws Exception {
        window = tellanex.TellaNexTest.window();
        settings = saveSettings();
        dir = java.nio.file.Files.createTempDirectory("classtools").toFile();
    }

    /** Closes what a test left open, and puts back the settings. */
    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] instanceof ClassAnalyzeFrame && windows[i].isShowing()) {
                        // The closing event runs the frame's own window listeners, and dispose
                        // then releases the frame whatever those listeners did.
                        windows[i].dispatchEvent(new WindowEvent(windows[i], WindowEvent.WINDOW_CLOSING));
                        windows[i].dispose();
                    }
                hideDialogs();
                closeEditors(window);
            }
        });
        restoreSettings(settings);
        delete(dir);
    }

    @Test
    public void analyzerReportsArrayListAndOptionsRerunIt() throws Exception {
        // join(WAIT) returns after 20 s at most, even if the menu action is still running.
        clickInThread(toolsItem(0)).join(WAIT);
        final ClassAnalyzeFrame f = (ClassAnalyzeFrame) await(ClassAnalyzeFrame.class, WAIT);
        onEdt(new Runnable() {
            public void run() {
                f.allButton.doClick();
                f.classComboBox.setSelectedItem("java.util.ArrayList");  // typed + Enter
            }
        });
        String text = f.resultArea.getText();
        // The report text is the failure message, so a miss shows the whole report. ArrayList must
        // show its superclass, an interface and a public method.
        assertTrue(text, text.indexOf("java.util.AbstractList") >= 0);
        assertTrue(text, text.indexOf("java.util.RandomAccess") >= 0);
        assertTrue(text, text.indexOf("public boolean add(Object)") >= 0);

        onEdt(new Runnable() {
            // Toggling the interface box runs the analysis again: RandomAccess leaves the report
            // while the superclass stays.
            public void run() { f.interfaceBox.doClick(); }
        });
        text = f.resultArea.getText();
        assertFalse(text, text.indexOf("java.util.RandomAccess") >= 0);
        assertTrue(text, text.indexOf("java.util.AbstractList") >= 0);

        clickInThread(toolsItem(0)).join(WAIT);
        // A second menu click brings back the same frame instance instead of a new one.
        assertSame(f, await(ClassAnalyzeFrame.class, WAIT));
        onEdt(new Runnable() {
            public void run() {
                // Setting the editor's text does not by itself analyze, so the Analyze button is
                // clicked as well.
                f.classComboBox.getEditor().setItem("no.such.Klass");
                f.analyzeButton.doClick();
            }
        });
        text = f.resultArea.getText();
        // An unknown name is reported as the exception text in the result area.
        assertTrue(text, text.indexOf("java.lang.ClassNotFoundException: no.such.Klass") >= 0);
    }

    @Test
    public void browserOpensAndAnalyzesASourceOfTheSourcesZip() throws Exception {
        String text = "package java.util;\nclass ArrayList {}\n";
        // Both source layouts must give the same tree and open the same text.
        openInBrowser(jar("src.zip", new String[] {"java.base/module-info.java", "module java.base {}\n",
            "java.base/java/util/ArrayList.java", text}), "java.base/java/util/ArrayList.java", text);  // JDK 9+
        openInBrowser(jar("src.jar", new String[] {"src/java/util/ArrayList.java", text}),
            "src/java/util/ArrayList.java", text);  // JDK 1.x

        Thread menu = clickInThread(toolsItem(1));
        final JarViewDialog d = (JarViewDialog) await(JarViewDialog.class, WAIT);
        onEdt(new Runnable() {
            public void run() {
                // Searching for "java.util" with the add button selects the util package node.
                d.classCombo.getEditor().setItem("java.util");
                d.addButton.doClick();  // find
            }
        });
        assertEquals("util", d.tree.getSelectionPath().getLastPathComponent().toString());
        select(d.tree, new String[] {"java", "util", "ArrayList.java"});
        // Analyze on java/util/ArrayList.java turns the tree path into the class name
        // java.util.ArrayList and opens the analyzer on it.
        clickInThread(d.analyzeButton).join(WAIT);
        menu.join(WAIT);
        ClassAnalyzeFrame f = (ClassAnalyzeFrame) await(ClassAnalyzeFrame.class, WAIT);
        assertEquals("java.util.ArrayList", f.classComboBox.getSelectedItem());
        assertTrue(f.resultArea.getText().indexOf("java.util.AbstractList") >= 0);
    }

    @Test
    public void analyzerPicksAClassFromTheBrowser() throws Exception {
        // Entries with empty text are enough here, because only the tree and the class names
        // matter.
        AppSettings.javaSrcJarPath = jar("src.jar", new String[] {"src/java/util/ArrayList.java", "",
            "src/java/util/Vector.java", ""}).getPath();
        clickInThread(toolsItem(0)).join(WAIT);
        final ClassAnalyzeFrame f = (ClassAnalyzeFrame) await(ClassAnalyzeFrame.class, WAIT);
        onEdt(new Runnable() {
            public void run() { f.classComboBox.getEditor().setItem("java.util.ArrayList"); }
        });
        // Browse opens the class browser from the analyzer, preselecting the class typed in the
        // combo box.
        Thread browse = clickInThread(f.browseButton);
        JarViewDialog d = (JarViewDialog) await(JarViewDialog.class, WAIT);
        // The src prefix is hidden, so "java" is the root's first child.
        assertEquals("java", ((DefaultMutableTreeNode) d.tree.getModel().getRoot()).getChildAt(0).toString());
        assertEquals("ArrayList.java", d.tree.getSelectionPath().getLastPathComponent().toString());
        select(d.tree, new String[] {"java", "util", "Vector.java"});
        // OK hands the selected Vector.java back as java.util.Vector, and the analyzer reports on
        // it.
        clickInThread(d.okButton).join(WAIT);
        browse.join(WAIT);
        assertEquals("java.util.Vector", f.classComboBox.getSelectedItem());
        assertTrue(f.resultArea.getText().indexOf("java.util.AbstractList") >= 0);
    }

    @Test
    public void zipViewOpensAnEntryAsJarUrl() throws Exception {
        final File jar = jar("demo.jar", new String[] {"docs/readme.txt", "Hello from the jar\n",
            "docs/sub/A.java", "class A {}\n"});
        Thread view = onEdtInThread(new Runnable() {  // the file browser's "view jar" item
            public void run() { new JarViewDialog(window, 3, jar.getPath()).setVisible(true); }
        });
        JarViewDialog d = (JarViewDialog) await(JarViewDialog.class, WAIT);
        // The tree mirrors the archive's folders: docs holds readme.txt first, then sub with
        // A.java.
        DefaultMutableTreeNode docs = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) d.tree.getModel().getRoot()).getChildAt(0);
        assertEquals("docs", docs.toString());
        assertEquals("readme.txt", docs.getChildAt(0).toString());
        assertEquals("A.java", docs.getChildAt(1).getChildAt(0).toString());
        select(d.tree, new String[] {"docs", "readme.txt"});
        clickInThread(d.openButton).join(WAIT);
        view.join(WAIT);
        TextEditorPanel panel = window.getActiveEditor();
        // The editor title is a jar URL: "jar:file:", the archive path, "!/" and the entry name.
        assertEquals("jar:file:" + jar.getPath() + "!/docs/readme.txt", panel.getTitle());
        assertEquals("Hello from the jar\n", panel.getText());
    }

    @Test
    public void browserOpensASourceAfterAZipWasBrowsed() throws Exception {
        String text = "package java.util;\nclass ArrayList {}\n";
        File srcJar = jar("src.jar", new String[] {"src/java/util/ArrayList.java", text});
        // The first browse loads the tree of src.jar.
        openInBrowser(srcJar, "src/java/util/ArrayList.java", text);
        onEdt(new Runnable() {
            public void run() { closeEditors(window); }
        });
        final File zip = jar("demo.zip", new String[] {"docs/readme.txt", "Hello\n"});
        Thread view = onEdtInThread(new Runnable() {  // the file browser's "view jar" item
            public void run() { new JarViewDialog(window, 3, zip.getPath()).setVisible(true); }
        });
        // Cancel closes the jar view without opening anything.
        clickInThread(((JarViewDialog) await(JarViewDialog.class, WAIT)).cancelButton).join(WAIT);
        view.join(WAIT);
        openInBrowser(srcJar, "src/java/util/ArrayList.java", text);  // the src.jar tree from the cache
    }

    @Test
    public void outputPaneShowsAndHides() throws Exception {
        // The starting state is read first. Each click flips it, so two clicks bring it back.
        boolean visible = window.isOutputPanelVisible();
        clickInThread(toolsItem(2)).join(WAIT);
        assertEquals(!visible, window.outputTabs.isShowing());
        clickInThread(toolsItem(2)).join(WAIT);
        assertEquals(visible, window.outputTabs.isShowing());
    }

    /** Opens java/util/ArrayList.java of the zip from the class browser, and checks the editor tab. */
    private void openInBrowser(File zip, String entry, String text) throws Exception {
        // The class browser reads the archive named by javaSrcJarPath.
        AppSettings.javaSrcJarPath = zip.getPath();
        Thread menu = clickInThread(toolsItem(1));
        JarViewDialog d = (JarViewDialog) await(JarViewDialog.class, WAIT);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) d.tree.getModel().getRoot();
        assertEquals(1, root.getChildCount());  // "java": the src or module folder and module-info.java are hidden
        select(d.tree, new String[] {"java", "util", "ArrayList.java"});
        clickInThread(d.openButton).join(WAIT);
        menu.join(WAIT);
        TextEditorPanel panel = window.getActiveEditor();
        // The title keeps the entry's full name in the archive, for example
        // "java.base/java/util/ArrayList.java" for src.zip.
        assertEquals("jar:file:" + zip.getPath() + "!/" + entry, panel.getTitle());
        assertEquals(text, panel.getText());
    }

    /** Selects the tree node under the root with these names, as a click on it does. */
    private static void select(final JTree tree, final String[] names) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
                TreePath path = new TreePath(node);
                for (int i = 0; i < names.length; i++) {
                    // Each name moves one level down from the current node and extends the path
                    // with that child.
                    node = tellanex.SwingUtil.findChildByName(node, names[i]);
                    path = path.pathByAddingChild(node);
                }
                tree.setSelectionPath(path);
            }
        });
    }

    /** A jar in the temp dir with the entries given as name, text pairs. */
    private File jar(String name, String[] entries) throws Exception {
        File file = new File(dir, name);
        JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
        // Names sit at even indexes and their texts at the next odd index, so the array must have
        // an even length. {"a", "x", "b", "y"} gives two entries.
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new JarEntry(entries[i]));
            // Texts are stored as UTF-8 bytes.
            out.write(entries[i + 1].getBytes("UTF-8"));
        }
        // Closing the stream writes the archive's end records. The file can be read as a jar only
        // after this.
        out.close();
        return file;
    }

    /** Tools menu item: 0 class analyzer, 1 class browser, 2 output pane. */
    private AbstractButton toolsItem(int index) {
        // The Tools menu is the fifth menu on the bar, at index 4.
        return window.getJMenuBar().getMenu(4).getItem(index);
    }
}
