package tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import calvovan.szoveg.TextEditorPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TellaNexTest {

    /**
     * The main window as main builds it, or a new one when main did not run yet; the settings
     * file the window's jobs write is put back as it was when the tests end.
     */
    public static TellaNex window() throws Exception {
        // Reuses a displayable main window, so main runs at most once per JVM while its window
        // lives.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (frames[i] instanceof TellaNex && frames[i].isDisplayable()) return (TellaNex) frames[i];
        // The settings file is snapshotted once, before main runs. The shutdown hook writes it
        // back, or deletes it if there was none.
        final File file = settingsFile();
        final byte[] original = file.exists() ? Files.readAllBytes(file.toPath()) : null;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    if (original != null) Files.write(file.toPath(), original);
                    else file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Set before main, so the window it builds starts with them off.
        AppSettings.showStartupWarnings = false;
        AppSettings.showStartupHelp = false;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { TellaNex.main(new String[0]); }
        });
        // Relies on main having built a displayable TellaNex, which the frame search then returns.
        return window();
    }

    // ---------------------------------------------------------------- helpers of the tests

    /** Runs r on the event thread and waits for it. */
    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits until the event thread has run what is queued before now. */
    public static void flushEvents() throws Exception {
        // invokeAndWait runs its task after everything queued before it. Like any invokeAndWait,
        // it must not be called from the event thread.
        onEdt(new Runnable() {
            public void run() {}
        });
    }

    /** Runs r on the event thread from a new thread, so a modal dialog it shows does not block; join the thread to wait for r. */
    public static Thread onEdtInThread(final Runnable r) {
        // Waits on a separate thread, so the caller is never blocked by a modal dialog r opens.
        // Exceptions are printed, not rethrown, so they do not fail the test by themselves.
        Thread t = new Thread() {
            public void run() {
                try {
                    SwingUtilities.invokeAndWait(r);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
        return t;
    }

    /** Clicks the button on the event thread from a new thread; join() waits until its action returns. */
    public static Thread clickInThread(final AbstractButton button) {
        return onEdtInThread(new Runnable() {
            public void run() { button.doClick(); }
        });
    }

    /** Clicks the button later on the event thread, for buttons and items that open a modal dialog. */
    public static void clickLater(final AbstractButton button) {
        // Returns at once; the caller then waits for the dialog with await.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { button.doClick(); }
        });
    }

    /** The components of the type under c, parents before their children, in layout order. */
    public static Vector all(Container c, Class type) {
        Vector found = new Vector();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            // A matching container is added and also searched, so nested matches follow their
            // parent.
            if (type.isInstance(children[i])) found.add(children[i]);
            if (children[i] instanceof Container) found.addAll(all((Container) children[i], type));
        }
        return found;
    }

    /** The first component of the type under c, or null. */
    public static Component find(Container c, Class type) {
        Vector found = all(c, type);
        return found.isEmpty() ? null : (Component) found.get(0);
    }

    /** The first button under c that shows the label (its mnemonic mark _ is not shown). */
    public static AbstractButton button(Container c, String label) {
        Vector buttons = all(c, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++)
            if (((AbstractButton) buttons.get(i)).getText().equals(label.replaceAll("_", "")))
                return (AbstractButton) buttons.get(i);
        throw new AssertionError("no button " + label);
    }

    /** The item of the main window's menus with the text of the key. */
    public static JMenuItem menuItem(String key) throws Exception {
        TellaNex window = window();
        String text = Messages.get(key);
        // Only the direct items of each top menu are searched. getItem gives null for separators,
        // hence the null check.
        for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++)
            for (int j = 0; j < window.getJMenuBar().getMenu(i).getItemCount(); j++) {
                JMenuItem item = window.getJMenuBar().getMenu(i).getItem(j);
                if (item != null && text.equals(item.getText())) return item;
            }
        throw new AssertionError("no menu item " + text);
    }

    /** The showing window of the type, waiting up to 10 s for it. */
    public static Window await(Class type) throws Exception {
        return await(type, null, null, 10000);
    }

    /** The showing window of the type, waiting up to millis ms for it. */
    public static Window await(Class type, long millis) throws Exception {
        return await(type, null, null, millis);
    }

    /** The showing window of the type, with the title unless null, other than not, waiting up to millis ms for it. */
    public static Window await(Class type, String title, Window not, long millis) throws Exception {
        // Polls millis / 50 times, so under 50 ms there is no poll and it fails at once. A title
        // is only for Dialog types, because the window is cast to Dialog.
        for (int n = 0; n < millis / 50; n++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (type.isInstance(windows[i]) && windows[i] != not && windows[i].isShowing()
                        && (title == null || title.equals(((Dialog) windows[i]).getTitle())))
                    return windows[i];
            Thread.sleep(50);
        }
        throw new AssertionError(type.getName() + (title == null ? "" : " " + title) + " did not show");
    }

    /** Disposes every showing window but keep; call on the event thread. */
    public static void disposeWindows(Window keep) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i] != keep && windows[i].isShowing()) windows[i].dispose();
    }

    /** Hides every showing dialog; call on the event thread. */
    public static void hideDialogs() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i] instanceof JDialog && windows[i].isShowing()) windows[i].setVisible(false);
    }

    /** Closes the editor tabs without asking; call on the event thread. */
    public static void closeEditors(TellaNex window) {
        // Ends only once closeTab leaves no active editor; false closes without asking.
        while (window.getActiveEditor() != null)
            window.closeTab(window.getActiveEditor(), false);
    }

    /** Opens the file in a tab of the main window and returns its editor. */
    public static TextEditorPanel open(final File file) throws Exception {
        final TellaNex window = window();
        // A one-slot array carries the editor out of the runnable.
        final TextEditorPanel[] panel = new TextEditorPanel[1];
        onEdt(new Runnable() {
            public void run() {
                window.openFile(file.getPath(), -1);
                panel[0] = window.getActiveEditor();
            }
        });
        return panel[0];
    }

    /** Writes the text to the file and opens it in a tab of the main window. */
    public static TextEditorPanel open(File file, String text) throws Exception {
        // Registered before the write, so the file goes at JVM exit even if the test fails.
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return open(file);
    }

    /** Closes the editor's tab without asking and deletes its file. */
    public static void close(final TextEditorPanel panel, File file) throws Exception {
        final TellaNex window = window();
        onEdt(new Runnable() {
            public void run() { window.closeTab(panel, false); }
        });
        file.delete();
    }

    /** A drop of the file, as from a file manager, on the drop target of the context. */
    public static DropTargetDropEvent fileDrop(DropTargetContext context, final File file) {
        // ACTION_COPY is both the drop action and the source actions, at the origin point.
        return new DropTargetDropEvent(context, new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                    }
                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return DataFlavor.javaFileListFlavor.equals(flavor);
                    }
                    public Object getTransferData(DataFlavor flavor) {
                        // The same one-file list whatever flavor is asked for.
                        return Collections.singletonList(file);
                    }
                };
            }
        };
    }

    /** The settings file the program reads and writes. */
    public static File settingsFile() {
        return new File(AppSettings.getConfigDirectory(), AppSettings.SETTINGS_FILE);
    }

    /** Writes the settings in memory to the settings file; returns the file's content before and now, for restoreSettings. */
    public static byte[][] saveSettings() throws Exception {
        File file = settingsFile();
        byte[] original = file.exists() ? Files.readAllBytes(file.toPath()) : null;
        // markModified forces a write even when nothing changed. [0] is null when there was no
        // file.
        AppSettings.markModified();
        AppSettings.saveSettingsIfChanged();
        return new byte[][] {original, Files.readAllBytes(file.toPath())};
    }

    /** Puts back the settings in memory that saveSettings wrote, and the settings file as it was before (none if none). */
    public static void restoreSettings(byte[][] saved) throws Exception {
        File file = settingsFile();
        // saved[1] must be in the file before load, so memory gets what saveSettings wrote; only
        // then does the old content go back.
        Files.write(file.toPath(), saved[1]);
        AppSettings.load();
        if (saved[0] != null) Files.write(file.toPath(), saved[0]);
        else file.delete();
    }

    /** Deletes the file, or the folder with all in it. */
    public static void delete(File file) {
        File[] files = file.listFiles();
        // listFiles is null for a plain file, which ends the recursion. Children go first because
        // File.delete fails on a folder that is not empty.
        for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
        file.delete();
    }

    @Test
    public void opensEditsAndSavesJavaFile() throws Exception {
        final File file = File.createTempFile("Hello", ".java");
        file.deleteOnExit();
        Files.write(file.toPath(), "class Hello {\n}\n".getBytes());
        final TellaNex window = window();
        final TextEditorPanel panel = open(file);
        assertEquals(file.getPath(), panel.getTitle());
        // isDirty is true right after opening, before any edit, and isClosable stays false until
        // the text changes.
        assertTrue("Java highlighting", panel.isDirty());
        assertFalse(panel.isClosable());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { panel.insertText("// hi\n"); }
        });
        assertTrue("modified", panel.isClosable());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { window.saveFile(file.getPath()); }
        });
        // The text was inserted at the start of the file.
        assertEquals("// hi\nclass Hello {\n}\n", new String(Files.readAllBytes(file.toPath())));
        assertFalse(panel.isClosable());
    }
}
