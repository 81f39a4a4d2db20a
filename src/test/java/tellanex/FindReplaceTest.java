package tellanex;

import static org.junit.Assert.assertEquals;

import almevan.SearchPanel;
import almevan.SearchParameterDialog;
import almevan.SearchResultDialog;
import calvovan.szoveg.TextEditorPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** Search > Find/Replace on the active editor (job 16). */
public class FindReplaceTest {

    private static TextEditorPanel open(final File file, String text) throws Exception {
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        final TellaNex window = TellaNexTest.window();
        final TextEditorPanel[] panel = new TextEditorPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.openFile(file.getPath(), -1);
                panel[0] = window.getActiveEditor();
            }
        });
        return panel[0];
    }

    private static void close(final TextEditorPanel panel, File file) throws Exception {
        final TellaNex window = TellaNexTest.window();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { window.closeTab(panel, false); }
        });
        file.delete();
    }

    /** The showing window of the type (and title, unless null), waited for. */
    private static Window showing(Class type, String title) throws Exception {
        for (int n = 0; n < 200; n++, Thread.sleep(50)) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (type.isInstance(windows[i]) && windows[i].isShowing()
                        && (title == null || title.equals(((Dialog) windows[i]).getTitle())))
                    return windows[i];
        }
        throw new AssertionError("no " + type.getName() + " " + title);
    }

    /** The index-th component of the type in the container, in layout order; buttons only with the key's label. */
    private static Component find(Container container, Class type, String key, int index) {
        Vector found = new Vector();
        collect(container, type, key, found);
        return (Component) found.get(index);
    }

    private static void collect(Container container, Class type, String key, Vector found) {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (type.isInstance(components[i]) && (key == null
                    || ((AbstractButton) components[i]).getText().equals(Messages.get(key).replaceFirst("_", ""))))
                found.add(components[i]);
            if (components[i] instanceof Container) collect((Container) components[i], type, key, found);
        }
    }

    /** Presses the button (the first one for a null key) later on the event thread, as it may open a modal dialog, then waits for it to run. */
    private static void press(final Window window, final String key) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { ((AbstractButton) find(window, AbstractButton.class, key, 0)).doClick(); }
        });
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    }

    /** Search > Find/Replace… on the active editor: fills in the dialog and presses the button. */
    private static void search(final String term, final String replacement, final boolean caseSensitive,
            final boolean wholeWord, String buttonKey) throws Exception {
        final TellaNex window = TellaNexTest.window();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { window.getJMenuBar().getMenu(2).getItem(0).doClick(); }
        });
        final Window dialog = showing(SearchParameterDialog.class, null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) find(dialog, JComboBox.class, null, 0)).getEditor().setItem(term);
                ((JComboBox) find(dialog, JComboBox.class, null, 1)).getEditor().setItem(replacement);
                ((AbstractButton) find(dialog, AbstractButton.class, "SearchParameterDialog.LittleBigSensitive", 0)).setSelected(caseSensitive);
                ((AbstractButton) find(dialog, AbstractButton.class, "SearchParameterDialog.FindCursor", 0)).setSelected(false);
                ((AbstractButton) find(dialog, AbstractButton.class, "SearchParameterDialog.FindWord", 0)).setSelected(wholeWord);
                ((AbstractButton) find(dialog, AbstractButton.class, "SearchParameterDialog.FindDown", 0)).setSelected(true);
            }
        });
        press(dialog, buttonKey);
    }

    @Test
    public void findTakesWholeWordsInTheirCase() throws Exception {
        File file = File.createTempFile("i5find", ".txt");
        TextEditorPanel panel = open(file, "Apple apple_x pineapple apple.");
        try {
            search("apple", "", true, true, "SearchParameterDialog.Find");
            Window result = showing(SearchResultDialog.class, null);
            assertEquals("apple", panel.getSelectedText());
            assertEquals(29, panel.getPanelCount());
            assertEquals("apple", AppSettings.searchTerms.get(0));
            press(result, "Cancel");
        } finally {
            close(panel, file);
        }
    }

    @Test(timeout = 30000)
    public void replaceAllDoublesEveryA() throws Exception {
        File file = File.createTempFile("i5find", ".txt");
        TextEditorPanel panel = open(file, "a banana\nata");
        try {
            search("a", "aa", false, false, "SearchParameterDialog.ReplaceAll");
            assertEquals("aa baanaanaa\naataa", panel.getText());
        } finally {
            close(panel, file);
        }
    }

    @Test(timeout = 30000)
    public void replaceOneByOneResumesAfterTheInsertedText() throws Exception {
        File file = File.createTempFile("i5find", ".txt");
        TextEditorPanel panel = open(file, "a banana");
        try {
            search("a", "aa", false, false, "SearchParameterDialog.Replace");
            Window result = showing(SearchResultDialog.class, null);
            for (int i = 0; i < 4; i++) press(result, "SearchDialog.Replace");
            press(showing(Dialog.class, Messages.get("SearchDialog.ReplaceEndTitle")), null);
            assertEquals("aa baanaanaa", panel.getText());
        } finally {
            close(panel, file);
        }
    }

    @Test
    public void findAllListsMatchesInTheirCaseAndClickSelectsOne() throws Exception {
        File file = File.createTempFile("i5find", ".txt"), other = File.createTempFile("i5other", ".txt");
        TextEditorPanel panel = open(file, "Apple pie\nno\nan APPLE a day\n");
        TextEditorPanel otherPanel = null;
        final TellaNex window = TellaNexTest.window();
        final SearchPanel[] tab = new SearchPanel[1];
        try {
            search("apple", "", false, false, "SearchParameterDialog.FindAll");
            tab[0] = (SearchPanel) window.outputTabs.getSelectedComponent();
            final JTree tree = (JTree) find(tab[0], JTree.class, null, 0);
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getChild(tree.getModel().getRoot(), 0);
            assertEquals(2, node.getChildCount());
            assertEquals("Apple pie", node.getChildAt(0).toString());
            assertEquals("an APPLE a day", node.getChildAt(1).toString());
            otherPanel = open(other, "x");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) node.getChildAt(1)).getPath())); }
            });
            assertEquals(panel, window.getActiveEditor());
            assertEquals("APPLE", panel.getSelectedText());
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { if (tab[0] != null) window.outputTabs.remove(tab[0]); }
            });
            close(panel, file);
            if (otherPanel != null) close(otherPanel, other);
        }
    }
}
