package calvovan.filepanel;

import tellanex.AppSettings;
import tellanex.Messages;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ListUI;

/**
 * Fájllistát megvalósító lista nézet.
 */
public final class ListView extends JList implements ListSelectionListener, DirectoryView
{
  private FilePanel controller;
  /**
   * The model always holds, in order: ".." at index 0, every entry of directories, every entry of
   * files, then one link per FilePanel.rootDirs entry. With 3 directories and 2 files,
   * indices 1-3 are directories, 4-5 files and 6 onward root links. All index arithmetic here
   * depends on this order and on these arrays matching the model.
   */
  private File[] files = new File[]{};
  private File[] directories = new File[]{};
  /**
   * Shared by every ListView: for each root, the last directory left under it, which that root's
   * link returns to. It is copied once at class load, so its length is fixed to rootDirs at that
   * time.
   */
  private static File[] rootPaths = FilePanel.rootDirs.clone();
  private File currentDir;
  private DefaultListModel model = new DefaultListModel();
  private JLabel statusLabel;

  public ListView(FilePanel controller, JLabel statusLabel)
  {
    this.controller = controller;
    this.statusLabel = statusLabel;
    setModel(this.model);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);  //egyszerre csak 1 elem kiválasztható
    setCellRenderer(new FileListCellRenderer());
    addListSelectionListener(this);
    ToolTipManager.sharedInstance().registerComponent(this);
  }


  /**
   * Az Enter, Space és Delete billentyűket maga kezeli, minden más lenyomott billentyűt a FilePanel-nek ad tovább.<br>
   * Az F8 billentyűt nem adja tovább a lista alapértelmezett kezelésének.
   *
   * @param e KeyEvent
   */
  public final void processKeyEvent(KeyEvent e)
  {
    // F8 skips the list's default handling but still reaches the code below.
    if (e.getKeyCode() != KeyEvent.VK_F8)
    {
      super.processKeyEvent(e);
    }
    // Only key presses are acted on or forwarded; typed and released events stop here.
    if (e.getID() == KeyEvent.KEY_PRESSED)
    {
      if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)
      {
        int selectedItem = getSelectedIndex();
        // Alt - Space or Enter
        if (e.getModifiers() == KeyEvent.ALT_MASK && selectedItem > this.directories.length && (selectedItem - 1) < (this.directories.length + this.files.length))
        {
          // Reached only with Alt alone and a selection inside the files block.
          this.controller.setMainFilePath(this.getSelectedPath());
        }
        else if (e.getModifiers() == KeyEvent.CTRL_MASK)   // Ctrl -Space or Enter
        {
          // Ctrl alone reloads the list and reselects the item by its name.
          this.selectItem(getSelectedValue().toString());
        }
        else
        {
          activateSelected();
        }
      }
      else if (e.getKeyCode() == KeyEvent.VK_DELETE) //Delete gomb
      {
        int selectedItem = getSelectedIndex();
        // Ctrl+Delete excludes ".." at index 0 and the trailing root links.
        if (e.getModifiers() == KeyEvent.CTRL_MASK && selectedItem > 0 && selectedItem < this.model.getSize() - FilePanel.rootDirs.length)
        {
          this.controller.deleteFile(new File(this.currentDir, getSelectedValue().toString()));
        }
        else if (selectedItem > this.directories.length && (selectedItem - 1) < (this.directories.length + this.files.length))
        {
          // Plain Delete acts only within the files block; elsewhere it does nothing.
          this.controller.openFile(this.getSelectedPath(), true);
        }
      }
      else
      {
        // Enter, Space and Delete are never forwarded; every other pressed key is, after the
        // list's own handling.
        this.controller.processKeyEvent(e);
      }
    }
  }


  /**
   * Egér kezelése
   *
   * @param e MouseEvent
   */
  public final void processMouseEvent(MouseEvent e)
  {
    super.processMouseEvent(e);
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
    {
      // A right button press is replayed as a left press so the row under the pointer is selected
      // before the menu opens. The replayed event carries BUTTON1_MASK, so it does not re-enter
      // this branch.
      if (e.getModifiers() == InputEvent.BUTTON3_MASK)
      {
        //az új kiválasztott eleme a listának
        processMouseEvent(new MouseEvent(this, e.getID(), e.getWhen(), InputEvent.BUTTON1_MASK, e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
        Object node = getSelectedValue();
        File file = null;
        if (node instanceof FileNode)
        {
          file = ((FileNode) node).getFile();
        }
        // file stays null for the ".." entry, which is a String.
        this.controller.showContextMenu(file, e);
      }
    }
    //DoubleClick
    else if (e.getID() == MouseEvent.MOUSE_RELEASED && e.getClickCount() > 1 && e.getModifiers() == InputEvent.BUTTON1_MASK)
    {
      // Needs the left button alone; the second release of a double click activates the row.
      activateSelected();
    }
  }


  /**
   * Felülírva, hogy a lista eleméhez tartozó fájl neve jelenjen meg.
   */
  public final String getToolTipText(MouseEvent evt)
  {
    // super is never called, so the tooltip the cell renderer sets is not used for this list; ".."
    // gets none.
    if (evt != null && AppSettings.fileTooltip)
    {
      Point p = evt.getPoint();
      ListUI ui = getUI();
      int index = ui.locationToIndex(this, p);
      if (index != -1)
      {
        Object item = model.getElementAt(index);
        if (item != null && item instanceof FileNode)
        {
          return item.toString();
        }
      }
    }
    return null;
  }


  /**
   * Lista egy megadott filejára kiválasztja.
   *
   * @param selectedItem Object kiválasztott elem
   */
  public final void selectItem(Object selectedItem)
  {
    // lista újratöltése
    Object node;
    // Reloading first means the name is matched against the current directory contents.
    this.restoreSelection();
    if (model.contains(selectedItem))
    {
      node = selectedItem;
    }
    else
    {
      // Not a model element as given, e.g. a plain name String: wrapping it lets FileNode's
      // name-based equality find the listed entry.
      node = new FileNode(new File(this.currentDir, selectedItem.toString()));
    }
    this.setSelectedValue(node, true);
  }


  /**
   * Újratölti a listát, és visszaállítja a kiválasztott elemet.
   */
  public final void restoreSelection()
  {
    int index = getSelectedIndex();
    Object object = getSelectedValue();
    this.changeDirectory(this.currentDir);
    // Index 0 is excluded because changeDirectory already selected "..".
    if (this.model.indexOf(object) > 0)
    {
      this.setSelectedValue(object, true);
    }
    else
    {
      // ha az elem már nincs a listában, az ugyanazon indexen lévőt választja ki
      if (index >= this.model.getSize())
      {
        return;
      }
      // The item now at the old index is selected, e.g. the one after a deleted file. Past the
      // end, the return above leaves ".." selected.
      object = this.model.getElementAt(index);
      this.setSelectedValue(object, true);
    }
  }


  /**
   * Átlép a megadott mappába és feltölti a listát. True-t ad vissza, ha sikerült.
   *
   * @param newDir File
   * @return boolean
   */
  public final boolean changeDirectory(File newDir)
  {
    //A jelenlegi directory mindenképp a newDir.
    this.currentDir = newDir;
    // currentDir is set before anything can fail, so after a false result it names the unreadable
    // directory; callers restore the previous one themselves.
    File[] oldFiles = this.files, oldDirectories = this.directories;
    try
    {
      this.statusLabel.setText(this.currentDir.getAbsolutePath()); //statusbarba írja a newDir pathját
      // listFiles returns null for an unreadable directory or a non-directory; Arrays.sort then
      // throws and the catch returns false before the model is cleared.
      this.files = this.currentDir.listFiles(this.controller.fileFilter);
      this.directories = this.currentDir.listFiles(this.controller.directoryFilter);
      // File.compareTo ordering is platform dependent, case-insensitive on Windows.
      Arrays.sort(this.files);
      Arrays.sort(this.directories);
      this.model.removeAllElements();
      // removeAll drops child components, not list items.
      this.removeAll();
      this.controller.upButton.setEnabled(!FilePanel.isRoot(this.currentDir)); //disabled ha gyökérben vagyunk
      this.controller.workDirButton.setEnabled
          (!this.currentDir.getPath().equals(AppSettings.homeDir)); //disabled ha a home mappában vagyunk
      this.model.addElement("..");
      for (int i = 0; i < this.directories.length; ++i)
      {
        this.model.addElement(new FileNode(this.directories[i]));
      }
      for (int i = 0; i < this.files.length; ++i)
      {
        this.model.addElement(new FileNode(this.files[i]));
      }

      // Every reload starts with ".." selected; callers reselect afterwards.
      setSelectedValue("..", true);

      for (int i = 0; i < FilePanel.rootDirs.length; ++i)
      {
        this.model.addElement(new FileNode(FilePanel.rootDirs[i]));
      }
      return true;
    }
    catch (Exception ex)
    {
      // The model is left as it was, and so are the arrays, so the index arithmetic still
      // matches the rows shown.
      this.files = oldFiles;
      this.directories = oldDirectories;
      return false;
    }
  }


  /**
   * Root directorok megoldása
   */
  private void resolveLink()
  {
    File prev = this.currentDir.getAbsoluteFile();
    int index = getSelectedIndex();
    File root = this.currentDir, parent = this.currentDir;
    // Walks up to the filesystem root of the directory being left.
    while ((parent = parent.getParentFile()) != null)
    {
      root = parent;
    }
    for (int i = 0; i < rootPaths.length; ++i)
    {
      if (FilePanel.rootDirs[i].equals(root))
      {
        // Remembers where the user was under this root, so its link returns here; choosing the
        // link of the current root just reloads this directory.
        rootPaths[i] = this.currentDir.getAbsoluteFile();
        i = rootPaths.length; // break
      }
    }
    // Position inside the root-link block: index 6 with 3 directories and 2 files gives 0.
    int choice = index - 1 - (this.directories.length + this.files.length);
    if (!changeDirectory(rootPaths[choice]))
    {
      this.currentDir = prev; // next try
      // If the remembered path cannot be read, the root itself is tried.
      if (!changeDirectory(FilePanel.rootDirs[choice]))
      {
        // Both failed: the previous directory is reloaded and the link row reselected.
        changeDirectory(prev);
        setSelectedValue(model.getElementAt(index), true);
        this.statusLabel.setText(Messages.format("FileList.ErrorRead", FilePanel.rootDirs[choice]));
      }
    }
  }


  /**
   * A szülő mappába lép, és kiválasztja azt a mappát, ahonnan jött.
   */
  public final void goToParent()
  {
    File prev = this.currentDir;
    File newDir = this.currentDir.getParentFile();
    // At a filesystem root getParentFile is null and nothing happens.
    if (newDir != null)
    {
      // On failure currentDir already points at the parent, so prev is reloaded.
      if (!changeDirectory(newDir))
      {
        changeDirectory(prev);
        this.statusLabel.setText(Messages.format("FileList.ErrorDir", newDir.getAbsolutePath()));
        return;
      }
      // FileNode compares by name, so this selects the directory just left.
      setSelectedValue(new FileNode(prev), true);
    }
  }


  /**
   * Visszaadja a jelenlegi folder ref-jét
   *
   * @return File
   */
  public final File getCurrentDirectory()
  {
    return this.currentDir;
  }


  /**
   * Visszatér az aktuális mappa útvonalával, hozzáadva a kiválasztott elem nevét.
   *
   * @return String
   */
  public final String getSelectedPath()
  {
    // No separator is added for a root, whose absolute path already ends with one.
    String sep = FilePanel.isRoot(this.currentDir) ? "" : File.separator;

    return this.currentDir.getAbsolutePath() + sep + getSelectedName();
  }


  /**
   * Returns "" for "..", a root link or no selection. It reads the arrays, not the model, so they
   * must match it.
   */
  public final String getSelectedName()
  {
    String name = "";
    int i = this.getSelectedIndex();
    if (i > 0)
    {
      if ((i - 1) < this.directories.length)
      {
        name = this.directories[i - 1].getName();
      }
      else if ((i - 1) < (this.directories.length + this.files.length))
      {
        name = this.files[i - this.directories.length - 1].getName();
      }
    }
    return name;
  }


  /**
   * A kiválasztott elem ("..", lista elem vagy gyökér link) aktiválása.
   */
  private void activateSelected()
  {
    int index = getSelectedIndex();
    if (index >= 0)
    {
      if (index == 0)
      {
        goToParent();
      }
      else if (index <= this.directories.length) //algoritmus 1-től kezdi a számolást
      {
        // Rebuilt from currentDir and the name and checked for existence, since the entry may have
        // vanished since listing; if it has, nothing happens.
        File choiceAsFile = new File(this.currentDir, this.directories[index - 1].getName());
        File prev = this.currentDir;
        if (choiceAsFile.exists())
        {
          // On failure currentDir already points at the failed directory, so prev is reloaded.
          if (!changeDirectory(choiceAsFile))
          {
            changeDirectory(prev);
            this.statusLabel.setText(Messages.format("FileList.ErrorDir", choiceAsFile.getAbsolutePath()));
          }
        }
      }
      else if (index <= this.directories.length + this.files.length) //algoritmus 1-től kezdi a számolást
      {
        // Entries of the files block go to the controller instead of being entered.
        this.controller.runSelected();
      }
      else
      {
        resolveLink();
      }
    }
  }


  /**
   * Lista kiválasztása eseményre mi történjen
   *
   * @param e ListSelectionEvent
   */
  public final void valueChanged(ListSelectionEvent e)
  {
    // Runs for programmatic selection too, including the ".." selected on every reload.
    int index = this.getSelectedIndex();
    if (index >= 0)
    {
      if (index == 0)
      {
        this.statusLabel.setText(this.currentDir.getAbsolutePath());
      }
      else if (index <= this.directories.length + this.files.length)
      {
        this.statusLabel.setText(this.currentDir.getAbsolutePath());
      }
      else
      {
        int i = index - 1 - (this.directories.length + this.files.length);
        // Root links also show the remembered target from rootPaths.
        this.statusLabel.setText(this.currentDir.getPath() + " || link >> " + ListView.rootPaths[i]);
      }
    }
  }
}
