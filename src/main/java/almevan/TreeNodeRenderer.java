/*
 * Renders each JTree cell with one reused opaque label. The text comes from the tree's own
 * value-to-text conversion, the colours and focus border from the look-and-feel defaults, and the
 * icon depends on whether the node's user object is a SearchMatch.
 */
package almevan;

import tellanex.TellaNex;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

//JTree cellárendereléséhez
public final class TreeNodeRenderer extends JLabel implements TreeCellRenderer {
    
    private static Border emptyBorder = new EmptyBorder(1,1,1,1);
    
    public TreeNodeRenderer() {
        setOpaque(true);
        setBorder(emptyBorder);
    }
    
    public final Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus) {
        
        setText(tree.convertValueToText(value,selected,expanded,leaf,row,hasFocus));
        
        // The cast is unchecked, so every node handed to this renderer must be a
        // DefaultMutableTreeNode or a ClassCastException is thrown.
        Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
        if (selected) {
            this.setBackground(UIManager.getColor("Tree.selectionBackground"));
            this.setForeground(UIManager.getColor("Tree.selectionForeground"));
        } else {
            this.setBackground(UIManager.getColor("Tree.textBackground"));
            this.setForeground(UIManager.getColor("Tree.textForeground"));
        }
        
        setIcon(userObject instanceof SearchMatch ? TellaNex.searchMatchIcon : TellaNex.searchNodeIcon);
        
        setEnabled(tree.isEnabled());
        setFont(tree.getFont());
        setBorder(hasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : emptyBorder);
        // The same label is returned for every cell, so text, colours, icon, enabled state, font
        // and border are all set again on each call and nothing carries over from the previous
        // cell.
        return this;
    }
}
