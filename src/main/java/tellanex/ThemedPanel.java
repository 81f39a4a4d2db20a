/*
 * Fills the panel's whole area with the look-and-feel panel background color, or with its own
 * background when that key is unset, before normal Swing painting draws over it.
 */
package tellanex;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel with themed background
 */
public final class ThemedPanel extends JPanel {

    public ThemedPanel() {
        setOpaque(true);
    }

    public final void paint(Graphics g) {
        Color c = UIManager.getColor("Panel.background");
        if (c == null)
            c = getBackground();
        g.setColor(c);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Runs after the fill, so borders and child components paint on top of the background.
        super.paint(g);
    } // method paint

} // class ThemedPanel
