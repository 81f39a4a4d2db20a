/*
 * Splits SQL source text into styled segments (plain, keyword, comment, doc comment, number,
 * string) and measures how much room the text needs. layout makes one forward pass over the
 * characters, keeping j at the start of plain text not yet emitted, length as the pixel width of
 * the current line up to j, maxLength as the widest finished line and rows as the total height.
 * Each recognized token first flushes the pending plain text into the builder, then adds its own
 * styled segment, and every newline ends the current buffer through nextBuffer. After the pass,
 * the remaining plain text is emitted and the overall size is reported to listener. Keywords come
 * from a table grouped by word length and are matched case-insensitively.
 */
package calvovan.szoveg;

/**
 * Every entry in the keywords table is lowercase, including the ones with '_'. layout lowercases
 * only the input characters, so that is what makes "SELECT" or "Select" match. Row n of the table
 * holds only words of length n.
 */
public final class SqlHighlighter
    extends JavaHighlighter
{
	// SQL keywords, indexed by their length
	public static char[][][] keywords = {
	    // length 0
        new char[0][],

	    // length 1
        new char[0][],

	    // length 2
        {{'a', 's'}, {'b', 'y'}, {'g', 'o'}, {'i', 'f'}, {'i', 'n'}, {'i', 's'}, {'o', 'f'}, {'o', 'n'}, {'o', 'r'}, {'t', 'o'}, },

	    // length 3
        {{'a', 'd', 'd'}, {'a', 'l', 'l'}, {'a', 'n', 'd'}, {'a', 'n', 'y'}, {'a', 's', 'c'}, {'a', 'v', 'g'}, {'b', 'i', 't'}, {'d', 'e', 'c'}, {'e', 'n', 'd'}, {'f', 'o', 'r'}, {'i', 'n', 't'}, {'k', 'e', 'y'}, {'m', 'a', 'x'}, {'m', 'i', 'n'}, {'n', 'o', 't'}, {'o', 'f', 'f'}, {'p', 'l', 'i'}, {'s', 'e', 't'}, {'s', 'q', 'l'}, {'s', 'u', 'm'}, {'t', 'o', 'p'}, {'u', 's', 'e'}, },

	    // length 4
        {{'b', 'u', 'l', 'k'}, {'c', 'a', 's', 'e'}, {'c', 'h', 'a', 'r'}, {'d', 'a', 't', 'e'}, {'d', 'b', 'c', 'c'}, {'d', 'e', 'n', 'y'}, {'d', 'e', 's', 'c'}, {'d', 'i', 's', 'k'}, {'d', 'r', 'o', 'p'}, {'d', 'u', 'm', 'p'}, {'e', 'd', 'i', 't'}, {'e', 'l', 's', 'e'}, {'e', 'x', 'e', 'c'}, {'e', 'x', 'i', 't'}, {'f', 'i', 'l', 'e'}, {'f', 'r', 'o', 'm'}, {'f', 'u', 'l', 'l'}, {'g', 'o', 't', 'o'}, {'i', 'n', 't', 'o'}, {'j', 'o', 'i', 'n'}, {'k', 'i', 'l', 'l'}, {'l', 'e', 'f', 't'}, {'l', 'i', 'k', 'e'}, {'l', 'i', 's', 't'}, {'l', 'o', 'a', 'd'}, {'l', 'o', 'n', 'g'}, {'n', 'u', 'l', 'l'}, {'o', 'p', 'e', 'n'}, {'o', 'v', 'e', 'r'}, {'p', 'l', 'a', 'n'}, {'p', 'r', 'o', 'c'}, {'q', 'u', 'i', 't'}, {'r', 'e', 'a', 'd'}, {'r', 'e', 'a', 'l'}, {'r', 'u', 'l', 'e'}, {'s', 'a', 'v', 'e'}, {'s', 'h', 'o', 'w'}, {'s', 'o', 'm', 'e'}, {'t', 'h', 'e', 'n'}, {'t', 'i', 'm', 'e'}, {'t', 'r', 'a', 'n'}, {'u', 's', 'e', 'r'}, {'v', 'i', 'e', 'w'}, {'w', 'h', 'e', 'n'}, {'w', 'i', 't', 'h'}, {'w', 'o', 'r', 'k'}, },

	    // length 5
        {{'a', 'l', 't', 'e', 'r'}, {'b', 'e', 'g', 'i', 'n'}, {'b', 'r', 'e', 'a', 'k'}, {'c', 'h', 'e', 'c', 'k'}, {'c', 'l', 'e', 'a', 'r'}, {'c', 'l', 'o', 's', 'e'}, {'c', 'o', 'b', 'o', 'l'}, {'c', 'o', 'u', 'n', 't'}, {'c', 'r', 'o', 's', 's'}, {'d', 'u', 'm', 'm', 'y'}, {'f', 'e', 't', 'c', 'h'}, {'f', 'l', 'o', 'a', 't'}, {'f', 'o', 'u', 'n', 'd'}, {'g', 'r', 'a', 'n', 't'}, {'g', 'r', 'o', 'u', 'p'}, {'i', 'n', 'd', 'e', 'x'}, {'i', 'n', 'n', 'e', 'r'}, {'l', 'i', 'm', 'i', 't'}, {'l', 'o', 'g', 'o', 'n'}, {'o', 'r', 'd', 'e', 'r'}, {'o', 'u', 't', 'e', 'r'}, {'p', 'r', 'i', 'n', 't'}, {'r', 'i', 'g', 'h', 't'}, {'t', 'a', 'b', 'l', 'e'}, {'u', 'n', 'i', 'o', 'n'}, {'u', 's', 'i', 'n', 'g'}, {'w', 'h', 'e', 'r', 'e'}, {'w', 'h', 'i', 'l', 'e'}, },

	    // length 6
        {{'b', 'a', 'c', 'k', 'u', 'p'}, {'b', 'r', 'o', 'w', 's', 'e'}, {'c', 'o', 'l', 'u', 'm', 'n'}, {'c', 'o', 'm', 'm', 'i', 't'}, {'c', 'r', 'e', 'a', 't', 'e'}, {'c', 'u', 'r', 's', 'o', 'r'}, {'d', 'e', 'l', 'e', 't', 'e'}, {'d', 'o', 'u', 'b', 'l', 'e'}, {'e', 'r', 'r', 'l', 'v', 'l'}, {'e', 's', 'c', 'a', 'p', 'e'}, {'e', 'x', 'c', 'e', 'p', 't'}, {'e', 'x', 'i', 's', 't', 's'}, {'h', 'a', 'v', 'i', 'n', 'g'}, {'i', 'n', 's', 'e', 'r', 't'}, {'i', 's', 'n', 'u', 'l', 'l'}, {'l', 'i', 'n', 'e', 'n', 'o'}, {'m', 'o', 'd', 'u', 'l', 'e'}, {'n', 'u', 'l', 'l', 'i', 'f'}, {'o', 'p', 't', 'i', 'o', 'n'}, {'o', 'u', 't', 'p', 'u', 't'}, {'p', 'a', 's', 'c', 'a', 'l'}, {'p', 'u', 'b', 'l', 'i', 'c'}, {'r', 'e', 't', 'u', 'r', 'n'}, {'r', 'e', 'v', 'o', 'k', 'e'}, {'s', 'c', 'h', 'e', 'm', 'a'}, {'s', 'e', 'l', 'e', 'c', 't'}, {'s', 't', 'a', 't', 'u', 's'}, {'s', 'y', 's', 't', 'e', 'm'}, {'t', 'a', 'b', 'l', 'e', 's'}, {'u', 'n', 'i', 'q', 'u', 'e'}, {'u', 'p', 'd', 'a', 't', 'e'}, {'v', 'a', 'l', 'u', 'e', 's'}, },

	    // length 7
        {{'b', 'e', 't', 'w', 'e', 'e', 'n'}, {'c', 'a', 's', 'c', 'a', 'd', 'e'}, {'c', 'o', 'l', 'l', 'a', 't', 'e'}, {'c', 'o', 'm', 'p', 'u', 't', 'e'}, {'c', 'o', 'n', 'v', 'e', 'r', 't'}, {'c', 'u', 'r', 'r', 'e', 'n', 't'}, {'d', 'e', 'c', 'i', 'm', 'a', 'l'}, {'d', 'e', 'c', 'l', 'a', 'r', 'e'}, {'d', 'e', 'f', 'a', 'u', 'l', 't'}, {'e', 'x', 'e', 'c', 'u', 't', 'e'}, {'f', 'o', 'r', 'e', 'i', 'g', 'n'}, {'f', 'o', 'r', 't', 'r', 'a', 'n'}, {'i', 'n', 't', 'e', 'g', 'e', 'r'}, {'l', 'o', 'g', 'i', 'c', 'a', 'l'}, {'n', 'o', 'c', 'h', 'e', 'c', 'k'}, {'n', 'u', 'm', 'e', 'r', 'i', 'c'}, {'o', 'f', 'f', 's', 'e', 't', 's'}, {'o', 'p', 'e', 'n', 'x', 'm', 'l'}, {'p', 'e', 'r', 'c', 'e', 'n', 't'}, {'p', 'r', 'i', 'm', 'a', 'r', 'y'}, {'r', 'e', 's', 't', 'o', 'r', 'e'}, {'r', 'e', 't', 'u', 'r', 'n', 's'}, {'s', 'e', 'c', 't', 'i', 'o', 'n'}, {'s', 'e', 't', 'u', 's', 'e', 'r'}, {'s', 'q', 'l', 'c', 'o', 'd', 'e'}, {'t', 'r', 'i', 'g', 'g', 'e', 'r'}, {'t', 's', 'e', 'q', 'u', 'a', 'l'}, {'v', 'a', 'r', 'c', 'h', 'a', 'r'}, {'v', 'a', 'r', 'y', 'i', 'n', 'g'}, {'w', 'a', 'i', 't', 'f', 'o', 'r'}, },

	    // length 8
        {{'c', 'o', 'a', 'l', 'e', 's', 'c', 'e'}, {'c', 'o', 'n', 't', 'a', 'i', 'n', 's'}, {'c', 'o', 'n', 't', 'i', 'n', 'u', 'e'}, {'d', 'a', 't', 'a', 'b', 'a', 's', 'e'}, {'d', 'a', 't', 'e', 't', 'i', 'm', 'e'}, {'d', 'i', 's', 't', 'i', 'n', 'c', 't'}, {'f', 'r', 'e', 'e', 't', 'e', 'x', 't'}, {'f', 'u', 'n', 'c', 't', 'i', 'o', 'n'}, {'h', 'o', 'l', 'd', 'l', 'o', 'c', 'k'}, {'i', 'd', 'e', 'n', 't', 'i', 't', 'y'}, {'i', 'n', 't', 'e', 'r', 'v', 'a', 'l'}, {'l', 'a', 'n', 'g', 'u', 'a', 'g', 'e'}, {'n', 'a', 't', 'i', 'o', 'n', 'a', 'l'}, {'n', 'v', 'a', 'r', 'c', 'h', 'a', 'r'}, {'r', 'e', 'a', 'd', 't', 'e', 'x', 't'}, {'r', 'e', 's', 't', 'r', 'i', 'c', 't'}, {'r', 'o', 'l', 'l', 'b', 'a', 'c', 'k'}, {'r', 'o', 'w', 'c', 'o', 'u', 'n', 't'}, {'s', 'h', 'u', 't', 'd', 'o', 'w', 'n'}, {'s', 'm', 'a', 'l', 'l', 'i', 'n', 't'}, {'s', 'q', 'l', 'e', 'r', 'r', 'o', 'r'}, {'t', 'e', 'x', 't', 's', 'i', 'z', 'e'}, {'t', 'r', 'u', 'n', 'c', 'a', 't', 'e'}, {'w', 'h', 'e', 'n', 'e', 'v', 'e', 'r'}, },

	    // length 9
        {{'c', 'h', 'a', 'r', 'a', 'c', 't', 'e', 'r'}, {'c', 'l', 'u', 's', 't', 'e', 'r', 'e', 'd'}, {'d', 'a', 't', 'a', 'b', 'a', 's', 'e', 's'}, {'i', 'n', 'd', 'i', 'c', 'a', 't', 'o', 'r'}, {'i', 'n', 't', 'e', 'r', 's', 'e', 'c', 't'}, {'o', 'p', 'e', 'n', 'q', 'u', 'e', 'r', 'y'}, {'p', 'r', 'e', 'c', 'i', 's', 'i', 'o', 'n'}, {'p', 'r', 'o', 'c', 'e', 'd', 'u', 'r', 'e'}, {'r', 'a', 'i', 's', 'e', 'r', 'r', 'o', 'r'}, {'t', 'i', 'm', 'e', 's', 't', 'a', 'm', 'p'}, {'w', 'r', 'i', 't', 'e', 't', 'e', 'x', 't'}, },

	    // length 10
        {{'c', 'h', 'e', 'c', 'k', 'p', 'o', 'i', 'n', 't'}, {'c', 'o', 'n', 's', 't', 'r', 'a', 'i', 'n', 't'}, {'d', 'e', 'a', 'l', 'l', 'o', 'c', 'a', 't', 'e'}, {'f', 'i', 'l', 'l', 'f', 'a', 'c', 't', 'o', 'r'}, {'o', 'p', 'e', 'n', 'r', 'o', 'w', 's', 'e', 't'}, {'p', 'r', 'i', 'v', 'i', 'l', 'e', 'g', 'e', 's'}, {'r', 'e', 'f', 'e', 'r', 'e', 'n', 'c', 'e', 's'}, {'r', 'o', 'w', 'g', 'u', 'i', 'd', 'c', 'o', 'l'}, {'s', 't', 'a', 't', 'i', 's', 't', 'i', 'c', 's'}, {'u', 'p', 'd', 'a', 't', 'e', 't', 'e', 'x', 't'}, },

	    // length 11
        {{'d', 'i', 's', 't', 'r', 'i', 'b', 'u', 't', 'e', 'd'}, {'i', 'd', 'e', 'n', 't', 'i', 't', 'y', 'c', 'o', 'l'}, {'r', 'e', 'c', 'o', 'n', 'f', 'i', 'g', 'u', 'r', 'e'}, {'r', 'e', 'p', 'l', 'i', 'c', 'a', 't', 'i', 'o', 'n'}, {'s', 'y', 's', 't', 'e', 'm', '_', 'u', 's', 'e', 'r'}, {'t', 'r', 'a', 'n', 's', 'a', 'c', 't', 'i', 'o', 'n'}, },

	    // length 12
        {{'c', 'u', 'r', 'r', 'e', 'n', 't', '_', 'd', 'a', 't', 'e'}, {'c', 'u', 'r', 'r', 'e', 'n', 't', '_', 't', 'i', 'm', 'e'}, {'c', 'u', 'r', 'r', 'e', 'n', 't', '_', 'u', 's', 'e', 'r'}, {'n', 'o', 'n', 'c', 'l', 'u', 's', 't', 'e', 'r', 'e', 'd'}, {'s', 'e', 's', 's', 'i', 'o', 'n', '_', 'u', 's', 'e', 'r'}, },

	    // length 13
        {{'a', 'u', 't', 'h', 'o', 'r', 'i', 'z', 'a', 't', 'i', 'o', 'n'}, {'c', 'o', 'n', 't', 'a', 'i', 'n', 's', 't', 'a', 'b', 'l', 'e'}, {'f', 'r', 'e', 'e', 't', 'e', 'x', 't', 't', 'a', 'b', 'l', 'e'}, },

	    // length 14
        {{'o', 'p', 'e', 'n', 'd', 'a', 't', 'a', 's', 'o', 'u', 'r', 'c', 'e'}, },

	    // length 15
        {{'i', 'd', 'e', 'n', 't', 'i', 't', 'y', '_', 'i', 'n', 's', 'e', 'r', 't'}, },

	    // length 16
        new char[0][],

	    // length 17
        {{'c', 'u', 'r', 'r', 'e', 'n', 't', '_', 't', 'i', 'm', 'e', 's', 't', 'a', 'm', 'p'}, }
    };

    /**
     * The editor is passed straight through to the base class.
     */
    public SqlHighlighter(SourceEditor editor)
    {
        super(editor);
    }
    
    /**
     * The syntax-mode code of SQL.
     */
    public final int getSyntaxMode()
    {
    	return 3;
    }
    
    /**
     * chars must not be null, because chars.length is read at once. For an empty array no segments
     * are added, and the reported size is one character width plus the margin by fontSize plus
     * half of fontSize.
     */
    public final void layout(char chars[])
	{
		int maxLength = 0;
		// rows starts at one line height because the first line exists even when the text has no
		// newline.
		int rows = TextLayout.fontSize;
		int length = 0;
		// Clearing first means each call lays the text out from scratch instead of adding to an
		// earlier layout.
		builder.clear();

		int count = chars.length;
		int j = 0;
		for(int i = 0; i < count; i++)
		{
			if(chars[i] == '\n')
			{
				// len first counts characters and is then reused as the line's pixel width; with
				// charWidth 7, length 0 and the line "ab", it becomes 14.
				int len = i - j;
				builder.beginSegment(TextBuffer.STYLE_PLAIN);
				builder.append(chars, j, len);
				builder.nextBuffer();
				len = length + TextLayout.charWidth * len;
				if(maxLength < len)
					maxLength = len;
				length = 0;
				rows += TextLayout.fontSize + TextLayout.lineGap;
				// j jumps past the newline, so the newline itself is left out of every segment.
				j = i + 1;
				continue;
			}
			// '#' and '--' comments run to the end of the line
			if(chars[i] == '#' || chars[i] == '-' && i + 1 < count && chars[i + 1] == '-')
			{
				// k is the comment start and l the marker length: 2 for "--", 1 for "#". Note that
				// "#" gets the doc-comment style and "--" the line-comment style.
				int k = i;
				int l = 2;
				if(chars[i] == '#')
					l = 1;
				// The scan stops on the newline or at the end. For "x -- c\n", k is 2, i stops at
				// 6 and the comment segment is "-- c".
				for(i += l; i < count && chars[i] != '\n'; i++);
				builder.beginSegment(TextBuffer.STYLE_PLAIN);
				builder.append(chars, j, k - j);
				int len = length + TextLayout.charWidth * (k - j);
				builder.beginSegment(l != 1 ? TextBuffer.STYLE_COMMENT : TextBuffer.STYLE_DOC_COMMENT);
				builder.append(chars, k, i - k);
				// A new buffer is opened only when a newline follows, so a comment at the end of
				// the text leaves no empty trailing buffer.
				if(i < count)
					builder.nextBuffer();
				len += TextLayout.charWidth * (i - k);
				if(maxLength < len)
					maxLength = len;
				length = 0;
				if(i < count && chars[i] == '\n')
					rows += TextLayout.fontSize + TextLayout.lineGap;
				// This skips the newline. At end of input j becomes count + 1, which makes the
				// final count - j negative, so nothing more is appended.
				j = i + 1;
				continue;
			}
			if(chars[i] == '/' && i + 1 < count && chars[i + 1] == '*')
			{
				builder.beginSegment(TextBuffer.STYLE_PLAIN);
				builder.append(chars, j, i - j);
				// k is the pixel width before the comment on its first line and drops to 0 after
				// each newline inside the comment.
				int k = length + TextLayout.charWidth * (i - j);
				// l marks the start of the comment slice on the current line.
				int l = i;
				i += 2;
				builder.beginSegment(TextBuffer.STYLE_COMMENT);
				for(; i + 1 < count && (chars[i] != '*' || chars[i + 1] != '/') || i + 1 == count; i++)
					if(chars[i] == '\n')
					{
						// Each newline inside the comment closes that line's slice, without the
						// newline, in its own buffer.
						int len = i - l;
						builder.append(chars, l, len);
						len = k + TextLayout.charWidth * len;
						if(maxLength < len)
							maxLength = len;
						k = 0;
						rows += TextLayout.fontSize + TextLayout.lineGap;
						builder.nextBuffer();
						l = i + 1;
					}

				int len = i - l;
				boolean closed;
				// A close before i must not take the opener's star, as in "/*/" at the end.
				if((closed = !(i - 2 <= l + 1 || chars[i - 2] != '*' || chars[i - 1] != '/')) || (closed = i + 1 < count && chars[i] == '*' && chars[i + 1] == '/'))
				{
					if(closed)
					{
						// The two closing characters join the segment, and i moves onto the '/' so
						// that j lands just after it.
						len += 2;
						i++;
					}
				} else
				if(i < count && chars[i] != '\n')
					len++;
				builder.append(chars, l, len);
				// A block comment does not end the line, so the width carries on from k plus the
				// last slice.
				length = k + TextLayout.charWidth * len;
				j = i + 1;
				continue;
			}
			if(chars[i] == '0')
			{
				int k = i;
				int l = 0;
				// "0x" or "0X" starts a hex literal, and l counts the prefix plus hex digits.
				// Other zero-led runs take the decimal digits that follow, so a bare "0" still has l = 1.
				if(k + 1 < count && (chars[k + 1] == 'x' || chars[k + 1] == 'X'))
				{
					// "0x1F" gives l = 4: 2 for the prefix plus 2 hex digits. "0x" with no digits
					// is still highlighted with l = 2.
					k += 2;
					l += 2;
					for(; k < count && JavaHighlighter.isHexDigit(chars[k]); k++)
						l++;

				} else
				{
					do
					{
						l++;
						k++;
					} while(k < count && Character.isDigit(chars[k]));
				}
				// A number counts only when no identifier character comes before it, so the 0 in
				// "t0" stays plain.
				if(i <= 0 || !Character.isJavaIdentifierPart(chars[i - 1]))
				{
					builder.beginSegment(TextBuffer.STYLE_PLAIN);
					builder.append(chars, j, i - j);
					int len = length + TextLayout.charWidth * (i - j);
					builder.beginSegment(TextBuffer.STYLE_NUMBER);
					builder.append(chars, i, l);
					j = i + l;
					// i stops on the literal's last character because the loop's i++ then moves it
					// to the next one.
					i += l - 1;
					length = len + TextLayout.charWidth * l;
					continue;
				}
				// part of an identifier: skip it unhighlighted
				i += l - 1;
			} else
			if(Character.isDigit(chars[i]))
			{
				int k = i;
				int l;
				// l is at least 1 since chars[i] is a digit. Only digits are taken, so "1.5"
				// becomes two number segments, 1 and 5, with a plain '.' between them.
				for(l = 0; k < count && Character.isDigit(chars[k]); l++)
					k++;

				if(i <= 0 || !Character.isJavaIdentifierPart(chars[i - 1]))
				{
					builder.beginSegment(TextBuffer.STYLE_PLAIN);
					builder.append(chars, j, i - j);
					int len = length + TextLayout.charWidth * (i - j);
					builder.beginSegment(TextBuffer.STYLE_NUMBER);
					builder.append(chars, i, l);
					j = i + l;
					i += l - 1;
					length = len + TextLayout.charWidth * l;
					continue;
				}
				// part of an identifier: skip it unhighlighted
				i += l - 1;
			} else
			{
				if(chars[i] == '"' || chars[i] == '\'' || chars[i] == '`')
				{
					char c = chars[i];
					// l keeps the opening quote's index, and k1 counts the opening quote plus each
					// character scanned.
					int l = i++;
					int k1;
					// A quote right after one backslash continues the string, as in 'it\'s'. A
					// quote after two backslashes ends it, and so does a newline.
					for(k1 = 1; i < count && (chars[i] != c || chars[i - 1] == '\\' && chars[i] == c && i - 2 >= 0 && chars[i - 2] != '\\') && chars[i] != '\n'; k1++)
						i++;

					// For an unterminated string at end of input, i is clamped to the last index
					// so chars[i] stays in range. The closing quote is added to the segment length
					// only when the scan stopped on it and it is not the opening quote itself.
					if(i >= count)
						i = count - 1;
					else if(chars[i] == c && l < i)
						k1++;
					builder.beginSegment(TextBuffer.STYLE_PLAIN);
					builder.append(chars, j, l - j);
					int len = length + TextLayout.charWidth * (l - j);
					builder.beginSegment(TextBuffer.STYLE_STRING);
					// For 'ab' starting at 0, the scan stops at 3 with k1 = 3, and counting the
					// closing quote makes it 4, the whole literal.
					builder.append(chars, l, k1);
					j = i + 1;
					// A string cut off by a newline closes the line here, and j = i + 1 has
					// already skipped the newline.
					if(chars[i] == '\n')
					{
						len += TextLayout.charWidth * k1;
						if(maxLength < len)
							maxLength = len;
						length = 0;
						rows += TextLayout.fontSize + TextLayout.lineGap;
						builder.nextBuffer();
					} else
					{
						length = len + TextLayout.charWidth * k1;
					}
					continue;
				}
				int k = i;
				int l1;
				// A word is a maximal run of identifier characters, so keywords containing '_'
				// (current_date) match as well.
				for(l1 = 0; k < count && Character.isUnicodeIdentifierPart(chars[k]); l1++)
					k++;

				// only lengths that have keywords are looked up
				if(l1 > 1 && l1 < 18 && l1 != 16)
				{
					boolean validStart = true;
					boolean validEnd = true;
					// The word must not touch identifier characters on either side to count as a
					// keyword.
					if(i > 0)
						validStart = !Character.isUnicodeIdentifierPart(chars[i - 1]);
					if(i + l1 < count)
						validEnd = !Character.isUnicodeIdentifierPart(chars[i + l1]);
					if(validStart && validEnd)
					{
						// m is shared across entries, so it is reset to 0 after each entry that
						// fails to match.
						int m = 0;
						for(int i3 = 0; i3 < keywords[l1].length; i3++)
						{
							if(keywords[l1][i3][0] != Character.toLowerCase(chars[i]))
								continue;
							// The do-while counts the first character, already compared above,
							// before testing the rest. chars[i + m] stays in range because m < l1
							// and i + l1 <= count.
							do
								m++;
							while(m < keywords[l1][i3].length && keywords[l1][i3][m] == Character.toLowerCase(chars[i + m]));
							if(m != keywords[l1][i3].length)
							{
								m = 0;
								continue;
							}
							// When only whitespace precedes the keyword, that whitespace joins the
							// keyword segment instead of forming its own plain segment, and length
							// grows by both.
							if(JavaHighlighter.isBlank(chars, j, i - j))
							{
								builder.beginSegment(TextBuffer.STYLE_KEYWORD);
								builder.append(chars, j, (i - j) + l1);
								length += TextLayout.charWidth * ((i - j) + l1);
							} else
							{
								builder.beginSegment(TextBuffer.STYLE_PLAIN);
								builder.append(chars, j, i - j);
								int len = length + TextLayout.charWidth * (i - j);
								builder.beginSegment(TextBuffer.STYLE_KEYWORD);
								builder.append(chars, i, l1);
								length = len + TextLayout.charWidth * l1;
							}
							// If no entry matches, j does not move and the word stays part of the
							// pending plain text.
							j = i + l1;
							break;
						}

					}
				}
				if(l1 > 1)
				{
					// The whole word is skipped; one-character and zero-length runs simply move on
					// to the next character.
					i += l1 - 1;
					continue;
				}
			}
		}

		int i;
		// Text after the last newline or token is flushed as plain, and its width counts toward
		// the last line.
		if((i = count - j) > 0)
		{
			builder.beginSegment(TextBuffer.STYLE_PLAIN);
			builder.append(chars, j, i);
			length += TextLayout.charWidth * i;
		}
		if(maxLength < length)
			maxLength = length;
		// The reported width is one character wider than the widest line.
		int actualMaxLength = maxLength + TextLayout.charWidth;
		builder.finish();
		// The height adds half a font size below the last row.
		listener.setMaxSize(actualMaxLength + TextLayout.margin, rows + TextLayout.fontSize / 2);
	}


}
