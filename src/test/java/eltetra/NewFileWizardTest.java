/*
 * Drives the File > New wizard of a running main window through its fields and buttons, and checks
 * the files it writes and opens. setUp takes the window from TellaNexTest, a copy of the settings
 * and a fresh temporary directory. tearDown hides dialogs and closes editors on the event thread,
 * then restores the settings and removes the template files and the directory, so each test starts
 * from the same state. Field changes run on the event dispatch thread through onEdt. A click that
 * raises a modal box is posted with invokeLater or clickLater, so the test thread stays free to
 * find and answer that box.
 */
package eltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.all;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.button;
import static tellanex.TellaNexTest.clickLater;
import static tellanex.TellaNexTest.closeEditors;
import static tellanex.TellaNexTest.delete;
import static tellanex.TellaNexTest.find;
import static tellanex.TellaNexTest.hideDialogs;
import static tellanex.TellaNexTest.onEdt;
import static tellanex.TellaNexTest.restoreSettings;
import static tellanex.TellaNexTest.saveSettings;

import calvovan.filenezopanel.FileEditDialog;
import calvovan.filenezopanel.FileViewPanel;
import calvovan.szoveg.TextEditorPanel;
import tellanex.AppSettings;
import tellanex.Messages;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The new-file wizard (File > New): Java skeleton, templates with ##name##, never overwriting.
 */
public class NewFileWizardTest {

    private TellaNex window;
    private byte[][] settings;
    private File dir;
    /**
     * Templates live in per-type folders under the config directory, newhtml for HTML and newsql
     * for SQL; tearDown deletes both whether or not a test wrote them.
     */
    private File htmlTemplate = new File(AppSettings.getConfigDirectory() + "newhtml", "WizardTest.html");
    private File sqlTemplate = new File(AppSettings.getConfigDirectory() + "newsql", "WizardTest.sql");

    @Before
    public void setUp() throws Exception {
        window = tellanex.TellaNexTest.window();
        // Kept so tearDown can put back anything the wizard changed in the settings.
        settings = saveSettings();
        dir = Files.createTempDirectory("wizard").toFile();
    }

    @After
    public void tearDown() throws Exception {
        // Both steps touch Swing components, so they run on the event thread; dialogs go first so
        // no modal box is left over the editors being closed.
        onEdt(new Runnable() {
            public void run() {
                hideDialogs();
                closeEditors(window);
            }
        });
        restoreSettings(settings);
        htmlTemplate.delete();
        sqlTemplate.delete();
        delete(dir);
    }

    @Test
    public void writesJavaClassInPackageThatCompiles() throws Exception {
        final NewFileDialog d = openWizard();
        // The Java tab's preview is a TextEditorPanel, and its text is read right after the fields
        // change.
        final TextEditorPanel preview = (TextEditorPanel) find(d.javaGeneratePanel, TextEditorPanel.class);
        final String[] simple = new String[1];
        onEdt(new Runnable() {
            public void run() {
                d.dirField.setText(dir.getPath());
                d.nameField.setText("Greeter");
                d.packageCombo.getEditor().setItem("pkg");
                d.mainMethodBox.setSelected(true);
                // The preview is read while the superclass is the simple name Thread and must hold
                // no import; the name is then made fully qualified before Create, which must still
                // compile.
                d.extendsField.setText("Thread");
                simple[0] = preview.getText();
                d.extendsField.setText("java.lang.Thread");
                d.createButton.doClick();
            }
        });
        assertTrue(simple[0], simple[0].indexOf("import") < 0);
        File file = new File(dir, "Greeter.java");
        // Create opens the new file, so the active editor's title is its full path,
        // dir/Greeter.java.
        assertEquals(file.getPath(), window.getActiveEditor().getTitle());
        File out = new File(dir, "out");
        out.mkdir();
        // The written file is compiled with the JDK compiler into out; run returns 0 only on
        // success, and a class file under pkg shows the package declaration matches pkg.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", out.getPath(), file.getPath()));
        assertTrue(new File(out, "pkg/Greeter.class").exists());
    }

    @Test
    public void templatesGetTheBaseName() throws Exception {
        htmlTemplate.getParentFile().mkdirs();
        sqlTemplate.getParentFile().mkdirs();
        // The HTML template uses ##name## twice, to show every occurrence is replaced, not just
        // the first.
        Files.write(htmlTemplate.toPath(), "<HTML><TITLE>##name##</TITLE>##name##</HTML>\n".getBytes());
        Files.write(sqlTemplate.toPath(), "SELECT * FROM ##name##;\n".getBytes());
        final NewFileDialog d = openWizard();
        final String[] sql = new String[1];
        onEdt(new Runnable() {
            public void run() {
                d.dirField.setText(dir.getPath());
                d.mainTabs.setSelectedComponent(d.sqlTabs);
                d.sqlTabs.setSelectedComponent(d.sqlSamplePanel);
                // The template is chosen before the name is typed, and the SQL sample is read at
                // that point: it must already read Welcome, so the sample follows the name field.
                select(d.sqlSamplePanel, sqlTemplate.getName());
                d.nameField.setText("Welcome");
                sql[0] = d.sqlSamplePanel.getText();
                // Create runs with the HTML tab on top, so the file checked is Welcome.html; the
                // SQL text was only previewed.
                d.mainTabs.setSelectedComponent(d.htmlTabs);
                d.htmlTabs.setSelectedComponent(d.htmlSamplePanel);
                select(d.htmlSamplePanel, htmlTemplate.getName());
                d.createButton.doClick();
            }
        });
        assertEquals("SELECT * FROM Welcome;\n", sql[0]);
        File file = new File(dir, "Welcome.html");
        // Carriage returns are stripped so the check holds whatever line separator the file was
        // written with.
        assertEquals("<HTML><TITLE>Welcome</TITLE>Welcome</HTML>\n", new String(Files.readAllBytes(file.toPath())).replace("\r", ""));
        assertEquals(file.getPath(), window.getActiveEditor().getTitle());
    }

