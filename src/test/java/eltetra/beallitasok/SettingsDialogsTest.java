/*
 * Opens each Options dialog through the main window's menu, fills its fields and checks the effect
 * on AppSettings, an open editor, the javac command line or the menu language. Menu items and
 * dialog buttons are pressed with clickInThread, since a modal dialog keeps the clicking thread
 * inside the click until it closes; done then joins that thread to check the action returned
 * within WAIT. Field changes run on the event thread through onEdt. setUp keeps the settings and
 * makes a temporary directory; tearDown hides leftover dialogs, restores the settings, reloads the
 * language texts and reapplies the settings to the window, then deletes the directory.
 */
package eltetra.beallitasok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.clickInThread;
import static tellanex.TellaNexTest.delete;
import static tellanex.TellaNexTest.find;
import static tellanex.TellaNexTest.flushEvents;
import static tellanex.TellaNexTest.hideDialogs;
import static tellanex.TellaNexTest.onEdt;
import static tellanex.TellaNexTest.open;
import static tellanex.TellaNexTest.restoreSettings;
import static tellanex.TellaNexTest.saveSettings;

import caltetro.CompilerOutputPanel;
import calvovan.szoveg.SourceEditor;
import calvovan.szoveg.TextEditorPanel;
import calvovan.szoveg.TextLayout;
import tellanex.AppSettings;
import tellanex.Messages;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Options menu's dialogs, opened from the main window's menu as a user does.
 */
public class SettingsDialogsTest {

    /** Longest wait for a dialog to show or for a click's action to return, in ms. */
    private static final long WAIT = 20000;

    private TellaNex window;
    private byte[][] settings;
    private File dir;

    /** Keeps the settings file and the current settings, so tearDown can put both back. */
    @Before
    public void setUp() throws Exception {
        window = tellanex.TellaNexTest.window();
        settings = saveSettings();
        dir = Files.createTempDirectory("settings").toFile();
    }

