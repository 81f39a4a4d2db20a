package calvovan.filepanel;

import java.io.File;

/**
 * Egy fájlt csomagoló listaelem, amely a fájl neve szerint jelenik meg és hasonlítható össze.
 */
public final class FileNode
{
  private File file;

  /**
   * @param file File a csomagolt fájl
   */
  public FileNode(File file)
  {
    this.file = file;
  }


  /**
   * Visszatér a konstruktorban megadott file objektummal.
   *
   * @return File
   */
  public final File getFile()
  {
    return this.file;
  }


  /**
   * Equality and hash use only toString, so same-named files in different directories are equal,
   * and a FileNode equals a String of its name, though not the reverse.
   */
  public final boolean equals(Object object)
  {
    return this.toString().equals(object.toString());
  }


  public final int hashCode()
  {
    return this.toString().hashCode();
  }

  /**
   * Visszatér a fájl nevével, vagy ha az üres, az útvonalával.
   *
   * @return String
   */
  public final String toString()
  {

    String filename = this.file.getName();

    // A filesystem root such as new File("/") has an empty name, so its path is used.
    if (filename.equals(""))
    {
      filename = this.file.getPath();
    }
    return filename;
  }
}
