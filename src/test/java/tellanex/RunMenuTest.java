/*
 * Drives the shared main window through compiling, running, javadoc, the HTML page runner and the
 * output tabs, with source files written into a fresh temporary folder for each test. Work on
 * Swing components goes through invokeAndWait. Results produced by background threads are polled
 * with waitUntil for up to about thirty seconds. Every file written is recorded in opened. After
 * each test, closeTabs terminates any running task, closes all output tabs and those editor tabs,
 * then waits until the running menu is empty, so the next test starts with no runs.
 */
package tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.button;

import caltetro.CompileDialog;
import caltetro.CompilerOutputPanel;
import caltetro.ConsoleArea;
import caltetro.FocusableTab;
import calvovan.szoveg.Diagnostic;
import calvovan.szoveg.TextEditorPanel;

import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Compile, run, javadoc, appletviewer and the output pane through the main window. */
public class RunMenuTest {

    /**
     * TemporaryFolder gives each test its own root directory and removes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Paths of the files this test wrote, which closeTabs closes again in the editor.
     */
    private final List<String> opened = new ArrayList<String>();

    /** Closes the output tabs and the editor tabs the test opened. */
    @After
    public void closeTabs() throws Exception {
        final TellaNex window = TellaNexTest.window();
        SwingUtilities.invokeAndWait(() -> {
            // A task that is still running is terminated before the tabs close, so no program
            // outlives its tab.
            for (int i = 0; i < window.outputTabs.getTabCount(); i++)
                if (window.outputTabs.getComponentAt(i) instanceof FocusableTab
                        && ((FocusableTab) window.outputTabs.getComponentAt(i)).isThreadRunning())
                    ((FocusableTab) window.outputTabs.getComponentAt(i)).getTask().terminate();
            window.outputTabs.closeAllTabs();
            for (String path : opened) window.closeFile(path, false);
        });
        // Termination finishes on other threads, so the running menu empties only later. Waiting
        // here keeps a leftover item from spoiling the item counts the next test asserts.
        waitUntil("runs ended", () -> window.runningMenu.getItemCount() == 0);
    }

