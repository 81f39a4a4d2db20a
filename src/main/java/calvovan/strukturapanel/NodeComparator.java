/*
 * Wraps a tree node so nodes can be sorted by their StructureItem user objects. Up to three keys,
 * each switched on by AppSettings, apply in order: visibility, then kind, then sort key.
 */
package calvovan.strukturapanel;

import tellanex.AppSettings;

import javax.swing.tree.DefaultMutableTreeNode;

public final class NodeComparator
implements Comparable
{
	private DefaultMutableTreeNode n;

	public NodeComparator(DefaultMutableTreeNode n)
	{
		this.n = n;
	}

	public final int compareTo(Object obj)
	{
		// Arguments that are not NodeComparators compare as equal, as do pairs whose user objects
		// are not both StructureItems.
		if (!(obj instanceof NodeComparator)) { return 0; }

		Object paratlan = n.getUserObject();
		Object paros = ((NodeComparator)obj).getNode().getUserObject();

		if (paratlan instanceof StructureItem && paros instanceof StructureItem)
		{
			StructureItem a = (StructureItem)paratlan;
			StructureItem b = (StructureItem)paros;

			int i;
			if (AppSettings.javaStructureVisible && (i = a.getFlags().compareVisibility(b.getFlags())) != 0)
			{
				return i;
			}

			if (AppSettings.javaStructureType)
			{
				// Kinds rank Osztaly 0, Metodus 1 and Valtozo 2; any other kind also stays 0, so
				// it ties with a class.
				int db=0,db2=0;
				if (a.getKind().equals("Osztaly")) { db = 0; }
				else if (a.getKind().equals("Metodus")) { db = 1; }
				else if (a.getKind().equals("Valtozo")) { db = 2; }
				if (b.getKind().equals("Osztaly")) { db2 = 0; }
				else if (b.getKind().equals("Metodus")) { db2 = 1; }
				else if (b.getKind().equals("Valtozo")) { db2 = 2; }
				
				if (db > db2)
				{
					return 1;
				} else if (db < db2)
				{
					return -1;
				}
			}

			// With alphabetic order off, items tied on the earlier keys compare as 0.
			if (AppSettings.javaStructureAlphabetic)
			{
				return a.getSortKey().compareTo(b.getSortKey());
			}
		}

		return 0;
	}

	public final DefaultMutableTreeNode getNode() { return this.n; }
}
