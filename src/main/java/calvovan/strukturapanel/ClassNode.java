package calvovan.strukturapanel;

import java.util.Vector;

public final class ClassNode
	extends AttributeItem
{
	public ClassNode(AccessFlags flags, String value, int offs)
	{
		super(flags, "", value, offs);
		
		new Vector(2, 2);
		new Vector(1, 2);
		new Vector(0, 2);
		new Vector(10, 8);
		new Vector(10, 8);
	}
	
	public final String getKind()
	{
		// NodeComparator ranks kinds by this exact string.
		return "Osztaly";
	}
	
	/**
	 * Az osztály nevét adja vissza.
	 *
	 * @return
	 * 	Az osztály neve.
	 */
	public final String toString()
	{
		// Shows the text after the last dot: "a.b.Foo" gives "Foo"; with no dot the whole value is
		// shown.
		int ind = value.lastIndexOf('.');
		
		if (ind >= 0)
			return value.substring(ind+1);
		else
			return value;
	}
}
