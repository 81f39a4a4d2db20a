/*
 * Draws a gutter beside the text. It repaints whenever the watched scroll bar moves. Each paint
 * fills the background, draws cyan boxes for marks whose name equals markName, draws a separator
 * line and a bracket over the selected line range, and draws zero-padded line numbers when the
 * setting is on. Row positions come from the shared TextLayout metrics (fontSize + lineGap per
 * line). setMarks must be called before the first paint, because the mark loop reads marks.length
 * outside any try block.
 */
package calvovan.szoveg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

import tellanex.AppSettings;

/**
* 
* Számoszlop a szöveg mellett.
*
* <p>A LineNumberRuler rajzolja a sorszámokat (ha a beállítás engedi),
* az előfordulások jelöléseit és a kijelölt sortartományt.
*
*/
public final class LineNumberRuler extends JComponent implements AdjustmentListener
{
	/**
	 * Width of the strip at the gutter's right edge where marks and the bracket are drawn. It is
	 * also the whole gutter width when line numbers are hidden.
	 */
	static int indent = 10; 

	/**
	 * Recomputed while painting as digits*charWidth + indent, and reported by getPreferredSize.
	 */
	public int gutterWidth = 24;
	
	JScrollBar scrollBar;
	/**
	 * A value of -1 means there is no selection. clearSelection resets only selectionStart, and
	 * hasSelection tests only selectionStart.
	 */
	int selectionStart = -1;
	int selectionEnd = -1;

	private Occurrence[] marks;

	private Font font = new Font(TextLayout.fontFamily, Font.PLAIN, 12);
	
	private String markName;

	public LineNumberRuler(String aName, JScrollBar scroller)
	{
		markName = aName;
		scrollBar = scroller;

		if (!AppSettings.showLineNumbers) gutterWidth = indent;

		scroller.addAdjustmentListener(this);
	}

	/**
	 * Reused by every padNumber call; each result is copied out by toString before the buffer is
	 * cleared again.
	 */
	private StringBuffer numBuf = new StringBuffer();
	
	/**
	 * Left-pads with zeros, for example (7, 3) gives "007". Longer values are not cut, so (1234,
	 * 2) gives "1234".
	 */
	private String padNumber(int value, int minLength)
	{
		numBuf.setLength(0);
		numBuf.append(value);
		
		while (numBuf.length() < minLength) numBuf.insert(0,'0');
		
		return numBuf.toString();
	}

	private int yTemp;
	private int lastLine;
	private int index;
	private int digits;
	private int lineStep;

	protected final void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g.create();

		// Shifts drawing so y values are document positions; the fill below starts at the scroll
		// value so it covers the visible part.
		g2d.translate(0, 0 - scrollBar.getValue());

		g2d.setColor(TextLayout.background);
		g2d.fillRect(0, scrollBar.getValue(), gutterWidth, getHeight());

		g2d.setFont(font);

		for (index = 0; index < marks.length; index++)
		{
			if (marks[index].name.equals(markName))
			{
				if (marks[index].line != 0)
				{
					g2d.setColor(Color.cyan);

					yTemp = (TextLayout.fontSize + TextLayout.lineGap)*(marks[index].line - 1);

					g2d.fillRect(gutterWidth - indent + 1, yTemp + TextLayout.descent - 1, 7,TextLayout.fontSize);

					g2d.setColor(Color.black);

					// The label is the mark's index in the array, not its line.
					g2d.drawString(String.valueOf(index),gutterWidth - indent + 1,yTemp + TextLayout.fontSize);
				}
			}
		}

		g2d.setColor(TextLayout.foreground);

		g2d.drawLine(gutterWidth - 1,scrollBar.getValue(),gutterWidth - 1,scrollBar.getValue() + getHeight());

