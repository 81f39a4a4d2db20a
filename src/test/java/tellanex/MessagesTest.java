/*
 * Checks the language-file loader against the properties files in the working directory's language
 * folder. It covers placeholder filling and the fallback to the key itself, a button's text and
 * mnemonic, and the report of keys a language file lacks.
 */
package tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Test;

/**
 * A munkakönyvtár (a projekt gyökere) language/ fájljaival fut.
 */
public class MessagesTest {

  /** A többi teszt a beállított nyelvvel fut tovább. */
  @After
  public void restoreLanguage() {
    // Messages keeps the loaded language in static state, so without this reload a test's language
    // would carry into later tests.
    Messages.loadLanguage(AppSettings.languageFile);
  }

  @Test
  public void fillsPlaceholders() {
    Messages.loadLanguage("TellaNex_GBR.properties");
    // The arguments fill the placeholders in order: file name, error count, warning count.
    assertEquals("A.java: 2 errors, 1 warnings", Messages.get("JavacThread.End", "A.java", "2", "1"));
    assertEquals("GBR", Messages.locale.getISO3Country());
    // An unknown key comes back unchanged as its own text.
    assertEquals("No.Such.Key", Messages.getString("No.Such.Key"));
  }

  @Test
  public void buttonGetsMnemonic() {
    Messages.loadLanguage("TellaNex_HUN.properties");
    JButton button = new JButton();
    Messages.localize(button, "SearchParameterDialog.Find");
    assertEquals("Keresés", button.getText());
    assertEquals('K', button.getMnemonic());
  }

  @Test
  public void findsUndefinedKeywords() throws Exception {
    File file = new File("language", "TellaNex_TST.properties");
    // The file is written as UTF-8 so that the non-ASCII value reaches the loader intact.
    Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    out.write("Ok=OK\nCancel=Mégse\n");
    out.close();
    try {
      String missing = Messages.findUndefinedKeywords(file.getName());
      assertTrue(missing.indexOf("AboutDialog.Title\n") >= 0);
      assertTrue(missing.indexOf("_Ok\n") >= 0);       // a "_" gyorsbillentyű hiányzik
      assertFalse(missing.indexOf("Cancel\n") >= 0);
      // A language file that defines every key yields null, not an empty report.
      assertNull(Messages.findUndefinedKeywords("TellaNex_GBR.properties"));
    } finally {
      // Deleting in finally keeps a failed assertion from leaving the test file in the shared
      // language folder.
      file.delete();
    }
  }

} // MessagesTest
