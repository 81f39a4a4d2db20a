package calvovan.strukturapanel;

public final class ClassNode
	extends AttributeItem
{
	public ClassNode(AccessFlags flags, String value, int offs)
	{
		super(flags, "", value, offs);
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
