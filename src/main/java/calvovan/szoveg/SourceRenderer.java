/*
 * Lays out plain text row by row with no syntax scanning, giving a row that ends in #, ! or @ the
 * matching mark style and dropping that marker from the row's text. After its first layout the
 * renderer locks onto that text: later layout calls reuse it and ignore their argument until
 * setTextLocked(false), after which the next layout locks again on its new text.
 */
package calvovan.szoveg;

import java.awt.Color;
import java.awt.Font;

public final class SourceRenderer extends TextLayout {
    Font regularFont = new Font(fontFamily, Font.PLAIN, fontSize);
    Color accentColor = JavaHighlighter.errorColor;
    Color textColor = JavaHighlighter.keywordColor;
    Font boldFont = new Font(fontFamily, Font.BOLD, fontSize);
    private boolean textLocked = false;
    private char[] lastText;

    public SourceRenderer(SourceEditor listener) {
        super();
        this.listener = listener;
    }

    public final void setTextLocked(boolean locked) {
        this.textLocked = locked;
    }

    public final void layout(char[] text) {
        // Fonts are rebuilt on every layout, so they follow the current fontFamily and fontSize.
        regularFont = new Font(fontFamily, Font.PLAIN, fontSize);
        boldFont = new Font(fontFamily, Font.BOLD, fontSize);
        if (textLocked) {
            text = lastText;
        } else {
            lastText = text;
        }

        int i, j, rows = 0;
        int maxWidth = 0, maxHeight = fontSize, maxRowWidth = 0, cols = 0;

        builder.clear();

        j = 0;
        for (i = 0, j = 0; i < text.length; i++) {
            if (text[i] == '\n') {
                cols = i - j;
                // The character just before the newline is the row's marker: ab# becomes a
                // MARK_HASH run of ab.
                if ((i - 1 >= 0) && (text[i - 1] == '#')) {
                    cols--;
                    builder.beginSegment(TextBuffer.STYLE_MARK_HASH);
                } else if ((i - 1 >= 0) && (text[i - 1] == '!')) {
                    cols--;
                    builder.beginSegment(TextBuffer.STYLE_MARK_BANG);
                } else if ((i - 1 >= 0) && (text[i - 1] == '@')) {
                    cols--;
                    builder.beginSegment(TextBuffer.STYLE_MARK_AT);
                } else if (i - 1 >= 0) {
                    builder.beginSegment(TextBuffer.STYLE_PLAIN);
                }

                builder.append(text, j, cols);
                builder.nextBuffer();

                // Each row's width counts one character more than its text, and a marker does not
                // count, so ab# is 3 * charWidth wide.
                maxRowWidth += cols * charWidth + charWidth;
                if (maxWidth < maxRowWidth) {
                    maxWidth = maxRowWidth;
                }
                maxRowWidth = 0;

                maxHeight += fontSize + lineGap;

                j = i + 1;
            }
        }
        if (text.length - j > 0) {
            cols = text.length - j;
            // A last row without a newline ends in its marker just the same.
            if (text[text.length - 1] == '#') {
                cols--;
                builder.beginSegment(TextBuffer.STYLE_MARK_HASH);
            } else if (text[text.length - 1] == '!') {
                cols--;
                builder.beginSegment(TextBuffer.STYLE_MARK_BANG);
            } else if (text[text.length - 1] == '@') {
                cols--;
                builder.beginSegment(TextBuffer.STYLE_MARK_AT);
            } else {
                builder.beginSegment(TextBuffer.STYLE_PLAIN);
            }
            builder.append(text, j, cols);

            maxRowWidth += charWidth * cols + charWidth;
            if (maxWidth < maxRowWidth) {
                maxWidth = maxRowWidth;
            }
        }
        builder.finish();

        // No extra charWidth is added here, since each row width already carries one.
        this.listener.setMaxSize(maxWidth + margin, maxHeight + fontSize / 2);
        if (!textLocked) {
            textLocked = true;
        }
    }
}
