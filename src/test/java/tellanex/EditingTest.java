/*
 * Drives the shared main window the way a user does, with the helpers in TellaNexTest. Each test
 * opens temporary files in tabs, uses Edit menu items by their position, sends key events or popup
 * clicks to the editor on the event thread, and then checks the text, the caret offset, the
 * highlighting tokens and the dialogs that open. A few tests call TextBuffer directly and read its
 * private lines array, and one loads TextLayout in a class loader of its own. Every test gets a
 * fresh temporary directory, and tearDown closes open menus, extra windows and all tabs before it
 * deletes that directory.
 */
package tellanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.all;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.button;
import static tellanex.TellaNexTest.clickLater;
import static tellanex.TellaNexTest.delete;
import static tellanex.TellaNexTest.disposeWindows;
import static tellanex.TellaNexTest.find;
import static tellanex.TellaNexTest.flushEvents;
import static tellanex.TellaNexTest.onEdt;

import calvovan.szoveg.HtmlTextLayout;
import calvovan.szoveg.Occurrence;
import calvovan.szoveg.SourceEditor;
import calvovan.szoveg.SourceRenderer;
import calvovan.szoveg.JavaHighlighter;
import calvovan.szoveg.TextBuffer;
import calvovan.szoveg.TextEditorPanel;
import calvovan.szoveg.TextLayout;
import calvovan.tabpanel.TabView;
import eltetra.GotoLineDialog;
import eltetra.HelpFrame;
import eltetra.MethodInsertDialog;
import eltetra.kiegeszitok.CharButton;
import eltetra.kiegeszitok.UnicodeFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The editing jobs: the Edit menu and its dialogs, bookmarks, highlighting and the HTML tabs,
 * used from the main window as a user does.
 */
public class EditingTest {

    /**
     * Positions of items in the Edit menu, menu 1 of the menu bar, which item() reads with
     * getItem. They must follow the menu's order, and positions not listed here are not used.
     */
    private static final int UNDO = 0, REDO = 1, CUT = 3, COPY = 4, PASTE = 5, DELETE = 6,
        SELECT_ALL = 7, INDENT = 9, UNINDENT = 10, GOTO_LINE = 12, METHOD = 14, UNICODE = 15;

    /**
     * The shared main window from TellaNexTest, which stays open across tests, so each test has to
     * undo what it opens.
     */
    private TellaNex window;
    private File dir;

    @Before
    public void setUp() throws Exception {
        window = TellaNexTest.window();
        dir = Files.createTempDirectory("editing").toFile();
    }

