/*
 * Accepts files by lower-cased name suffix: each preset flag enables a fixed set of extensions,
 * acceptAllKnown enables every preset and the user's own list, and acceptAll admits any regular
 * file. The constructor splits the own-extension string once into a list, which accept then tests
 * after the preset check.
 */
package calvovan.filepanel;

import java.io.File;
import java.io.FileFilter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Fájlszűrő, amely a kiterjesztés alapján fogadja el a fájlokat.
 */
public final class FileTypeFilter implements FileFilter
{
  private boolean sourceJava;
  private boolean javaBackup;
  private boolean classFiles;
  private boolean archives;
  private boolean webPages;
  private boolean sqlFiles;
  private boolean textFiles;
  private boolean imageFiles;
  private boolean audioFiles;
  private boolean acceptAllKnown;
  private boolean acceptAll;
  private boolean useOwnExtensions;
  /**
   * Own extensions, lower-cased and without a leading dot; filled only when ownCheck or
   * acceptAllKnown is set, and otherwise left empty.
   */
  private Vector ownExtensions = new Vector();


  /**
   * A bekapcsolt fájltípusok és a saját kiterjesztések alapján szűr.<br>
   * A saját kiterjesztéseket a pathSeparator választja el egymástól.
   */
  public FileTypeFilter(boolean acceptAll, boolean acceptAllKnown, boolean sourceJava, boolean javaBackup, boolean classFiles, boolean archives, boolean webPages, boolean sqlFiles, boolean textFiles, boolean imageFiles, boolean audioFiles, boolean ownCheck, String ownField)
  {
    // acceptAll admits every regular file; acceptAllKnown turns on every preset type plus the own
    // extensions.
    this.acceptAll = acceptAll;
    this.acceptAllKnown = acceptAllKnown;
    this.sourceJava = sourceJava;
    this.javaBackup = javaBackup;
    this.classFiles = classFiles;
    this.archives = archives;
    this.webPages = webPages;
    this.sqlFiles = sqlFiles;
    this.textFiles = textFiles;
    this.imageFiles = imageFiles;
    this.audioFiles = audioFiles;
    this.useOwnExtensions = ownCheck;
    //saját kiterjesztések feldolgozása
    if (ownCheck || acceptAllKnown)
    {
      // Splits on File.pathSeparator (";" on Windows, ":" elsewhere) and skips empty tokens, so
      // "log;;Bak" on Windows yields "log" and "bak".
      StringTokenizer st = new StringTokenizer(ownField, File.pathSeparator, false);
      String ext;
      while (st.hasMoreTokens())
      {
        ext = (st.nextToken()).toLowerCase();
        this.ownExtensions.add(ext);
      }
    }
  }


  /**
   * Elfogad egy fájlt, ha a kiterjesztése illik a szűrőre.
   *
   * @param pathname File
   * @return boolean
   */
  public final boolean accept(File pathname)
  {
    // Lower-casing the name makes every suffix test case-insensitive and matches the lower-cased
    // own extensions.
    String name = pathname.getName().toLowerCase();
    boolean accepted = false;
    // Only regular files can pass acceptAll or the presets; directories and missing paths skip
    // this block.
    if (pathname.isFile())
    {
      // Each preset term is switched on by its own flag or by acceptAllKnown, so "Photo.JPG"
      // passes when imageFiles or acceptAllKnown is true.
      if ((this.acceptAll) || ((this.sourceJava || this.acceptAllKnown) && (name.endsWith(".java") || name.endsWith(".jav"))) || ((this.javaBackup || this.acceptAllKnown) && name.endsWith(".java~")) || ((this.classFiles || this.acceptAllKnown) && name.endsWith(".class")) || ((this.archives || this.acceptAllKnown) && (name.endsWith(".jar") || name.endsWith(".zip"))) || ((this.webPages || this.acceptAllKnown) && (name.endsWith(
          ".html") || name.endsWith(".htm"))) || ((this.sqlFiles || this.acceptAllKnown) && name.endsWith(".sql")) || ((this.textFiles || this.acceptAllKnown) && name.endsWith(".txt")) || ((this.imageFiles || this.acceptAllKnown) && (name.endsWith(
          ".gif") || name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".jpe"))) || ((this.audioFiles || this.acceptAllKnown) && (name.endsWith(".au") || name.endsWith(".rmf") || name.endsWith(".aif") || name.endsWith(
              ".aiff") || name.endsWith(".wav") || name.endsWith(".mid"))))
      {
        accepted = true;
      }
    }
    //Saját kiterjesztések ellenőrzése
    if (this.useOwnExtensions || this.acceptAllKnown)
    {
      // Own extensions are tried only if nothing above matched, and the loop stops at the first
      // match.
      for (int i = 0; !accepted && i < this.ownExtensions.size(); ++i)
      {
        // The dot is prepended, so extension "log" matches "app.log" but not "catalog".
        accepted = name.endsWith("." + this.ownExtensions.get(i));
      }
    }
    return accepted;
  }
}
