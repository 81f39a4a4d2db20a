package calvovan.szoveg;

/**
* 
* Egy könyvjelző: a lap címét, a kurzor oszlopát és sorát tárolja.
*
*/
public final class Occurrence
{
	public String name;
	public int column;
	public int line;
	
	public Occurrence(String name, int column, int line)
	{
		this.name = name;
		this.column = column;
		this.line = line;
	}
	
	public final boolean equals(Object o)
	{
		// All three fields must match; hashCode is not overridden, so hash-based collections see
		// equal instances as different.
		if ((o instanceof Occurrence) && (name.equals(((Occurrence)o).name)) && (column == ((Occurrence)o).column) &&
		(line == ((Occurrence)o).line)) return true;

		return false;
	}
}
