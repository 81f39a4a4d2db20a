/*
 * Renders each row of the structure tree with one reused label. The text is the user object's
 * toString, the colours depend on selection, and the icon comes from JavaStructureParser's static
 * icons, chosen by the item's class and flags through a fixed order of tests. validate, revalidate
 * and both repaint overloads are overridden to do nothing, as in Swing's own renderers, so setting
 * up the label for each row requests no layout or painting.
 */
package calvovan.strukturapanel;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
* Az osztály kezeli az osztály struktúrájának a JTree-hez a listabejegyzések
* ikonjait.
*
* @see	javax.swing
*/
public final class StructureCellRenderer
extends JLabel
implements TreeCellRenderer
{
	/**
	 * Shared empty border, used for rows without focus in place of the focus border.
	 */
	private static Border noFocusBorder = new EmptyBorder(1,1,1,1);

	/**
	* Az osztály konstruktora. Beállítja, hogy legyen háttere (opaque legyen).
	*
	*/
	public StructureCellRenderer()
	{
		setOpaque(true);
		setBorder(noFocusBorder);
	}

	/**
	* Beállítja a cellának a megfelelő renderer ikont és leírást.
	*
	* @return	A módosított cella.
	*/
	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// Every tree node must be a DefaultMutableTreeNode with a non-null user object, or the
		// cast or toString throws.
		DefaultMutableTreeNode node = ((DefaultMutableTreeNode)value);
		Object userObject = node.getUserObject();
		
		this.setText(userObject.toString());
		
		// Háttér- és előtérszín beállítása
		if (selected)
		{
			// Colours come from the look-and-feel tree keys, so they follow the installed theme.
			this.setBackground(UIManager.getColor("Tree.selectionBackground"));
			this.setForeground(UIManager.getColor("Tree.selectionForeground"));
		} else
		{
			this.setBackground(UIManager.getColor("Tree.textBackground"));
			this.setForeground(UIManager.getColor("Tree.textForeground"));
		}
		
		// ClassNode and MethodNode are AttributeItems, so they must be tested before the
		// AttributeItem branch. TextItem, being a MethodNode, takes the method branch and gets its
		// icon from the same flags.
		if (userObject instanceof ClassNode)
		{
			if (((StructureItem)userObject).getFlags().isInterface())
			{
				if (((StructureItem)userObject).getFlags().isPublic())
					this.setIcon(JavaStructureParser.interfacePublicIcon);
				else if (((StructureItem)userObject).getFlags().isProtected())
					this.setIcon(JavaStructureParser.interfaceProtectedIcon);
				else if (((StructureItem)userObject).getFlags().isPrivate())
					this.setIcon(JavaStructureParser.interfacePrivateIcon);
				else if (((StructureItem)userObject).getFlags().isPackagePrivate())
					this.setIcon(JavaStructureParser.interfacePackageIcon);
			} else
			{
				// For classes, final is checked before abstract and both before visibility, so a
				// final public class gets the final icon.
				if (((StructureItem)userObject).getFlags().isFinal())
					this.setIcon(JavaStructureParser.finalClassIcon);
				else if (((StructureItem)userObject).getFlags().isAbstract())
					this.setIcon(JavaStructureParser.abstractClassIcon);
				else if (((StructureItem)userObject).getFlags().isPublic())
					this.setIcon(JavaStructureParser.publicClassIcon);
				else if (((StructureItem)userObject).getFlags().isProtected())
					this.setIcon(JavaStructureParser.classProtectedIcon);
				else if (((StructureItem)userObject).getFlags().isPrivate())
					this.setIcon(JavaStructureParser.classPrivateIcon);
				else if (((StructureItem)userObject).getFlags().isPackagePrivate())
					this.setIcon(JavaStructureParser.classPackageIcon);
				else
					this.setIcon(null);
			}
		} else if (userObject instanceof MethodNode)
		{
			// Constructor is checked before static, so a constructor never gets a static-method
			// icon.
			if (((StructureItem)userObject).getFlags().isConstructor())
			{
				if (((StructureItem)userObject).getFlags().isPublic())
					this.setIcon(JavaStructureParser.constructorPublicIcon);
				else if (((StructureItem)userObject).getFlags().isProtected())
					this.setIcon(JavaStructureParser.constructorProtectedIcon);
				else if (((StructureItem)userObject).getFlags().isPrivate())
					this.setIcon(JavaStructureParser.constructorPrivateIcon);
				else if (((StructureItem)userObject).getFlags().isPackagePrivate())
					this.setIcon(JavaStructureParser.constructorPackageIcon);
			} else if (((StructureItem)userObject).getFlags().isStatic())
			{
				if (((StructureItem)userObject).getFlags().isPublic())
					this.setIcon(JavaStructureParser.methodStaticPublicIcon);
				else if (((StructureItem)userObject).getFlags().isProtected())
					this.setIcon(JavaStructureParser.methodStaticProtectedIcon);
				else if (((StructureItem)userObject).getFlags().isPrivate())
					this.setIcon(JavaStructureParser.methodStaticPrivateIcon);
				else if (((StructureItem)userObject).getFlags().isPackagePrivate())
					this.setIcon(JavaStructureParser.methodStaticPackageIcon);
			} else
			{
				if (((StructureItem)userObject).getFlags().isPublic())
					this.setIcon(JavaStructureParser.methodPublicIcon);
				else if (((StructureItem)userObject).getFlags().isProtected())
					this.setIcon(JavaStructureParser.methodProtectedIcon);
				else if (((StructureItem)userObject).getFlags().isPrivate())
					this.setIcon(JavaStructureParser.methodPrivateIcon);
				else if (((StructureItem)userObject).getFlags().isPackagePrivate())
					this.setIcon(JavaStructureParser.methodPackageIcon);
				else
					this.setIcon(null);
			}
		} else if (userObject instanceof AttributeItem)
		{
			// Any other AttributeItem is drawn as a field: static first, then visibility.
			if (((StructureItem)userObject).getFlags().isStatic())
			{
				if (((StructureItem)userObject).getFlags().isPublic())
					this.setIcon(JavaStructureParser.fieldStaticPublicIcon);
				else if (((StructureItem)userObject).getFlags().isProtected())
					this.setIcon(JavaStructureParser.fieldStaticProtectedIcon);
				else if (((StructureItem)userObject).getFlags().isPrivate())
					this.setIcon(JavaStructureParser.fieldStaticPrivateIcon);
				else if (((StructureItem)userObject).getFlags().isPackagePrivate())
					this.setIcon(JavaStructureParser.fieldStaticPackageIcon);
			} else
			{
				if (((StructureItem)userObject).getFlags().isPublic())
					this.setIcon(JavaStructureParser.fieldPublicIcon);
				else if (((StructureItem)userObject).getFlags().isProtected())
					this.setIcon(JavaStructureParser.fieldProtectedIcon);
				else if (((StructureItem)userObject).getFlags().isPrivate())
					this.setIcon(JavaStructureParser.fieldPrivateIcon);
				else if (((StructureItem)userObject).getFlags().isPackagePrivate())
					this.setIcon(JavaStructureParser.fieldPackageIcon);
				else
					this.setIcon(null);
			}
		} else if (userObject instanceof StructureItem)
		{
			// Remaining StructureItems are matched in order: error, then warning, then public,
			// then import.
			if (((StructureItem)userObject).getFlags().isError())
				this.setIcon(JavaStructureParser.errorIcon);
			else if (((StructureItem)userObject).getFlags().isWarning())
				this.setIcon(JavaStructureParser.warningIcon);
			else if (((StructureItem)userObject).getFlags().isPublic())
				this.setIcon(JavaStructureParser.publicItemIcon);
			else if (((StructureItem)userObject).getFlags().isImport())
				this.setIcon(JavaStructureParser.importIcon);
			else
				this.setIcon(null);
		} else
			this.setIcon(null);
		
		// Enabled state and font are set on each call because one label is reused for every row.
		this.setEnabled(tree.isEnabled());
		this.setFont(tree.getFont());

		// The focused row gets the look-and-feel focus border; other rows get the shared empty
		// one.
		if (hasFocus)
			this.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
		else
			this.setBorder(noFocusBorder);

		// Returns the same label each time; the tree only paints it, so all of its state must be
		// set above.
		return this;
	}

	/**
	* Kikapcsolja a validate műveletet.
	*/
	public final void validate()
	{
	}

	/**
	* Kikapcsolja a revalidate műveletet.
	*/
	public final void revalidate()
	{
	}

	/**
	* Kikapcsolja a repaint műveletet.
	*/
	public final void repaint(long tm, int x, int y, int width, int height)
	{
	}

	/**
	* Kikapcsolja a repaint műveletet.
	*/
	public final void repaint(Rectangle r)
	{
	}
}
