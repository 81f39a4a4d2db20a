/*
 * Tests the Alt snippet dialog of the Edit menu against the snippet file AltBeilleszto.properties
 * in the config directory. setUp moves any existing snippet file aside and keeps the static shared
 * snippet list; tearDown closes windows and editors, deletes whatever file a test wrote and moves
 * the kept one back. A test writes the snippet file itself when it needs content, opens the dialog
 * through the menu, drives it on the event thread, then reads the saved file or the editor text.
 * In the file a snippet is a block of ALT+, LEIRAS, KURZOR and SZOVEG: lines, its text ended by a
 * form feed.
 */
package eltetra.beallitasok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.button;
import static tellanex.TellaNexTest.clickLater;
import static tellanex.TellaNexTest.closeEditors;
import static tellanex.TellaNexTest.delete;
import static tellanex.TellaNexTest.disposeWindows;
import static tellanex.TellaNexTest.find;
import static tellanex.TellaNexTest.flushEvents;
import static tellanex.TellaNexTest.onEdt;
import static tellanex.TellaNexTest.open;

import calvovan.szoveg.TextEditorPanel;
import tellanex.AppSettings;
import tellanex.Messages;
import tellanex.TellaNex;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Alt snippets from the Edit menu: the dialog keeps and saves them, Alt+key in an editor inserts them.
 */
public class AltSnippetsTest {

    /**
     * Saved files use this separator, while the files the tests write use \n.
     */
    private static final String NL = AppSettings.lineSeparator;

    private TellaNex window;
    private File file, saved, dir;
    private Vector sharedAlts;

