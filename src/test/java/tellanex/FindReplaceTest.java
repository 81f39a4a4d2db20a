/*
 * Runs Search > Find/Replace on the active editor of the shared main window. search() opens the
 * parameter dialog from the first item of menu 2, fills in the term and replacement combos and the
 * option boxes, then presses the chosen button. The tests then check the editor's text and
 * selection, the result dialogs, or the tree in the Find All output tab. Each test opens its own
 * temporary file and closes it in a finally block.
 */
package tellanex;

import static org.junit.Assert.assertEquals;
import static tellanex.TellaNexTest.all;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.button;
import static tellanex.TellaNexTest.clickLater;
import static tellanex.TellaNexTest.close;
import static tellanex.TellaNexTest.find;
import static tellanex.TellaNexTest.flushEvents;
import static tellanex.TellaNexTest.open;

import almevan.SearchPanel;
import almevan.SearchParameterDialog;
import almevan.SearchResultDialog;
import calvovan.szoveg.TextEditorPanel;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** Search > Find/Replace on the active editor. */
public class FindReplaceTest {

    /** Presses the button (the first one for a null key) later on the event thread, as it may open a modal dialog, then waits for it to run. */
    private static void press(Window window, String key) throws Exception {
        // A null key presses the first AbstractButton found in the window, used for a dialog whose
        // button text is not known here.
        clickLater(key == null ? (AbstractButton) find(window, AbstractButton.class) : button(window, Messages.get(key)));
        flushEvents();
    }

    /** Search > Find/Replace… on the active editor: fills in the dialog and presses the button. */
    private static void search(final String term, final String replacement, final boolean caseSensitive,
            final boolean wholeWord, String buttonKey) throws Exception {
        final TellaNex window = TellaNexTest.window();
        clickLater(window.getJMenuBar().getMenu(2).getItem(0));
        final Window dialog = await(SearchParameterDialog.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) all(dialog, JComboBox.class).get(0)).getEditor().setItem(term);
                ((JComboBox) all(dialog, JComboBox.class).get(1)).getEditor().setItem(replacement);
                button(dialog, Messages.get("SearchParameterDialog.LittleBigSensitive")).setSelected(caseSensitive);
                // The cursor option is always cleared and the downward direction always set, so
                // every search starts at the same place and runs the same way.
                button(dialog, Messages.get("SearchParameterDialog.FindCursor")).setSelected(false);
                button(dialog, Messages.get("SearchParameterDialog.FindWord")).setSelected(wholeWord);
                button(dialog, Messages.get("SearchParameterDialog.FindDown")).setSelected(true);
            }
        });
        press(dialog, buttonKey);
    }

    @Test
    public void findTakesWholeWordsInTheirCase() throws Exception {
        File file = File.createTempFile("i5find", ".txt");
        TextEditorPanel panel = open(file, "Apple apple_x pineapple apple.");
        try {
            // Case-sensitive, whole-word search: "Apple" differs in case, and "apple_x" and
            // "pineapple" are not whole words. Only the last "apple" matches. It spans offsets 24
            // to 29 ("Apple " 6, "apple_x " 8, "pineapple " 10), which is why 29 is expected.
            search("apple", "", true, true, "SearchParameterDialog.Find");
            Window result = await(SearchResultDialog.class);
            assertEquals("apple", panel.getSelectedText());
            assertEquals(29, panel.getPanelCount());
            // The term just searched is expected first in the stored search history.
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
            // Every 'a' becomes "aa": "a banana" has 4 and "ata" has 2.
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
            Window result = await(SearchResultDialog.class);
            // "a banana" holds 4 'a's, so 4 presses replace them all. If the search went back over
            // an inserted "aa" it would never reach the end.
            for (int i = 0; i < 4; i++) press(result, "SearchDialog.Replace");
            // Waits up to 10 seconds for the end-of-replace dialog by its title, then presses its
            // first button.
            press(await(Dialog.class, Messages.get("SearchDialog.ReplaceEndTitle"), null, 10000), null);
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
            // The search ignores case and whole words. Only the two lines containing apple in some
            // case are listed under the first node of the tree, and "no" is left out.
            search("apple", "", false, false, "SearchParameterDialog.FindAll");
            tab[0] = (SearchPanel) window.outputTabs.getSelectedComponent();
            final JTree tree = (JTree) find(tab[0], JTree.class);
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getChild(tree.getModel().getRoot(), 0);
            assertEquals(2, node.getChildCount());
            assertEquals("Apple pie", node.getChildAt(0).toString());
            assertEquals("an APPLE a day", node.getChildAt(1).toString());
            // Opening a second file makes it the active editor, so the tree click below must
            // switch back to the matching file.
            otherPanel = open(other, "x");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) node.getChildAt(1)).getPath())); }
            });
            assertEquals(panel, window.getActiveEditor());
            assertEquals("APPLE", panel.getSelectedText());
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                // The Find All tab is removed on the event thread, because it stays in outputTabs
                // after the test.
                public void run() { if (tab[0] != null) window.outputTabs.remove(tab[0]); }
            });
            close(panel, file);
            if (otherPanel != null) close(otherPanel, other);
        }
    }
}
