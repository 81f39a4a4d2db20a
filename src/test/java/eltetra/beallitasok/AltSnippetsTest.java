package eltetra.beallitasok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import calvovan.szoveg.TextEditorPanel;
import tellanex.AppSettings;
import tellanex.Messages;
import tellanex.TellaNex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Alt snippets from the Edit menu: the dialog keeps and saves them, Alt+key in an editor inserts them.
 */
public class AltSnippetsTest {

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
        file.renameTo(saved);
        sharedAlts = AltInsertDialog.sharedAlts;
        dir = Files.createTempDirectory("alt").toFile();
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] != window && windows[i].isShowing()) windows[i].dispose();
                TextEditorPanel panel;
                while ((panel = window.getActiveEditor()) != null) window.closeTab(panel, false);
            }
        });
        AltInsertDialog.sharedAlts = sharedAlts;
        file.delete();
        saved.renameTo(file);
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) files[i].delete();
        dir.delete();
    }

    @Test
    public void newSnippetIsSavedAndAltKeyInsertsItsTextWithTheCaretAtItsOffset() throws Exception {
        final TextEditorPanel panel = open("A.java", "class A {}\n");
        final AltInsertDialog dialog = openDialog();
        later(dialog.newButton);
        final AltLineDialog line = (AltLineDialog) await(AltLineDialog.class);
        onEdt(new Runnable() {
            public void run() {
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
                snippet.setCaretPosition(8);
                dialog.okButton.doClick();
            }
        });
        assertFalse(dialog.isShowing());
        String text = new String(Files.readAllBytes(file.toPath()));
        assertEquals(text, true, text.indexOf("ALT+=q" + NL + "LEIRAS=quick" + NL + "KURZOR=8" + NL
            + "SZOVEG:" + NL + "int q = 0;\f") > 0);

        onEdt(new Runnable() {
            public void run() {
                Component editor = find(panel, calvovan.szoveg.RenderContext.class);
                editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, System.currentTimeMillis(),
                    InputEvent.ALT_MASK, KeyEvent.VK_UNDEFINED, 'q'));
            }
        });
        assertEquals("int q = 0;class A {}\n", panel.getText());
        assertEquals(8, panel.getPanelCount());
    }

    @Test
    public void editDeleteAndInsertWorkOnTheSelectedSnippet() throws Exception {
        Files.write(file.toPath(), ("ALT+=a\nLEIRAS=first\nKURZOR=1\nSZOVEG:\nA1\f\n\n"
            + "ALT+=b\nLEIRAS=second\nKURZOR=0\nSZOVEG:\nB1\nB2\f\n").getBytes());
        final TextEditorPanel panel = open("notes.txt", "x\n");
        final AltInsertDialog dialog = openDialog();
        assertEquals(2, dialog.tableModel.getRowCount());
        assertEquals("first", dialog.tableModel.getValueAt(0, 1));

        later(dialog.editButton);
        final AltLineDialog line = (AltLineDialog) await(AltLineDialog.class);
        onEdt(new Runnable() {
            public void run() {
                line.lineText.setText("alpha");
                line.okButton.doClick();
            }
        });
        onEdt(new Runnable() {
            public void run() {}
        });
        assertEquals("alpha", dialog.tableModel.getValueAt(0, 1));
        assertEquals("A1", ((TextEditorPanel) find(dialog, TextEditorPanel.class)).getText());

        onEdt(new Runnable() {
            public void run() { dialog.table.setRowSelectionInterval(1, 1); }
        });
        later(dialog.deleteButton);
        final JDialog question = (JDialog) await(JDialog.class, Messages.getString("AltInsertDialog.DeleteTitle"));
        onEdt(new Runnable() {
            public void run() { button(question, Messages.getString("Yes")).doClick(); }
        });
        onEdt(new Runnable() {
            public void run() {}
        });
        assertEquals(1, dialog.tableModel.getRowCount());

        onEdt(new Runnable() {
            public void run() { dialog.insertButton.doClick(); }
        });
        assertFalse(dialog.isShowing());
        assertEquals("A1x\n", panel.getText());
        assertEquals(1, panel.getPanelCount());
        String text = new String(Files.readAllBytes(file.toPath()));
        assertEquals(text, true, text.indexOf("LEIRAS=alpha") > 0 && text.indexOf("ALT+=b") < 0);
    }

    // ---------------------------------------------------------------- helpers

    private TextEditorPanel open(String name, String text) throws Exception {
        final File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        final TextEditorPanel[] panel = new TextEditorPanel[1];
        onEdt(new Runnable() {
            public void run() {
                window.openFile(f.getPath(), -1);
                panel[0] = window.getActiveEditor();
            }
        });
        return panel[0];
    }

    /** Chooses Alt snippets in the Edit menu. */
    private AltInsertDialog openDialog() throws Exception {
        later(window.getJMenuBar().getMenu(1).getItem(13));
        return (AltInsertDialog) await(AltInsertDialog.class);
    }

    /** Clicks later on the event thread, for buttons that open a modal dialog. */
    private static void later(final javax.swing.AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { button.doClick(); }
        });
    }

    private static Window await(Class type) throws Exception {
        return await(type, null);
    }

    /** Waits until a window of the class, with the title if given, shows. */
    private static Window await(Class type, String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (type.isInstance(windows[j]) && windows[j].isShowing()
                    && (title == null || title.equals(((JDialog) windows[j]).getTitle()))) return windows[j];
            Thread.sleep(100);
        }
        throw new AssertionError(type.getName() + " did not open");
    }

    private static JButton button(Container c, String text) {
        Vector buttons = all(c, JButton.class);
        for (int i = 0; i < buttons.size(); i++)
            if (((JButton) buttons.get(i)).getText().equals(text)) return (JButton) buttons.get(i);
        throw new AssertionError(text);
    }

    private static Component find(Container c, Class type) {
        return (Component) all(c, type).get(0);
    }

    private static Vector all(Container c, Class type) {
        Vector found = new Vector();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) found.add(children[i]);
            if (children[i] instanceof Container) found.addAll(all((Container) children[i], type));
        }
        return found;
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
