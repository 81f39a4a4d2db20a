/*
 * Holds the static font, colour and metric values that the painting code shares. It also splits
 * text into lines for a SourceEditor. At class load, the first font family found from the
 * candidate list is chosen, and then refreshFonts measures it. An instance's layout fills the
 * segments vector through its TextSegmentBuilder and reports the needed size to its listener,
 * which must be set first.
 */
package calvovan.szoveg;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Vector;

/**
* 
* A TextLayout kezeli a szöveg betűkészletét, színeit és méreteit,
* és sorokra bontja a szöveget.
*
*/
public class TextLayout
{
	/**
	 * Tried in order and the first match wins; if none matches, the first entry stays in use.
	 */
	private static String fontFamilies[] = {"Courier New","Courier new","courier new","CourierNew","Couriernew","couriernew",
	                                        "Courier","courier",
	                                        "DialogInput","Dialoginput","dialoginput","Dialog Input","Dialog input",
	                                        "dialog input","Dialog","dialog",	  
	                                        "Monospaced","MonoSpaced","monospaced","Mono spaced","Mono Spaced","mono spaced",	  
	                                        "Monotxt","MonoTxt","monotxt","Lucida Console","lucida console","LucidaConsole","lucidaconsole"};
	public static String fontFamily = fontFamilies[0];
  
	// a betűcsalád kiválasztása; a betűkészletek az alábbi méret- és stílusértékek után jönnek létre
	static
	{
		String[] fontNames =  GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		boolean found = false;
		for (int i = 0; (!found) && (i < fontFamilies.length); i++)
		{    
			// Arrays.binarySearch finds a name only if fontNames is in ascending order.
			if (Arrays.binarySearch(fontNames,fontFamilies[i]) >= 0)
			{
				found = true;
				fontFamily = fontFamilies[i];
			}
		}

		System.out.println("fontname: " + fontFamily);
	}
    
	/**
	 * Starting values; refreshFonts, run in the static block after them, measures charWidth,
	 * descent and margin anew.
	 */
	public static int fontSize   = 13;
	public static int charWidth  = 13;
	/**
	 * Added to fontSize to give the line height used by layout and the ruler.
	 */
	public static int lineGap    = 0;
	public static int descent    = 0;
	public static int margin     = 3;
  
	public static Font      font;
	public static Color     background      = Color.white;
	public static Color     marginColor     = new Color(190, 190, 190);
	public static Color     foreground      = Color.black;
	public static Color     highlightColor  = new Color(207, 207, 255);	
    
	public static int smallFontSize = 10;
	public static int extraSpacing = 0;
  
	public static Font smallFont;
    
	public static Color printBackground = Color.white;
	public static Color printForeground = Color.black;
    
	static int fontStyle = Font.PLAIN;    
	static int smallFontStyle = Font.PLAIN;

	static
	{
		// Static initializers run in textual order, so this block must stay below the size fields,
		// or fontSize would still be 0 here.
		refreshFonts();
	}
        
	// *** INSTANCES ***
  
	Vector          segments = new Vector(100,50);
	/**
	 * Fills the same vector that getSegments returns, so layout's clear empties the list that
	 * callers hold.
	 */
	TextSegmentBuilder builder  = new TextSegmentBuilder(segments);    
	SourceEditor listener = null;
  
	public TextLayout() { }
  
	public TextLayout(SourceEditor listener)
	{
		super();      
		this.listener = listener;
	}
  
	public final void setListener(SourceEditor listener)
	{
		this.listener = listener;
	}

	/**
	* A szintaxismód kódja: 0 szöveg, 1 java, 2 html, 3 sql; alapesetben 0.
	*/
	public int getSyntaxMode()
	{
		return 0;
	}
  
	public static void refreshFonts()
	{
		setFontStyle(fontStyle);
		setSmallFontStyle(smallFontStyle);
	}
  
	public static void setFontStyle(int newStyle)
	{
		fontStyle = newStyle;
		font = new Font(fontFamily, fontStyle, fontSize);
		// Metrics come from the first open Frame, so at least one frame must exist when fonts are
		// refreshed.
		FontMetrics fm = Frame.getFrames()[0].getFontMetrics(font);
		charWidth = fm.charWidth('W');
		// For example, a descent of 4 becomes 3.
		descent = (int)(fm.getDescent()/1.3);
		// Integer arithmetic: a charWidth of 8 gives 8/3*2 = 4.
		margin = Math.abs(charWidth/3*2);
	}

	public static void setSmallFontStyle(int newStyle)
	{  
		smallFontStyle = newStyle;
		smallFont = new Font(fontFamily, smallFontStyle, smallFontSize);
		FontMetrics fm = Frame.getFrames()[0].getFontMetrics(smallFont);
		fm.charWidth('W');
	}
  
	/**
	* Sorokra bontja a szöveget, és jelenti a figyelőnek a szükséges méretet.
	*
	* @param source
	* A szöveg tömbje.
	*/
	public void layout(char source[])
	{
		int cur = 0;
		int maxLength = 0;
		int length;
		int lineLength = 0;
		// Starts with one row; each newline then adds a full line height, so n newlines give n+1
		// rows.
		int height = fontSize;
        
		builder.clear();
        
		builder.beginSegment(TextBuffer.STYLE_PLAIN);
        
		length = source.length;

		for (int i = 0;  i < length; i++)
		{
			if (source[i] == '\n')
			{
				lineLength = i - cur;

				builder.append(source, cur, lineLength);
				builder.nextBuffer();

				// The pixel width of the line plus one character. For example, 10 chars at a
				// charWidth of 8 gives 88.
				lineLength = charWidth*lineLength + charWidth;

				if (maxLength < lineLength) maxLength = lineLength;

				height += fontSize + lineGap;

				cur = i + 1;
			}
		}

		// Trailing text with no newline is appended but adds no height, because its row was
		// counted at the start.
		if ((length - cur) > 0)
		{
			builder.append(source, cur, (length - cur));

			lineLength = charWidth*(length - cur) + charWidth;
            
			if (maxLength < lineLength) maxLength = lineLength;
		}

		// Forces a style change so the last collected lines enter the list.
		builder.finish();
        
		// For example, maxLength 88 with margin 4 and fontSize 13 reports 92 by height + 6.
		listener.setMaxSize(maxLength + margin,height + fontSize/2);
	}
  
	public static Font getFont()
	{    
		return font;
	}
  
	public static Font getSmallFont()
	{
		return smallFont;
	}

	/**
	* A szöveg szegmenslistáját adja.
	*
	* @return
	* A szegmenslista; elemei TextBuffer objektumok.
	*/
	public final Vector getSegments()
	{    
		return segments;  
	}
}
