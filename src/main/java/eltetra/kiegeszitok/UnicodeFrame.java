package eltetra.kiegeszitok;

import eltetra.HelpFrame;

import tellanex.TellaNex;
import tellanex.Messages;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**  Unicode character table: pick characters by range, view their codes
* and copy them to the clipboard. Only one instance is open at a time.
*/
public final class UnicodeFrame extends JFrame implements ActionListener, ItemListener, MouseListener, ClipboardOwner {
	private static JFrame openFrame = null;
	
	
	// Components
	JScrollPane scrollPane      = new JScrollPane ();
	JPanel      charPanel       = new JPanel      ();
	GridLayout  charLayout      = new GridLayout  ();
	JPanel      bottomPanel     = new JPanel      ();
	JButton     selectButton    = new JButton     ();
	BorderLayout copyLayout     = new BorderLayout();
	JTextField  copyCharsField  = new JTextField  ();
	JPanel      buttonPanel     = new JPanel      ();
	JPanel      charsPanel      = new JPanel      ();
	JButton     cancelButton    = new JButton     ();
	JPanel      copyPanel       = new JPanel      ();
	JLabel      copyCharsLabel  = new JLabel      ();
	JButton     copyButton      = new JButton     ();
	BorderLayout bottomLayout   = new BorderLayout();
	JPanel      fieldsPanel     = new JPanel      ();
	JLabel      characterLabel  = new JLabel      ();
	CharButton  previewButton   = new CharButton  (0);
	JPanel      rangePanel      = new JPanel      ();
	JLabel      rangeLabel      = new JLabel      ();
	JComboBox   rangeCombo      = new JComboBox   ();
	JButton     infoButton      = new JButton     ();
	JLabel      decimalLabel    = new JLabel      ();
	JLabel      hexLabel        = new JLabel      ();
	JLabel      unicodeLabel    = new JLabel      ();
	JTextField  decimalField    = new JTextField  ();
	JTextField  hexField        = new JTextField  ();
	JTextField  unicodeField    = new JTextField  ();
	
	
	/**  Default */
	public UnicodeFrame() {
		this(null);
	}
	
