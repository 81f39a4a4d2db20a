/*
 * Tests that AppSettings writes its static fields to the settings file and reads them back, that
 * it writes only after a change, and that its helpers read KEY=value lines. setUp sets the real
 * file and the settings in memory aside through TellaNexTest, deletes the file and loads, so each
 * test starts from a load that found no file. tearDown puts that state back. The snapshot must be
 * taken before the file is deleted, or there is nothing left to restore.
 */
package tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AppSettingsTest {

    private File dir;
    private File file;
    /**
     * Whether the config directory existed before the test, so tearDown removes only a directory
     * the test itself created.
     */
    private boolean dirExisted;

    /**
     * Snapshot from TellaNexTest.saveSettings, handed back unchanged to restoreSettings in
     * tearDown.
     */
    private byte[][] saved;

    /** Keeps the real settings file and the settings in memory aside; the tests start without a file. */
    @Before
    public void setUp() throws Exception {
        dir = new File(AppSettings.getConfigDirectory());
        dirExisted = dir.exists();
        file = TellaNexTest.settingsFile();
        saved = TellaNexTest.saveSettings();
        file.delete();
        // Loads with no file present, so every test begins from the same state in memory.
        AppSettings.load();
    }

    /** Puts the settings in memory and the real settings file back, or removes what the tests wrote. */
    @After
    public void tearDown() throws Exception {
        AppSettings.saveLineEnding = null; // not in the file when it was null, so load would keep the test's value
        TellaNexTest.restoreSettings(saved);
        // File.delete removes only an empty directory, so a directory that still holds files is
        // left in place.
        if (!dirExisted)
            dir.delete();
    }

    /**
     * Each value is an awkward case for a line-based file: a CRLF line ending, a path with
     * non-ASCII letters and a space, a number near Integer.MIN_VALUE, a URL with '?' and '=', an
     * entry with '=', a space and '#', and a bookmark list that mixes a String with Integers.
     */
    @Test
    public void changedValuesSurviveSaveAndLoad() {
        AppSettings.fontSize = 21;
        AppSettings.keywordColor = new Color(1, 2, 3);
        AppSettings.saveLineEnding = "\r\n";
        AppSettings.homeDir = "/tmp/\u00e1rv\u00edzt\u0171r\u0151 t\u00fck\u00f6rf\u00far\u00f3g\u00e9p";
        AppSettings.searchDirection = false;
        AppSettings.printImageX = Integer.MIN_VALUE + 1;
        Vector urls = new Vector();
        urls.add("http://a/b?c=d");
        urls.add("x=y #z");
        AppSettings.openUrls = urls;
        Vector marks = new Vector();
        marks.add("Foo.java");
        marks.add(Integer.valueOf(4));
        marks.add(Integer.valueOf(17));
        AppSettings.bookmarkEntries = marks;
        AppSettings.saveSettingsIfChanged();
        assertTrue(file.exists());

        // Every field is set to a different value before the load, so the asserts can pass only if
        // the values come back from the file.
        AppSettings.fontSize = 7;
        AppSettings.keywordColor = Color.pink;
        AppSettings.saveLineEnding = null;
        AppSettings.homeDir = "";
        AppSettings.searchDirection = true;
        AppSettings.printImageX = 0;
        AppSettings.openUrls = new Vector();
        AppSettings.bookmarkEntries = new Vector();
        AppSettings.load();

        assertEquals(21, AppSettings.fontSize);
        assertEquals(new Color(1, 2, 3), AppSettings.keywordColor);
        assertEquals("\r\n", AppSettings.saveLineEnding);
        assertEquals("/tmp/\u00e1rv\u00edzt\u0171r\u0151 t\u00fck\u00f6rf\u00far\u00f3g\u00e9p", AppSettings.homeDir);
        assertFalse(AppSettings.searchDirection);
        assertEquals(Integer.MIN_VALUE + 1, AppSettings.printImageX);
        assertEquals(urls, AppSettings.openUrls);
        assertEquals(marks, AppSettings.bookmarkEntries);
        // Vector.equals compares elements with equals, which would fail for a String "4"; this
        // also checks that the number comes back as an Integer.
        assertEquals(Integer.class, AppSettings.bookmarkEntries.get(1).getClass());
    }

    /**
     * A fresh load followed by a save must not create a file. After a real change the file is
     * written, and its time is then set to a fixed mark. Saves with no change, even right after a
     * load, must leave that mark alone. markModified must force the next save to write.
     */
    @Test
    public void unchangedStateWritesNothing() {
        AppSettings.saveSettingsIfChanged();
        assertFalse(file.exists());

        AppSettings.tabSize = 8;
        AppSettings.saveSettingsIfChanged();
        assertTrue(file.exists());
        file.setLastModified(100000L);
        AppSettings.saveSettingsIfChanged();
        // Reading the file back must not by itself count as a change.
        AppSettings.load();
        AppSettings.saveSettingsIfChanged();
        assertEquals(100000L, file.lastModified());

        AppSettings.markModified();
        AppSettings.saveSettingsIfChanged();
        assertTrue(file.lastModified() != 100000L);
    }

    @Test
    public void keyValueLines() {
        // The expected results show that a key matches only at the start of the line, and that the
        // value is everything after the first '=', including any later '='.
        assertTrue(AppSettings.hasKey("ALT+=c", "ALT+"));
        assertFalse(AppSettings.hasKey("LEIRAS=ALT+", "ALT+"));
        assertEquals("a=b", AppSettings.parseStringValue("LEIRAS=a=b"));
        assertEquals(12, AppSettings.parseIntValue("KURZOR=12"));
        assertEquals(java.awt.Font.BOLD | java.awt.Font.ITALIC, AppSettings.fontStyle(true, true));
        assertTrue(AppSettings.getConfigDirectory().endsWith(File.separator));
    }
}
