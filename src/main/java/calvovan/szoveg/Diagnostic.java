package calvovan.szoveg;

/**
* 
* A diagnosztika objektum egy fordítói üzenetet tárol a hivatkozott sorral és oszloppal.
*
*/
public final class Diagnostic implements Cloneable
{
	private String message;				// az üzenetet kitevő szöveg
	private String detail;
	private int column;						// az oszlop amelyre hivatkozik
	private int line;					// a sor amelyre hivatkozik
	private boolean important;					// hiba-e
	private boolean deprecated = false;	// elavult elemre vonatkozik-e; alapból hamis
	private boolean hidden;					// elrejtendő-e
  
	public Diagnostic(String msg, String detail, int c, int l, boolean isError)
	{
		this(msg, detail,c, l, isError, false);
	}
  
	public Diagnostic(String msg, String detail, int c, int l, boolean isError, boolean hide)
	{
		message = msg;
		this.detail = detail;
		column = c;
		line = l;
		important = isError;
		hidden = hide;
		int from = 0, index;
		// Searches for "deprecated" only after the last ".java", so a file path containing the
		// word does not count.
		if ((index = message.toLowerCase().lastIndexOf(".java")) != -1) from = index;
		// When "deprecated" is absent, a "note: " prefix still marks the message deprecated; index
		// 1 is just a non -1 flag.
		if ((index = message.toLowerCase().indexOf("deprecated", from)) == -1)	// a "note: " kezdetű üzenet is ide számít
			if (message.toLowerCase().startsWith("note: ")) index = 1;
		if (index != -1) deprecated = true;
		// Strips the 6-character "note: " prefix from the detail; the stored detail is never
		// null-checked, so null throws.
		if (detail.toLowerCase().startsWith("note: ")) this.detail = detail.substring(6);
	}
  
	public final Object clone()
	{
		// The copy recomputes the deprecated flag from the text and carries the hidden flag.
		return new Diagnostic(message, detail, column, line, important, hidden); 
	}
  
	/**
	 * Compares text and position only; the important, deprecated and hidden flags are ignored, and
	 * hashCode is not overridden.
	 */
	public final boolean equals(Object o)
	{
		if (!(o instanceof Diagnostic)) return false;
		                                               
		if (!message.equals(((Diagnostic)o).message)) return false;  
		if (!detail.equals(((Diagnostic)o).getDetail())) return false;	  
		if (column != ((Diagnostic)o).getColumn()) return false;         
		if (line != ((Diagnostic)o).getLine()) return false;    
                                                               
		return true; 
	}
	
	public final String toString()
	{
		return message;
	}
	
	public final String getDetail()
	{
		return detail;
	}
	
	public final int getColumn()
	{
		return column;
	}
	
	public final int getLine()
	{
		return line;
	}
	
	public final void resetPosition()
	{
		column = 0;
		line = 0;
	}
	
	public final boolean isAtOrigin()
	{
		// True when neither line nor column is positive, including negative values.
		if ((column > 0) || (line > 0)) return false;
		
		return true;
	}
	
	public final boolean isDeprecated()
	{
		return deprecated;
	}
	
	public final boolean isImportant()
	{
		return important;
	}
	
	public final boolean isHidden()
	{
		return hidden;
	}
}
