/*
 * Keeps three versions of a named style's color, bold and italic values: the built-in default, the
 * value at creation, and the current one being edited. restoreInitial and restoreDefaults copy one
 * set back over the current values. kind tells consumers such as FontPreview which preview slot
 * the color fills, and only kind 0 reports bold or italic.
 */
package eltetra.beallitasok;

import java.awt.Color;
import java.awt.Font;

public final class ColorStyle {
    
    private String name;
    private Color defaultColor;
    private Color initialColor;
    private Color color;
    private boolean defaultBold;
    private boolean initialBold;
    private boolean bold;
    private boolean defaultItalic;
    private boolean initialItalic;
    private boolean italic;
    /**
     * FontPreview.applyStyle routes kind 0 or 1 to the foreground, 2 to the background, 3 to the
     * highlight and 4 to the grid line.
     */
    private int kind = 1;
    
    public ColorStyle(String name, Color defaultColor, Color initialColor) {
        this(name, defaultColor, initialColor, 1, false, false, false, false);
    }
    
    public ColorStyle(String name, Color defaultColor, Color initialColor, int kind) {
        this(name, defaultColor, initialColor, kind, false, false, false, false);
    }
    
    public ColorStyle(String name, Color defaultColor, Color initialColor, int kind,
            boolean defaultBold, boolean initialBold, boolean defaultItalic, boolean initialItalic) {
        this.name = name;
        this.defaultColor = defaultColor;
        // The current values start equal to the initial ones, so restoreInitial right after
        // construction changes nothing.
        this.color = initialColor;
        this.initialColor = initialColor;
        this.kind = kind;
        this.defaultBold = defaultBold;
        this.bold = initialBold;
        this.initialBold = initialBold;
        this.defaultItalic = defaultItalic;
        this.italic = initialItalic;
        this.initialItalic = initialItalic;
    }
    
    public final void restoreInitial() {
        this.color = this.initialColor;
        this.italic = this.initialItalic;
        this.bold = this.initialBold;
    }
    
    public final void restoreDefaults() {
        this.color = this.defaultColor;
        this.italic = this.defaultItalic;
        this.bold = this.defaultBold;
    }
    
    public final void setColor(Color c) {
        this.color = c;
    }
    
    public final Color getColor() {
        return this.color;
    }
    
    public final void setStyle(boolean bold, boolean italic) {
        this.bold = bold;
        this.italic = italic;
    }
    
    /**
     * Adds AWT style constants; bold and italic together give Font.BOLD + Font.ITALIC = 3. Unlike
     * isBold and isItalic this does not check the kind, so stored flags count for any kind.
     */
    public final int getStyleFlags() {
        int res = 0;
        if (this.bold) res += Font.BOLD;
        if (this.italic) res += Font.ITALIC;
        return res;
    }
    
    public final boolean isBold() {
        // Styles that are not kind 0 report false whatever flag is stored.
        if (!isCustomizable()) return false;
        return this.bold;
    }
    
    public final boolean isItalic() {
        if (!isCustomizable()) return false;
        return this.italic;
    }
    
    // only the font kind (0) allows bold and italic
    public final boolean isCustomizable() {
        if (kind == 0) return true;
        return false;
    }
    
    public final int getKind() {
        return this.kind;
    }
    
    public final String toString() {
        return name;
    }
    
}
