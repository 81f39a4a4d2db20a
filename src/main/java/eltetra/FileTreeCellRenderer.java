/*
 * Tree cell renderer that draws every node with one shared opaque JLabel. The text is the node's
 * user object, the colors come from the look-and-feel selection keys, and the icon is a TellaNex
 * icon chosen by folder status or by lower-cased file extension. Because the same label is
 * returned for every cell, each call must reset text, colors, icon, font, enabled state and
 * border.
 */
package eltetra;

import tellanex.TellaNex;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public final class FileTreeCellRenderer
  extends JLabel
  implements TreeCellRenderer
{
  /**
   * One-pixel empty border shared by all instances, used for cells without focus.
   */
  private static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

  public FileTreeCellRenderer()
  {
    super();
    // Without opacity the per-cell background colors set below would not be painted.
    setOpaque(true);
    setBorder(emptyBorder);
  }

  public final Component getTreeCellRendererComponent(JTree tree, 
                                                      Object value,
                                                      boolean selected, 
                                                      boolean expanded, 
                                                      boolean leaf, 
                                                      int row,
                                                      boolean hasFocus)
  {
      String label;
      // value must be a DefaultMutableTreeNode with a non-null user object, or this line throws.
      setText( (label = ((DefaultMutableTreeNode) value).getUserObject().toString()));

    if (selected)
    {
      // selected
      setBackground(UIManager.getColor("Tree.selectionBackground"));
      setForeground(UIManager.getColor("Tree.selectionForeground"));
    }
    else
    {
      // !selected
      setBackground(UIManager.getColor("Tree.textBackground"));
      setForeground(UIManager.getColor("Tree.textForeground"));
    }

    // Any non-leaf node gets the folder icon whatever its name.
    if(!leaf)
    {
        // folder icon
        setIcon(TellaNex.folderIcon);
    }
    else
    {
        // kiterjesztes
        label = label.toLowerCase();
        
        // The first matching extension wins, and .jar and .zip reuse the folder icon; names
        // matching none, including names without an extension, get the plain file icon.
        if(label.endsWith(".java") || label.endsWith(".jav"))
        {
            // Java forraskod
          setIcon(TellaNex.javaIcon);
        }    
        else if(label.endsWith(".html") || label.endsWith(".htm"))
        {
            // HTML osszetevo
          setIcon(TellaNex.htmlIcon);
        }
        else if(label.endsWith(".txt") || label.endsWith(".bat") || label.endsWith(".ini"))
        {
            // egyszeru szoveges formatum
          setIcon(TellaNex.textIcon);
        }
        else if(label.endsWith(".jar") || label.endsWith(".zip"))
        {
            // folder, tomorito fajl icon
          setIcon(TellaNex.folderIcon);
        }
        else if(label.endsWith(".class"))
        {
            // osszefordito, bajt kod
          setIcon(TellaNex.classIcon);
        }
        else if(label.endsWith(".au") || label.endsWith(".rmf") || label.endsWith(".aif") || 
                label.endsWith(".aiff") || label.endsWith(".wav") || label.endsWith(".mid"))
        {
            // hang
          setIcon(TellaNex.audioIcon);
        }
        else if(label.endsWith(".gif") || label.endsWith(".png") || label.endsWith(".jpg")
                || label.endsWith(".jpe") || label.endsWith(".jpeg"))
        {
            // kep
          setIcon(TellaNex.imageIcon);
        }
        else
        {
            // egyeb fajl
          setIcon(TellaNex.plainFileIcon);
        }
    }

    setEnabled(tree.isEnabled());
    setFont(tree.getFont());

    // A focused cell gets the look-and-feel list focus border; otherwise the empty border is set
    // again because the label is reused.
    setBorder(hasFocus ?
              UIManager.getBorder("List.focusCellHighlightBorder") :
              emptyBorder);

    return this;
  }
}
