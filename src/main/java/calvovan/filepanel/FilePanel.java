/*
 * Shows a browsable directory view inside a panel, with a small toolbar, keyboard shortcuts, a
 * per-selection context menu and file-list drop support, and passes file actions (open, compile,
 * run, javadoc, main-file and work-directory settings) to the host TellaNex window. Exactly one
 * DirectoryView, either a FileTree or a ListView, is held in currentView, and nearly every
 * navigation or selection call is forwarded to it, so switchView must have run before any of them.
 * The view choice, home directory and filter flags live in static AppSettings fields, which this
 * panel both reads and writes back. Buttons and menu items share one actionPerformed dispatcher
 * that branches on the event source.
 */
package calvovan.filepanel;

import eltetra.HelpFrame;

import eltetra.JarViewDialog;

import tellanex.AppSettings;

import tellanex.TellaNex;

import tellanex.Messages;

import tellanex.SwingUtil;

import caltetro.ProcessRunner;

import calvovan.ScreenPopupMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * The menu items are created once and reused: showContextMenu re-adds a subset of them to a fresh
 * popup on every right click, so their text, icons and tooltips carry over from the previous popup
 * unless they are set again.
 */
public final class FilePanel extends JPanel implements ActionListener,
		DropTargetListener {
	BorderLayout mainLayout = new BorderLayout();
	JScrollPane scrollPane = new JScrollPane();
	JPanel toolbar = new JPanel();
	FlowLayout toolbarLayout = new FlowLayout();
	/**
	 * Replaced wholesale by createFileFilter, which reads the current AppSettings flags, so a
	 * settings change only takes effect after that method runs again.
	 */
	FileTypeFilter fileFilter;
	DirectoryFilter directoryFilter = new DirectoryFilter();
	/**
	 * Left null by the no-argument constructor; almost every action dereferences it.
	 */
	TellaNex tellaNex;
	/**
	 * Read once when the class loads; isRoot compares paths against it, and goHome falls back to
	 * its last entry.
	 */
	static File[] rootDirs = File.listRoots();
	/**
	 * Null until the first context menu is shown; each showContextMenu call replaces it with a new
	 * popup.
	 */
	ScreenPopupMenu popupMenu;

	JButton upButton = new JButton(TellaNex.upIcon);
	JButton workDirButton = new JButton(TellaNex.workDirIcon);
	JToggleButton treeViewButton = new JToggleButton(
			TellaNex.treeIcon);
	JButton reloadButton = new JButton(TellaNex.reloadIcon);
	/**
	 * Its text becomes the selected file's name; choosing it runs runSelected, just as Enter does.
	 */
	JMenuItem fileNameItem = new JMenuItem("");
	JMenuItem deleteItem = new JMenuItem(TellaNex.deleteIcon);
	JMenuItem viewJarItem = new JMenuItem(TellaNex.jarIcon);
	JMenuItem runJavacItem = new JMenuItem(TellaNex.javaIcon);
	JMenuItem runJavaItem = new JMenuItem(TellaNex.javaIcon);
	JMenuItem runJavacJavaItem = new JMenuItem(TellaNex.javaIcon);
	JMenuItem javadocItem = new JMenuItem(TellaNex.javaIcon);
	JMenuItem appletViewerItem = new JMenuItem(TellaNex.htmlIcon);
	JMenuItem htmlViewItem = new JMenuItem(TellaNex.htmlIcon);
	JMenuItem runSqlItem = new JMenuItem(TellaNex.sqlIcon);
	JMenuItem propertyItem = new JMenuItem();
	JMenuItem newFileItem = new JMenuItem();
	JMenuItem newDirItem = new JMenuItem();
	JMenuItem setMainFileItem = new JMenuItem();
	JMenuItem setWorkDirItem = new JMenuItem();
	JMenuItem filterItem = new JMenuItem();
	JMenu viewMenu = new JMenu();
	JRadioButtonMenuItem listViewItem = new JRadioButtonMenuItem();
	JRadioButtonMenuItem treeViewItem = new JRadioButtonMenuItem();
	ButtonGroup viewGroup = new ButtonGroup();
	/**
	 * The active view; every navigation, selection and focus request is forwarded here, and
	 * switchView is the only place that assigns it.
	 */
	private DirectoryView currentView = null;
	/**
	 * False from the start of switchView until it finishes; clicks on treeViewButton are ignored
	 * while it is false, which also covers the time before the first view exists.
	 */
	private boolean ready = false;

	/**
	 * tellaNex stays null here; any exception from initUi is printed rather than thrown, so the
	 * panel can come back partly built.
	 */
	public FilePanel() {
		try {
			initUi();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public FilePanel(TellaNex tellaNex) {
		this.tellaNex = tellaNex;

		try {
			initUi();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * The order matters: the filter is made before the first view, switchView must set currentView
	 * before goHome forwards changeDirectory to it, and the listeners are attached only once the
	 * initial view and directory are in place.
	 */
	private void initUi() throws Exception {
		setLayout(mainLayout);

		viewMenu.add(treeViewItem);
		viewMenu.add(listViewItem);
		upButton.setRequestFocusEnabled(false);
		workDirButton.setRequestFocusEnabled(false);
		treeViewButton.setRequestFocusEnabled(false);
		reloadButton.setRequestFocusEnabled(false);
		toolbar.add(upButton);
		toolbar.add(workDirButton);
		toolbar.add(treeViewButton);
		toolbar.add(reloadButton);

		// Zero margins and a zero minimum size keep the toolbar buttons tight around their icons.
		Insets margin = new Insets(0, 0, 0, 0);

		upButton.setMargin(margin);
		workDirButton.setMargin(margin);
		treeViewButton.setMargin(margin);
		reloadButton.setMargin(margin);

		Dimension size = new Dimension(0, 0);

		upButton.setMinimumSize(size);
		workDirButton.setMinimumSize(size);
		treeViewButton.setMinimumSize(size);
		reloadButton.setMinimumSize(size);
		toolbar.setLayout(toolbarLayout);
		// Left-aligned with 1-pixel gaps, so the four buttons sit in a compact row at the top.
		toolbarLayout.setAlignment(FlowLayout.LEFT);
		toolbarLayout.setHgap(1);
		toolbarLayout.setVgap(1);
		add(scrollPane, BorderLayout.CENTER);
		add(toolbar, BorderLayout.NORTH);
		// The file filter is built before the first view is created.
		createFileFilter();
		// A shared ButtonGroup keeps the tree and list menu items mutually exclusive.
		treeViewItem.getModel().setGroup(viewGroup);
		listViewItem.getModel().setGroup(viewGroup);
		// Builds the first view from the saved preference; since currentView is still null, there
		// is no previous directory to carry over.
		switchView(AppSettings.filePanelTree);
		goHome();
		upButton.addActionListener(this);
		workDirButton.addActionListener(this);
		treeViewButton.addActionListener(this);
		reloadButton.addActionListener(this);
		fileNameItem.addActionListener(this);
		viewJarItem.addActionListener(this);
		runJavaItem.addActionListener(this);
		runJavacItem.addActionListener(this);
		runJavacJavaItem.addActionListener(this);
		javadocItem.addActionListener(this);
		appletViewerItem.addActionListener(this);
		htmlViewItem.addActionListener(this);
		runSqlItem.addActionListener(this);
		propertyItem.addActionListener(this);
		newFileItem.addActionListener(this);
		setMainFileItem.addActionListener(this);
		setWorkDirItem.addActionListener(this);
		newDirItem.addActionListener(this);
		deleteItem.addActionListener(this);
		filterItem.addActionListener(this);
		treeViewItem.addActionListener(this);
		listViewItem.addActionListener(this);
		// Sets every menu text and tooltip from Messages; the item constructors above give most of
		// them icons only.
		localizeMenus();
	}

	/**
	 * Lokalizál.
	 */
	public final void localizeMenus() {
		// Also resets the run-item texts that updateItemsFor later edits with the selected file
		// name, so calling this again restores the localized base texts.
		viewJarItem.setText(Messages.get("FileBrowser.JarZipView"));
		runJavacItem.setText(Messages.get("Run.Javac"));
		runJavaItem.setText(Messages.get("Run.Java"));
		runJavacJavaItem.setText(Messages.get("Run.JavacJava"));
		javadocItem.setText(Messages.get("Run.JavadocHtml"));
		appletViewerItem.setText(Messages.get("Run.Appletviewer"));
		htmlViewItem.setText(Messages.get("Run.Htmlview"));
		runSqlItem.setText(Messages.get("Run.SQL"));
		propertyItem.setText(Messages.get("FileBrowser.Property"));
		newFileItem.setText(Messages.get("File.New"));
		newDirItem.setText(Messages.get("FileBrowser.NewDir"));
		setMainFileItem.setText(Messages.get("FileBrowser.SetMainFile"));
		setWorkDirItem.setText(Messages.get("FileBrowser.SetWorkDir"));
		filterItem.setText(Messages.get("FileBrowser.Filter"));
		viewMenu.setText(Messages.get("FileBrowser.Output"));
		listViewItem.setText(Messages.get("FileBrowser.List"));
		treeViewItem.setText(Messages.get("FileBrowser.Tree"));
		upButton.setToolTipText(Messages.get("FileBrowser.Up"));
		workDirButton.setToolTipText(Messages.get("FileBrowser.WorkDir"));
		treeViewButton.setToolTipText(Messages.get("FileBrowser.TreeView"));
		reloadButton.setToolTipText(Messages.get("FileBrowser.Reload"));
	}

	/**
	 * Modifiers are compared with ==, so a shortcut fires only for exactly that one modifier;
	 * Ctrl+Alt+Enter matches neither the Alt nor the Ctrl test and falls through to runSelected.
	 * Home with no modifier does nothing, and Delete without Ctrl opens the selection with
	 * maximumLength true instead of deleting it.
	 */
	protected final void processKeyEvent(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			if ((e.getKeyCode() == KeyEvent.VK_ENTER)
					|| (e.getKeyCode() == KeyEvent.VK_SPACE)) {
				if (e.getModifiers() == InputEvent.ALT_MASK) {
					setMainFilePath(currentView.getSelectedPath());
				} else if (e.getModifiers() == InputEvent.CTRL_MASK) {
					selectEntry(currentView.getSelectedName());
				} else {
					runSelected();
				}
			} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				goUp();
			} else if (e.getKeyCode() == KeyEvent.VK_HOME) {
				if (e.getModifiers() == InputEvent.CTRL_MASK) {
					goHome();
				} else if (e.getModifiers() == InputEvent.ALT_MASK) {
					setWorkDirPath(currentView.getCurrentDirectory().getPath());
				}
			} else if (e.getKeyCode() == KeyEvent.VK_INSERT) {
				if (e.getModifiers() == InputEvent.CTRL_MASK) {
					createNewDirectory();
				} else {
					createNewFile();
				}
			} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				if (e.getModifiers() == InputEvent.CTRL_MASK) {
					deleteFile(new File(currentView.getSelectedPath()));
				} else {
					openFile(currentView.getSelectedPath(), true);
				}
			}
		}
	}

	/**
	 * Passes each file-type flag from AppSettings, plus the custom pattern string, to a new
	 * FileTypeFilter.
	 */
	final void createFileFilter() {
		fileFilter = new FileTypeFilter(AppSettings.filePanelAllFiles,
				AppSettings.filePanelAllKnownFiles, AppSettings.filePanelJava,
				AppSettings.filePanelJavaBak, AppSettings.filePanelClass,
				AppSettings.filePanelJarZip, AppSettings.filePanelHtml,
				AppSettings.filePanelSql, AppSettings.filePanelTxt,
				AppSettings.filePanelImage, AppSettings.filePanelAttachment,
				AppSettings.filePanelCustom, AppSettings.filePanelCustomString);
	}

	/**
	 * Swaps between tree and list display while keeping the directory: for example, switching from
	 * a tree showing /home/x to a list creates a new ListView, installs it in the viewport and
	 * then changes it to /home/x. The new choice is written to AppSettings.filePanelTree and
	 * flagged as modified.
	 */
	private void switchView(boolean showTree) {
		ready = false;

		File directory = null;

		if (currentView != null) {
			directory = currentView.getCurrentDirectory();
		}

		Component newView;
		AbstractButton viewItem;

		if (showTree) {
			newView = new FileTree(this, tellaNex.statusLabel);
			viewItem = treeViewItem;
		} else {
			newView = new ListView(this, tellaNex.statusLabel);
			viewItem = listViewItem;
		}

		viewItem.setSelected(true);
		// The drop target is given this panel as its listener, so files dropped onto either kind
		// of view are handled by drop below.
		newView.setDropTarget(new DropTarget(this, this));
		treeViewButton.setSelected(showTree);
		currentView = (DirectoryView) newView;
		// Adding to the viewport replaces the view it showed before, so the old DirectoryView
		// drops out of the display.
		scrollPane.getViewport().add(newView, null);
		currentView.requestFocus();

		// Only after the new view is installed does it receive the old directory; on the first
		// call directory is null and goHome chooses one afterwards.
		if (directory != null) {
			currentView.changeDirectory(directory);
		}

		AppSettings.filePanelTree = showTree;
		AppSettings.markModified();
		ready = true;
	}

	/**
	 * Az aktuális könyvtár.
	 *
	 * @return az aktuális könyvtár
	 */
	public final File getCurrentDirectory() {
		return currentView.getCurrentDirectory();
	}

	/**
	 * Menu texts get the bare file name and tooltips the full path. SwingUtil.insertInsideQuotes
	 * is applied to each item's current text, which localizeMenus sets.
	 */
	private void updateItemsFor(File selectedFile) {
		final String fileNameText = selectedFile.getName();

		fileNameItem.setText(fileNameText);
		runJavacItem.setText(SwingUtil.insertInsideQuotes(
				runJavacItem.getText(), fileNameText));
		runJavaItem.setText(SwingUtil.insertInsideQuotes(runJavaItem.getText(),
				fileNameText));
		runJavacJavaItem.setText(SwingUtil.insertInsideQuotes(
				runJavacJavaItem.getText(), fileNameText));
		javadocItem.setText(SwingUtil.insertInsideQuotes(javadocItem.getText(),
				fileNameText));
		appletViewerItem.setText(SwingUtil.insertInsideQuotes(
				appletViewerItem.getText(), fileNameText));
		htmlViewItem.setText(SwingUtil.insertInsideQuotes(htmlViewItem
				.getText(), fileNameText));
		runSqlItem.setText(SwingUtil.insertInsideQuotes(runSqlItem.getText(),
				fileNameText));
		fileNameItem.setToolTipText(selectedFile.getPath());
		runJavacItem.setToolTipText(selectedFile.getPath());
		runJavaItem.setToolTipText(selectedFile.getPath());
		runJavacJavaItem.setToolTipText(selectedFile.getPath());
		javadocItem.setToolTipText(selectedFile.getPath());
		appletViewerItem.setToolTipText(selectedFile.getPath());
		htmlViewItem.setToolTipText(selectedFile.getPath());
		runSqlItem.setToolTipText(selectedFile.getPath());
		viewJarItem.setToolTipText(selectedFile.getPath());
		propertyItem.setToolTipText(selectedFile.getPath());
	}

	/**
	 * The popup is not part of the panel's component tree while hidden, so it has to be refreshed
	 * here by hand when the look and feel changes. The catch absorbs failures such as the call
	 * JPanel's constructor makes before popupMenu has been assigned.
	 */
	public final void updateUI() {
		super.updateUI();

		try {
			SwingUtilities.updateComponentTreeUI(popupMenu);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Mutasza a menüket
	 *
	 * @param selectedFile a fájl
	 * @param e mouse
	 */
	public final void showContextMenu(File selectedFile, MouseEvent e) {
		popupMenu = new ScreenPopupMenu();
		popupMenu.removeAll();

		if ((selectedFile != null) && !isRoot(selectedFile)) {
			deleteItem.setToolTipText(selectedFile.getPath());
			// The work-directory item acts on the current directory, not the selection, so its
			// tooltip shows that path.
			setWorkDirItem.setToolTipText(currentView.getCurrentDirectory().getPath());

			if (selectedFile.isFile()) {
				updateItemsFor(selectedFile);
				fileNameItem.setIcon(iconFor(selectedFile));
				setMainFileItem.setToolTipText(selectedFile.getPath());
				popupMenu.add(fileNameItem);

				String fileName;

				// Matching is on the lowercased name, so "Main.JAVA" and the backup name
				// "Main.java~" both receive the four Java items.
				if ((fileName = selectedFile.getName().toLowerCase()).endsWith(
						".java")
						|| fileName.endsWith(".jav")
						|| fileName.endsWith(".java~")) {
					runJavaItem.setIcon(TellaNex.javaIcon);
					popupMenu.add(runJavacItem);
					popupMenu.add(runJavaItem);
					popupMenu.add(runJavacJavaItem);
					popupMenu.add(javadocItem);
				} else if (fileName.endsWith(".class")
						|| fileName.endsWith(".cla")) {
					runJavaItem.setIcon(TellaNex.classIcon);
					popupMenu.add(runJavaItem);
				} else if (fileName.endsWith(".jar")) {
					popupMenu.add(viewJarItem);
				} else if (fileName.endsWith(".html")
						|| fileName.endsWith(".htm")) {
					popupMenu.add(appletViewerItem);
					popupMenu.add(htmlViewItem);
				} else if (fileName.endsWith(".sql")) {
					popupMenu.add(runSqlItem);
				}

				popupMenu.add(propertyItem);
				popupMenu.addSeparator();
				popupMenu.add(newFileItem);
				popupMenu.add(newDirItem);
				popupMenu.addSeparator();
				popupMenu.add(setMainFileItem);
				popupMenu.add(setWorkDirItem);
				popupMenu.addSeparator();
				deleteItem.setText(Messages.get("FileBrowser.FileDel"));
				popupMenu.add(deleteItem);
				popupMenu.addSeparator();
			} else if (selectedFile.isDirectory()) {
				// updateItemsFor runs only for files, so the directory case sets the properties
				// tooltip itself.
				popupMenu.add(propertyItem);
				propertyItem.setToolTipText(selectedFile.getPath());
				popupMenu.addSeparator();
				popupMenu.add(newFileItem);
				popupMenu.add(newDirItem);
				popupMenu.addSeparator();
				popupMenu.add(setWorkDirItem);
				popupMenu.addSeparator();
				deleteItem.setText(Messages.get("FileBrowser.DirDel"));
				popupMenu.add(deleteItem);
				popupMenu.addSeparator();
			}
		} else {
			popupMenu.add(newFileItem);
			popupMenu.add(newDirItem);
			popupMenu.addSeparator();
		}

		popupMenu.add(filterItem);
		// The view items are added again because the view menu may have lost them when an
		// earlier popup was built.
		viewMenu.add(treeViewItem);
		viewMenu.add(listViewItem);
		popupMenu.add(viewMenu);
		// The new popup is brought up to the current look and feel, packed, and shown at the mouse
		// position relative to the component that was clicked.
		SwingUtilities.updateComponentTreeUI(popupMenu);
		popupMenu.pack();
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Kiválaszt.
	 *
	 * @param fileName a fájl
	 */
	public final void selectEntry(String fileName) {
		currentView.selectItem(fileName);
	}

	/**
	 * Frissít.
	 */
	public final void reload() {
		currentView.restoreSelection();
	}

	/**
	 * Returns the view's result unchanged; drop uses it to decide whether to select an entry
	 * afterwards.
	 */
	public final boolean changeDirectory(File newDirectory) {
		return currentView.changeDirectory(newDirectory);
	}

	private void goUp() {
		currentView.goToParent();
	}

	/**
	 * Falls back in three steps: the saved AppSettings.homeDir, then the JVM's user.dir
	 * (defaulting to "/"), then the last filesystem root. For example, if the saved home was
	 * deleted, the process start directory is shown instead.
	 */
	private void goHome() {
		File dir;

		if (!(dir = new File(AppSettings.homeDir)).exists()) {
			dir = new File(System.getProperties().getProperty("user.dir", "/"));
		}

		if (!dir.exists()) {
			dir = new File(rootDirs[rootDirs.length - 1].getPath());
		}

		changeDirectory(dir);
	}

	/**
	 * Igaz ha root
	 *
	 * @param file a fájl
	 * @return igaz ha root
	 */
	public static boolean isRoot(File file) {
		for (int i = 0; i < rootDirs.length; ++i) {
			if (rootDirs[i].getPath().equals(file.getPath())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Visszaadja az ikont
	 *
	 * @param file a fájl
	 * @return az ikon
	 */
	public static Icon iconFor(File file) {
		if (isRoot(file)) {
			return TellaNex.driveIcon;
		} else if (!file.exists()) {
			return TellaNex.missingFileIcon;
		} else if (file.isDirectory()) {
			return TellaNex.folderIcon;
		} else {
			String fileName;

			if ((fileName = file.getName().toLowerCase()).endsWith(".java")
					|| fileName.endsWith(".jav")) {
				return TellaNex.javaIcon;
			} else if (fileName.endsWith(".html") || fileName.endsWith(".htm")) {
				return TellaNex.htmlIcon;
			} else if (fileName.endsWith(".sql")) {
				return TellaNex.sqlIcon;
			} else if (fileName.endsWith(".txt") || fileName.endsWith(".bat")
					|| fileName.endsWith(".ini")) {
				return TellaNex.textIcon;
			} else if (fileName.endsWith(".jar") || fileName.endsWith(".zip")) {
				return TellaNex.jarIcon;
			} else if (fileName.endsWith(".class")) {
				return TellaNex.classIcon;
			} else if (fileName.endsWith(".au") || fileName.endsWith(".rmf")
					|| fileName.endsWith(".aif") || fileName.endsWith(".aiff")
					|| fileName.endsWith(".wav") || fileName.endsWith(".mid")) {
				return TellaNex.audioIcon;
			} else if (fileName.endsWith(".gif") || fileName.endsWith(".png")
					|| fileName.endsWith(".jpg") || fileName.endsWith(".jpe")
					|| fileName.endsWith(".jpeg")) {
				return TellaNex.imageIcon;
			}

			return TellaNex.plainFileIcon;
		}
	}

	/**
	 * Visszaadja a kijelölt elem útvonalát.
	 *
	 * @return a kijelölt elem útvonala
	 */
	private String getSelectedPath() {
		return currentView.getSelectedPath();
	}

	/**
	 * A cancelled dialog returns null and nothing happens. An existing name only brings up an
	 * error dialog; otherwise the directory is created inside the current directory and selected
	 * by name in the view.
	 */
	private void createNewDirectory() {
		File parentDir = currentView.getCurrentDirectory();
		String newDirText;

		if ((newDirText = JOptionPane.showInputDialog(tellaNex, Messages.get(
				"FileBrowser.NewDirText"), Messages.get("FileBrowser.NewDirTitle"),
				JOptionPane.QUESTION_MESSAGE)) != null) {
			File newDirectory;

			if ((newDirectory = new File(parentDir, newDirText)).exists()) {
				JOptionPane.showConfirmDialog(tellaNex, Messages.format(
						"FileBrowser.WarningNewDirText", newDirText,
						newDirectory.getAbsolutePath()), Messages.get(
						"FileBrowser.WarningNewDirTitle"),
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			} else {
				newDirectory.mkdir();
				selectEntry(newDirText);
			}
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete removes only empty
	 * directories. A symbolic link is deleted itself, never what it points to.
	 */
	private void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isFile() || Files.isSymbolicLink(file.toPath())) {
				file.delete();
			} else {
				// listFiles returns null when a directory cannot be read; its children are then
				// skipped and the delete of the directory fails.
				final File[] children = file.listFiles();

				for (int i = 0; children != null && i < children.length; i++) {
					deleteRecursively(children[i]);
				}

				file.delete();
			}
		}
	}

	/**
	 * Beállítja a főfájlt.
	 *
	 * @param aPath az útvonal
	 */
	public final void setMainFilePath(String aPath) {
		setMainFile(new File(aPath));
	}

	/**
	 * Anything other than an existing regular file is silently ignored, with no status message.
	 */
	private void setMainFile(File file) {
		if (file.exists() && file.isFile()) {
			tellaNex.setMainFile(file.getPath());
			tellaNex.statusLabel.setText(Messages.format(
					"FileBrowser.SetMainFileOk", file.getPath()));
		}
	}

	private void setWorkDirPath(String aPath) {
		setWorkDir(new File(aPath));
	}

	/**
	 * The new home directory is saved to settings at once, and the work-directory button is
	 * disabled afterwards.
	 */
	private void setWorkDir(File aFile) {
		if (aFile.exists() && aFile.isDirectory()) {
			AppSettings.homeDir = aFile.getPath();
			AppSettings.saveSettingsIfChanged();
			workDirButton.setEnabled(false);
			tellaNex.statusLabel.setText(Messages.format(
					"FileBrowser.SetWorkDirOk", aFile.getPath()));
		}
	}

	/**
	 * Delegates to the host window; the current directory is not passed along.
	 */
	private void createNewFile() {
		tellaNex.newFile();
	}

	/**
	 * Megnyitja a kijelölt fájlt, jar esetén futtatja.
	 */
	public final void runSelected() {
		File selectedFile = null;

		if ((selectedFile = new File(currentView.getSelectedPath())).exists()
				&& selectedFile.isFile()) {
			String fileName;

			if ((fileName = currentView.getSelectedName().toLowerCase())
					.endsWith(".jar")) {
				String[] javaEnvArray = new String[1];
				// Only the first run argument is added, split at whitespace; for example javaPath
				// "java", file "app.jar" and arguments ["-v"] give "java", "-jar", "app.jar", "-v".
				// Each is one argument to exec, so a name with spaces stays whole.
				Vector javaExecuteCommand = new Vector();
				javaExecuteCommand.add(String.valueOf(AppSettings.javaPath));
				javaExecuteCommand.add("-jar");
				javaExecuteCommand.add(currentView.getSelectedName());
				tellaNex.runArguments(javaExecuteCommand);

				// For example, a classPath of "lib/a.jar" gives the single entry
				// "CLASSPATH=lib/a.jar"; when classPathFromOs is set, null is passed instead of
				// this array.
				javaEnvArray[0] = String.valueOf(new StringBuffer(
						"CLASSPATH=").append(AppSettings.classPath));

				String[] javaEnv = javaEnvArray;

				if (AppSettings.classPathFromOs) {
					javaEnv = null;
				}

				new ProcessRunner((String[]) javaExecuteCommand.toArray(new String[0]), javaEnv, fileName,
						selectedFile.getParent(), selectedFile
								.getAbsolutePath(), selectedFile
								.getAbsolutePath(), tellaNex.runningMenu,
						tellaNex.statusLabel, tellaNex.outputTabs, tellaNex);
			} else {
				tellaNex.openFileAtLine(selectedFile.getAbsolutePath(), -1);
				currentView.requestFocus();
			}
		} else {
			// Only non-existence is reported; a path that exists but is a directory falls through
			// without a message.
			if (!selectedFile.exists()) {
				tellaNex.statusLabel.setText(Messages.format(
						"FileBrowser.Unknown", selectedFile.getAbsolutePath()));
				JOptionPane.showMessageDialog(tellaNex, Messages.format(
						"FileBrowser.WarningUnknownText", selectedFile
								.getAbsolutePath()), Messages
						.get("FileBrowser.WarningUnknownTitle"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Every deletion asks for confirmation first. A file that is open in the editor is refused; a
	 * non-empty directory needs a second confirmation and is then removed recursively; an empty
	 * directory is deleted directly. The view reloads after any confirmed attempt.
	 */
	public final void deleteFile(File fileToDelete) {
		String fileTypeName = Messages
				.get(fileToDelete.isFile() ? "FileBrowser.file"
						: "FileBrowser.dir");
		String dialogText = Messages.format("FileBrowser.DeleteText", fileTypeName,
				fileToDelete.getAbsolutePath());
		String[] dialogOptions = new String[2];

		dialogOptions[0] = Messages.get("Yes");
		dialogOptions[1] = Messages.get("Cancel");

		if (JOptionPane.showOptionDialog(tellaNex, dialogText,
				Messages.format("FileBrowser.DeleteTitle", fileTypeName),
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				dialogOptions, dialogOptions[0]) == 0) {
			if (fileToDelete.isFile()) {
				if (tellaNex.isFileOpen(fileToDelete.getPath())) {
					JOptionPane.showMessageDialog(tellaNex, Messages.format(
							"FileBrowser.WarningDeleteText", fileToDelete
									.getAbsolutePath()), Messages
							.get("FileBrowser.WarningDeleteTitle"),
							JOptionPane.ERROR_MESSAGE);
				} else {
					fileToDelete.delete();
				}
			} else {
				// list returns null for a directory that cannot be read, which takes the plain
				// delete branch.
				String[] files = fileToDelete.list();

				if ((files != null) && (files.length > 0)) {
					String dialogText2 = Messages.format(
							"FileBrowser.WarningDirDeleteText", fileToDelete
									.getAbsolutePath());
					String[] dialogOptions2 = new String[2];

					dialogOptions2[0] = Messages.get("Yes");
					dialogOptions2[1] = Messages.get("Cancel");

					if (JOptionPane.showOptionDialog(tellaNex,
							dialogText2, Messages.get(
									"FileBrowser.WarningDirDeleteTitle"),
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, dialogOptions2,
							dialogOptions2[0]) == 0) {
						deleteRecursively(fileToDelete);
					}
				} else {
					fileToDelete.delete();
				}
			}

			reload();
		}
	}

	/**
	 * Megnyit egy fájlt
	 *
	 * @param fileName a fájl
	 */
	public final void openFile(String fileName, boolean maximumLength) {
		File selectedFile;

		if ((selectedFile = new File(fileName)).exists()
				&& selectedFile.isFile()) {
			tellaNex.openFile(fileName, maximumLength);
			currentView.requestFocus();
		}
	}

	/**
	 * Kéri a fókuszt.
	 */
	public final void requestFocus() {
		currentView.requestFocus();
	}

	/**
	 * No drag feedback is given; acceptance is decided only when the drop happens.
	 */
	public final void dragEnter(DropTargetDragEvent dtde) {
	}

	public final void dragOver(DropTargetDragEvent dtde) {
	}

	public final void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public final void dragExit(DropTargetEvent dte) {
	}

	/**
	 * Only Java file lists are accepted, and the drop is reported complete before the files are
	 * processed. Each file changes the view to its parent directory and selects it by name; for a
	 * directory, the view enters it and selects an entry with the directory's own name. The loop
	 * stops at the first path that does not exist, so earlier entries stay applied and the view
	 * ends on the last one handled.
	 */
	public final void drop(DropTargetDropEvent dtde) {
		try {
			Transferable tr;

			if ((tr = dtde.getTransferable()).isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

				List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
				dtde.getDropTargetContext().dropComplete(true);

				Iterator iterator = fileList.iterator();

				while (iterator.hasNext()) {
					File file;

					if (!(file = new File(iterator.next().toString())).exists()) {
						break;
					} else {
						final String fileName = file.getName();

						if (file.isFile()) {
							file = file.getParentFile();
						}

						if (changeDirectory(file)) {
							selectEntry(fileName);
						}
					}
				}
			} else {
				dtde.rejectDrop();
			}
		} catch (IOException ioe) {
			dtde.rejectDrop();
		} catch (UnsupportedFlavorException ufe) {
			dtde.rejectDrop();
		}
	}

	/**
	 * Kezeli a gombok és menüpontok eseményeit.
	 *
	 * @param e az event
	 */
	public final void actionPerformed(ActionEvent e) {
		Object source;

		if ((source = e.getSource()) == upButton) {
			goUp();
		} else if (source == workDirButton) {
			goHome();
		} else if (source == treeViewButton) {
			// Ignored while a view switch is in progress or before the first view exists.
			if (ready) {
				switchView(treeViewButton.isSelected());
			}
		} else if (source == reloadButton) {
			reload();
		} else if (source == treeViewItem) {
			// The radio items fire when deselected as well, so only the item that became selected
			// triggers a switch.
			if (treeViewItem.isSelected()) {
				switchView(true);
			}
		} else if (source == listViewItem) {
			if (listViewItem.isSelected()) {
				switchView(false);
			}
		} else if (source == setMainFileItem) {
			setMainFile(new File(currentView.getSelectedPath()));
		} else if (source == setWorkDirItem) {
			setWorkDir(currentView.getCurrentDirectory());
		} else if (source == fileNameItem) {
			runSelected();
		}

		if (source == viewJarItem) {
			(new JarViewDialog(tellaNex, 3,
					getSelectedPath())).setVisible(true);
		} else if (source == runJavacItem) {
			tellaNex.compile(getSelectedPath());
		} else if (source == runJavaItem) {
			tellaNex.run(getSelectedPath(), true);
		} else if (source == runJavacJavaItem) {
			// The run happens only if compile reports success.
			if (tellaNex.compile(getSelectedPath())) {
				tellaNex.run(getSelectedPath(), true);
			}
		} else if (source == javadocItem) {
			tellaNex.javadoc(getSelectedPath());
		} else if (source == appletViewerItem) {
			// The applet viewer item calls run with true, just like the plain run item; the SQL
			// item below passes false.
			tellaNex.run(getSelectedPath(), true);
		} else if (source == htmlViewItem) {
			new HelpFrame(tellaNex.helpViewer, getSelectedPath());
		} else if (source == runSqlItem) {
			tellaNex.run(getSelectedPath(), false);
		} else if (source == propertyItem) {
			new FilePropertyDialog(tellaNex, new File(getSelectedPath()));
		} else if (source == newFileItem) {
			createNewFile();
		} else if (source == newDirItem) {
			createNewDirectory();
		} else if (source == deleteItem) {
			deleteFile(new File(getSelectedPath()));
		} else if (source == filterItem) {
			new FilterDialog(tellaNex, this);
		}
	}
}
