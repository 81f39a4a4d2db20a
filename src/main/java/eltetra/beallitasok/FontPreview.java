/*
 * Draws sample text to preview a font, its colors and its line spacing. sampleType 1 draws one
 * centred line, plus a half-width highlight box or a vertical grid line depending on the kind of
 * the last applied style. sampleType 2 draws two lines spaced by font size plus lineGap.
 * applyStyle takes a ColorStyle, puts its color into one of four color slots and adopts its style
 * flags. The font family always comes from TextLayout.getFont().
 */
package eltetra.beallitasok;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

import calvovan.szoveg.TextLayout;

public final class FontPreview extends JComponent {
    
    private Color background = Color.white;
    private Color foreground = Color.black;
    private Color gridColor = Color.darkGray;
    private Color highlightColor = Color.lightGray;
    
    // style kind: 0/1 foreground, 2 background, 3 highlight, 4 grid line
    private int target = 0;
    /**
     * Only 1 and 2 are drawn; any other value makes paint draw nothing, not even the background.
     */
    private int sampleType = 1;
    private int lineGap = 0;
    private int fontSize = 12;
    private int fontStyle = Font.PLAIN;
    
    /**
     * Set only by updateFont, through setFontSize or applyStyle, or by the first paint.
     */
    private Font font;
    
    public FontPreview(int sampleType) {
        this.sampleType = sampleType;
    }
    
    public final void setLineGap(int gap) {
        this.lineGap = gap;
        repaint();
    }
    
    private void updateFont() {
        // The family name is read again on every rebuild, so a change in TextLayout's font shows
        // only after the next rebuild.
        font = new Font(TextLayout.getFont().getName(), fontStyle, fontSize);
    }
    
    public final void setFontSize(int size) {
        this.fontSize = size;
        updateFont();
        repaint();
    }
    
    /**
     * Stores values only; a font already built is not rebuilt and nothing repaints until
     * setFontSize or applyStyle is called.
     */
    public final void setAppearance(Color background, Color foreground, int fontStyle, int fontSize, int lineGap) {
        this.background = background;
        this.foreground = foreground;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.lineGap = lineGap;
    }
    
    public final void applyStyle(ColorStyle cs) {
        this.target = cs.getKind();
        // Kinds outside 0 to 4 change no color, but they still set target and replace the style
        // below.
        if (this.target == 1 || this.target == 0) {
            this.foreground = cs.getColor();
        } else if (this.target == 2) {
            this.background = cs.getColor();
        } else if (this.target == 3) {
            this.highlightColor = cs.getColor();
        } else if (this.target == 4) {
            this.gridColor = cs.getColor();
        }
        // The style flags replace fontStyle for every kind, not only the customizable one.
        this.fontStyle = cs.getStyleFlags();
        updateFont();
        repaint();
    }
    
    public final void paint(Graphics g) {
        // Builds the font lazily when no setter has built one yet.
        if (font == null) updateFont();
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        int x1, y1, x2, y2;
        if (sampleType == 1) {
            // Centres the text: with width 200 and text width 100, x1 = 100 - 50 = 50.
            x1 = getWidth() / 2 - fm.stringWidth("Free Java 2004") / 2;
            y1 = getHeight() / 2;
            g.setColor(this.background);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (target == 3) {
                g.setColor(highlightColor);
                // The box starts at the top of the ascent, covers the first half of the text's
                // width, and is fontSize pixels high.
                g.fillRect(x1, y1 - fm.getAscent(), fm.stringWidth("Free Java 2004") / 2, fontSize);
            } else if (target == 4) {
                g.setColor(gridColor);
                // A vertical line at two thirds of the width, so a width of 300 puts it at x = 300
                // - 100 = 200.
                g.drawLine(getWidth() - getWidth()/3, 0, getWidth() - getWidth()/3, getHeight());
            }
            g.setColor(this.foreground);
            g.drawString("Free Java 2004", x1, y1);
        } else if (this.sampleType == 2) {
            x1 = getWidth() / 2 - fm.stringWidth("Free Java 2004") / 2;
            // Raises the first baseline by half a line height so the pair sits around the middle.
            // This mode ignores target, so no highlight box or grid line is drawn.
            y1 = getHeight() / 2 - fm.getHeight() / 2;
            g.setColor(this.background);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(this.foreground);
            g.drawString("Free Java 2004", x1, y1);
            x2 = getWidth() / 2 - fm.stringWidth("Second sample line XxYyZz") / 2;
            // Spacing uses fontSize, not the metrics height. Size 12 with gap 3 puts the second
            // baseline 15 pixels lower.
            y2 = y1 + fontSize + lineGap;
            g.drawString("Second sample line XxYyZz", x2, y2);
        }
    }
    
}