    /** Closes the tabs and windows a test opened, and deletes its files. */
    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Closes any menu left open by a mouse choice or a popup, so it cannot stay on top
                // during the next test.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                disposeWindows(window);
                JTabbedPane tabs = tabs();
                // Always closes the tab at index 0 until none are left. tabs() returns null once
                // there is no active editor.
                while (tabs != null && tabs.getTabCount() > 0)
                    window.closeTab((TabView) tabs.getComponentAt(0), false);
            }
        });
        delete(dir);
    }

    @Test
    public void editMenuFollowsTheEditorAndUndoRestoresTypedText() throws Exception {
        final TextEditorPanel panel = open("edit.txt", "one\ntwo\n");
        SourceEditor editor = (SourceEditor) find(panel, SourceEditor.class);
        assertFalse(item(UNDO).isEnabled());
        assertFalse(item(CUT).isEnabled());
        // VK_UNDEFINED makes type() send only a KEY_TYPED event. The caret is at offset 0, so 'x'
        // goes in front of "one".
        type(editor, 0, KeyEvent.VK_UNDEFINED, 'x');
        assertEquals("xone\ntwo\n", panel.getText());
        assertTrue(item(UNDO).isEnabled());
        // Undo and redo go through real mouse clicks on the menu, not doClick.
        chooseWithMouse(UNDO);
        assertEquals("one\ntwo\n", panel.getText());
        assertTrue(item(REDO).isEnabled());
        chooseWithMouse(REDO);
        assertEquals("xone\ntwo\n", panel.getText());

        click(SELECT_ALL);
        assertTrue(item(CUT).isEnabled() && item(COPY).isEnabled() && item(DELETE).isEnabled());
        click(INDENT);
        // The expected indent is the first getTabSize() characters of eight spaces, so this
        // assumes the tab size is at most 8 and that indenting inserts spaces. With a size of 4,
        // for example, "xone" becomes "    xone".
        String tab = "        ".substring(0, SourceEditor.getTabSize());
        assertEquals(tab + "xone\n" + tab + "two\n", panel.getText());
        click(UNINDENT);
        assertEquals("xone\ntwo\n", panel.getText());
        click(CUT);
        assertEquals("", panel.getText());
        assertFalse(item(CUT).isEnabled());
        click(PASTE);
        assertEquals("xone\ntwo\n", panel.getText());
        click(SELECT_ALL);
        click(DELETE);
        assertEquals("", panel.getText());
        assertTrue(panel.isClosable());
    }

    /**
     * The item is clicked later because the dialog may be modal and would otherwise block this
     * thread. Posting the action event on the field acts like pressing Enter.
     */
    @Test
    public void goToLineMovesTheCaretToTheLine() throws Exception {
        final TextEditorPanel panel = open("lines.txt", "l1\nl2\nl3\nl4\n");
        clickLater(item(GOTO_LINE));
        final GotoLineDialog dialog = (GotoLineDialog) await(GotoLineDialog.class);
        onEdt(new Runnable() {
            public void run() {
                ((JTextField) find(dialog, JTextField.class)).setText("3");
                ((JTextField) find(dialog, JTextField.class)).postActionEvent();
            }
        });
        assertFalse(dialog.isShowing());
        // The test expects 6, the offset where "l3" starts: "l1\n" and "l2\n" are 3 characters
        // each.
        assertEquals(6, panel.getPanelCount());
    }

    @Test
    public void insertMethodInsertsTheChosenSnippetFileAtTheCaret() throws Exception {
        final TextEditorPanel panel = open("A.java", "class A {\n}\n");
        onEdt(new Runnable() {
            public void run() {
                // Offset 10 is just after "class A {\n" (9 characters plus the newline), so the
                // snippet lands between the two braces.
                panel.setCaretPosition(10);
                item(METHOD).doClick();
            }
        });
        final MethodInsertDialog dialog = (MethodInsertDialog) await(MethodInsertDialog.class);
        onEdt(new Runnable() {
            public void run() {
                ((JList) find(dialog, JList.class)).setSelectedValue("main.java", false);
                button(dialog, Messages.get("MethodInsertDialog.Insert")).doClick();
            }
        });
        // The expected text is built from the snippet file itself in the config directory's
        // methods folder, so the test does not depend on what that snippet contains.
        String snippet = new String(Files.readAllBytes(
            new File(AppSettings.getConfigDirectory() + "methods", "main.java").toPath()));
        assertEquals("class A {\n" + snippet + "}\n", panel.getText());
        assertFalse(dialog.isShowing());
    }

    /**
     * Index 15 of the range combo should select the F000 to FFFF range. Clicking the button for
     * 0xF000 should show its decimal code, 61440 (15 × 4096), in a text field of the frame.
     */
    @Test
    public void unicodeTableShowsTheCodesOfTheLastRange() throws Exception {
        onEdt(new Runnable() {
            public void run() { item(UNICODE).doClick(); }
        });
        final UnicodeFrame frame = (UnicodeFrame) await(UnicodeFrame.class);
        final JComboBox ranges = (JComboBox) find(frame, JComboBox.class);
        // A one-element holder lets the anonymous Runnable hand the field it found back to the
        // test thread.
        final JTextField[] fields = new JTextField[1];
        onEdt(new Runnable() {
            public void run() {
                ranges.setSelectedIndex(15);
                CharButton first = null;
                Vector buttons = all(frame, CharButton.class);
                for (int i = 0; i < buttons.size(); i++)
                    if (((CharButton) buttons.get(i)).getCharacter() == 0xF000) first = (CharButton) buttons.get(i);
                first.doClick();
                fields[0] = textField(frame, "61440");
                button(frame, Messages.getString("Cancel")).doClick();
            }
        });
        assertEquals("F000 - FFFF | 61440 - 65535", ranges.getSelectedItem());
        assertTrue(fields[0] != null);
        assertFalse(frame.isShowing());
    }

    @Test
    public void bookmarkSetInOneTabIsJumpedToFromAnother() throws Exception {
        // The bookmark table is static and outlives the test, so slot 7 is replaced with a fresh
        // Occurrence here and restored in the finally block.
        Occurrence saved = SourceEditor.bookmarks[7];
        SourceEditor.bookmarks[7] = new Occurrence("", 0, 0);
        try {
            final TextEditorPanel marked = open("marked.txt", "l1\nl2\nl3\nl4\n");
            onEdt(new Runnable() {
                public void run() { marked.selectRange(2, 3, false); }
            });
            // Ctrl+Shift+7 is sent with '/' as its character and Ctrl+7 with '7'. The test expects
            // the first to set bookmark 7 in this tab and the second, sent from another tab, to
            // switch back to it. The last two asserts check that neither key inserted any text.
            type((SourceEditor) find(marked, SourceEditor.class),
                InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, KeyEvent.VK_7, '/');
            TextEditorPanel other = open("other.txt", "x\n");
            type((SourceEditor) find(other, SourceEditor.class), InputEvent.CTRL_MASK, KeyEvent.VK_7, '7');
            assertSame(marked, window.getActiveEditor());
            assertEquals(7, marked.getPanelCount());
            assertEquals("l1\nl2\nl3\nl4\n", marked.getText());
            assertEquals("x\n", other.getText());
        } finally {
            SourceEditor.bookmarks[7] = saved;
        }
    }

    @Test
    public void syntaxSubmenuSwitchesTheHighlighterAndTheTabIcon() throws Exception {
        final TextEditorPanel panel = open("plain.txt", "<p class=\"x\">hi</p>\n");
        SourceEditor editor = (SourceEditor) find(panel, SourceEditor.class);
        // A .txt file starts in syntax mode 0. After "JAVA" is chosen the mode is 1.
        assertEquals(0, editor.getSyntax().getSyntaxMode());
        popupItem(panel, "HTML");
        assertTrue(editor.getSyntax() instanceof HtmlTextLayout);
        assertSame(TellaNex.htmlIcon, tabs().getIconAt(tabs().indexOfComponent(panel)));
        // The test reads each token's color from the element just before the token in this Vector.
        Vector tokens = editor.getStyledTokens();
        assertSame(HtmlTextLayout.printTagColor, tokens.get(tokens.indexOf("<p class=") - 1));
        assertSame(JavaHighlighter.printStringColor, tokens.get(tokens.indexOf("\"x\"") - 1));
        assertSame(TextLayout.printForeground, tokens.get(tokens.indexOf("hi") - 1));
        popupItem(panel, "JAVA");
        assertEquals(1, editor.getSyntax().getSyntaxMode());
        assertSame(TellaNex.javaIcon, tabs().getIconAt(tabs().indexOfComponent(panel)));
    }

    @Test
    public void htmlViewRendersThePageUnderTheEditorAndTheBrowserOpensIt() throws Exception {
        final TextEditorPanel panel = open("page.html", "<html><body><h1>Hello</h1></body></html>\n");
        popupItem(panel, Messages.get("JavaTextArea.HtmlView"));
        JEditorPane preview = (JEditorPane) find(panel, JEditorPane.class);
        // Polls for up to 5 seconds (50 × 100 ms) because the preview may fill in after the menu
        // action returns. The index must be above 0, since the rendered text starts with markup.
        for (int i = 0; i < 50 && preview.getText().indexOf("Hello") < 0; i++) Thread.sleep(100);
        assertTrue(preview.isShowing());
        assertTrue(preview.getText(), preview.getText().indexOf("Hello") > 0);
        popupItem(panel, Messages.get("JavaTextArea.HtmlBrowser"));
        HelpFrame browser = (HelpFrame) await(HelpFrame.class);
        assertTrue(browser.isShowing());
    }

    @Test
    public void backspaceAtTheStartLeavesTheDocumentUnmodified() throws Exception {
        final TextEditorPanel panel = open("start.txt", "abc\n");
        // Only the press and the typed event are sent, with the caret at offset 0, where there is
        // nothing to delete.
        type((SourceEditor) find(panel, SourceEditor.class), 0, KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("abc\n", panel.getText());
        assertFalse(panel.isClosable());
        assertFalse(item(UNDO).isEnabled());
    }

    @Test
    public void sqlKeywordsWithUnderscoreAreHighlighted() throws Exception {
        TextEditorPanel panel = open("q.sql", "select current_date, system_user from t;\n");
        Vector tokens = ((SourceEditor) find(panel, SourceEditor.class)).getStyledTokens();
        // Finding "select current_date" as a single token in keyword color shows that the
        // underscore did not split the keyword.
        assertSame(JavaHighlighter.printKeywordColor, tokens.get(tokens.indexOf("select current_date") - 1));
        assertSame(JavaHighlighter.printKeywordColor, tokens.get(tokens.indexOf("system_user from") - 1));
    }

    @Test
    public void stringEndingInAnEscapedQuoteAtTheEndIsHighlighted() throws Exception {
        // Each input ends inside a string whose last quote is escaped. The token must still be
        // built up to the very end of the text.
        assertTrue(tokensOf("q.sql", "select 'it\\'").contains("'it\\'"));
        assertTrue(tokensOf("Q.java", "s = \"a\\\"").contains("\"a\\\""));
    }

    @Test
    public void commentOpenerFollowedBySlashAtTheEndIsHighlighted() throws Exception {
        assertTrue(tokensOf("c.sql", "select x /*/").contains("/*/"));
        assertTrue(tokensOf("C.java", "x = y /*/").contains("/*/"));
    }

    @Test
    public void markerOnALastRowWithoutNewlinePicksTheRowStyle() throws Exception {
        // The last row has no newline. The expected tokens show the '@' marker being dropped and
        // the row drawn as a styled "Methods".
        final TextEditorPanel panel = open("report.txt", "Fields@\n  int x\nMethods@");
        onEdt(new Runnable() {
            public void run() { panel.setSyntaxMode(new SourceRenderer(null)); }
        });
        Vector tokens = ((SourceEditor) find(panel, SourceEditor.class)).getStyledTokens();
        assertTrue(tokens.contains("Methods"));
        assertFalse(tokens.contains("Methods@"));
    }

    @Test(timeout = 30000)
    public void printingWithLineNumbersLaysOutMarkedText() throws Exception {
        // printLineNumbers is a static setting, so it is saved and restored in finally to keep
        // other tests unaffected.
        boolean saved = AppSettings.printLineNumbers;
        AppSettings.printLineNumbers = true;
        try {
            final TextEditorPanel panel = open("report.txt", "Fields@\n  int x\n");
            onEdt(new Runnable() {
                public void run() { panel.setSyntaxMode(new SourceRenderer(null)); }
            });
            // A default PageFormat is enough for the two short lines to fit on one page.
            panel.setPageFormat(new PageFormat());
            assertEquals(1, panel.getPageCount());
        } finally {
            AppSettings.printLineNumbers = saved;
        }
    }

    @Test
    public void textLayoutLoadedAloneMakesItsFontsAtTheirSizes() throws Exception {
        // A null parent means this loader finds TextLayout only at its own code source, so the
        // class is loaded and initialized apart from the copy the application already uses.
        // Class.forName with true runs its static initializer.
        URLClassLoader fresh = new URLClassLoader(
            new URL[] {TextLayout.class.getProtectionDomain().getCodeSource().getLocation()}, null);
        Class layout = Class.forName(TextLayout.class.getName(), true, fresh);
        assertEquals(13, ((Font) layout.getField("font").get(null)).getSize());
        assertEquals(10, ((Font) layout.getField("smallFont").get(null)).getSize());
        fresh.close();
    }

    @Test
    public void newlineInsertedPastTheEndAddsAnEmptyLastLine() throws Exception {
        TextBuffer buffer = new TextBuffer(TextBuffer.STYLE_PLAIN, new String[] {"ab", "c"});
        // Lines "ab" and "c" span offsets 0 to 4 ("ab\n" is 3 characters and "c" ends at 4).
        // Offset 9 is past the end and must still add an empty last line.
        buffer.insertChar(9, '\n');
        assertArrayEquals(new String[] {"ab", "c", ""}, lines(buffer));
    }

    @Test
    public void deleteAtTheEndOfTheLastLineLeavesTheLines() throws Exception {
        TextBuffer buffer = new TextBuffer(TextBuffer.STYLE_PLAIN, new String[] {"ab", "c"});
        // Offset 4 is after "c", the end of the last line, so there is no character or newline to
        // remove.
        buffer.deleteChar(4);
        assertArrayEquals(new String[] {"ab", "c"}, lines(buffer));
    }

    @Test
    public void replaceAtALineEndInsertsTheCharacter() throws Exception {
        TextBuffer buffer = new TextBuffer(TextBuffer.STYLE_PLAIN, new String[] {"ab", "c"});
        // Offset 2 is the end of "ab". Replacing there appends 'x' and leaves the next line alone.
        buffer.replaceChar(2, 'x');
        assertArrayEquals(new String[] {"abx", "c"}, lines(buffer));
    }

    @Test
    public void newlineReplacedPastTheEndAddsAnEmptyLastLine() throws Exception {
        TextBuffer buffer = new TextBuffer(TextBuffer.STYLE_PLAIN, new String[] {"ab", "c"});
        buffer.replaceChar(9, '\n');
        assertArrayEquals(new String[] {"ab", "c", ""}, lines(buffer));
    }

    @Test
    public void newlineReplacingACharacterSplitsTheLine() throws Exception {
        TextBuffer buffer = new TextBuffer(TextBuffer.STYLE_PLAIN, new String[] {"abc", "d"});
        // Offset 1 is the 'b' in "abc". A newline in its place gives "a" and "c".
        buffer.replaceChar(1, '\n');
        assertArrayEquals(new String[] {"a", "c", "d"}, lines(buffer));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens a tab with a line, loads the text into its editor and returns the editor's styled tokens. */
    private Vector tokensOf(String name, final String text) throws Exception {
        // The tab opens with a single newline, and the text is set afterward and marked dirty
        // before the tokens are read.
        final TextEditorPanel panel = open(name, "\n");
        onEdt(new Runnable() {
            public void run() {
                panel.setText(text);
                panel.setDirty(true);
            }
        });
        return ((SourceEditor) find(panel, SourceEditor.class)).getStyledTokens();
    }

    /** The lines the buffer holds. */
    private static String[] lines(TextBuffer buffer) throws Exception {
        // Reads the private lines array by reflection, because the tests need the raw lines and
        // not the joined text.
        Field lines = TextBuffer.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return (String[]) lines.get(buffer);
    }

    /** Opens a new file with the text in a tab and waits until its editor has the focus. */
    private TextEditorPanel open(String name, String text) throws Exception {
        final TextEditorPanel panel = TellaNexTest.open(new File(dir, name), text);
        // Asks for focus up to 50 times, 100 ms apart. It returns the panel even if focus never
        // arrives.
        for (int i = 0; i < 50 && !panel.hasFocus(); i++) {
            onEdt(new Runnable() {
                public void run() { panel.requestFocus(); }
            });
            Thread.sleep(100);
        }
        return panel;
    }

    private JTabbedPane tabs() {
        TextEditorPanel panel = window.getActiveEditor();
        // The active editor's parent is taken to be the tab pane. There is none when no editor is
        // active.
        return panel == null ? null : (JTabbedPane) panel.getParent();
    }

    private JMenuItem item(int index) {
        return window.getJMenuBar().getMenu(1).getItem(index);
    }

    /** Chooses the Edit menu item (none for -1) and waits for what it started on the event thread. */
    private void click(final int index) throws Exception {
        onEdt(new Runnable() {
            // An index of -1 skips the click, so only the queued events are flushed.
            public void run() { if (index >= 0) item(index).doClick(); }
        });
        flushEvents();
    }

    /** Opens the Edit menu and chooses the item with the mouse, as a user does. */
    private void chooseWithMouse(int index) throws Exception {
        Robot robot = new Robot();
        // Waits 50 ms between robot events so the menu has time to open before the item is
        // clicked.
        robot.setAutoDelay(50);
        clickAt(robot, window.getJMenuBar().getMenu(1));
        // Waits up to 5 seconds for the item to appear on screen, since its location is only valid
        // once it is showing.
        for (int i = 0; i < 50 && !item(index).isShowing(); i++) Thread.sleep(100);
        clickAt(robot, item(index));
        robot.waitForIdle();
        // Waits for the work the click started on the event thread to finish.
        click(-1);
    }

    private static void clickAt(Robot robot, Component c) {
        Point p = c.getLocationOnScreen();
        // Clicks the middle of the component, using its location on screen.
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /** Presses and types a key in the editor as the keyboard does. */
    private static void type(final Component c, final int modifiers, final int code, final char ch) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                if (code != KeyEvent.VK_UNDEFINED)
                    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, modifiers, code, ch));
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, now, modifiers, KeyEvent.VK_UNDEFINED, ch));
            }
        });
    }

    /** Opens the editor's popup with a right click and chooses the item, also in a submenu. */
    private static void popupItem(final TextEditorPanel panel, final String text) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Component editor = find(panel, SourceEditor.class);
                // A right-button click flagged as a popup trigger at (20, 20) opens the editor's
                // context menu.
                editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), InputEvent.META_MASK, 20, 20, 1, true, MouseEvent.BUTTON3));
                Window[] windows = Window.getWindows();
                JPopupMenu popup = null;
                // Searches every window for the popup that is showing, because a popup may sit in
                // its own window.
                for (int i = 0; popup == null && i < windows.length; i++) {
                    Vector menus = all(windows[i], JPopupMenu.class);
                    for (int j = 0; j < menus.size(); j++)
                        if (((JPopupMenu) menus.get(j)).isShowing()) popup = (JPopupMenu) menus.get(j);
                }
                Vector items = all(popup, JMenuItem.class);
                Vector menus = all(popup, JMenu.class);
                for (int i = 0; i < menus.size(); i++)
                    items.addAll(all(((JMenu) menus.get(i)).getPopupMenu(), JMenuItem.class));
                // The popup is hidden before the click so it does not stay open over any dialog or
                // view the item opens. Every item with matching text is clicked.
                popup.setVisible(false);
                for (int i = 0; i < items.size(); i++)
                    if (((JMenuItem) items.get(i)).getText().equals(text)) ((JMenuItem) items.get(i)).doClick();
            }
        });
        flushEvents();
    }

    /** The text field under c that holds the text, or null. */
    private static JTextField textField(Container c, String text) {
        Vector found = all(c, JTextField.class);
        for (int i = 0; i < found.size(); i++)
            if (((JTextField) found.get(i)).getText().equals(text)) return (JTextField) found.get(i);
        return null;
    }
}
