/*
 * Drives the main window's FilePanel through its list and tree views, the filter dialog, delete,
 * drop and popup items, and checks the results on disk, in the list model and in AppSettings.
 * setUp takes the window and its panel, saves the settings and makes a temp folder. tearDown
 * closes the editors on the event thread, restores the settings, rebuilds the panel's filter from
 * them and deletes the folder. Steps that may show a modal box run through onEdtInThread. The test
 * answers each box with answer() and then joins the returned thread.
 */
package calvovan.filepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.closeEditors;
import static tellanex.TellaNexTest.delete;
import static tellanex.TellaNexTest.fileDrop;
import static tellanex.TellaNexTest.find;
import static tellanex.TellaNexTest.onEdt;
import static tellanex.TellaNexTest.onEdtInThread;
import static tellanex.TellaNexTest.restoreSettings;
import static tellanex.TellaNexTest.saveSettings;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The file browser of the main window: list view and filter, delete, drop, main file and work dir.
 */
public class FileBrowserTest {

    private TellaNex window;
    private FilePanel panel;
    /**
     * Settings snapshot from saveSettings, given back to restoreSettings in tearDown so
     * AppSettings changes made here do not reach other tests.
     */
    private byte[][] settings;
    private File dir;

    @Before
    public void setUp() throws Exception {
        window = tellanex.TellaNexTest.window();
        panel = (FilePanel) find(window.getContentPane(), FilePanel.class);
        settings = saveSettings();
        // Each test gets a fresh temp folder, which tearDown deletes again.
        dir = Files.createTempDirectory("browser").toFile();
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() { closeEditors(window); }
        });
        restoreSettings(settings);
        panel.createFileFilter();
        delete(dir);
    }

    @Test
    public void listViewShowsFoldersFirstAndFiltersByChosenTypes() throws Exception {
        new File(dir, "zdir").mkdir();
        new File(dir, "adir").mkdir();
        new File(dir, "b.java").createNewFile();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "c.bin").createNewFile();
        // With only the known-types choice on, c.bin drops out of the list while a.txt and b.java
        // stay.
        AppSettings.filePanelAllFiles = false;
        AppSettings.filePanelAllKnownFiles = true;
        AppSettings.filePanelCustom = false;
        panel.createFileFilter();
        onEdt(new Runnable() {
            public void run() {
                panel.listViewItem.doClick();
                panel.changeDirectory(dir);
            }
        });
        // The expected order is the parent entry first, then folders by name, then files by name.
        // entries(5) reads at most five rows.
        assertEquals("[.., adir, zdir, a.txt, b.java]", entries(5));

        onEdtInThread(new Runnable() {
            // The dialog is built through onEdtInThread so this thread can go on and find it with
            // await while it shows.
            public void run() { new FilterDialog(window, panel); }
        });
        final FilterDialog d = (FilterDialog) await(FilterDialog.class);
        onEdt(new Runnable() {
            public void run() {
                // Individual types are chosen and every listed box except javaCheck is cleared, so
                // only .java files should pass after OK.
                d.individualButton.setSelected(true);
                Component[] boxes = {d.txtCheck, d.classCheck, d.javaBackupCheck, d.htmlCheck, d.jarCheck,
                    d.sqlCheck, d.imageCheck, d.audioCheck, d.ownCheck};
                for (int i = 0; i < boxes.length; i++) ((javax.swing.JCheckBox) boxes[i]).setSelected(false);
                d.javaCheck.setSelected(true);
                d.okButton.doClick();
            }
        });
        // a.txt has gone and the row after b.java now reads "/".
        assertEquals("[.., adir, zdir, b.java, /]", entries(5));
        // The OK click writes the chosen types back into AppSettings.
        assertTrue(AppSettings.filePanelNewFile && AppSettings.filePanelJava);
        assertFalse(AppSettings.filePanelTxt);
    }

    @Test
    public void deleteIsRefusedWhileTheFileIsOpen() throws Exception {
        final File file = new File(dir, "open.txt");
        // The file gets one line of text and is opened in an editor tab before the delete is
        // tried.
        Files.write(file.toPath(), "x\n".getBytes());
        onEdt(new Runnable() {
            public void run() { window.openFile(file.getPath(), -1); }
        });
        Thread delete = onEdtInThread(new Runnable() {
            public void run() { panel.deleteFile(file); }
        });
        answer();  // Yes, delete
        answer();  // the refusal
        delete.join();
        // After the refusal the file is still on disk.
        assertTrue(file.exists());

        onEdt(new Runnable() {
            public void run() { window.closeTab(window.getActiveEditor(), false); }
        });
        // With the tab closed, only the confirmation box appears, so one answer completes the
        // delete.
        delete = onEdtInThread(new Runnable() {
            public void run() { panel.deleteFile(file); }
        });
        answer();
        delete.join();
        assertFalse(file.exists());
    }

    @Test
    public void deletingAFolderKeepsWhatItsLinksPointTo() throws Exception {
        final File folder = new File(dir, "del");
        folder.mkdir();
        File kept = new File(dir, "keep/kept.txt");
        kept.getParentFile().mkdir();
        kept.createNewFile();
        // The link inside del points at keep, which lies outside it. The delete must remove del
        // and the link without touching kept.txt.
        Files.createSymbolicLink(new File(folder, "link").toPath(), kept.getParentFile().toPath());
        Thread delete = onEdtInThread(new Runnable() {
            public void run() { panel.deleteFile(folder); }
        });
        answer();  // Yes, delete
        answer();  // Yes, with all its contents
        delete.join();
        assertFalse(folder.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void droppedFileIsSelectedInTheTree() throws Exception {
        final File file = new File(dir, "dropped.java");
        file.createNewFile();
        onEdt(new Runnable() {
            public void run() {
                panel.treeViewItem.doClick();
                FileTree tree = (FileTree) panel.scrollPane.getViewport().getView();
                // fileDrop builds a drop of the file from the tree's own drop target context,
                // which panel.drop then handles.
                panel.drop(fileDrop(tree.getDropTarget().getDropTargetContext(), file));
            }
        });
        // The view is read again after onEdt returns, so the drop's selection is already in place.
        FileTree tree = (FileTree) panel.scrollPane.getViewport().getView();
        assertEquals(file.getPath(), tree.getSelectedPath());
    }

    @Test
    public void popupSetsMainFileAndWorkDir() throws Exception {
        final File file = new File(dir, "Main.java");
        file.createNewFile();
        onEdt(new Runnable() {
            public void run() {
                panel.listViewItem.doClick();
                panel.changeDirectory(dir);
                // Main.java is selected first, so the two popup items below act on it.
                panel.selectEntry("Main.java");
                panel.setMainFileItem.doClick();
                panel.setWorkDirItem.doClick();
            }
        });
        assertEquals(file.getPath(), AppSettings.mainFile);
        // The work dir becomes the selected file's folder, here dir itself.
        assertEquals(dir.getPath(), AppSettings.homeDir);
    }

    @Test
    public void listKeepsItsPathsWhenItsFolderIsGone() throws Exception {
        new File(dir, "sub").mkdir();
        onEdt(new Runnable() {
            public void run() {
                panel.listViewItem.doClick();
                panel.changeDirectory(dir);
            }
        });
        // The folder is deleted from disk while the list still shows it.
        delete(dir);
        onEdt(new Runnable() {
            public void run() {
                panel.reload();
                // Row 0 is the parent entry, so index 1 is sub.
                list().setSelectedIndex(1);
            }
        });
        // After reload of a folder that is gone, the row still maps to dir/sub.
        assertEquals(new File(dir, "sub").getPath(), list().getSelectedPath());
    }

    @Test
    public void upStaysPutWhenTheParentCannotBeListed() throws Exception {
        final File b = new File(dir, "a/b");
        // mkdirs creates a, a/b and a/b/c in one call.
        new File(b, "c").mkdirs();
        onEdt(new Runnable() {
            public void run() {
                panel.listViewItem.doClick();
                panel.changeDirectory(b);
            }
        });
        // Deleting a removes both b and the parent that Up would try to list.
        delete(b.getParentFile());
        onEdt(new Runnable() {
            public void run() {
                // Up cannot list the missing parent, so the list keeps showing b, whose row 1 is
                // still c.
                panel.upButton.doClick();
                list().setSelectedIndex(1);
            }
        });
        assertEquals(new File(b, "c").getPath(), list().getSelectedPath());
    }

    private ListView list() {
        // The cast holds only after the list view item has been clicked, as every caller does
        // first.
        return (ListView) panel.scrollPane.getViewport().getView();
    }

    /** The names of the first n rows of the list view. */
    private String entries(int n) {
        javax.swing.ListModel model = ((ListView) panel.scrollPane.getViewport().getView()).getModel();
        StringBuffer s = new StringBuffer("[");
        // The loop stops at n or at the model's size, whichever comes first. A model of three rows
        // with n = 5 gives three names.
        for (int i = 0; i < n && i < model.getSize(); i++) s.append(i > 0 ? ", " : "").append(model.getElementAt(i));
        return s.append("]").toString();
    }

    /** Answers the message box that is showing with its first option (Yes, OK). */
    private static void answer() throws Exception {
        // await returns the JDialog that is showing, here the message box from the delete.
        final JDialog d = (JDialog) await(JDialog.class);
        onEdt(new Runnable() {
            public void run() {
                // The JOptionPane is the dialog's first content component.
                JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
                // If the pane has custom options, the first of them is used. Otherwise 0 is used,
                // which equals both YES_OPTION and OK_OPTION.
                pane.setValue(pane.getOptions() != null ? pane.getOptions()[0] : Integer.valueOf(0));
            }
        });
        // Waits at most 100 × 50 ms = 5 s for the box to close, so a following answer() does not
        // find the same dialog again.
        for (int i = 0; i < 100 && d.isShowing(); i++) Thread.sleep(50);
    }
}
