package calvovan.kep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import calvovan.hang.SoundPanel;
import calvovan.tabpanel.TextLocation;
import tellanex.Messages;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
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
import javax.swing.SwingUtilities;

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
        tabs = (TextLocation) all(window.getContentPane(), TextLocation.class).get(0);
        dir = Files.createTempDirectory("media").toFile();
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] != window && windows[i].isShowing()) windows[i].dispose();
                while (tabs.getTabCount() > 0) window.closeTab(null, false);
            }
        });
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) files[i].delete();
        dir.delete();
    }

    @Test
    public void droppedImageOpensAtItsSizeZoomsAndTakesABackgroundColour() throws Exception {
        final File file = new File(dir, "picture.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        onEdt(new Runnable() {
            public void run() {
                tabs.getDropTarget().drop(new DropTargetDropEvent(tabs.getDropTarget().getDropTargetContext(),
                        new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                    public Transferable getTransferable() {
                        return new Transferable() {
                            public DataFlavor[] getTransferDataFlavors() {
                                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                            }
                            public boolean isDataFlavorSupported(DataFlavor flavor) {
                                return DataFlavor.javaFileListFlavor.equals(flavor);
                            }
                            public Object getTransferData(DataFlavor flavor) {
                                return Collections.singletonList(file);
                            }
                        };
                    }
                });
            }
        });
        final ImagePanel panel = (ImagePanel) tabs.getSelectedComponent();
        assertEquals(file.getPath(), panel.getTitle());
        final ImageCanvas canvas = (ImageCanvas) all(panel, ImageCanvas.class).get(0);
        assertEquals(new Dimension(40, 30), canvas.getPreferredSize());
        assertEquals(Messages.getFormatted("ImagePanel.Size", "40 x 30"), panel.sizeLabel.getText());
        onEdt(new Runnable() {
            public void run() { panel.zoomSlider.setValue(200); }
        });
        assertEquals(new Dimension(80, 60), canvas.getPreferredSize());
        assertEquals("200 %", panel.zoomLabel.getText());

        SwingUtilities.invokeLater(new Runnable() {
            public void run() { panel.colorButton.doClick(); }
        });
        final JDialog chooser = (JDialog) await(JDialog.class);
        onEdt(new Runnable() {
            public void run() {
                ((JColorChooser) all(chooser, JColorChooser.class).get(0)).setColor(Color.green);
                Vector buttons = all(chooser, JButton.class);
                for (int i = 0; i < buttons.size(); i++)
                    if ("OK".equals(((JButton) buttons.get(i)).getActionCommand())) ((JButton) buttons.get(i)).doClick();
            }
        });
        onEdt(new Runnable() {
            public void run() {}
        });
        assertEquals(Color.green, canvas.getImageBackground());
    }

    @Test
    public void soundOpensInASoundTabWhosePlayAndStopEndTheLoop() throws Exception {
        final File file = new File(dir, "beep.wav");
        byte[] samples = new byte[8000];
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
            AudioFileFormat.Type.WAVE, file);
        onEdt(new Runnable() {
            public void run() { window.openFile(file.getPath(), -1); }
        });
        final SoundPanel panel = (SoundPanel) tabs.getSelectedComponent();
        assertEquals(file.getPath(), panel.getTitle());
        final AbstractButton loop = button(panel, "SoundPanel.Loop");
        onEdt(new Runnable() {
            public void run() {
                loop.doClick();
                assertTrue(loop.isSelected());
                button(panel, "SoundPanel.Play").doClick();
                assertFalse(loop.isSelected());
                loop.doClick();
                button(panel, "SoundPanel.Stop").doClick();
                assertFalse(loop.isSelected());
            }
        });
    }

    private static AbstractButton button(Container c, String key) {
        Vector buttons = all(c, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++)
            if (((AbstractButton) buttons.get(i)).getText().equals(Messages.getString(key)))
                return (AbstractButton) buttons.get(i);
        throw new AssertionError(key);
    }

    private static Window await(Class type) throws Exception {
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (type.isInstance(windows[j]) && windows[j].isShowing()) return windows[j];
            Thread.sleep(100);
        }
        throw new AssertionError(type.getName() + " did not open");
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
