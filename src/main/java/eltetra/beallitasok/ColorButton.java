/*
 * Shows a color as a 22x15 filled image used for its icon, sets the same color as its background,
 * and always asks for a 30x30 size.
 */
package eltetra.beallitasok;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public final class ColorButton extends JButton {
    
    public ColorButton() {
        super();
        // With no color given, the button's current background becomes the swatch.
        setColor(getBackground());
    }
    
    public ColorButton(Color color) {
        super();
        setColor(color);
    }
    
    public final void setColor(Color color) {
        BufferedImage bim = new BufferedImage(22, 15, BufferedImage.TYPE_INT_RGB);
        Graphics g = bim.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 22, 15);
        setIcon(new ImageIcon(bim));
        setBackground(color);
    }
    
    public final Dimension getPreferredSize() {
        return new Dimension(30, 30);
    }
    
}
