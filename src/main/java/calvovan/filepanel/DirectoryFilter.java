package calvovan.filepanel;

import java.io.File;
import java.io.FileFilter;

/**
 * Csak a mappákat fogadja el.
 */
public final class DirectoryFilter implements FileFilter
{
  /**
   * Igazat ad vissza, ha a megadott fájl mappa.
   *
   * @param pathname File
   * @return boolean
   */
  public final boolean accept(File pathname)
  {
    // Accepts directories only; a path that does not exist is rejected.
    if (pathname.isDirectory())
    {
      // isDirectory follows symbolic links, so a link that points at a directory is accepted too.
      return true;
    }
    else
    {
      return false;
    }
  }

}
