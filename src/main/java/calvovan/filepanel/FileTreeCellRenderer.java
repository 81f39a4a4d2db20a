/*
 * Renders each tree node with one reused label: it takes the node's user object, shows its text,
 * optionally without the last extension, and sets selection colours, an icon and a path tooltip
 * for FileNode objects, then a focus border. Colours, text, icon, font and border are set again on
 * every call because the same label paints every row.
 */
package calvovan.filepanel;

import tellanex.TellaNex;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * A fa elemeinek megjelenítője: a csomópont szövegét, ikonját és tooltipjét állítja be.
 */
public final class FileTreeCellRenderer extends JLabel implements TreeCellRenderer
{

  //üres keret a nem fókuszált cellákhoz
  private static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

  //teljes név (kiterjesztéssel) megjelenítése
  private boolean showFullName = true;


  /**
   * Defaults to showing full names, extension included.
   */
  public FileTreeCellRenderer()
  {
    this(true);
  }


  /**
   * Fájllisták megjelenítésének alap megjelenítője.
   */
  public FileTreeCellRenderer(boolean showFullName)
  {
    this.showFullName = showFullName;
    this.setOpaque(true);
    this.setBorder(this.emptyBorder);
  }


  /**
   * Megadja a fa cellájának a saját renderjét.
   */
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    // The cast requires every node to be a DefaultMutableTreeNode; any other node type throws
    // ClassCastException.
    Object objectNode = ((DefaultMutableTreeNode) value).getUserObject();
    //megjelenitendő szöveg
    if (this.showFullName)
    {
      setText(objectNode.toString());
    }
    else
    {
      String label = objectNode.toString();
      // Cuts at the last dot only when it is not the first character: "readme.txt" shows "readme",
      // "a.b.c" shows "a.b", while ".profile" (dot at 0) and "Makefile" (-1) show unchanged.
      int iPos = label.lastIndexOf('.');
      if (iPos > 0)
      {
        setText(label.substring(0, iPos));
      }
      else
      {
        setText(label);
      }
    }
    //kiemelés
    if (selected)
    {
      // Colours come from UIManager's Tree keys, not from the tree's own colours.
      setBackground(UIManager.getColor("Tree.selectionBackground"));
      setForeground(UIManager.getColor("Tree.selectionForeground"));
    }
    else
    {
      setBackground(UIManager.getColor("Tree.textBackground"));
      setForeground(UIManager.getColor("Tree.textForeground"));
    }

    if (objectNode instanceof FileNode)
    {
      File file = ((FileNode) objectNode).getFile();
      setIcon(FilePanel.iconFor(file));
      setToolTipText(file.getPath());
    }
    else
    {
      setIcon(TellaNex.defaultIcon);
    }

    setEnabled(tree.isEnabled());
    setFont(tree.getFont());

    Border border = null;
    if (hasFocus)
    {
      // The focus border reuses the List key, the same one the list renderer uses.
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
