/*
 * Drives the print preview of a text tab in the main window. Most tests open a 130-line file, then
 * either print its pages straight into a Graphics that records what is drawn, or open the preview
 * dialog from the Ctrl+P menu item and check paging, zoom, printing and the settings the dialog
 * stores. setUp writes the in-memory settings to the settings file and keeps both contents.
 * tearDown disposes the other windows, closes the tabs without asking, restores those settings and
 * deletes the temp folder, so settings a test changes do not carry over. Dialogs are opened with
 * invokeLater and found by polling with await, so a modal one cannot block the test thread.
 */
package zalrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.clickLater;
import static tellanex.TellaNexTest.closeEditors;
import static tellanex.TellaNexTest.delete;
import static tellanex.TellaNexTest.disposeWindows;
import static tellanex.TellaNexTest.onEdt;
import static tellanex.TellaNexTest.open;
import static tellanex.TellaNexTest.restoreSettings;
import static tellanex.TellaNexTest.saveSettings;
import static tellanex.TellaNexTest.settingsFile;

import calvovan.szoveg.TextEditorPanel;
import calvovan.szoveg.TextLayout;
import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.DebugGraphics;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * File - Print preview on a text tab: the pages the editor lays out, paging, zoom, print and the
 * settings the dialog keeps.
 */
public class PrintPreviewTest {

    private TellaNex window;
    private File dir;
    /**
     * Settings file content before setUp and after it wrote the in-memory settings;
     * restoreSettings needs both.
     */
    private byte[][] savedSettings;

    @Before
    public void setUp() throws Exception {
        window = tellanex.TellaNexTest.window();
        dir = Files.createTempDirectory("preview").toFile();
        savedSettings = saveSettings();
    }

    @After
    public void tearDown() throws Exception {
        // Runs on the event thread, as disposeWindows and closeEditors require; the main window is
        // kept so later tests reuse it.
        onEdt(new Runnable() {
            public void run() {
                disposeWindows(window);
                closeEditors(window);
            }
        });
        // Reloads the settings captured in setUp, undoing fields the tests change, such as
        // printLineNumbers and printImageScale, then puts the file back as it was.
        restoreSettings(savedSettings);
        delete(dir);
    }

