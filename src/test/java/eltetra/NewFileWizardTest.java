package eltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import calvovan.filenezopanel.FileViewPanel;
import calvovan.szoveg.TextEditorPanel;
import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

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
    private File settings;
    private boolean settingsExisted;
    private File dir;
    private File htmlTemplate = new File(AppSettings.getConfigDirectory() + "newhtml", "WizardTest.html");
    private File sqlTemplate = new File(AppSettings.getConfigDirectory() + "newsql", "WizardTest.sql");

    @Before
    public void setUp() throws Exception {
        window = tellanex.TellaNexTest.window();
        settings = new File(AppSettings.getConfigDirectory(), AppSettings.SETTINGS_FILE);
        settingsExisted = settings.exists();
        AppSettings.markModified();
        AppSettings.saveSettingsIfChanged();
        dir = Files.createTempDirectory("wizard").toFile();
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] instanceof JDialog && windows[i].isShowing()) windows[i].setVisible(false);
                while (window.getActiveEditor() != null)
                    window.closeTab(window.getActiveEditor(), false);
            }
        });
        AppSettings.load();
        if (!settingsExisted) settings.delete();
        htmlTemplate.delete();
        sqlTemplate.delete();
        delete(dir);
    }

    @Test
    public void writesJavaClassInPackageThatCompiles() throws Exception {
        final SearchDialog d = openWizard();
        final TextEditorPanel preview = (TextEditorPanel) find(d.javaGeneratePanel, TextEditorPanel.class);
        final String[] simple = new String[1];
        onEdt(new Runnable() {
            public void run() {
                d.dirField.setText(dir.getPath());
                d.nameField.setText("Greeter");
                d.packageCombo.getEditor().setItem("pkg");
                d.mainMethodBox.setSelected(true);
                d.extendsField.setText("Thread");
                simple[0] = preview.getText();
                d.extendsField.setText("java.lang.Thread");
                d.createButton.doClick();
            }
        });
        assertTrue(simple[0], simple[0].indexOf("import") < 0);
        File file = new File(dir, "Greeter.java");
        assertEquals(file.getPath(), window.getActiveEditor().getTitle());
        File out = new File(dir, "out");
        out.mkdir();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", out.getPath(), file.getPath()));
        assertTrue(new File(out, "pkg/Greeter.class").exists());
    }

    @Test
    public void templatesGetTheBaseName() throws Exception {
        htmlTemplate.getParentFile().mkdirs();
        sqlTemplate.getParentFile().mkdirs();
        Files.write(htmlTemplate.toPath(), "<HTML><TITLE>##name##</TITLE>##name##</HTML>\n".getBytes());
        Files.write(sqlTemplate.toPath(), "SELECT * FROM ##name##;\n".getBytes());
        final SearchDialog d = openWizard();
        final String[] sql = new String[1];
        onEdt(new Runnable() {
            public void run() {
                d.dirField.setText(dir.getPath());
                d.mainTabs.setSelectedComponent(d.sqlTabs);
                d.sqlTabs.setSelectedComponent(d.sqlSamplePanel);
                select(d.sqlSamplePanel, sqlTemplate.getName());
                d.nameField.setText("Welcome");
                sql[0] = d.sqlSamplePanel.getText();
                d.mainTabs.setSelectedComponent(d.htmlTabs);
                d.htmlTabs.setSelectedComponent(d.htmlSamplePanel);
                select(d.htmlSamplePanel, htmlTemplate.getName());
                d.createButton.doClick();
            }
        });
        assertEquals("SELECT * FROM Welcome;\n", sql[0]);
        File file = new File(dir, "Welcome.html");
        assertEquals("<HTML><TITLE>Welcome</TITLE>Welcome</HTML>\n", new String(Files.readAllBytes(file.toPath())).replace("\r", ""));
        assertEquals(file.getPath(), window.getActiveEditor().getTitle());
    }

    @Test
    public void existingFileIsNeverOverwritten() throws Exception {
        File file = new File(dir, "Taken.java");
        Files.write(file.toPath(), "keep\n".getBytes());
        final SearchDialog d = openWizard();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                d.dirField.setText(dir.getPath());
                d.nameField.setText("Taken");
                d.createButton.doClick();
            }
        });
        final JDialog error = (JDialog) await(JDialog.class, d);
        onEdt(new Runnable() {
            public void run() {
                ((JOptionPane) error.getContentPane().getComponent(0)).setValue(Integer.valueOf(0));
            }
        });
        assertTrue(d.isShowing());
        onEdt(new Runnable() {
            public void run() { d.cancelButton.doClick(); }
        });
        assertEquals("keep\n", new String(Files.readAllBytes(file.toPath())));
    }

    /** Opens File > New and waits for the wizard. */
    private SearchDialog openWizard() throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { window.newFile(); }
        });
        return (SearchDialog) await(SearchDialog.class, null);
    }

    /** Selects a template in a sample panel's list, as a click on it does. */
    private static void select(FileViewPanel panel, String name) {
        ((JList) find(panel, JList.class)).setSelectedValue(name, true);
    }

    private static Component find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child)) return child;
            if (child instanceof Container && find((Container) child, type) != null)
                return find((Container) child, type);
        }
        return null;
    }

    /** The showing window of this type other than the one given. */
    private static Window await(Class type, Window not) throws Exception {
        for (int i = 0; i < 200; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (type.isInstance(windows[j]) && windows[j] != not && windows[j].isShowing()) return windows[j];
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName());
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
        file.delete();
    }
}