    @Test
    public void existingFileIsNeverOverwritten() throws Exception {
        File file = new File(dir, "Taken.java");
        // A file named like the new class already exists, with content that must survive.
        Files.write(file.toPath(), "keep\n".getBytes());
        final NewFileDialog d = openWizard();
        // Posted with invokeLater instead of onEdt because the click brings up a modal error box;
        // the test thread must stay free to find and answer it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                d.dirField.setText(dir.getPath());
                d.nameField.setText("Taken");
                d.createButton.doClick();
            }
        });
        // The error box is awaited as a JDialog, passing the wizard and a 10000 ms limit.
        final JDialog error = (JDialog) await(JDialog.class, null, d, 10000);
        // Setting a value on the box's JOptionPane answers it, which closes the dialog and lets
        // the click return.
        onEdt(new Runnable() {
            public void run() {
                ((JOptionPane) error.getContentPane().getComponent(0)).setValue(Integer.valueOf(0));
            }
        });
        // After the error the wizard stays open, so the user can choose another name.
        assertTrue(d.isShowing());
        onEdt(new Runnable() {
            public void run() { d.cancelButton.doClick(); }
        });
        // The file still holds its original text, so Create wrote nothing.
        assertEquals("keep\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void templateThatCannotBeReadIsNotOpenedForEditing() throws Exception {
        final NewFileDialog d = openWizardOnHtmlTemplate();
        // The template is deleted after it was selected, so pressing Edit finds nothing to read.
        htmlTemplate.delete();
        clickLater(editButton(d.htmlSamplePanel));
        final JDialog error = (JDialog) await(JDialog.class, null, d, 10000);
        assertTrue("an error, not an empty editor", error.getContentPane().getComponent(0) instanceof JOptionPane);
        onEdt(new Runnable() {
            public void run() {
                ((JOptionPane) error.getContentPane().getComponent(0)).setValue(Integer.valueOf(0));
            }
        });
        // Reporting the error must not create the template file.
        assertFalse(htmlTemplate.exists());
    }

    @Test
    public void failedTemplateSaveIsReportedAndTheEditorStaysOpen() throws Exception {
        final NewFileDialog d = openWizardOnHtmlTemplate();
        clickLater(editButton(d.htmlSamplePanel));
        final FileEditDialog edit = (FileEditDialog) await(FileEditDialog.class);
        // The template is replaced by a directory of the same name after the editor opened, so
        // writing it on OK fails.
        htmlTemplate.delete();
        htmlTemplate.mkdir();
        clickLater(button(edit, Messages.get("Ok")));
        // The failure box is looked up by the edit dialog's title and owner.
        final JDialog error = (JDialog) await(JDialog.class, edit.getTitle(), edit, 5000);
        onEdt(new Runnable() {
            public void run() {
                ((JOptionPane) error.getContentPane().getComponent(0)).setValue(Integer.valueOf(0));
            }
        });
        // The editor stays open, so the user's text is not lost after a failed save.
        assertTrue(edit.isShowing());
    }

    /** Opens File > New and waits for the wizard. */
    private NewFileDialog openWizard() throws Exception {
        // newFile shows the wizard, so it is posted rather than run through onEdt; await then
        // returns the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { window.newFile(); }
        });
        return (NewFileDialog) await(NewFileDialog.class);
    }

    /** Writes an HTML template, opens the wizard and selects the template on its HTML tab. */
    private NewFileDialog openWizardOnHtmlTemplate() throws Exception {
        htmlTemplate.getParentFile().mkdirs();
        Files.write(htmlTemplate.toPath(), "<HTML>##name##</HTML>\n".getBytes());
        final NewFileDialog d = openWizard();
        onEdt(new Runnable() {
            public void run() {
                d.mainTabs.setSelectedComponent(d.htmlTabs);
                d.htmlTabs.setSelectedComponent(d.htmlSamplePanel);
                select(d.htmlSamplePanel, htmlTemplate.getName());
            }
        });
        return d;
    }

    /** The Edit button of a sample panel. */
    private static JButton editButton(FileViewPanel panel) {
        // Buttons are told apart by their tooltip, the localized FileViewPanel.Edit text; the
        // first match is returned.
        Vector buttons = all(panel, JButton.class);
        for (int i = 0; i < buttons.size(); i++)
            if (Messages.get("FileViewPanel.Edit").equals(((JButton) buttons.get(i)).getToolTipText()))
                return (JButton) buttons.get(i);
        // Reached only when no button in the panel carries that tooltip.
        throw new AssertionError("no Edit button");
    }

    /** Selects a template in a sample panel's list, as a click on it does. */
    private static void select(FileViewPanel panel, String name) {
        ((JList) find(panel, JList.class)).setSelectedValue(name, true);
    }
}