    @Test
    public void textOf130LinesFillsThePagesItsLinesNeedWithTheHeaderOnEach() throws Exception {
        // Turned on so line numbers are drawn and can be counted below.
        AppSettings.printLineNumbers = true;
        final TextEditorPanel panel = open130Lines();
        final PageFormat format = new PageFormat();
        // Pages 0 to 3 are printed, and results[count] is read at the end, so count must stay
        // below 4.
        final Vector[] pages = new Vector[4];
        final int[] results = new int[4];
        onEdt(new Runnable() {
            public void run() {
                panel.setPageFormat(format);
                for (int p = 0; p < 4; p++) {
                    final Vector strings = pages[p] = new Vector();
                    BufferedImage image = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
                    // Records each string drawn through drawString(String, int, int) instead of
                    // painting it, so pages[p] lists the header strings and then the lines, in
                    // drawing order.
                    Graphics g = new DebugGraphics(image.getGraphics()) {
                        public void drawString(String s, int x, int y) { strings.add(s); }
                    };
                    try {
                        results[p] = panel.print(g, format, p);
                    } catch (Exception e) {
                        // print may throw PrinterException, which a Runnable cannot declare.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        // lines per page at the print font: the header takes one line, two stay free at the bottom;
        // the empty line after the last newline is numbered too, as in the editor
        FontMetrics metrics = panel.getFontMetrics(TextLayout.getSmallFont());
        int height = metrics.getHeight();
        // Imageable height less one pixel and two free lines, divided by the line pitch and
        // rounded up; for example, an imageable height of 648 with height 10 and spacing 2 gives
        // ceil(627 / 12) = 53.
        int perPage = (int) Math.ceil(((int) format.getImageableHeight() - 1 - 2.0 * height)
            / (height + TextLayout.extraSpacing));
        // 131 numbered lines rounded up to whole pages: with 53 per page, (131 + 52) / 53 = 3.
        int count = (131 + perPage - 1) / perPage;
        assertEquals(count, panel.getPageCount());
        int line = 1;
        for (int p = 0; p < count; p++) {
            assertEquals(Printable.PAGE_EXISTS, results[p]);
            // Each page starts with the tab's title, then its page number followed by a dot.
            assertEquals(panel.getTitle(), pages[p].get(0));
            assertEquals((p + 1) + ".", pages[p].get(1));
            for (int i = 2; i < pages[p].size(); i++) {
                String s = (String) pages[p].get(i);
                // Strings that begin with three digits are taken as numbered lines; they must run
                // 1, 2, 3 and so on with no gap or repeat across pages.
                if (s.matches("\\d{3}.*")) assertEquals(line++, Integer.parseInt(s.substring(0, 3)));
            }
            // After a full page the next number is (p + 1) * perPage + 1, for example 54 after a
            // first page of 53; after the last page all 131 lines were seen, so it is 132.
            assertEquals(p + 1 < count ? (p + 1) * perPage + 1 : 132, line);
        }
        assertEquals(Printable.NO_SUCH_PAGE, results[count]);
    }

    @Test
    public void previewPagesThroughZoomsPrintsAndKeepsItsGeometryAndZoom() throws Exception {
        open130Lines();
        final JMenu fileMenu = window.getJMenuBar().getMenu(0);
        // Finds the File-menu item by its Ctrl+P accelerator rather than its text, and clicks it
        // later so the test thread is free to wait for the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < fileMenu.getItemCount(); i++)
                    if (fileMenu.getItem(i) != null && KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK)
                        .equals(fileMenu.getItem(i).getAccelerator()))
                        fileMenu.getItem(i).doClick();
            }
        });
        final PrintPreviewDialog dialog = (PrintPreviewDialog) await(PrintPreviewDialog.class);
        onEdt(new Runnable() {
            public void run() {
                // The slider's maximum is taken as the page count.
                int count = dialog.pageSlider.getMaximum();
                assertTrue(count > 1);
                while (dialog.nextButton.isEnabled()) dialog.nextButton.doClick();
                assertEquals(count + ".", dialog.pageLabel.getText());
                dialog.prevButton.doClick();
                assertEquals((count - 1) + ".", dialog.pageLabel.getText());
                dialog.zoomCombo.setSelectedItem("50 %");
                assertEquals(0.5, dialog.previewPanel.getScale(), 0);
            }
        });
        // Clicked later, because whatever the print button shows may block until it is closed.
        clickLater(dialog.printButton);
        // no printer here: the JDK's print dialog or its "no print service" message; closing it prints nothing
        Window printDialog = null;
        // Polls up to 100 times at 100 ms for any other showing window, since which one appears
        // depends on the print services available.
        for (int i = 0; i < 100 && printDialog == null; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] != window && windows[j] != dialog && windows[j].isShowing()) printDialog = windows[j];
            Thread.sleep(100);
        }
        assertTrue("print dialog", printDialog != null);
        final Window shown = printDialog;
        onEdt(new Runnable() {
            public void run() { shown.dispose(); }
        });
        onEdt(new Runnable() {
            public void run() {
                assertTrue(dialog.isShowing());
                // Cancel must hide the dialog and store its zoom and geometry, both in memory and
                // in the settings file.
                dialog.cancelButton.doClick();
            }
        });
        assertFalse(dialog.isShowing());
        assertEquals(50, AppSettings.printImageScale);
        assertEquals(dialog.getWidth(), AppSettings.printImageWidth);
        assertEquals(dialog.getX(), AppSettings.printImageX);
        assertTrue(new String(Files.readAllBytes(settingsFile().toPath())).contains("printImageScale=50"));
    }

    @Test
    public void previewWithoutASourceCloses() throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            // A preview built without a source tab; created later so await can find it even if it
            // is modal.
            public void run() { new PrintPreviewDialog(); }
        });
        final PrintPreviewDialog dialog = (PrintPreviewDialog) await(PrintPreviewDialog.class);
        onEdt(new Runnable() {
            // A close request, as from the title-bar button, must hide it.
            public void run() { dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); }
        });
        assertFalse(dialog.isShowing());
    }

    private TextEditorPanel open130Lines() throws Exception {
        StringBuffer text = new StringBuffer();
        // Each of the 130 lines ends in a newline, so the editor counts an empty 131st line.
        for (int i = 1; i <= 130; i++) text.append("Line ").append(i).append(": the quick brown fox\n");
        // The file is put in dir, which tearDown deletes.
        return open(new File(dir, "lines.txt"), text.toString());
    }
}