	/**  Constructor */
	public UnicodeFrame(TellaNex client) {
		super(Messages.getString("UniCodeFrame.Title"));
		
		if (openFrame != null) {
			// Bring the already open frame to front
			if (openFrame.getState() == Frame.ICONIFIED)
				openFrame.setState(Frame.NORMAL);
			
			openFrame.setVisible(true);
		}
		else {
			if (client != null)
				client.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			setIconImage(TellaNex.frameIcon);
			
			// Init
			try {
				initComponents ();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			pack();
			
			// Center over the client, or over the screen without one
			if (client == null)
				setLocationRelativeTo(null);
			else {
				Dimension size = client.getSize();
				setLocation(
					(size.width - getWidth()) / 2 + client.getX(),
					(size.height - getHeight()) / 2 + client.getY());
			}
			// cut to fit
			if (getY() < 0)
				setLocation(getX(), 0);
			
			setVisible(true);
			
			// Remember the open instance
			openFrame = this;
			
			cancelButton.requestFocus();
			
			if (client != null)
				client.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}// else-is visible
	}// Constructor
	
	
	/**  Init main-components' general style */
	private void initComponents() throws Exception {
		charPanel.setLayout(charLayout);
		charLayout.setColumns(25);
		charLayout.setRows(188);
		Messages.setButtonText(cancelButton,     "Cancel");
		Messages.setButtonText(selectButton,     "UniCodeFrame.Select");
		Messages.setButtonText(copyButton,       "UniCodeFrame.Copy");
		characterLabel.setText  (Messages.getString("UniCodeFrame.Character"));
		decimalLabel.setText    (Messages.getString("UniCodeFrame.Decimal"));
		hexLabel.setText        (Messages.getString("UniCodeFrame.Hexa"));
		unicodeLabel.setText    ("UNICODE:");
		copyCharsLabel.setText  (Messages.getString("UniCodeFrame.CopyChars"));
		rangeLabel.setText      (Messages.getString("UniCodeFrame.Range"));
		
		selectButton.addActionListener(this);
		copyCharsField.setColumns(10);
		cancelButton.addActionListener(this);
		infoButton.setMargin(new Insets(0, 0, 0, 0));
		infoButton.setIcon(TellaNex.helpIcon);
		infoButton.addActionListener(this);
		copyPanel.setLayout(copyLayout);
		copyButton.addActionListener(this);
		bottomPanel.setLayout(bottomLayout);
		
		decimalField.setText("0");
		hexField.setText("0x0");
		unicodeField.setText("\\u0000");
		decimalField.setEditable(true);
		hexField.setEditable(true);
		unicodeField.setEditable(true);
		decimalField.setColumns(6);
		hexField.setColumns(6);
		unicodeField.setColumns(6);
		
		// Size
		scrollPane.setMinimumSize(new Dimension(520, 340));
		scrollPane.setPreferredSize(new Dimension(520, 340));
		
		// Instance
		this.getContentPane().add(scrollPane, BorderLayout.CENTER);
		// bottom
		this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.add(copyPanel, BorderLayout.SOUTH);
		// copy
		copyPanel.add(charsPanel, BorderLayout.NORTH);
		charsPanel.add(copyCharsLabel, null);
		charsPanel.add(copyCharsField, null);
		copyPanel.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(selectButton, null);
		buttonPanel.add(copyButton, null);
		buttonPanel.add(cancelButton, null);
		 // help
		buttonPanel.add(infoButton, null);
		
		bottomPanel.add(fieldsPanel, BorderLayout.NORTH);
		// preview
		fieldsPanel.add(characterLabel, null);
		fieldsPanel.add(previewButton, null);
		 // codes
		fieldsPanel.add(decimalLabel, null);
		fieldsPanel.add(decimalField, null);
		fieldsPanel.add(hexLabel, null);
		fieldsPanel.add(hexField, null);
		fieldsPanel.add(unicodeLabel, null);
		fieldsPanel.add(unicodeField, null);
		// combo
		this.getContentPane().add(rangePanel, BorderLayout.NORTH);
		rangePanel.add(rangeLabel, null);
		rangePanel.add(rangeCombo, null);
		rangeCombo.addItem("0000 - 0FFF | 0 - 4095");
		rangeCombo.addItem("1000 - 1FFF | 4096 - 8191");
		rangeCombo.addItem("2000 - 2FFF | 8192 - 12287");
		rangeCombo.addItem("3000 - 3FFF | 12288 - 16383");
		rangeCombo.addItem("4000 - 4FFF | 16384 - 20479");
		rangeCombo.addItem("5000 - 5FFF | 20480 - 24575");
		rangeCombo.addItem("6000 - 6FFF | 24576 - 28671");
		rangeCombo.addItem("7000 - 7FFF | 28672 - 32767");
		rangeCombo.addItem("8000 - 8FFF | 32768 - 36863");
		rangeCombo.addItem("9000 - 9FFF | 36864 - 40959");
		rangeCombo.addItem("A000 - AFFF | 40960 - 45055");
		rangeCombo.addItem("B000 - BFFF | 45056 - 49151");
		rangeCombo.addItem("C000 - CFFF | 49152 - 53247");
		rangeCombo.addItem("D000 - DFFF | 53248 - 57343");
		rangeCombo.addItem("E000 - EFFF | 57344 - 61439");
		rangeCombo.addItem("F000 - FFFF | 61440 - 65535");
		rangeCombo.setSelectedIndex(0);
		rangeCombo.addItemListener(this);
		
		scrollPane.getViewport().add(charPanel, null);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(45);
		scrollPane.getVerticalScrollBar().setUnitIncrement(45);
		previewButton.addActionListener(this);
		
		decimalField.addMouseListener(this);
		hexField.addMouseListener(this);
		unicodeField.addMouseListener(this);
		copyCharsField.addMouseListener(this);
		
		refreshGrid();
	}// initComponents()
	
	
	/**  Puts the text on the system clipboard */
	private void copyToClipboard(String str) {
		Clipboard clipboard = this.getToolkit().getSystemClipboard();
		clipboard.setContents(new StringSelection(str), this);
	}
	
	
	/**  Fills the grid with the characters of the selected range */
	private void refreshGrid() {
		int start = rangeCombo.getSelectedIndex();
		charPanel.removeAll();
		for (int i = start * 4095 + start; i <= start * 4095 + start + 4095; i++) {
			CharButton b = new CharButton(i);
			b.addActionListener(this);
			charPanel.add(b);
		}
		scrollPane.validate();
		scrollPane.doLayout();
	}// refreshGrid()
	
	
	
	// Event handlers
	/**  buttons' events */
	public final void actionPerformed(ActionEvent e) {
		Object s = e.getSource();
		
		if (s == selectButton || s == previewButton) {
			// Append the previewed character
			copyCharsField.setText( copyCharsField.getText() +
				((char) previewButton.getCharacter()) );
		}
		else if (s == copyButton) {
			String copyCharsCont = copyCharsField.getText();
			copyToClipboard(copyCharsCont);
			copyCharsField.setSelectionStart(0);
			copyCharsField.setSelectionEnd(copyCharsCont.length());
		}
		else if (s == cancelButton) {
			closeFrame();
		}
		else if (s == infoButton) {
			new HelpFrame(this, "html/index.html", "unicode.html");
		}
		else if (s instanceof CharButton) {
			// Refresh
			previewButton.setCharacter(
				((CharButton) s).getCharacter() );
			decimalField.setText(String.valueOf(
				((CharButton) s).getCharacter() ));
			
			StringBuffer unicodeEscape = new StringBuffer("\\u0000");
			String hex = Integer.toHexString(((CharButton) s).getCharacter()).toUpperCase();
			hexField.setText("0x" + hex);
			
			unicodeEscape.replace(6 - hex.length(), 6, hex);
			unicodeField.setText(unicodeEscape.toString());
		}
	}// actionPerformed(e)
	
	/**  combo */
	public final void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		
		if (source == rangeCombo)
			refreshGrid();
	}
	
	
	// MouseListener
	public final void mouseClicked(MouseEvent e) {
	}
	/**  boxes mouse-press: copy to clipboard */
	 public final void mousePressed(MouseEvent e) {
		Object source = e.getSource();
		JTextComponent textField;
		String content;
		
		if (source == this.decimalField) {
			copyToClipboard(content = this.decimalField.getText());
			(textField = this.decimalField).setSelectionStart(0);
			textField.setSelectionEnd(content.length());
		}
		else if (source == hexField) {
			copyToClipboard(content = hexField.getText());
			(textField = hexField).setSelectionStart(0);
			textField.setSelectionEnd(content.length());
		}
		else if (source == unicodeField) {
			copyToClipboard(content = unicodeField.getText());
			(textField = unicodeField).setSelectionStart(0);
			textField.setSelectionEnd(content.length());
		}
		else if (source == copyCharsField) {
			copyToClipboard(content = copyCharsField.getText());
			(textField = copyCharsField).setSelectionStart(0);
			textField.setSelectionEnd(content.length());
		}
	}
	public final void mouseReleased(MouseEvent e) {
	}
	public final void mouseEntered(MouseEvent e) {}
	public final void mouseExited(MouseEvent e) {}
	
	
	/**  Hides the frame and forgets the open instance */
	private void closeFrame() {
		openFrame = null;
		this.setVisible(false);
	}// closeFrame()
	
	/**  Escape closes the frame */
	protected final void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
		
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE)
			closeFrame();
	}
	
	protected final void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_OPENED)
			cancelButton.requestFocus();
		else if (e.getID() == WindowEvent.WINDOW_CLOSING)
			closeFrame();
	}// processWindowEvent(e)
	
	
	// ClipboardOwner
	public final void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
	
}// UnicodeFrame
