package eltetra.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import tellanex.Messages;
import tellanex.Place;
import tellanex.TellaNex;
import tellanex.TellaNexTest;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AboutDialogTest {

    @Test
    public void aboutShowsOnePointPerLanguageFile() throws Exception {
        TellaNex window = tellanex.TellaNexTest.window();
        final JMenu help = window.getJMenuBar().getMenu(window.getJMenuBar().getMenuCount() - 1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < help.getItemCount(); i++)
                    if (help.getItem(i) != null && Messages.get("Menu.Help.About").equals(help.getItem(i).getText()))
                        help.getItem(i).doClick();
            }
        });
        final AboutDialog about = waitForAbout();
        try {
            Field f = LanguagePanel.class.getDeclaredField("points");
            f.setAccessible(true);
            Vector points = (Vector) f.get(about.languageSelector);
            String[] names = new File("language").list();
            int files = 0;
            for (int i = 0; i < names.length; i++)
                if (names[i].startsWith("TellaNex_") && names[i].endsWith(".properties")) files++;
            assertEquals(files, points.size());
            for (int i = 0; i < points.size(); i++)
                assertTrue("drawn on the map", ((Place) points.get(i)).x > 0 && ((Place) points.get(i)).y > 0);
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { about.okButton.doClick(); }
            });
        }
    }

    private static AboutDialog waitForAbout() throws Exception {
        for (int n = 0; n < 200; n++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i] instanceof AboutDialog && windows[i].isShowing()) return (AboutDialog) windows[i];
            Thread.sleep(50);
        }
        fail("About not shown");
        return null;
    }
}
