/*
 * Declares what the file panel asks of a directory view: changing or reading the current
 * directory, going to the parent, and selection.
 */
package calvovan.filepanel;

import java.io.File;

/**
 * Common interface of the file panel's directory views.
 */
public interface DirectoryView
{
  public void selectItem(Object object);


  public void restoreSelection();


  public boolean changeDirectory(File directory);


  public File getCurrentDirectory();


  public String getSelectedPath();


  public String getSelectedName();


  public void goToParent();


  public void requestFocus();
}