    /** Hides dialogs a failed test left open, and puts back the settings and the texts. */
    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() { hideDialogs(); }
        });
        restoreSettings(settings);
        // A test may have switched the language or editor settings, so the texts are reloaded and
        // the window is relocalized and reconfigured from the restored settings.
        onEdt(new Runnable() {
            public void run() {
                Messages.loadLanguage(AppSettings.languageFile);
                window.localize();
                window.applySettings();
            }
        });
        delete(dir);
    }

    @Test
    public void okAppliesTabSizeAndFontSizeToOpenEditor() throws Exception {
        // 300 lines make the editor's preferred height depend on the line count.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 300; i++) text.append("x\n");
        final TextEditorPanel panel = open(new File(dir, "lines.txt"), text.toString());
        // The new values always differ from the current ones: a tab size of 8 becomes 6 and any
        // other becomes 8; a font size of 20 becomes 21 and any other becomes 20.
        final String tab = AppSettings.tabSize == 8 ? "6" : "8";
        final String size = TextLayout.fontSize == 20 ? "21" : "20";

        // The menu click waits in its own thread while the modal dialog shows; done(menu) checks
        // that it returned.
        Thread menu = clickInThread(optionsItem(0));
        final OptionsDialog d = (OptionsDialog) await(OptionsDialog.class, WAIT);
        onEdt(new Runnable() {
            public void run() {
                // The tab size box is editable, so its editor text is set, while the font size is
                // picked from the list.
                d.tabSizeBox.getEditor().setItem(tab);
                d.displayFontSizeBox.setSelectedItem(size);
            }
        });
        done(clickInThread(d.okButton));
        done(menu);

        assertEquals(Integer.parseInt(tab), AppSettings.tabSize);
        int fontSize = Integer.parseInt(size);
        SourceEditor editor = (SourceEditor) find(panel, SourceEditor.class);
        // Expected height is fontSize + 300 lines of (fontSize + lineGap) + fontSize / 2; with 20
        // and a gap g that is 20 + 300 * (20 + g) + 10.
        assertEquals(fontSize + 300 * (fontSize + TextLayout.lineGap) + fontSize / 2,
            editor.getPreferredSize().height);
        onEdt(new Runnable() {
            public void run() {
                // Indenting every line must insert tab-size spaces, so the first line starts with
                // 6 or 8 spaces before x.
                panel.selectAll();
                panel.indent();
            }
        });
        assertTrue(panel.getText().startsWith("        ".substring(0, Integer.parseInt(tab)) + "x"));
        onEdt(new Runnable() {
            public void run() { window.closeTab(panel, false); }
        });
    }

    @Test
    public void valuesOutOfRangeAreRefusedWithTheDialogsMessage() throws Exception {
        // The tab size before the dialog, to check that a refused OK changed nothing.
        final int tabSize = AppSettings.tabSize;
        Thread menu = clickInThread(optionsItem(0));
        final OptionsDialog d = (OptionsDialog) await(OptionsDialog.class, WAIT);
        onEdt(new Runnable() {
            public void run() { d.tabSizeBox.getEditor().setItem("17"); }
        });
        // 17 is above the allowed 2..16, so OK shows a message and the dialog stays open; this
        // click's thread is not joined for that reason.
        clickInThread(d.okButton);
        assertEquals(Messages.format("OptionsDialog.ErrorTabText", "2", "16"), closeMessage());
        assertTrue(d.isShowing());
        // The dialog brings forward the tab holding the bad field.
        assertTrue(d.tabbedPane.getSelectedComponent() == d.editTab);

        onEdt(new Runnable() {
            public void run() {
                d.tabSizeBox.getEditor().setItem("4");
                // With the tab size valid again, the margin 1001 is the only bad value, over the
                // 2..1000 limit, and the display tab comes forward.
                d.displayMarginSizeBox.getEditor().setItem("1001");
            }
        });
        clickInThread(d.okButton);
        assertEquals(Messages.format("OptionsDialog.ErrorWidthText", "2", "1000"), closeMessage());
        assertTrue(d.tabbedPane.getSelectedComponent() == d.displayTab);
        assertEquals(tabSize, AppSettings.tabSize);
        done(clickInThread(d.cancelButton));
        done(menu);
    }

    @Test
    public void okInTheJdkDialogStoresThePathsAndCreatesTheWorkDirectory() throws Exception {
        final File work = new File(dir, "work");
        // user.home is put back after OK, so a change to it while OK ran cannot reach later tests.
        String userHome = System.getProperty("user.home");
        Thread menu = clickInThread(optionsItem(1));
        final JdkOptionsDialog d = (JdkOptionsDialog) await(JdkOptionsDialog.class, WAIT);
        onEdt(new Runnable() {
            public void run() {
                d.javacField.setText("/opt/jdk/bin/javac");
                d.workDirField.setText(work.getPath());
            }
        });
        done(clickInThread(d.okButton));
        done(menu);
        System.setProperty("user.home", userHome);
        assertEquals("/opt/jdk/bin/javac", AppSettings.javacPath);
        assertEquals(work.getPath(), AppSettings.homeDir);
        // OK created the work directory, which did not exist before.
        assertTrue(work.isDirectory());
    }

    @Test
    public void detectDefaultsFillsOnlyEmptyToolPaths() {
        // javaPath is set and javacPath empty, so detectDefaults must keep the first and fill the
        // second from java.home/bin/javac.
        AppSettings.javaPath = "/opt/jdk/bin/java";
        AppSettings.javacPath = "";
        JdkOptionsDialog.detectDefaults();
        assertEquals("/opt/jdk/bin/java", AppSettings.javaPath);
        assertEquals(new File(System.getProperty("java.home"), "bin" + File.separator + "javac").getPath(),
            AppSettings.javacPath);
    }

    @Test
    public void parametersReachTheJavacCommandLine() throws Exception {
        Thread menu = clickInThread(optionsItem(2));
        final ParameterOptionsDialog d = (ParameterOptionsDialog) await(ParameterOptionsDialog.class, WAIT);
        onEdt(new Runnable() {
            public void run() {
                d.gBox.setSelected(true);
                d.gNoneBox.setSelected(false);
                d.oBox.setSelected(false);
                d.verboseBox.setSelected(false);
                d.nowarnBox.setSelected(true);
                d.deprecationBox.setSelected(true);
                // Left on: -g, -nowarn and -deprecation; the other boxes are off, so they add
                // nothing to the command.
                d.fileDirRadio.setSelected(true);
            }
        });
        done(clickInThread(d.okButton));
        done(menu);

        final File file = new File(dir, "Bad.java");
        // The file has a syntax error; only the command line, the first output line, is examined,
        // so the errors don't matter.
        Files.write(file.toPath(), "class Bad { int x = ; }\n".getBytes());
        onEdt(new Runnable() {
            public void run() { window.compile(file.getPath()); }
        });
        String command = null;
        // The loop keeps the last CompilerOutputPanel among the output tabs, and its text holds
        // the compile's output.
        for (int i = 0; i < window.outputTabs.getTabCount(); i++)
            if (window.outputTabs.getComponentAt(i) instanceof CompilerOutputPanel)
                command = ((CompilerOutputPanel) window.outputTabs.getComponentAt(i)).getTextArea().getText();
        command = command.substring(0, command.indexOf('\n'));
        // The line starts with >> and the javac path, and ends with the chosen options in the
        // order -g -nowarn -deprecation, followed by the file.
        assertTrue(command, command.startsWith(">>" + AppSettings.javacPath + " "));
        assertTrue(command, command.endsWith(" -g -nowarn -deprecation " + file.getPath()));
    }

    @Test
    public void languageDialogSwitchesTheMenuTexts() throws Exception {
        chooseLanguage("TellaNex_GBR.properties");
        // Menu 5 is the Options menu, whose title follows the chosen language.
        assertEquals("Options", window.getJMenuBar().getMenu(5).getText());
        chooseLanguage("TellaNex_HUN.properties");
        assertEquals("Be\u00e1ll\u00edt\u00e1sok", window.getJMenuBar().getMenu(5).getText());
    }

    @Test
    public void checkItNamesTheKeyMissingFromTheSelectedFile() throws Exception {
        // A copy of the English file without the Menu.Options.Language line; it sits in the real
        // language directory, so finally deletes it.
        File file = new File("language", "TellaNex_SDT.properties");
        StringBuffer text = new StringBuffer();
        java.util.List lines = Files.readAllLines(new File("language", "TellaNex_GBR.properties").toPath());
        for (int i = 0; i < lines.size(); i++)
            if (!((String) lines.get(i)).startsWith("Menu.Options.Language=")) text.append(lines.get(i)).append('\n');
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        try {
            Thread menu = clickInThread(optionsItem(3));
            final LanguageDialog d = (LanguageDialog) await(LanguageDialog.class, WAIT);
            select(d, file.getName());
            clickInThread(d.checkButton);
            // The report is found by its title, which names the checked file.
            final JDialog report = (JDialog) await(JDialog.class, "Found undefined keywords in TellaNex_SDT.properties", null, WAIT);
            String missing = ((JTextArea) find(report, JTextArea.class)).getText();
            onEdt(new Runnable() {
                public void run() { report.dispose(); }
            });
            // The report ends with a ~ line followed by the missing key.
            assertTrue(missing, missing.endsWith("~\nMenu.Options.Language\n"));
            done(clickInThread(d.cancelButton));
            done(menu);
        } finally {
            file.delete();
        }
    }

    @Test
    public void checkAndOkWithNoLanguageSelectedKeepTheLanguage() throws Exception {
        String language = AppSettings.languageFile;
        Thread menu = clickInThread(optionsItem(3));
        final LanguageDialog d = (LanguageDialog) await(LanguageDialog.class, WAIT);
        onEdt(new Runnable() {
            public void run() {
                // With no language selected, Check leaves the dialog open and OK keeps the current
                // language file.
                d.languageList.clearSelection();
                d.checkButton.doClick();
            }
        });
        assertTrue(d.isShowing());
        done(clickInThread(d.okButton));
        done(menu);
        assertEquals(language, AppSettings.languageFile);
    }

    /** Picks the language file in the Language dialog and presses OK. */
    private void chooseLanguage(final String fileName) throws Exception {
        Thread menu = clickInThread(optionsItem(3));
        final LanguageDialog d = (LanguageDialog) await(LanguageDialog.class, WAIT);
        select(d, fileName);
        done(clickInThread(d.okButton));
        done(menu);
    }

    private static void select(final LanguageDialog d, final String fileName) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The list holds Place entries; the one whose fileName matches is selected, and no
                // match leaves the selection as it was.
                for (int i = 0; i < d.listModel.getSize(); i++)
                    if (((tellanex.Place) d.listModel.get(i)).fileName.equals(fileName))
                        d.languageList.setSelectedIndex(i);
            }
        });
    }

    /** Options menu item: 0 options, 1 JDK, 2 parameters, 3 language. */
    private AbstractButton optionsItem(int index) {
        // Menu 5 is the Options menu.
        return window.getJMenuBar().getMenu(5).getItem(index);
    }

    /** Waits up to 20 s for the click to return. */
    private static void done(Thread click) throws Exception {
        // join returns after at most WAIT ms; a live thread means the click is still inside a
        // modal dialog.
        click.join(WAIT);
        assertFalse("the dialog is still open", click.isAlive());
    }

    /** Closes the showing message box and returns its message. */
    private static String closeMessage() throws Exception {
        // Polls every 50 ms, up to 400 rounds (about 20 s), for a showing window that contains a
        // JOptionPane.
        for (int n = 0; n < 400; n++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i].isShowing() && find(windows[i], JOptionPane.class) != null) {
                    final JOptionPane pane = (JOptionPane) find(windows[i], JOptionPane.class);
                    final Window box = windows[i];
                    // Answering OK closes the box; the loop then waits until it is hidden and
                    // flushes events before returning its message.
                    onEdt(new Runnable() {
                        public void run() { pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)); }
                    });
                    while (box.isShowing()) Thread.sleep(20);
                    flushEvents();
                    return String.valueOf(pane.getMessage());
                }
            Thread.sleep(50);
        }
        throw new AssertionError("no message box");
    }
}
