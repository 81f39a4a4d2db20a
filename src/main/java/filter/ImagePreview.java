package filter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import tellanex.SwingUtil;

/**
 * This class represents the accessory component in my file chooser. It shows
 * a preview of the image that is selected, or the beginning of the file as
 * text when it is not an image.
*  @see FileIconView
*/
public final class ImagePreview extends JComponent implements PropertyChangeListener {
	
	// Options
	private ImageIcon previewIcon    =
		null;
	
	private String    previewText    =
		null;
	
	private File      selectedFile   =
		null;
	
	private boolean   previewEnabled =
		true;
	
	private int       previewWidth   =
		140;
	
	
	public ImagePreview(JFileChooser fc) {
		// Mouse clicks toggle the preview
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);
		setPreferredSize(new Dimension(previewWidth, 50));
		// Listen to the file chooser
		fc.addPropertyChangeListener(this);
	}// Construct
	
	
	/** A left click turns the preview on or off.
	*/
	public final void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		
		// Only a plain left click toggles; a click held with a modifier key does not match.
		if (e.getID() == MouseEvent.MOUSE_CLICKED &&
			e.getModifiers() == InputEvent.BUTTON1_MASK)
		{
			previewEnabled = !previewEnabled;
			repaint();
		}
	}// processMouseEvent(e)
	
	
	/**  Loads the image, or the first 900 bytes as text if it is not an image */
	private void loadPreview() {
		// Cleared first so a previous file's text never shows beside a new image.
		previewText = null;
		
		if (selectedFile != null) {
			ImageIcon icon = new ImageIcon(selectedFile.getPath());
			// Shrink to fit the width
			previewIcon = icon.getIconWidth() > previewWidth - 10 ?
				new ImageIcon(icon.getImage().getScaledInstance(
					previewWidth - 10, -1, Image.SCALE_DEFAULT)) : icon;
			
			// Text
			selectedFile.getPath().toUpperCase();
			
			// An icon height of -1 means the file did not load as an image, so its start is shown
			// as text instead.
			if (previewIcon == null || previewIcon.getIconHeight() == -1) {
				// Get it in
				int length;
				
				try {
					BufferedInputStream source = new BufferedInputStream(
						new FileInputStream(selectedFile) );
					// At most 900 bytes are read, and fewer if the stream reports less available.
					length = source.available();
					if (length > 900)
						length = 900;
					
					byte read[] = new byte[length];
					source.read(read, 0, read.length);
					source.close();
					length = read.length;
					previewText =
						SwingUtil.normalizeText(new String(read, 0, length), true, false);
				}
				catch(Exception ex) {}
			}// if no-icon
		}
	}  // loadPreview()
	
	
	/** <b>Property Change Listener</b><br>
	* Changes if any information is selected for view.
	* 
	* @param e Event
	*/
	public final void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		
		// Reload the preview when the selected file changes
		if (prop == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) {
			selectedFile = (File) e.getNewValue();
			// Only load while visible
			if (isShowing()) {
				if (previewEnabled)
					loadPreview();
				repaint();
			}
		}
	}// propertyChange(e)
	
	
	/**  Paints the icon, or the text preview; a cross when disabled.
	*/
	public final void paint(Graphics g) {
		if (previewEnabled) {
			if (previewIcon == null)
				loadPreview();
			else {
				// Centered, but kept at least 5 pixels from the left and never above the top.
				int x = getWidth ()/2 - previewIcon.getIconWidth ()/2;
				int y = getHeight()/2 - previewIcon.getIconHeight()/2;
				if ( y < 0 ) y = 0;
				if ( x < 5 ) x = 5;
				previewIcon.paintIcon(this, g, x, y);
			}
			
			if ( (previewIcon == null || previewIcon.getIconHeight() == -1) &&
				(previewText != null) )
			{
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.black);
				// Cut
				g.drawLine(0, 0, 0, getHeight());
				int lineHeight, current;
				// The text-preview
				lineHeight = current = getFontMetrics(getFont()).getHeight();
				// Lines are drawn until the baseline passes the component height.
				int heightMax = getHeight();
				StringTokenizer row = new StringTokenizer(previewText, "\n", false);
				while (current < heightMax && row.hasMoreTokens()) {
					g.drawString(row.nextToken(), 4, current);
					current += lineHeight;
				}
			}// if autoview
		}
		else {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.black);
			g.drawLine(0, 0, getWidth(), getHeight());
			g.drawLine(0, getHeight(), getWidth(), 0);
		}
	}// paint(g)
	
	
	/**  Setting our size and refreshing the Icon and text that
	* can be currently not in view properties...
	*/
	public final void setSize(Dimension d) {
		// The width never drops below the initial 140; a wider size rescales the preview.
		if (d.width > 140)
			previewWidth = d.width;
		
		super.setSize(d);
		
		if (previewIcon != null)
			loadPreview();
	}// setSize()
	
}// ImagePreview.java
