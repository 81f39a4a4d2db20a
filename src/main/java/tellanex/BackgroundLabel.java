package tellanex;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * JLabel to show plain colored background text.
 */
public final class BackgroundLabel extends JLabel {

    /** Background color. Default is <code>Color.gray</code> */
    Color fillColor = Color.gray;

    /** Text color. Default is <code>Color.white</code> */
    Color textColor = Color.white;

    public BackgroundLabel() {
        setBackground(fillColor);
        setForeground(textColor);
        setOpaque(true);
    }

    /**
     * Fills the whole bounds with the fill color before the label paints its text, so the gray
     * shows even if the look and feel paints nothing.
     */
    public final void paint(Graphics g) {
        g.setColor(fillColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g);
    }

} // class BackgroundLabel
