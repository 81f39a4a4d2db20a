package tellanex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;

/**
 * A program szövegei a munkakönyvtár language/TellaNex_<ISO3>.properties fájljaiból (UTF-8).
 * A szövegekben {0} {1} {2} helyére kerülnek a paraméterek; gomboknál a "_" utáni betű a
 * gyorsbillentyű. Hiányzó kulcs helyett maga a kulcs látszik.
 */
public final class Messages {

  /** az alapértelmezett, teljes nyelvi fájl: ehhez méri a többit a findUndefinedKeywords */
  private static final String DEFAULT_FILE = "TellaNex_HUN.properties";

  /** a betöltött nyelv (info.locale), getISO3Country() a nyelvi fájl és a súgó könyvtár neve */
  public static Locale locale = new Locale("hu", "HU");

  /**
   * The first fill loads AppSettings.languageFile. Touching AppSettings here also runs its static
   * load of the settings.
   */
  private static Properties texts = null; // az első kérésnél töltődik be

  private Messages() {}

  /**
   * betölti a nyelvi fájlt a language könyvtárból, pl. "TellaNex_GBR.properties"
   */
  public static void loadLanguage(String fileName) {
    // read never throws. A missing file gives empty texts, so every key is shown as itself.
    texts = read(fileName);
    String s = texts.getProperty("info.locale");
    // For example, "en_GB" gives Locale("en", "GB"), and everything after the first '_' becomes
    // the country. Without a usable info.locale, the previous locale is kept.
    if (s != null && s.indexOf('_') > 0) locale = new Locale(s.substring(0, s.indexOf('_')), s.substring(s.indexOf('_') + 1));
  } // loadLanguage

  /**
   * a kulcs szövege, a {0} {1} {2} helyén a paraméterekkel; a többi név ezt hívja
   */
  private static String fill(String key, Object[] args) {
    if (texts == null) loadLanguage(AppSettings.languageFile);
    // A missing key is returned as its own text and still goes through placeholder substitution.
    String s = texts.getProperty(key, key);
    StringBuffer sb = new StringBuffer(s.length() + 40);
    for (int i = 0; i < s.length(); i++) {
      // Only single-character indexes are recognized, so {0}..{9} at most. A non-digit gives a
      // value outside 0..args.length-1 and is copied literally, as is a placeholder with no
      // matching argument, e.g. "{1}" with one argument.
      int n = (s.charAt(i) == '{' && i + 2 < s.length() && s.charAt(i + 2) == '}') ? s.charAt(i + 1) - '0' : -1;
      if (n >= 0 && n < args.length) {
        sb.append(args[n]);
        // Together with the loop's i++, this skips all three characters of the placeholder.
        i += 2;
      } else {
        sb.append(s.charAt(i));
      }
    } // for i
    return sb.toString();
  } // fill

  public static String get(String key) { return fill(key, new Object[0]); }
  public static String get(String key, Object a) { return fill(key, new Object[] {a}); }
  public static String get(String key, Object a, Object b) { return fill(key, new Object[] {a, b}); }
  public static String get(String key, Object a, Object b, Object c) { return fill(key, new Object[] {a, b, c}); }

  public static String getString(String key) { return get(key); }
  public static String getString(String key, Object a) { return get(key, a); }
  public static String getString(String key, Object a, Object b, Object c) { return get(key, a, b, c); }

  public static String translate(String key) { return get(key); }
  public static String translate(String key, Object a) { return get(key, a); }
  public static String translate(String key, Object a, Object b, Object c) { return get(key, a, b, c); }

  public static String getText(String key) { return get(key); }

  public static String format(String key, Object a) { return get(key, a); }
  public static String format(String key, Object a, Object b) { return get(key, a, b); }

  public static String getFormatted(String key, Object a) { return get(key, a); }

  /**
   * a gomb (menüpont) felirata a kulcsból; a "_" utáni karakter lesz a gyorsbillentyű,
   * pl. "_Mégse" -> "Mégse", Alt+M
   */
  public static void setButtonText(AbstractButton button, String key) {
    String s = get(key);
    int i = s.indexOf('_');
    // Only the first '_' counts. A '_' as the last character is shown as text, with no mnemonic.
    if (i >= 0 && i + 1 < s.length()) {
      button.setText(s.substring(0, i) + s.substring(i + 1));
      button.setMnemonic(s.charAt(i + 1));
      // In the shortened text, index i holds the character that followed the '_'.
      button.setDisplayedMnemonicIndex(i);
    } else {
      button.setText(s);
    }
  } // setButtonText

  public static void localize(AbstractButton button, String key) { setButtonText(button, key); }
  public static void initButton(AbstractButton button, String key) { setButtonText(button, key); }
  public static void localizeButton(AbstractButton button, String key) { setButtonText(button, key); }
  public static void setText(AbstractButton button, String key) { setButtonText(button, key); }
  public static void translate(AbstractButton button, String key) { setButtonText(button, key); }

  /**
   * a language könyvtár TellaNex_*.properties fájljai, név szerint rendezve
   * @return LanguageInfo elemek (egyben Place-ek)
   */
  public static Vector getLanguages() {
    Vector languages = new Vector();
    // The folder is relative to the working directory; list gives null when it is missing.
    String[] names = new File("language").list();
    if (names == null) return languages;
    // This is a case-sensitive sort by file name, which keeps the list order the same between
    // runs.
    Arrays.sort(names);
    for (int i = 0; i < names.length; i++) {
      if (names[i].startsWith("TellaNex_") && names[i].endsWith(".properties")) {
        languages.add(new LanguageInfo(names[i], read(names[i])));
      }
    } // for i
    return languages;
  } // getLanguages

  /**
   * összeveti a nyelvi fájlt az alapértelmezettel: soronként a hiányzó kulcsok, és "_kulcs"
   * ahol az alapértelmezett szövegben van "_" gyorsbillentyű, ebben nincs
   * @return null, ha semmi sem hiányzik
   */
  public static String findUndefinedKeywords(String fileName) {
    Properties base = read(DEFAULT_FILE);
    Properties checked = read(fileName);
    Object[] keys = base.keySet().toArray();
    // Sorting makes the report order stable, independent of hash order.
    Arrays.sort(keys);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < keys.length; i++) {
      String value = checked.getProperty((String)keys[i]);
      if (value == null) {
        sb.append(keys[i]).append('\n');
      } else if (base.getProperty((String)keys[i]).indexOf('_') >= 0 && value.indexOf('_') < 0) {
        sb.append('_').append(keys[i]).append('\n');
      }
    } // for i
    return sb.length() == 0 ? null : sb.toString();
  } // findUndefinedKeywords

  private static Properties read(String fileName) {
    Properties p = new Properties();
    try {
      // This is a UTF-8 Reader, unlike AppSettings, which loads its file from a byte stream.
      Reader in = new InputStreamReader(new FileInputStream(new File("language", fileName)), "UTF-8");
      try {
        p.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      // The error is only printed, and the caller gets an empty Properties.
      e.printStackTrace();
    }
    return p;
  } // read

} // Messages
