package calvovan.szoveg;

/**
* 
* Egy azonosító nevét, eltolását és sorát tárolja.
*
*/
public final class Occurrence
{
	public String name;
	public int offset;
	public int line;
	
	public Occurrence(String name, int offset, int line)
	{
		this.name = name;
		this.offset = offset;
		this.line = line;
	}
	
	public final boolean equals(Object o)
	{
		// All three fields must match; hashCode is not overridden, so hash-based collections see
		// equal instances as different.
		if ((o instanceof Occurrence) && (name.equals(((Occurrence)o).name)) && (offset == ((Occurrence)o).offset) &&
		(line == ((Occurrence)o).line)) return true;

		return false;
	}
}
