package calvovan.szoveg;

import java.awt.Color;

/**
 * HTML syntax highlighter: tags and their attributes get the tag style, quoted attribute
 * values the string style and <!-- --> comments the comment style. Sizes the canvas to the widest
 * line and the line count.
 */
public final class HtmlTextLayout
    extends TextLayout
{
	// paint and print colours of the tags (STYLE_TAG)
	public static Color tagColor = new Color(128, 0, 128);
	public static Color printTagColor = new Color(128, 0, 128);

	// columns of the current line, widest line and newlines so far, kept by emit
	private int column, maxColumn, rows;

	public HtmlTextLayout(SourceEditor editor)
	{
		super(editor);
	}

	/**
	 * The syntax-mode code of HTML.
	 */
	public final int getSyntaxMode()
	{
		// Code 2 enables the <!-- --> block comment commands in SourceEditor. Line comments and
		// bracket matching stay off for it.
		return 2;
	}

	/**
	 * Single pass over chars. j marks the start of the pending plain run; a tag runs from '<' to
	 * the next '>' (or the next '<'), a comment from "<!--" to "-->".
	 */
	public final void layout(char chars[])
	{
		builder.clear();
		column = maxColumn = rows = 0;
		int count = chars.length;
		int j = 0;
		int i = 0;
		while(i < count)
		{
			// The comment test must come first, because "<!--" also passes the tag test below
			// through its '!'.
			if(chars[i] == '<' && i + 3 < count && chars[i + 1] == '!' && chars[i + 2] == '-' && chars[i + 3] == '-')
			{
				int k;
				// Example: in "<!---->" the scan starts at 4 and finds "-->" there, so k becomes
				// 7, the text length.
				for(k = i + 4; k + 2 < count && (chars[k] != '-' || chars[k + 1] != '-' || chars[k + 2] != '>'); k++);
				// an unclosed comment runs to the end of the text
				k = k + 2 < count ? k + 3 : count;
				emit(chars, j, i, TextBuffer.STYLE_PLAIN);
				emit(chars, i, k, TextBuffer.STYLE_COMMENT);
				i = j = k;
				continue;
			}
			// A '<' followed by anything else, as in "a < b", stays in the plain run.
			if(chars[i] == '<' && i + 1 < count && (Character.isLetter(chars[i + 1]) || chars[i + 1] == '/' || chars[i + 1] == '!' || chars[i + 1] == '?'))
			{
				emit(chars, j, i, TextBuffer.STYLE_PLAIN);
				j = i;
				int k = i + 1;
				// A '<' inside a tag ends it unclosed. The outer loop then starts a new tag at
				// that '<'.
				while(k < count && chars[k] != '>' && chars[k] != '<')
				{
					if(chars[k] == '"' || chars[k] == '\'')
					{
						// a quoted value ends at its closing quote or at the end of the line
						emit(chars, j, k, TextBuffer.STYLE_TAG);
						int l;
						for(l = k + 1; l < count && chars[l] != chars[k] && chars[l] != '\n'; l++);
						if(l < count && chars[l] == chars[k])
							l++;
						emit(chars, k, l, TextBuffer.STYLE_STRING);
						j = k = l;
					} else
						k++;
				}
				if(k < count && chars[k] == '>')
					k++;
				emit(chars, j, k, TextBuffer.STYLE_TAG);
				i = j = k;
				continue;
			}
			i++;
		}
		emit(chars, j, count, TextBuffer.STYLE_PLAIN);
		if(maxColumn < column)
			maxColumn = column;
		builder.finish();
		// One extra character width of slack on the widest line, half a font size below the last row.
		listener.setMaxSize(TextLayout.charWidth * (maxColumn + 1) + TextLayout.margin,
			TextLayout.fontSize + rows * (TextLayout.fontSize + TextLayout.lineGap) + TextLayout.fontSize / 2);
	}

	/**
	 * Appends chars[from..to) in the given style; each newline closes the row and starts a new
	 * buffer.
	 */
	private void emit(char chars[], int from, int to, int style)
	{
		if(from >= to)
			return;
		builder.beginSegment(style);
		for(int i = from; i < to; i++)
		{
			if(chars[i] == '\n')
			{
				builder.append(chars, from, i - from);
				builder.nextBuffer();
				// Each finished row updates maxColumn. The last row is checked after the main
				// loop.
				column += i - from;
				if(maxColumn < column)
					maxColumn = column;
				column = 0;
				rows++;
				from = i + 1;
			}
		}
		builder.append(chars, from, to - from);
		column += to - from;
	}
}
