package tellanex;

import java.util.Properties;

/**
 * Egy nyelvi fájl leírása a fájl info.* fejléc kulcsaiból (Messages.getLanguages).
 */
public class LanguageInfo extends Place {
  public String language;    // info.language
  public String version;     // info.version
  public String translator;  // info.translator
  public String contact;     // info.contact
  public String infoText;    // info.scrollText

  public LanguageInfo(String fileName, Properties p) {
    this.fileName = fileName;
    // Without info.language, the file name is shown as the language.
    language = p.getProperty("info.language", fileName);
    version = p.getProperty("info.version", "");
    translator = p.getProperty("info.translator", "");
    contact = p.getProperty("info.contact", "");
    infoText = p.getProperty("info.scrollText", "");
    // a térképen: "ország - nyelv", alatta a fordító és az elérhetősége
    name = p.getProperty("info.country", "");
    summary = language;
    // Translator comes first, then contact. Empty strings are added too, so details always gets
    // both entries.
    details.add(translator);
    details.add(contact);
    x = toInt(p.getProperty("info.x"));
    y = toInt(p.getProperty("info.y"));
    title = language + " v" + version;
    heading = translator + "  " + contact;
    text = infoText;
  } // konstruktor

  private static int toInt(String s) {
    try {
      // A missing key gives null, and the resulting NullPointerException is caught like a bad
      // number, so either one yields 0.
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return 0; // nincs pont a térképen
    }
  } // toInt

} // LanguageInfo
