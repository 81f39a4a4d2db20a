/*
 * Holds text copied from a char array between offset and end, with end exclusive, together with
 * the offset where it began, and allows appending characters. clone copies the text into a new
 * buffer, so appends to the clone leave the original unchanged.
 */
package calvovan.strukturapanel;

public final class TextBuffer
implements Cloneable
{
	private StringBuffer buffer;
	private int offset;
	
	public final Object clone()
	{
		TextBuffer buf = new TextBuffer(offset);
		
		buf.buffer = new StringBuffer(this.buffer.toString());
		
		return buf;
	}
	
	private TextBuffer(int offset)
	{
		this.offset = offset;
		this.buffer = new StringBuffer();
	}
	
	public TextBuffer(char[] chars, int offset, int end)
	{
		this.offset = offset;
		this.buffer = new StringBuffer(new String(chars, offset, end-offset));
	}
	
	public final void append(char c)
	{
		this.buffer.append(c);
	}

	public final int getOffset()
	{
		return offset;
	}

	public final String toString()
	{
		return buffer.toString();
	}
}
