package calvovan.szoveg;

import java.util.Vector;

/**
* 
* A szöveg szegmenslistájának építése.
*
* <p>A sorokat pufferekbe gyűjti, és stílusváltáskor az összegyűjtött
* sorokat egy TextBuffer elemként a listába teszi.
*
*/
public final class TextSegmentBuilder
{
	private Vector segments;
	/**
	 * Holds at least one buffer from construction, so get(0) is always valid.
	 */
	private Vector buffers = new Vector(10, 10);
	private int index = 0;		
	private int style = -1;  
	
	public TextSegmentBuilder(Vector v)
	{
		segments = v;
		buffers.add(new StringBuffer());	 
	}
	
	/**
	* Kiüríti a szegmenslistát, és alaphelyzetbe állítja az építőt.
	*/
	public final void clear()
	{
		segments.removeAllElements();		
		style = -1;
		index = 0;
		((StringBuffer)buffers.get(index)).setLength(0);
	}
	
	/**
	* Lezárja az utolsó szegmenst.
	*/
	public final void finish()
	{
		// Any style value different from the current one forces the pending lines out.
		beginSegment(1111);		
	}
	
	/**
	* Új stílusú szegmenst kezd; az előzőt a listába teszi, ha nem üres.
	*/
	public final void beginSegment(int type)
	{
		if (style != type) 
		{
			// One string per collected line; index is the last used buffer, so index + 1 entries.
			String[] buf = new String[index + 1];
			
			for (int i = 0; i <= index; i++) 
			{
				buf[i] = ((StringBuffer)buffers.get(i)).toString().intern();		
			}
			// Style -1 means no segment has been started yet, so nothing is emitted.
			if (style != -1) 
			{
				// Skips a segment holding a single empty line.
				if ((buf.length > 1) || (buf[0].length() > 0)) 
				{		
					segments.add(new TextBuffer(style, buf));	
				}
			}
			style = type;
			index = 0;		
			((StringBuffer)buffers.get(index)).setLength(0);
		}
	}
	
	public final void append(char[] charArray, int offset, int length)
	{
		((StringBuffer)buffers.get(index)).append(charArray, offset, length);
	}
	
	public final void nextBuffer()
	{
		// Buffers are reused across segments; a new one is added only when index passes the end.
		if (++index > buffers.size() - 1)
			buffers.add(new StringBuffer());
		else
			((StringBuffer)buffers.get(index)).setLength(0);
	}
}