    /** Moves the snippet file of the config directory aside. */
    @Before
    public void setUp() throws Exception {
        window = tellanex.TellaNexTest.window();
        file = new File(AppSettings.getConfigDirectory(), "AltBeilleszto.properties");
        saved = new File(AppSettings.getConfigDirectory(), "AltBeilleszto.properties.test");
        // When no snippet file exists this rename fails, and tearDown's rename back fails too,
        // leaving no file, as before the test.
        file.renameTo(saved);
        // Kept by reference and put back in tearDown, so every test ends with the list it started
        // with.
        sharedAlts = AltInsertDialog.sharedAlts;
        dir = Files.createTempDirectory("alt").toFile();
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                disposeWindows(window);
                closeEditors(window);
            }
        });
        AltInsertDialog.sharedAlts = sharedAlts;
        file.delete();
        saved.renameTo(file);
        delete(dir);
    }

    @Test
    public void newSnippetIsSavedAndAltKeyInsertsItsTextWithTheCaretAtItsOffset() throws Exception {
        // The snippet is later inserted at this editor's caret, which the expected text shows is
        // at the start.
        final TextEditorPanel panel = open(new File(dir, "A.java"), "class A {}\n");
        final AltInsertDialog dialog = openDialog();
        clickLater(dialog.newButton);
        final AltLineDialog line = (AltLineDialog) await(AltLineDialog.class);
        onEdt(new Runnable() {
            public void run() {
                // A q key press in the suggestions field sets the snippet's key, which the saved
                // file shows as ALT+=q.
                line.suggestions.dispatchEvent(new KeyEvent(line.suggestions, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_Q, 'q'));
                line.lineText.setText("quick");
                line.okButton.doClick();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                TextEditorPanel snippet = (TextEditorPanel) find(dialog, TextEditorPanel.class);
                snippet.insertText("int q = 0;");
                // Offset 8 in "int q = 0;" is just before the 0, and is saved as KURZOR=8.
                snippet.setCaretPosition(8);
                dialog.okButton.doClick();
            }
        });
        assertFalse(dialog.isShowing());
        String text = new String(Files.readAllBytes(file.toPath()));
        // The saved block lists key, description, caret and text, each line ended by NL and the
        // text by a form feed.
        assertEquals(text, true, text.indexOf("ALT+=q" + NL + "LEIRAS=quick" + NL + "KURZOR=8" + NL
            + "SZOVEG:" + NL + "int q = 0;\f") > 0);

        onEdt(new Runnable() {
            public void run() {
                // A KEY_TYPED event with ALT_MASK and q reaches the source editor as Alt+Q typed
                // by a user would.
                Component editor = find(panel, calvovan.szoveg.SourceEditor.class);
                editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, System.currentTimeMillis(),
                    InputEvent.ALT_MASK, KeyEvent.VK_UNDEFINED, 'q'));
            }
        });
        // The snippet lands before the existing text, and getPanelCount is expected to equal its
        // KURZOR value, 8.
        assertEquals("int q = 0;class A {}\n", panel.getText());
        assertEquals(8, panel.getPanelCount());
    }

    @Test
    public void editDeleteAndInsertWorkOnTheSelectedSnippet() throws Exception {
        // Two snippets: a with caret 1 and one line, b with caret 0 and two lines.
        Files.write(file.toPath(), ("ALT+=a\nLEIRAS=first\nKURZOR=1\nSZOVEG:\nA1\f\n\n"
            + "ALT+=b\nLEIRAS=second\nKURZOR=0\nSZOVEG:\nB1\nB2\f\n").getBytes());
        final TextEditorPanel panel = open(new File(dir, "notes.txt"), "x\n");
        final AltInsertDialog dialog = openDialog();
        assertEquals(2, dialog.tableModel.getRowCount());
        // Column 1 shows the LEIRAS description; Edit below changes row 0.
        assertEquals("first", dialog.tableModel.getValueAt(0, 1));

        clickLater(dialog.editButton);
        final AltLineDialog line = (AltLineDialog) await(AltLineDialog.class);
        onEdt(new Runnable() {
            public void run() {
                line.lineText.setText("alpha");
                line.okButton.doClick();
            }
        });
        // Pending events are flushed so the table update from OK is done before it is read.
        flushEvents();
        assertEquals("alpha", dialog.tableModel.getValueAt(0, 1));
        assertEquals("A1", ((TextEditorPanel) find(dialog, TextEditorPanel.class)).getText());

        // Row 1, snippet b, is selected so Delete removes it after the confirmation.
        onEdt(new Runnable() {
            public void run() { dialog.table.setRowSelectionInterval(1, 1); }
        });
        clickLater(dialog.deleteButton);
        // The question box is found by its localized title.
        final JDialog question = (JDialog) await(JDialog.class, Messages.getString("AltInsertDialog.DeleteTitle"), null, 10000);
        onEdt(new Runnable() {
            public void run() { button(question, Messages.getString("Yes")).doClick(); }
        });
        flushEvents();
        assertEquals(1, dialog.tableModel.getRowCount());

        // Insert uses the remaining snippet: A1 goes in before x\n giving A1x\n, getPanelCount
        // matches its KURZOR of 1, and the saved file keeps the new description and drops b.
        onEdt(new Runnable() {
            public void run() { dialog.insertButton.doClick(); }
        });
        assertFalse(dialog.isShowing());
        assertEquals("A1x\n", panel.getText());
        assertEquals(1, panel.getPanelCount());
        String text = new String(Files.readAllBytes(file.toPath()));
        assertEquals(text, true, text.indexOf("LEIRAS=alpha") > 0 && text.indexOf("ALT+=b") < 0);
    }

    @Test
    public void emptyLinesOfASnippetSurviveLoadAndSave() throws Exception {
        // The snippet text has an empty line between A1 and A3.
        Files.write(file.toPath(), "ALT+=a\nLEIRAS=blank\nKURZOR=4\nSZOVEG:\nA1\n\nA3\f\n\n".getBytes());
        final AltInsertDialog dialog = openDialog();
        onEdt(new Runnable() {
            public void run() {
                // Wrapping the selection in setValueIsAdjusting true then false ends with an event
                // whose adjusting flag is false, so listeners that skip adjusting events load the
                // snippet.
                dialog.table.getSelectionModel().setValueIsAdjusting(true);
                dialog.table.setRowSelectionInterval(0, 0);
                dialog.table.getSelectionModel().setValueIsAdjusting(false);
            }
        });
        assertEquals("A1\n\nA3", ((TextEditorPanel) find(dialog, TextEditorPanel.class)).getText());
        onEdt(new Runnable() {
            public void run() { dialog.okButton.doClick(); }
        });
        String text = new String(Files.readAllBytes(file.toPath()));
        // The empty line is written back as two separators in a row.
        assertEquals(text, true, text.indexOf("SZOVEG:" + NL + "A1" + NL + NL + "A3\f") > 0);
    }

    @Test
    public void okTellsTheUserWhenTheSnippetsCannotBeSaved() throws Exception {
        // A directory in place of the snippet file makes saving on OK fail.
        file.mkdir();
        final AltInsertDialog dialog = openDialog();
        clickLater(dialog.okButton);
        // The message box carries the dialog's title; finding it shows the failure was reported,
        // so it is simply disposed.
        final JDialog message = (JDialog) await(JDialog.class, dialog.getTitle(), dialog, 10000);
        onEdt(new Runnable() {
            public void run() { message.dispose(); }
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Chooses Alt snippets in the Edit menu. */
    private AltInsertDialog openDialog() throws Exception {
        // Item 13 of menu 1 opens the Alt snippets dialog; clickLater leaves the test thread free
        // to await it.
        clickLater(window.getJMenuBar().getMenu(1).getItem(13));
        return (AltInsertDialog) await(AltInsertDialog.class);
    }
}