		if (selectionStart != -1)
		{
			digits = gutterWidth - indent + 3;

			// About 0.45 of a line height. For example, 13/2.2 = 5.9 truncates to 5, and the
			// bracket ends are raised by this amount to sit mid-row.
			lineStep = (int)((TextLayout.fontSize + TextLayout.lineGap)/2.2);

			yTemp   = (TextLayout.fontSize + TextLayout.lineGap)*selectionStart - lineStep;
			lastLine = (TextLayout.fontSize + TextLayout.lineGap)*selectionEnd - lineStep;

			g2d.drawLine(digits + 0, yTemp, digits + 0, lastLine);
			g2d.drawLine(digits + 1, yTemp, digits + 1, lastLine);
			g2d.drawLine(digits + 2, yTemp, gutterWidth - 4, yTemp);
			g2d.drawLine(digits + 2, lastLine, gutterWidth - 4, lastLine);
		}

		if (AppSettings.showLineNumbers)
		{
			try
			{
				// Index of the first visible row. For example, a scroll value of 130 with a line
				// height of 13 gives 10.
				yTemp = scrollBar.getValue() / (TextLayout.fontSize + TextLayout.lineGap);

				lineStep = TextLayout.fontSize + TextLayout.lineGap;

				// Number n is drawn at baseline n*lineStep - lineGap, the bottom of the n-th row,
				// so the labels are 1-based.
				index = yTemp*lineStep - TextLayout.lineGap;

				lastLine = (scrollBar.getValue() + getHeight()) / (TextLayout.fontSize + TextLayout.lineGap);

				// One extra row covers a partly visible last line.
				lastLine++;

				digits = Integer.toString(lastLine).length();

				// For example, a lastLine of 105 gives 3 digits, so the gutter becomes 3*charWidth
				// + 10.
				if (digits < 2) digits = 2;

				// A width change re-lays out the parent, which then reads getPreferredSize.
				if ((digits*TextLayout.charWidth + indent) != gutterWidth)
				{
					gutterWidth = digits * TextLayout.charWidth + indent;
					doLayout();
					revalidate();
				}

				while (yTemp<=lastLine)
				{
					g2d.drawString(padNumber(yTemp++,digits),1,index);

					index += lineStep;
				}
			}
			catch(Exception unused) { }
		}
		else
		{
			// When line numbers are off, the gutter shrinks back to just the mark strip.
			if (gutterWidth != indent)
			{
				gutterWidth = indent;
				doLayout();
				revalidate();
			}
		}

		g2d.dispose();
	}

	/**
	* Beállítja az előfordulások tömbjét.
	*
	* @param markArray
	* Az új előfordulás-tömb.
	*/
	public final void setMarks(Occurrence[] markArray)
	{
		marks = markArray;
	}

	/**
	* Kijelöl egy sortartományt.
	*
	* @param from
	* A tartomány kezdete.
	* @param to
	* A tartomány vége.
	*/
	public final void selectLines(int from, int to)
	{
		int temp;
		
		// Keeps start <= end, so selectLines(5, 2) stores the range 2..5.
		if (to < from)
		{
			temp = to;
			to   = from;
			from = temp;
		}

		selectionStart = from;
		selectionEnd   = to;

		repaint();
	}

	/**
	* Megadja, hogy van-e kijelölés.
	*
	* @return
	* Igazat ad, ha a számoszlopon van kijelölés.
	*/
	public final boolean hasSelection()
	{
		if (selectionStart != -1) return true;

		return false;
	}

	/**
	* Megszűnteti a kijelölést.
	*/
	public final void clearSelection()
	{
		selectionStart = -1;

		repaint();
	}

	public final void adjustmentValueChanged(AdjustmentEvent unused)
	{
		repaint();
	}

	/**
	* A jcomponent felülírása.
	*
	* @return
	* Minden esetben egy {@link Dimension} értéket ad.
	*/
	public final Dimension getPreferredSize()
	{
		// Only the width is chosen here; the height stays the current one.
		return new Dimension(gutterWidth, getHeight());
	}
}
