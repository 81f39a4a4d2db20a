/*
 * Paints every list row with this one reused label, resetting orientation, colours, text, icon,
 * enabled state, font and border on each call and returning itself, so nothing from the previous
 * row carries over except where a branch leaves a property unset.
 */
package calvovan.filepanel;

import tellanex.TellaNex;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A fájllista elemeinek megjelenítője: a cella szövegét, ikonját és tooltipjét állítja be.
 */
public final class FileListCellRenderer extends JLabel implements ListCellRenderer
{

  //üres keret a nem fókuszált cellákhoz
  private static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);


  /**
   * Fájllisták megjelenítésének alap megjelenítője.
   */
  public FileListCellRenderer()
  {
    this.setOpaque(true);
    this.setBorder(this.emptyBorder);
  }


  /**
   * Megadja a listacellának a saját renderjét.
   */
  public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    this.setComponentOrientation(list.getComponentOrientation());
    //kiemelés
    if (isSelected)
    {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    }
    else
    {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    //megjelenitendő szöveg
    setText(value.toString());
    //icon és tooltip
    if (index == 0)
    {
      // Row 0 gets the parent-directory icon whatever its value; in ListView that row always holds
      // "..".
      setIcon(TellaNex.parentDirIcon);
    }
    else if (value instanceof FileNode)
    {
      // Only FileNode values get a per-file icon and a tooltip with the file's path.
      File file = ((FileNode) value).getFile();
      setIcon(FilePanel.iconFor(file));
      setToolTipText(file.getPath());
    }
    else
    {
      setIcon(TellaNex.defaultIcon);
    }
    setEnabled(list.isEnabled());
    setFont(list.getFont());
    Border border = null;
    if (cellHasFocus)
    {
      // The focus border comes from the look-and-feel's List.focusCellHighlightBorder; other cells
      // get the shared one-pixel empty border.
      border = UIManager.getBorder("List.focusCellHighlightBorder");
    }
    else
    {
      border = this.emptyBorder;
    }
    setBorder(border);
    return this;
  }
}
