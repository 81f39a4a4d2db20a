/*
 * Paints a fixed snippet of Java code so the user can preview color, bold-font and line-number
 * options. paint walks a flat token array: a Font or Color switches the graphics state, a String
 * is drawn at the running x, and a null moves to the next line. Each setter stores a flag and
 * repaints. When a flag is off, paint applies the plain or default setting once and skips the
 * matching tokens.
 */
package eltetra.beallitasok;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;

import calvovan.szoveg.TextLayout;

public final class CodePreview extends JComponent {
    
    private boolean colorsEnabled = true;
    private boolean fontsEnabled = true;
    private boolean numbered = true;
    
    /**
     * Serves both as the font point size and as the baseline step between lines.
     */
    private int lineHeight = 12;
    private int charWidth = 12;
    
    private Font plainFont = new Font(TextLayout.fontFamily, Font.PLAIN, lineHeight);
    private Font boldFont = new Font(TextLayout.fontFamily, Font.BOLD, lineHeight);
    
    private Color background = Color.white;
    private Color defaultColor = Color.black;
    private Color keywordColor = new Color(0, 0, 125);
    private Color commentColor = new Color(0, 135, 0);
    private Color literalColor = Color.blue;
    
    public CodePreview(boolean colors, boolean fonts, boolean numbered) {
        this.colorsEnabled = colors;
        this.fontsEnabled = fonts;
        this.numbered = numbered;
        // x advances by this width times the string length, so every character takes one cell as
        // wide as "W" regardless of its real glyph width.
        charWidth = getFontMetrics(plainFont).stringWidth("W");
        setPreferredSize(new Dimension(200, 80));
        repaint();
    }
    
    public final void setColorsEnabled(boolean value) {
        this.colorsEnabled = value;
        repaint();
    }
    
    public final void setFontsEnabled(boolean value) {
        this.fontsEnabled = value;
        repaint();
    }
    
    public final void setNumbered(boolean value) {
        this.numbered = value;
        repaint();
    }
    
    public final void paint(Graphics g) {
        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Color.darkGray);
        g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
        // Shifts the text right so it clears the border drawn at x=1.
        g.translate(4, 0);
        if (!colorsEnabled) g.setColor(defaultColor);
        if (!fontsEnabled) g.setFont(plainFont);
        int x = 0;
        // drawString takes a baseline, so the first line starts one line height down.
        int y = lineHeight;
        Object[] lines = numbered ? numberedLines : sampleLines;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) {
                x = 0;
                y += lineHeight;
            } else if (lines[i] instanceof Font && fontsEnabled) {
                g.setFont((Font) lines[i]);
            } else if (lines[i] instanceof Color && colorsEnabled) {
                g.setColor((Color) lines[i]);
            } else if (lines[i] instanceof String) {
                g.drawString((String) lines[i], x, y);
                x += charWidth * ((String) lines[i]).length();
            }
        }
    }
    
    /**
     * Field initializers run in declaration order, so this array must stay below the fonts and
     * colors it references. If it moved above them it would hold nulls, and paint would treat each
     * null as a line break.
     */
    private Object[] sampleLines = {
        boldFont, keywordColor, "import", plainFont, defaultColor, " tellanex.*;", null,
        commentColor, "// Kertesi Ilona", null,
        boldFont, keywordColor, "public class", plainFont, defaultColor, " TellaNex {", null,
        boldFont, keywordColor, "  int", plainFont, defaultColor, " i = ", literalColor, "2", defaultColor, ";", null,
        "  String s = ", literalColor, "\"Kertesi\"", defaultColor, ";", null,
        "}",
    };
    
    private Object[] numberedLines = {
        plainFont, defaultColor, "01 ", boldFont, keywordColor, "import", plainFont, defaultColor, " tellanex.*;", null,
        defaultColor, "02 ", commentColor, "// Kertesi Ilona", null,
        defaultColor, "03 ", boldFont, keywordColor, "public class", plainFont, defaultColor, " TellaNex {", null,
        "04 ", boldFont, keywordColor, "  int", plainFont, defaultColor, " i = ", literalColor, "2", defaultColor, ";", null,
        "05   String s = ", literalColor, "\"Kertesi\"", defaultColor, ";", null,
        "06 }",
    };
    
}