    /**
     * Writes the text as UTF-8 under the temporary root. The name may include a subfolder, which
     * must already exist, as in the folder-with-a-space test.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        opened.add(file.getPath());
        return file;
    }

    /**
     * Runs the call on the event thread and returns its value, using the one-element list to carry
     * the value out of the lambda. A checked exception is wrapped in a RuntimeException, which
     * invokeAndWait rethrows as an InvocationTargetException.
     */
    private static <T> T onEdt(final Callable<T> call) throws Exception {
        final List<T> result = new ArrayList<T>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.add(call.call()); } catch (Exception e) { throw new RuntimeException(e); }
        });
        return result.get(0);
    }

    /**
     * Checks once, then checks again up to 300 times with 100 ms sleeps between them, so the wait
     * is about 30 seconds; on failure the assertion message is what.
     */
    private static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 300 && !ok; i++, Thread.sleep(100)) ok = done.call();
        assertTrue(what, ok);
    }

    /** The console tab of the run titled so, once its runner has started. */
    private static FocusableTab tab(final TellaNex window, final String title) throws Exception {
        // The array carries the match out of the lambda. If several tabs share the title and are
        // FocusableTab instances, the last one wins; the wait fails if none appears.
        final FocusableTab[] tab = new FocusableTab[1];
        waitUntil("tab " + title, () -> {
            for (int i = 0; i < window.outputTabs.getTabCount(); i++)
                if (window.outputTabs.getTitleAt(i).equals(title)
                        && window.outputTabs.getComponentAt(i) instanceof FocusableTab)
                    tab[0] = (FocusableTab) window.outputTabs.getComponentAt(i);
            return tab[0] != null;
        });
        return tab[0];
    }

    private static int caretLine(TextEditorPanel panel) {
        return panel.getText().substring(0, panel.getPanelCount()).split("\n", -1).length;
    }

    /**
     * The click point is always (1,1), so each test chooses the line by the caret offset it sets
     * just before the click.
     */
    private static void click(ConsoleArea console, int offset) {
        console.setCaretPosition(offset);
        console.dispatchEvent(new MouseEvent(console, MouseEvent.MOUSE_CLICKED, 0,
            InputEvent.BUTTON1_MASK, 1, 1, 1, false));
    }

    @Test
    public void compileListsTheErrorLineOpensItThereAndAGoodFileHasNoMessage() throws Exception {
        final TellaNex window = TellaNexTest.window();
        final File bad = write("Bad.java", "public class Bad {\n    void f() {\n        int x = \"no\";\n    }\n}\n");
        // A failed compile returns false and leaves the compiler's message list as the selected
        // output tab.
        assertFalse(onEdt(() -> window.compile(bad.getPath())));
        CompilerOutputPanel panel = onEdt(() -> (CompilerOutputPanel) window.outputTabs.getSelectedComponent());
        assertEquals(1, panel.getListModel().getSize());
        Diagnostic error = (Diagnostic) panel.getListModel().get(0);
        assertTrue(error.toString(), error.toString().startsWith(bad.getPath() + " (3:17) "));
        final JList list = (JList) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        final TextEditorPanel editor = onEdt(() -> window.getActiveEditor());
        assertEquals(bad.getPath(), editor.getTitle());
        waitUntil("caret on line 3", () -> caretLine(editor) == 3);

        final File good = write("Good.java", "public class Good {\n}\n");
        assertTrue(onEdt(() -> window.compile(good.getPath())));
        assertTrue(new File(tmp.getRoot(), "Good.class").exists());
        // After a clean compile the earlier message panel is no longer among the output tabs, so
        // its index is -1.
        assertEquals(-1, window.outputTabs.indexOfComponent(panel));
    }

    @Test
    public void compileWithOnlyAWarningSucceedsAndCountsIt() throws Exception {
        final TellaNex window = TellaNexTest.window();
        // javac warns that the strictfp modifier is no longer needed, so this file compiles with
        // one warning and no errors.
        final File warn = write("Warn.java", "public strictfp class Warn {\n}\n");
        assertTrue(onEdt(() -> window.compile(warn.getPath())));
        assertTrue(new File(tmp.getRoot(), "Warn.class").exists());
        // The status text starts with the end message for this path with 0 errors and 1 warning.
        assertTrue(window.statusLabel.getText(), window.statusLabel.getText().startsWith(
            Messages.getString("JavacThread.End", warn.getPath(), "0", "1")));
    }

    @Test
    public void compileAndRunASourceInAFolderWithASpace() throws Exception {
        final TellaNex window = TellaNexTest.window();
        // The folder is created first because write does not create parent directories.
        tmp.newFolder("with space");
        final File good = write("with space/Good.java", "public class Good {\n"
            + "    public static void main(String[] args) {\n        System.out.println(\"ran\");\n    }\n}\n");
        assertTrue(onEdt(() -> window.compile(good.getPath())));
        assertTrue(new File(tmp.getRoot(), "with space/Good.class").exists());
        SwingUtilities.invokeAndWait(() -> window.run(good.getPath(), true));
        // The console tab takes the class name without its extension as its title.
        FocusableTab tab = tab(window, "Good");
        // Joining, for up to 20 seconds, lets the program finish so its whole output is in the
        // console.
        tab.getTask().join(20000);
        assertTrue(tab.getConsole().getText(), tab.getConsole().getText().contains("\nran\n"));
    }

    @Test
    public void compileWithAMainFileSettingWithoutAFolderUsesTheSourceFolder() throws Exception {
        final TellaNex window = TellaNexTest.window();
        final File good = write("Good.java", "public class Good {\n}\n");
        // AppSettings fields are static and shared with later tests, so the old values are saved
        // here and restored in finally.
        boolean useMainFileDir = AppSettings.useMainFileDir;
        String mainFile = AppSettings.mainFile;
        AppSettings.useMainFileDir = true;
        AppSettings.mainFile = "Main.java";
        try {
            final Boolean[] ok = new Boolean[1];
            // The compile is queued with invokeLater and its result is polled; ok[0] stays null
            // until compile returns. Good.class must then appear beside the source, in the
            // source's own folder.
            SwingUtilities.invokeLater(() -> ok[0] = window.compile(good.getPath()));
            waitUntil("compile ended", () -> ok[0] != null);
            assertTrue(ok[0]);
            assertTrue(new File(tmp.getRoot(), "Good.class").exists());
        } finally {
            AppSettings.useMainFileDir = useMainFileDir;
            AppSettings.mainFile = mainFile;
        }
    }

    @Test
    public void compileDialogStopsCountingOnceClosed() throws Exception {
        final TellaNex window = TellaNexTest.window();
        final File good = write("Good.java", "public class Good {\n}\n");
        assertTrue(onEdt(() -> window.compile(good.getPath())));
        // Gathers the texts of all labels in compile dialogs that are no longer showing, each
        // followed by '|'.
        final Callable<String> counters = () -> {
            StringBuilder texts = new StringBuilder();
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i] instanceof CompileDialog && !windows[i].isShowing())
                    for (Object label : TellaNexTest.all((Container) windows[i], JLabel.class))
                        texts.append(((JLabel) label).getText()).append('|');
            return texts.toString();
        };
        String before = onEdt(counters);
        // A non-empty result shows that a closed compile dialog exists after the compile.
        assertFalse(before.isEmpty());
        // After 1.5 seconds the label texts must be unchanged, showing that nothing updates a
        // closed dialog's counters.
        Thread.sleep(1500);
        assertEquals(before, onEdt(counters));
    }

    @Test
    public void runShowsTypedLineAndAClickedStackTraceLineOpensItsFileAndLine() throws Exception {
        final TellaNex window = TellaNexTest.window();
        final File echo = write("Echo.java", "import java.io.*;\n\npublic class Echo {\n"
            + "    public static void main(String[] args) throws Exception {\n"
            + "        System.out.println(\"Type a line:\");\n"
            + "        String line = new BufferedReader(new InputStreamReader(System.in)).readLine();\n"
            + "        System.out.println(\"You typed: \" + line);\n"
            + "        fail();\n    }\n\n    static void fail() {\n"
            + "        throw new RuntimeException(\"boom\");\n    }\n}\n");
        assertTrue(onEdt(() -> window.compile(echo.getPath())));
        SwingUtilities.invokeAndWait(() -> window.run(echo.getPath(), true));
        final ConsoleArea console = tab(window, "Echo").getConsole();
        // Typing starts only after the prompt, so the input follows the program's output in the
        // console.
        waitUntil("prompt", () -> console.getText().contains("Type a line:\n"));
        // Characters are sent as KEY_TYPED events and Enter as KEY_PRESSED; Enter makes the
        // console pass the line to the process input.
        SwingUtilities.invokeAndWait(() -> {
            String typed = "hi there";
            for (int i = 0; i < typed.length(); i++)
                console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_TYPED, 0, 0,
                    KeyEvent.VK_UNDEFINED, typed.charAt(i)));
            console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_PRESSED, 0, 0,
                KeyEvent.VK_ENTER, '\n'));
        });
        // The typed line is echoed before the program's reply. The console text is the failure
        // message, so a failure shows what did arrive.
        waitUntil(console.getText(), () -> console.getText().contains("hi there\nYou typed: hi there\n"));
        final String trace = "at Echo.fail(Echo.java:12)";
        waitUntil(console.getText(), () -> console.getText().contains(trace));

        // A click right of the line's text, where the caret lands on its line break.
        SwingUtilities.invokeAndWait(() -> {
            window.openFile(echo.getPath(), 1);
            click(console, console.getText().indexOf(trace) + trace.length());
        });
        final TextEditorPanel editor = onEdt(() -> window.getActiveEditor());
        assertEquals(echo.getPath(), editor.getTitle());
        waitUntil("caret on line 12", () -> caretLine(editor) == 12);
    }

    @Test
    public void consoleClickAtTheStartOrEndOfTheTextSendsThatLine() throws Exception {
        // The console is used without a window. Only events whose ID is 2 are recorded, and the
        // assertion expects one per click, carrying the clicked line's text.
        final ConsoleArea console = new ConsoleArea();
        final List<String> lines = new ArrayList<String>();
        console.setListener(e -> { if (e.getID() == 2) lines.add(e.getActionCommand()); });
        SwingUtilities.invokeAndWait(() -> {
            console.setText("at A.main(A.java:1)\nat B.main(B.java:2)");
            // Offset 0 is the start of the first line. The text length is the end of the last
            // line, which has no trailing newline. Both edges must resolve to their own line.
            click(console, 0);
            click(console, console.getText().length());
        });
        assertEquals("[at A.main(A.java:1), at B.main(B.java:2)]", lines.toString());
    }

    @Test
    public void runSendsTheTypedLineWithoutAOneCharacterPrompt() throws Exception {
        final TellaNex window = TellaNexTest.window();
        // The program prints ">" without a newline and flushes it, so the prompt shares a line
        // with the input that follows.
        final File ask = write("Ask.java", "public class Ask {\n"
            + "    public static void main(String[] args) throws Exception {\n"
            + "        System.out.print(\">\");\n        System.out.flush();\n"
            + "        System.out.println(\"[\" + new java.io.BufferedReader(\n"
            + "            new java.io.InputStreamReader(System.in)).readLine() + \"]\");\n    }\n}\n");
        assertTrue(onEdt(() -> window.compile(ask.getPath())));
        SwingUtilities.invokeAndWait(() -> window.run(ask.getPath(), true));
        final ConsoleArea console = tab(window, "Ask").getConsole();
        // The prompt appears alone at the end of the console text.
        waitUntil("prompt", () -> console.getText().endsWith("\n>"));
        SwingUtilities.invokeAndWait(() -> {
            console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
            console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        // The x typed after the prompt stays on the prompt's line, and the program prints [x]: the
        // line sent to the process holds only what was typed, not the prompt.
        waitUntil(console.getText(), () -> console.getText().contains(">x\n[x]\n"));
    }

    @Test
    public void javadocWritesIndexAndShowsIt() throws Exception {
        final TellaNex window = TellaNexTest.window();
        final File doc = write("Doc.java", "/** A documented class. */\npublic class Doc {\n}\n");
        SwingUtilities.invokeAndWait(() -> window.javadoc(doc.getPath()));
        // Javadoc output goes to a doc folder next to the source.
        final File index = new File(tmp.getRoot(), "doc/index.html");
        // Looks for a showing HelpFrame whose toString ends with the index path, and disposes of
        // it so it does not stay open for later tests.
        waitUntil("help window on " + index, () -> {
            Frame[] frames = Frame.getFrames();
            for (int i = 0; i < frames.length; i++)
                if (frames[i] instanceof eltetra.HelpFrame && frames[i].isShowing()
                        && frames[i].toString().endsWith(index.getPath())) {
                    frames[i].dispose();
                    return true;
                }
            return false;
        });
        assertTrue(index.exists());
    }

    @Test
    public void appletviewerStandInPrintsTheAppletTags() throws Exception {
        final TellaNex window = TellaNexTest.window();
        // The APPLET tag spans two lines and mixes upper and lower case with quoted, single-quoted
        // and unquoted attribute values.
        final File page = write("Page.html", "<html><body>\n<APPLET CODE=\"Hello.class\" codebase=\"x\"\n"
            + "  WIDTH=200 height='100'>\n<param name=a value=b>\n</APPLET>\n</body></html>\n");
        SwingUtilities.invokeAndWait(() -> window.run(page.getPath(), true));
        FocusableTab tab = tab(window, "Page.html");
        tab.getTask().join(20000);
        // The expected line has lower-case names, values without quotes and no codebase.
        assertTrue(tab.getConsole().getText(), tab.getConsole().getText()
            .contains("\napplet code=Hello.class width=200 height=100\n"));
    }

    @Test
    public void runningProcessStopsFromItsMenuItemAndClosingItsTabAsksFirst() throws Exception {
        final TellaNex window = TellaNexTest.window();
        final File wait = write("Wait.java", "public class Wait {\n"
            + "    public static void main(String[] args) throws Exception {\n"
            + "        System.out.println(\"waiting\");\n        System.in.read();\n    }\n}\n");
        assertTrue(onEdt(() -> window.compile(wait.getPath())));
        SwingUtilities.invokeAndWait(() -> window.run(wait.getPath(), true));
        final FocusableTab tab = tab(window, "Wait");
        waitUntil("output", () -> tab.getConsole().getText().contains("waiting"));
        // One running program leaves the running menu enabled with exactly one item.
        assertTrue(window.runningMenu.isEnabled());
        assertEquals(1, window.runningMenu.getItemCount());
        // Clicking the program's menu item stops the process.
        SwingUtilities.invokeAndWait(() -> window.runningMenu.getItem(0).doClick());
        tab.getTask().join(20000);
        assertFalse(tab.getTask().isRunning());
        waitUntil("menu off", () -> !window.runningMenu.isEnabled());

        // The first task is kept so the restarted run can be told apart from it.
        final Object first = tab.getTask();
        SwingUtilities.invokeAndWait(() -> window.run(wait.getPath(), true));
        // Running the same file again reuses its tab with a new task.
        waitUntil("started again in the same tab", () -> tab.getTask() != first
            && tab.getConsole().getText().contains("waiting"));
        final String[] question = new String[1];
        // The Timer fires on the event thread every 200 ms while closeCurrentTab's modal dialog
        // blocks the onEdt call below. It records the JOptionPane's message, stops itself so it
        // answers only once, and clicks Yes. It must be started before that call, which returns
        // only after the dialog is answered.
        Timer answer = new Timer(200, e -> {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i] instanceof JDialog && windows[i].isShowing()
                        && ((JDialog) windows[i]).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0);
                    question[0] = String.valueOf(pane.getMessage());
                    ((Timer) e.getSource()).stop();
                    button((Container) windows[i], Messages.getString("Yes")).doClick();
                }
        });
        answer.start();
        // closeCurrentTab returns true once the close is confirmed.
        assertTrue(onEdt(() -> {
            window.outputTabs.setSelectedComponent(tab);
            return window.outputTabs.closeCurrentTab();
        }));
        answer.stop();
        // The confirmation question names the running file's path.
        assertEquals(Messages.format("OutputsTabbedPane.WarningCloseText", wait.getPath()), question[0]);
        tab.getTask().join(20000);
        assertFalse(tab.getTask().isRunning());
        assertEquals(-1, window.outputTabs.indexOfComponent(tab));
    }

    @Test
    public void pathShortenedToWidthKeepsATitleWithoutSeparatorAndTheLastSegment() {
        // These are the metrics of a 12-point Dialog font; a width of 1 is narrower than any text.
        FontMetrics metrics = new JLabel().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        // A title with no separator is returned unchanged, even though it does not fit.
        assertEquals("Untitled", SwingUtil.shortenPathToWidth(metrics, "Untitled", 1));
        // A path keeps its leading separator, "..." and its last segment: /a/b/LongName.java
        // becomes /.../LongName.java.
        assertEquals(File.separator + "..." + File.separator + "LongName.java", SwingUtil.shortenPathToWidth(
            metrics, File.separator + "a" + File.separator + "b" + File.separator + "LongName.java", 1));
    }
}
