/*
 * Opens Help > About from the menu and checks that the language map holds one point for each
 * TellaNex_*.properties file in the language directory, each drawn at positive coordinates.
 */
package eltetra.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tellanex.TellaNexTest.await;
import static tellanex.TellaNexTest.clickLater;
import static tellanex.TellaNexTest.menuItem;

import tellanex.Place;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AboutDialogTest {

    @Test
    public void aboutShowsOnePointPerLanguageFile() throws Exception {
        clickLater(menuItem("Menu.Help.About"));
        final AboutDialog about = (AboutDialog) await(AboutDialog.class);
        try {
            // points is private in LanguagePanel, so it is read by reflection.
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
            // OK is clicked on the event thread in finally, so the dialog closes even when an
            // assertion fails.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { about.okButton.doClick(); }
            });
        }
    }
}
