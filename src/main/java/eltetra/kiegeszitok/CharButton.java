package eltetra.kiegeszitok;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import calvovan.szoveg.TextLayout;

/**  A button that shows a single character.
*/
public final class CharButton extends JButton {
	// Specifics
	static Font font           =
		new Font(TextLayout.fontFamily, Font.BOLD, 24);

	char        character      = '\u0000';
	boolean     hovered        = false;
	
	
	/**  Base constructor
	*/
	public CharButton() {
		try {
			this.setText("a");
			
			// Size and font
			setupStyle();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}// Constructor


	/**  
	* @param character
	*/
	public CharButton(int character) {
		try {
			this.character = (char) character;
			// Enter/exit events drive the hover border
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			this.setText(((char) character) + "");
			
			setupStyle();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}// Constructor


	/**  Sets font and size
	*/
	private void setupStyle() throws Exception {
		setFont (font);
		setPreferredSize(new Dimension(45, 45));
	}


	/**  Returns numeric char value
	*/
	public final int getCharacter() {
		return character;
	}// getCharacter()


	/**  Changes the Char-button's character
	* 
	* @param character As numeric
	*/
	public final void setCharacter(int character) {
		this.character = (char) character;
		this.setText(((char) character) + "");
	}// setCharacter(int)


	/**  Tracks hovering for the border
	*/
	protected final void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		
		if (e.getID() == MouseEvent.MOUSE_ENTERED) {
			hovered = true;
			this.repaint();
		}
		else if (e.getID() == MouseEvent.MOUSE_EXITED) {
			hovered = false;
			this.repaint();
		}
	}// processMouseEvent(MouseEvent)


	/**  Paints the character centered, like a piece of text,
	* with a border while hovered.
	*/
	public final void paint(Graphics g) {
		// BG
		g.setFont(font);
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		
		FontMetrics fm = getFontMetrics(font);
		// Write the text
		g.setColor(getForeground());
		g.drawString(getText(),
			(this.getWidth () - fm.stringWidth(getText())) / 2,
			 this.getHeight() / 2 + fm.getDescent());
		
		// Hovering...
		if (hovered) {
			// Soft border
			g.setColor(Color.darkGray);
			g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
		}
	}// paint(){}
	
}// CharButton
