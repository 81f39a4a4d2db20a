/*
 * Holds the open documents as tabs, keeps one radio item per tab in a window menu, and shows the
 * selected editor's structure panel in a side panel. Tabs and menu items are matched by the
 * document's full title, which each stores as its tooltip, so choosing either one selects the
 * other through stateChanged and itemStateChanged. Tab titles and icons follow two shared
 * settings. A static registry and the last-applied setting values let refreshAllInstances update
 * every pane at once. Adding the first tab or closing the last tells the application whether
 * documents are open.
 */
package calvovan.tabpanel;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.dnd.DropTarget;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import calvovan.szoveg.TextEditorPanel;

/**
 * Betöltés után a forráskód panelek felett \u00F6sszesít\u0151 tabulátor t\u00E1r\u00F3.
 */
public final class TextLocation
		extends JTabbedPane
		implements ChangeListener, ItemListener {

	/**
	 * Registry of every live tab pane, so refreshAllInstances can reach all of them; entries are
	 * added in the constructor. The panes are weak keys, so a discarded pane is not kept alive
	 * and its entry goes when it is collected.
	 */
	private static Map instances = Collections.synchronizedMap(new WeakHashMap());


	/**
	 * Icon setting the panes last applied, shared by every instance and compared with the current
	 * setting to decide whether a refresh is due.
	 */
	private static boolean lastShowIcons = AppSettings.fileIcon;


	/**
	 * Extension setting last applied, kept in step with lastShowIcons in the same way.
	 */
	private static boolean lastShowExtensions = AppSettings.fileExtension;


	private TellaNex app;


	private JPanel sidePanel;


	private JMenu windowMenu;


	/**
	 * Lets only one item be marked at a time; each item's tooltip is its tab's full title, the key
	 * used to find it again.
	 */
	private ButtonGroup menuGroup = new ButtonGroup();


	/**
	 * Cleared while stateChanged marks a menu item itself, so the item event this fires does not
	 * re-enter tab selection.
	 */
	private boolean handleItemEvents = true;


	/**
	 * 
	 * @param app az alkalmaz\u00E1s f\u0151 keretablaka
	 * @param sidePanel struktúra panel
	 * @param windowMenu Windows men\u00FChoz tartoz\u00F3 JMenu
	 */
    public TextLocation(TellaNex app, JPanel sidePanel, JMenu windowMenu) {
		// Registered first so refreshAllInstances can reach this pane; the map value is unused.
		instances.put(this, null);
		this.app = app;
		this.sidePanel = sidePanel;
		this.windowMenu = windowMenu;
		// The pane listens to its own selection changes to keep the side panel, menu and active
		// tab in step.
		this.addChangeListener(this);
		// The application is the drop listener, so files dropped on the tab strip reach it; add
		// gives each tab the same kind of target.
		this.setDropTarget(new DropTarget(this, app));
	}


	/**
	 * Gyűjteményből való eltávolítás.
	 */
	protected final void finalize() throws Throwable {
		instances.remove(this);
		super.finalize();
	}


	public final boolean isRequestFocusEnabled() {
		return true;
	}


	public final void showStatus(String message, int position) {
		app.showStatus(message, position);
	}


	/**
	 * Mutatja az el\u0151z\u0151 f\u00FCl\u00F6t.
	 */
	public final void selectPrevious() {
		int index;
		// With zero or one tab there is nothing to move to; otherwise the selection wraps, so with
		// three tabs index 0 goes to 2.
		if (this.getComponentCount() > 1) {
			if ((index = this.getSelectedIndex()) == 0)
				index = this.getComponentCount() - 1;
			else
				index--;
			this.setSelectedIndex(index);
		}
	}


	/**
	 * Mutatja a k\u00F6vetkez\u0151 f\u00FCl\u00F6t.
	 */
	public final void selectNext() {
		int index;
		if (this.getComponentCount() > 1) {
			// Wraps the other way: with three tabs, index 2 goes to 0.
			if ((index = this.getSelectedIndex())
					== this.getComponentCount() - 1)
				index = 0;
			else
				index++;
			this.setSelectedIndex(index);
		}
	}


	/**
	 * Fájlikon.
	 */
	private void updateIcon(int index) {

		// Lower-cased so the suffix tests ignore case, and Foo.JAVA gets the Java icon; the tab
		// must be a TabView or the cast fails.
		String title = ((TabView) this.getComponentAt(index))
				.getTitle().toLowerCase();

//Java forráskód
		if (title.endsWith(".java") || title.endsWith(".jav"))
			this.setIconAt(index, TellaNex.javaIcon);

//HTML forráskód
		else if (title.endsWith(".html") || title.endsWith(".htm"))
			this.setIconAt(index, TellaNex.htmlIcon);

//SQL forráskód
		else if (title.endsWith(".sql"))
			this.setIconAt(index, TellaNex.sqlIcon);

//szöveges
		else if (title.endsWith(".txt") || title.endsWith(".bat")
				|| title.endsWith(".ini"))
			this.setIconAt(index, TellaNex.textIcon);

//osztály
		else if (title.endsWith(".class"))
			this.setIconAt(index, TellaNex.classIcon);

//audió
		else if (title.endsWith(".au") || title.endsWith(".rmf")
				|| title.endsWith(".aif") || title.endsWith(".aiff")
				|| title.endsWith(".wav") || title.endsWith(".mid"))
			this.setIconAt(index, TellaNex.audioIcon);

//képi
		else if (title.endsWith(".gif") || title.endsWith(".png")
				|| title.endsWith(".jpg") || title.endsWith(".jpe")
				|| title.endsWith(".jpeg"))
			this.setIconAt(index, TellaNex.imageIcon);

//egyéb
		else
			this.setIconAt(index, TellaNex.defaultIcon);
	}


	/**
	 * Frissítés.
	 */
	public final void refreshTabs() {
		for (int index = 0; index < this.getComponentCount(); index++) {
			if (this.getComponentAt(index) instanceof TabView)
				((TabView) this.getComponentAt(index)).refresh();
		}
	}


	/**
	 * Beállítás-változás esetén minden példány frissítése.
	 */
	public static void refreshAllInstances() {
		// Does nothing unless either setting differs from what was last applied.
		if (lastShowIcons != AppSettings.fileIcon
				|| lastShowExtensions != AppSettings.fileExtension) {
			// Iterating a synchronized map's key set must hold the map's lock, or a concurrent put
			// or remove could break the iterator.
			synchronized (instances) {
				for (Iterator i = instances.keySet().iterator(); i.hasNext();)
					((TextLocation) i.next()).refresh();
			}
			// Recorded only after the loop, because each pane's updateAll compares against the old
			// values to know which parts changed.
			lastShowIcons = AppSettings.fileIcon;
			lastShowExtensions = AppSettings.fileExtension;
		}
	}


	private void refresh() {
		this.updateAll(false);
	}


	/**
	 * Frissítés.
	 */
	public final void updateAll(boolean immediately) {

//ikonok
		if (lastShowIcons != AppSettings.fileIcon || immediately) {
			// Runs when the icon setting changed or when forced, and either sets each tab's icon
			// from its title or clears every icon.
			if (AppSettings.fileIcon) {
				for (int index = 0; index < this.getTabCount(); index++)
					this.updateIcon(index);
			}
			else {
				for (int index = 0; index < this.getTabCount(); index++)
					this.setIconAt(index, null);
			}
		}

//kiterjesztéssel / anélkül
		if (lastShowExtensions != AppSettings.fileExtension || immediately) {
			// Rebuilds every title so a change in the extension setting shows at once.
			for (int index = 0; index < this.getTabCount(); index++)
				this.updateTitleAt(index);
		}
	}


	private void updateTitleAt(int index) {
		String title = ((TabView) this.getComponentAt(index)).getTitle();
		// Keeps the part after the last separator, a slash for URLs and the platform separator
		// otherwise, so a path ending in /src/Foo.java gives Foo.java; with no separator
		// lastIndexOf gives -1 and the title stays whole.
		title = title.substring((SwingUtil.isUrl(title)
				? title.lastIndexOf('/')
				: title.lastIndexOf(File.separatorChar)) + 1);
		// With extensions hidden, Foo.java becomes Foo and archive.tar.gz becomes archive.tar; a
		// name with no dot is left unchanged.
		if (!AppSettings.fileExtension) {
			int dot;
			if ((dot = title.lastIndexOf('.')) > -1)
				title = title.substring(0, dot);
		}
		this.setTitleAt(index, title);
	}


	/**
	 * Forr\u00E1sk\u00F3d panellel t\u00F6ltik fel a tabulátort.
	 */
	public final Component add(Component component) {
		String fullName = ((TabView) component).getTitle();
		String name = fullName.substring((SwingUtil.isUrl(fullName)
				? fullName.lastIndexOf('/') : fullName.lastIndexOf(File.separatorChar)) + 1);
		// The item is labelled with the short name but keyed by the full title in its tooltip.
		JRadioButtonMenuItem menuItem
				= new JRadioButtonMenuItem(name);
		menuItem.setToolTipText(fullName);
		menuItem.addItemListener(this);
		windowMenu.add(menuItem);
		menuGroup.add(menuItem);

		// Added only after the menu item exists, so a selection change fired while adding the tab
		// can find and mark its item.
		super.add(component);
		this.updateTitleAt(this.indexOfComponent(component));
		// The full title becomes the tab's tooltip, the key itemStateChanged looks tabs up by.
		this.setToolTipTextAt(this.indexOfComponent(component), fullName);
		if (AppSettings.fileIcon)
			this.updateIcon(this.indexOfComponent(component));
		component.setDropTarget(new DropTarget(component, app));
		// A count of one means this was the first tab, so the application is told documents are
		// now open.
		if (this.getTabCount() == 1)
			app.setDocumentsOpen(true);
		return component;
	}


	public final void removeTabAt(int index) {
		// Read before removal, because afterwards the index no longer refers to this component.
		String title = ((TabView) this.getComponentAt(index)).getTitle();

		super.removeTabAt(index);
		// With no tabs left the application gets an empty placeholder as active tab and the side
		// panel is cleared; otherwise the newly selected tab supplies it.
		if (this.getTabCount() == 0) {
			app.setDocumentsOpen(false);
			app.setActiveTab(new SimpleTab(""));
			setSidePanel(null);
		}
		else
			setSidePanel((TabView) this.getSelectedComponent());

		// Removes the first menu item whose tooltip equals the closed tab's full title and stops
		// listening to it.
		Enumeration menuItems = menuGroup.getElements();
		while (menuItems.hasMoreElements()) {
			JRadioButtonMenuItem currentItem = (JRadioButtonMenuItem)
					menuItems.nextElement();
			if (currentItem.getToolTipText().equals(title)) {
				windowMenu.remove(currentItem);
				menuGroup.remove(currentItem);
				currentItem.removeItemListener(this);
				break;
			}
		}

//ha maradtak még be nem zárt fülek
		if (this.getTabCount() > 0) {
			// Marks the menu item of whichever tab is now selected, matched by tooltip.
			String currentTooltip = this.getToolTipTextAt(this.getSelectedIndex());
			Enumeration elements = menuGroup.getElements();
			while (elements.hasMoreElements()) {
				JRadioButtonMenuItem menuItem
						= (JRadioButtonMenuItem) elements.nextElement();
				if (menuItem.getToolTipText().equals(currentTooltip)) {
					menuItem.setSelected(true);
					break;
				}
			}
		}
	}


	public final void requestFocus() {
		if (this.getSelectedComponent() != null)
			this.getSelectedComponent().requestFocus();
	}


	public final void activate() {
		// Applies any settings change first, then has each editor tab refresh and redraw.
		refreshAllInstances();
//aktivált tabvíew-k frissítése, újrarajzolás
		for (int index = 0; index < this.getComponentCount(); index++) {
			if (this.getComponentAt(index) instanceof TextEditorPanel) {
				((TextEditorPanel) this.getComponentAt(index)).setDirty(true);
				((TextEditorPanel) this.getComponentAt(index)).selectLine();
				((TextEditorPanel) this.getComponentAt(index)).close();
				((TextEditorPanel) this.getComponentAt(index)).updateStructure();
			}
		}
		if (this.getComponentCount() > 0)
			this.getSelectedComponent().requestFocus();
	}


	public final void deactivate() {
//aktivált tabvíew-k frissítése
		for (int index = 0; index < this.getComponentCount(); index++) {
			if (this.getComponentAt(index) instanceof TextEditorPanel)
				((TextEditorPanel) this.getComponentAt(index)).updateStructure();
		}
	}


	private void setSidePanel(TabView tab) {
		// Cleared first so only the current tab's structure panel is shown; a null tab or one
		// without a structure panel leaves it empty.
		sidePanel.removeAll();
		if (tab != null && tab instanceof TextEditorPanel) {
			Component structurePanel
					= ((TextEditorPanel) tab).getStructurePanel();
			if (structurePanel != null) {
				sidePanel.add(structurePanel, BorderLayout.CENTER);
				structurePanel.repaint();
			}
		}
		sidePanel.repaint();
	}


	/**
	 * Beállítja az eszköztipet.
	 */
	public final void setToolTipTextAt(int index, String value) {
		// The old tip is needed to find the menu item still carrying it.
		String previousTip = this.getToolTipTextAt(index);

		super.setToolTipTextAt(index, value);
		Enumeration elements = menuGroup.getElements();
		while (elements.hasMoreElements()) {
			JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem) elements.nextElement();
			// The matching item takes the new tip and, as its text, the part of the new value
			// after its last separator; the separator is chosen by whether the old tip is a URL.
			if (menuItem.getToolTipText().equals(previousTip)) {
				menuItem.setToolTipText(value);
				menuItem.setText(value.substring((SwingUtil.isUrl(previousTip)
						? value.lastIndexOf('/')
						: value.lastIndexOf(File.separatorChar)) + 1));
				break;
			}
		}
	}


	public final void itemStateChanged(ItemEvent event) {
		// Ignored while stateChanged is marking an item itself.
		if (!handleItemEvents)
			return;
		String tip = ((JRadioButtonMenuItem) event.getItem()).getToolTipText();

		for (int index = 0; index < this.getTabCount(); index++) {
			// Selects the first tab whose tooltip equals the item's, unless it is already
			// selected.
			if (this.getToolTipTextAt(index).equals(tip)) {
				if (this.getSelectedIndex() != index)
					this.setSelectedIndex(index);
				break;
			}
		}
	}


	/**
	 * Aktív fül: TabView frissítése, aktuális összesítő TabView=aktuális
	 * környezet meghatározása.
	 */
	public final void stateChanged(ChangeEvent event) {
		// Index -1 means no tab is selected, as after the last one closes.
		if (this.getSelectedIndex() > -1) {
			TabView sourceComponent = (TabView) this.getSelectedComponent();
			// The selected tab gets focus, is marked not dirty, becomes the application's active
			// tab and supplies the side panel.
			sourceComponent.requestFocus();
			sourceComponent.setDirty(false);
			app.setActiveTab(sourceComponent);
			setSidePanel(sourceComponent);
//a menüben az első egyező elem kiválasztása
			Enumeration elements = menuGroup.getElements();
			while (elements.hasMoreElements()) {
				JRadioButtonMenuItem menuItem
						= (JRadioButtonMenuItem) elements.nextElement();
				if (menuItem.getToolTipText().equals(sourceComponent.getTitle())) {
					if (!menuItem.isSelected()) {
						// The flag is lowered around setSelected so the item event it fires is not
						// handled as a menu choice.
						handleItemEvents = false;
						menuItem.setSelected(true);
						handleItemEvents = true;
					}
					break;
				}
			}
		}
	}


	public final void processMouseEvent(MouseEvent event) {
		// Default handling runs first, so a click still selects its tab before the popup shows.
		super.processMouseEvent(event);
		JPopupMenu popup;
		// Only a click whose modifiers are exactly META_MASK, the mask AWT also reports for the
		// third mouse button, with at least one tab open, shows the application's popup at the
		// click point.
		if (event.getID() == MouseEvent.MOUSE_CLICKED
				&& event.getModifiers() == Event.META_MASK
				&& getComponentCount() > 0) {
			popup = app.getPopupMenu();
			popup.show(event.getComponent(), event.getX(), event.getY());
		}
	}
}
