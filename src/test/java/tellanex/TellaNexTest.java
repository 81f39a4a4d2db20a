package tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import calvovan.szoveg.TextEditorPanel;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TellaNexTest {

    /** The main window as main builds it, or a new one when main did not run yet. */
    public static TellaNex window() throws Exception {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (frames[i] instanceof TellaNex && frames[i].isDisplayable()) return (TellaNex) frames[i];
        AppSettings.showStartupWarnings = false;
        AppSettings.showStartupHelp = false;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { TellaNex.main(new String[0]); }
        });
        return window();
    }

    @Test
    public void opensEditsAndSavesJavaFile() throws Exception {
        final File file = File.createTempFile("Hello", ".java");
        file.deleteOnExit();
        Files.write(file.toPath(), "class Hello {\n}\n".getBytes());
        final TellaNex window = window();
        final TextEditorPanel[] panel = new TextEditorPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.openFile(file.getPath(), -1);
                panel[0] = window.getActiveEditor();
            }
        });
        assertEquals(file.getPath(), panel[0].getTitle());
        assertTrue("Java highlighting", panel[0].isDirty());
        assertFalse(panel[0].isClosable());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { panel[0].insertText("// hi\n"); }
        });
        assertTrue("modified", panel[0].isClosable());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { window.saveFile(file.getPath()); }
        });
        assertEquals("// hi\nclass Hello {\n}\n", new String(Files.readAllBytes(file.toPath())));
        assertFalse(panel[0].isClosable());
    }
}
