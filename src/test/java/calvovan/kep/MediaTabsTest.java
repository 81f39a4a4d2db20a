/*
 * Opens an image by dropping it on the main window's tab pane and a WAV file through openFile. It
 * then checks the tabs made for them: the image's size, zoom and background colour, and how Play
 * and Stop clear the sound tab's Loop toggle. setUp finds the window's TextLocation tab pane and
 * makes a temp folder. tearDown disposes other windows, closes tabs until none is left and deletes
 * the folder.
 */
package calvovan.kep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.all;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.button;
import static tellanex.TellaNexTest.clickLater;
import static tellanex.TellaNexTest.delete;
import static tellanex.TellaNexTest.disposeWindows;
import static tellanex.TellaNexTest.fileDrop;
import static tellanex.TellaNexTest.flushEvents;
import static tellanex.TellaNexTest.onEdt;

import calvovan.hang.SoundPanel;
import calvovan.tabpanel.TextLocation;
import tellanex.Messages;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Image and sound files in their own tabs of the main window.
 */
public class MediaTabsTest {

    private TellaNex window;
    private TextLocation tabs;
    private File dir;

    @Before
    public void setUp() throws Exception {
        window = tellanex.TellaNexTest.window();
        // The first TextLocation under the content pane holds the editor and media tabs.
        tabs = (TextLocation) all(window.getContentPane(), TextLocation.class).get(0);
        dir = Files.createTempDirectory("media").toFile();
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                disposeWindows(window);
                while (tabs.getTabCount() > 0) window.closeTab(null, false);
            }
        });
        delete(dir);
    }

    @Test
    public void droppedImageOpensAtItsSizeZoomsAndTakesABackgroundColour() throws Exception {
        final File file = new File(dir, "picture.png");
        // A blank 40 × 30 RGB image, written as PNG so the drop has a real file to open.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        onEdt(new Runnable() {
            public void run() {
                // The drop goes through the tab pane's own drop target, as a drag from outside
                // would.
                tabs.getDropTarget().drop(fileDrop(tabs.getDropTarget().getDropTargetContext(), file));
            }
        });
        final ImagePanel panel = (ImagePanel) tabs.getSelectedComponent();
        assertEquals(file.getPath(), panel.getTitle());
        final ImageCanvas canvas = (ImageCanvas) all(panel, ImageCanvas.class).get(0);
        // At the starting zoom the canvas asks for exactly the image's size.
        assertEquals(new Dimension(40, 30), canvas.getPreferredSize());
        assertEquals(Messages.getFormatted("ImagePanel.Size", "40 x 30"), panel.sizeLabel.getText());
        onEdt(new Runnable() {
            // The slider value is a percentage, so 200 doubles 40 × 30 to 80 × 60.
            public void run() { panel.zoomSlider.setValue(200); }
        });
        assertEquals(new Dimension(80, 60), canvas.getPreferredSize());
        assertEquals("200 %", panel.zoomLabel.getText());

        // clickLater lets the modal colour chooser open while this thread waits for it with await.
        clickLater(panel.colorButton);
        final JDialog chooser = (JDialog) await(JDialog.class);
        onEdt(new Runnable() {
            public void run() {
                ((JColorChooser) all(chooser, JColorChooser.class).get(0)).setColor(Color.green);
                Vector buttons = all(chooser, JButton.class);
                for (int i = 0; i < buttons.size(); i++)
                    if ("OK".equals(((JButton) buttons.get(i)).getActionCommand())) ((JButton) buttons.get(i)).doClick();
            }
        });
        // Pending events are flushed so the chosen colour reaches the canvas before it is read.
        flushEvents();
        assertEquals(Color.green, canvas.getImageBackground());
    }

    @Test
    public void soundOpensInASoundTabWhosePlayAndStopEndTheLoop() throws Exception {
        final File file = new File(dir, "beep.wav");
        byte[] samples = new byte[8000];
        // 8000 samples at 8000 Hz, 8-bit mono with one byte per frame, make one second of silence.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
            AudioFileFormat.Type.WAVE, file);
        onEdt(new Runnable() {
            public void run() { window.openFile(file.getPath(), -1); }
        });
        final SoundPanel panel = (SoundPanel) tabs.getSelectedComponent();
        assertEquals(file.getPath(), panel.getTitle());
        // Buttons are found by their localized labels, so the test does not depend on the
        // language.
        final AbstractButton loop = button(panel, Messages.getString("SoundPanel.Loop"));
        onEdt(new Runnable() {
            public void run() {
                loop.doClick();
                assertTrue(loop.isSelected());
                button(panel, Messages.getString("SoundPanel.Play")).doClick();
                // Play clears a selected Loop.
                assertFalse(loop.isSelected());
                loop.doClick();
                button(panel, Messages.getString("SoundPanel.Stop")).doClick();
                // Stop clears Loop as well after it was selected again.
                assertFalse(loop.isSelected());
            }
        });
    }
}
