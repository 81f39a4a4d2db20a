package caltetro;

import tellanex.TellaNex;
import tellanex.Messages;

import calvovan.ScreenPopupMenu;
import calvovan.szoveg.Diagnostic;
import calvovan.tabpanel.TabContent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The compiler output panel.
 */
public final class CompilerOutputPanel extends JPanel implements TabContent, KeyListener,
	MouseListener,ListSelectionListener, ActionListener  {

    	/**
    	 * Tab lookups match on this title alone, because equals() treats any TabContent with the
    	 * same title as this panel.
    	 */
    	public static String title          = "Java compiler";
	BorderLayout layout       = new BorderLayout();
	JScrollPane scrollPane    = new JScrollPane();
	DefaultListModel listModel= new DefaultListModel();
	JTextArea textArea        = new JTextArea();
        JTabbedPane     tabbedPane;
        TellaNex      tellaNex;
	JList list                = new JList(listModel);
	ScreenPopupMenu popupMenu;
	JMenu menu                = new JMenu();
	JRadioButtonMenuItem listRadio = new JRadioButtonMenuItem();
	JRadioButtonMenuItem textRadio = new JRadioButtonMenuItem();
	ButtonGroup buttonGroup = new ButtonGroup();
        /**
         * Cleared only while a mouse click opens the selected item, so selection events raised
         * meanwhile don't open it a second time.
         */
        boolean listening         = true;

    /**
     * Constructs a new compiler output panel.
     */
        public CompilerOutputPanel(TellaNex f, JTabbedPane t) {
                tellaNex      = f;
                tabbedPane    = t;
		// Failures during setup are only printed, and the panel is still constructed.
		try {
			init();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

    public CompilerOutputPanel() {
        this(null,null);
    }

    /**
     * Sets the localized texts of the pop-up menu items.
     */
    public void refresh() {
		menu.setText(Messages.getString("JavacThreadPanel.Output"));
		listRadio.setText(Messages.getString("JavacThreadPanel.List"));
		textRadio.setText(Messages.getString("JavacThreadPanel.Text"));
    	}

    /**
     * Initializes the panel.
     */
	private void init() throws Exception {
		Font f;

		// refresh() only sets texts, so it can run before the items are added to any menu.
		refresh();

		buttonGroup.add(listRadio);
		buttonGroup.add(textRadio);

		// Matches the list being the initial view below.
		listRadio.setSelected(true);

	 	setLayout(layout);
        	add(scrollPane, BorderLayout.CENTER);
        	scrollPane.getViewport().add(list, null);

		f = new Font("Courier", Font.PLAIN, 12);

		textArea.setEditable(false);
		textArea.setFont(f);

		list.setCellRenderer(new CellRenderer());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		textArea.addMouseListener(this);
		list.addListSelectionListener(this);
		list.addMouseListener(this);
		list.addKeyListener(this);

		listRadio.addActionListener(this);
		textRadio.addActionListener(this);
    	}

    /**
     * Returns the text area of the panel, where the text of the error messages
     * accumulates.
     *
     * @return The text area of the panel
     */
	public JTextArea getTextArea() {
		return textArea;
	}

    /**
     * Returns the list model of the panel, where the messages are accumulated.
     *
     * @return The list model of the panel
     */
	public DefaultListModel getListModel() {
		return listModel;
	}

	// --- TabContent interface ------------------------------------------------

	/**
     * Returns the title of the contents panel.
     *
     * @return The title of the contents panel
     */
	public String getTitle() {
		return title;
	}

    /**
     * This method is called when the contents of the panel must be focused.
     */
	public void requestFocus() {
		// Focuses whichever view the viewport currently shows, so focus follows the list/text
		// switch.
		if(scrollPane.getViewport().getView() == list) {
			list.requestFocus();
		}
		else {
			textArea.requestFocus();
		}
	}

    /**
     * Returns no task, the panel has none.
     */
	public ProcessRunner getTask() {
		return null;
	}

    /**
     * Compares the contents of the panel with the parameter object. The
     * objects are equal, if they are <code>TabContent</code>s and their titles
     * are equal.
     *
     * @param o The object to be compared
     * @return true, if the objects are equal,
     *         false, if they aren't.
     */
	public boolean equals(Object o) {
		// Equality by title lets a search with any TabContent of this title, such as the TitledTab
		// in JavacThread, find this panel.
		if(o instanceof TabContent) {
			return title.equals(((TabContent)o).getTitle());
		}
		else {
			return false;
			}
	}

    /**
     * Clears the contents of the compiler output panel.
     */
        public void clear() {
		textArea.setText(""); 
		listModel.removeAllElements();
                // The panel must already be a tab of tabbedPane. The plain icon replaces the error
                // icon set after a failed compile.
                tabbedPane.setIconAt(tabbedPane.indexOfComponent(this),TellaNex.plainTabIcon);
        }

    /**
     * Passes a copy of the selected item of the list model to the main window.
     */
	private void openSelected() {
		Diagnostic selected;
		try {
			// A null selection or a failed clone ends here without opening anything. The main
			// window gets a copy, not the list's own item.
			selected = (Diagnostic) ((Diagnostic)list.getSelectedValue()).clone();
		}
		catch(Exception e) {
			return;
		}
		tellaNex.showDiagnostic(selected);
		// Focus returns to the list after the main window has shown the diagnostic.
		list.requestFocus();
		list.grabFocus();
	}

    /**
     * Switches from the list or text view into the list or text view.
     *
     * @param isList <code>true</code> for the list view,
     *               <code>false</code> for the text view.
     */
	public void setListView(boolean isList) {
		AbstractButton rb;

		if(isList) {
			// Adding to the viewport replaces its single view, so only one of list and text area
			// is shown at a time.
			scrollPane.getViewport().add(list, null);
			rb = listRadio;
		}
		else {
			scrollPane.getViewport().add(textArea, null);
			rb = textRadio;
		}

		// Keeps the radio items in step when the view is switched by code rather than by the menu.
		rb.setSelected(true);
		// Shows the new view from its top-left corner.
		scrollPane.getViewport().setLocation(0,0);
	}

    /**
     * Creates the pop-up menu of the compiler output window.
     */
	private void createPopupMenu() {
		// The menu is rebuilt on every right click. Adding the menu to the new popup moves it out
		// of the previous one, since a Swing component has only one parent.
		popupMenu = new ScreenPopupMenu();

		popupMenu.add(menu);
		menu.add(listRadio);
		menu.add(textRadio);

		popupMenu.pack();
		// Applies the current look and feel to the new popup. It is packed again because the UI
		// update can change its size.
		SwingUtilities.updateComponentTreeUI(popupMenu);
		popupMenu.pack();
	}

    /**
     * Invoked when the pop-up menu items of the compiler output window are
     * selected.
     *
     * @param e The ActionEvent instance, passed by the actionPerformed() method
     *          of the ActionListener interface.
     */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		// Deselection events are ignored, and only the item that became selected switches the
		// view.
		if(o == listRadio && listRadio.isSelected()) {
			setListView(true);
		}
		else if(o == textRadio && textRadio.isSelected()) {
			setListView(false);
        	}
	}

    /**
     * Invoked when a key is pressed.
     */
	public void keyPressed(KeyEvent e) {
        	// Enter or Space in the list hands focus back to the editor.
        	if(e.getKeyCode() == KeyEvent.VK_ENTER  || e.getKeyCode() == KeyEvent.VK_SPACE) {
			tellaNex.focusEditor();
        	}
	}

    /**
     * Invoked when a key is typed.
     */
	public void keyTyped(KeyEvent e) {
	}

    /**
     * Invoked when a key is released.
     */
	public void keyReleased(KeyEvent e) {
	}

    /**
     * Invoked when the mouse enters the list or the text area.
     */
	public void mouseEntered(MouseEvent e) {
	}

    /**
     * Invoked when the mouse exits the list or the text area.
     */
	public void mouseExited(MouseEvent e) {
	}

    /**
     * Invoked when a mouse button is pressed over the list or the text area.
     */
	public void mousePressed(MouseEvent e) {
	}

    /**
     * Invoked when a mouse button is released over the list or the text area.
     */
	public void mouseReleased(MouseEvent e) {
		Object o = e.getSource();

        	// The modifiers must match exactly, so a left double click with a modifier key held
        	// does nothing.
        	if(o == list && e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() >= 2) {
			tellaNex.focusEditor();
        	}
	}

    /**
     * Invoked when the mouse is clicked over the list or the text area.
     */
	public void mouseClicked(MouseEvent e) {
		Object o = e.getSource();

		// Only a plain right click, with no modifier key, opens the pop-up menu.
		if(e.getModifiers() == InputEvent.BUTTON3_MASK) {
			createPopupMenu();
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
		else {
        		// A single click reopens the item even when it was already selected and no
        		// selection event fires. listening stays off meanwhile, so valueChanged does not
        		// open it again.
        		if(o == list && e.getClickCount() == 1) {
				listening = false;
				openSelected();
				listening = true;
        		}
		}
	}

    /**
     * Invoked when the value of the list view is changed. Calls the
     * <code>openSelected()</code> method of the panel.
     *
     * @param e The ListSelectionEvent parameter passed by the
     *          <code>valueChanged()</code> method of the
     *          <code>ListSelectionListener</code> interface.
     */
	public void valueChanged (ListSelectionEvent e) {
        	// Skipped while mouseClicked opens the item itself.
        	if(!listening) return;
		openSelected();
	}
}
