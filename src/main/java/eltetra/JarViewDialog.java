/*
 * Modal dialog that shows the entries of a jar or zip archive as a tree of path segments. The user
 * picks one by tree selection or by typing a dotted name into the class combo. Modes 1 and 2 read
 * the archive at AppSettings.javaSrcJarPath: mode 1 opens or analyzes the chosen class, and mode 2
 * returns its name from chooseClass. Mode 3 browses the archive at zipPath and can only open.
 * loadTree builds the tree once per path and keeps the model in static caches shared by later
 * dialogs; openSelectedClass and findEntry map a dotted selection back to an archive entry and
 * hand a jar: URL to the owner.
 */
package eltetra;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Az osztál-böngésző dialógusa
 */

final public class JarViewDialog extends JDialog
        implements ActionListener, TreeSelectionListener,
        KeyListener, ItemListener
{

    /**
     * Path whose tree sits in cachedJarModel; loadTree reuses that model while the source-archive
     * setting still equals it.
     */
    private static String lastJarPath = null; // lastJarPath = elõzõ jarfájl teljes elérési útja
    private static DefaultTreeModel cachedJarModel = null;
    /**
     * Same cache pair for mode 3. zipPath is static and overwritten by each mode 3 constructor, so
     * it holds the archive of the most recent mode 3 dialog.
     */
    private static String lastZipPath = null, zipPath = null;
    private static DefaultTreeModel cachedZipModel = null;
    private int mode = 1; // 1=megnyitás/elemzés, 2=osztály kiválasztása, 3=zip fájl böngészése
    /**
     * Dotted path of the last selected leaf, e.g. java.lang.String.java. Mode 3 opens from this
     * because its dialog shows no class combo.
     */
    private String selectedClass = "";
    JPanel contentPanel = new JPanel();
    BorderLayout borderLayout = new BorderLayout();
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton();
    JButton openButton = new JButton();
    JButton analyzeButton = new JButton();
    JButton cancelButton = new JButton();
    JScrollPane treeScroll = new JScrollPane();
    JTree tree = new JTree();
    /**
     * Placeholder root; loadTree replaces it with a cached root or the src child, and chooseClass
     * and the add button start their node paths from it.
     */
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
    DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    private TellaNex owner;
    /**
     * Reopened by openJar for each load or open and closed after use.
     */
    private JarFile jarFile = null;  // a jar, melyet kiváasztott
    private boolean confirmed = false;
    JPanel northPanel = new JPanel();
    JPanel comboPanel = new JPanel();
    JComboBox classCombo = new JComboBox();
    JLabel classLabel = new JLabel();
    GridBagLayout gridBag = new GridBagLayout();
    BorderLayout northLayout = new BorderLayout();
    JButton helpButton = new JButton();
    JButton addButton = new JButton();

    /**
     * Static like the caches, and set with the jar tree of modes 1 and 2. It is "src/" when the
     * top-level src folder became that tree's root, and "" otherwise. openSelectedClass puts it in
     * front of entry names so the root it removed is added back.
     */
    private static String currentPrefix = ""; // pl.  "src/"

    /**
     * Konstruktor
     *
     * @param parent    a Mainframe
     * @param mode      a mûvelet modjaja
     * @param zipPath   a zip fájl neve, ha van
     */
    public JarViewDialog(TellaNex parent, int mode, String zipPath)
    {
        this(parent, mode, parent, zipPath);
    }

    /**
     * Konstruktor
     *
     * @param parent a TellaNex pointere
     * @param mode   a mûvelet modjaja
     * @param owner  a TellaNex (ugyanaz, mint a parent)
     * @param zipPath = ha jar fájl neve van
     */
    public JarViewDialog(TellaNex parent, int mode, JFrame owner, String zipPath)
    {
        // Modal, so setVisible(true) blocks the caller until a handler hides the dialog.
        super(owner, true);
        this.owner = parent;
        this.mode = mode;
        // The wait cursor spans the archive scan in loadTree and is reset in finally even if
        // building fails.
        if (parent != null)
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Fills the combo history before the layout is built.
        restoreSettings();
        if (mode == 1 || mode == 2)
            setTitle(Messages.getString("ClassBrowserDialog.JarTitle"));
        else if (mode == 3)
        {
            setTitle(Messages.getString("ClassBrowserDialog.ZipTitle"));
            JarViewDialog.zipPath = zipPath;
        }
        try
        {
            buildLayout();
            pack();
            Dimension d = getSize();
            // The width is fixed at 380 pixels while the packed height is kept.
            d.width = 380;
            setSize(d);
            setLocationRelativeTo(parent);
        } catch (Exception err)
        {
            err.printStackTrace();
        } finally
        {
            if (parent != null)
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Konstruktor
     */
    public JarViewDialog()
    {
        this(null, 1, null);
    }

    /**
     * Az ablak elemeinek és eseményeinek létrehzása
     */
    private void buildLayout() throws Exception
    {
        contentPanel.setLayout(borderLayout);
        Messages.setButtonText(okButton, "Ok");
        Messages.setButtonText(openButton, "ClassBrowserDialog.Open");
        Messages.setButtonText(analyzeButton, "ClassBrowserDialog.Analyze");
        Messages.setButtonText(cancelButton, "Cancel");
        addButton.setIcon(TellaNex.findIcon);
        addButton.setMargin(new Insets(0, 0, 0, 0));
        addButton.addActionListener(this);
        helpButton.setIcon(TellaNex.helpIcon);
        helpButton.setMargin(new Insets(0, 0, 0, 0));
        helpButton.addActionListener(this);
        okButton.addActionListener(this);
        openButton.addActionListener(this);
        analyzeButton.addActionListener(this);
        cancelButton.addActionListener(this);
        classCombo.setEditable(true);
        classCombo.getEditor().getEditorComponent().addKeyListener(this);
        classCombo.addItemListener(this);
        classLabel.setText(Messages.getString("ClassBrowserDialog.ClassName"));
        comboPanel.setLayout(gridBag);
        northPanel.setLayout(northLayout);
        getContentPane().add(contentPanel);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        // Mode 2 offers only OK, mode 1 Open and Analyze, and mode 3 only Open. Mode 3 also gets
        // no north panel, so its class combo is never shown.
        if (mode == 2)
        {
            buttonPanel.add(okButton, null);
            contentPanel.add(northPanel, java.awt.BorderLayout.NORTH);
        }
        else if (mode == 1)
        {
            buttonPanel.add(openButton, null);
            buttonPanel.add(analyzeButton, null);
            contentPanel.add(northPanel, java.awt.BorderLayout.NORTH);
        }
        else if (mode == 3)
        {
            buttonPanel.add(openButton, null);
        }
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(helpButton, null);
        contentPanel.add(treeScroll, java.awt.BorderLayout.CENTER);
        northPanel.add(classLabel, java.awt.BorderLayout.WEST);
        northPanel.add(comboPanel, java.awt.BorderLayout.CENTER);
        comboPanel.add(classCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        northPanel.add(addButton, java.awt.BorderLayout.EAST);
        treeScroll.getViewport().add(tree, null);
        tree.setCellRenderer(new FileTreeCellRenderer());
        tree.setLargeModel(true);
        tree.setModel(treeModel);
        tree.setScrollsOnExpand(true);
        tree.setRootVisible(false);
        // This expands the empty placeholder root; loadTree expands the real root again after
        // installing its model.
        tree.expandPath(new TreePath(new Object[]{rootNode}));
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode
                (TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        rootNode.setAllowsChildren(true);
        // Runs last, after the renderer and listener are set, and may replace both treeModel and
        // rootNode.
        loadTree();
    }

    /**
     * Beállítások lehívása
     */
    private void restoreSettings()
    {
        SwingUtil.setComboItems(classCombo, AppSettings.classBrowserPaths);
    }

    /**
     * Beállítások elmentése
     */
    private void saveSettings()
    {
        // Stores the current combo text in its history and persists the settings; called on OK,
        // Open and Analyze, but not on Cancel.
        SwingUtil.rememberComboText(classCombo);
        AppSettings.classBrowserPaths = SwingUtil.getComboItems(classCombo);
        AppSettings.saveSettingsIfChanged();
    }

    /**
     * Megvész az osztály neve, ha az OK-t nyomta
     *
     * @param simpleName ha false, a ".java" kiterjesztést levágja
     * @return           a kiválasztott osztálynév, vagy null, ha nem az OK-t nyomta
     */
    public final String chooseClass(boolean simpleName, String initialClass)
    {
        confirmed = false;
        // initialClass must not be null. A dotted name such as java.lang.String is split into a
        // node path under rootNode. '.java' is appended to the last name so it matches the leaf
        // String.java built from the archive entry, and the tree then selects that path.
        if (!initialClass.equals(""))
        {
            Vector v = SwingUtil.splitToTreeNodes(initialClass, '.', false);
            v.insertElementAt(rootNode, 0);
            DefaultMutableTreeNode defnode = (DefaultMutableTreeNode) v.lastElement();
            String s = defnode.getUserObject().toString();
            defnode.setUserObject(s + ".java");
            SwingUtil.selectTreePath(tree, v);
            updateTooltip();
        }
        // Blocks until OK, Cancel, Escape or closing the window hides the dialog.
        setVisible(true);
        String c = SwingUtil.getComboText(classCombo);
        if (confirmed)
        {
            // The combo holds the dotted leaf path, e.g. java.lang.String.java. Without
            // simpleName, a trailing .java in any case is cut, giving java.lang.String; any other
            // text is returned as typed.
            if (!simpleName && c.toLowerCase().endsWith(".java"))
                return c.substring(0, c.length() - 5);
            else
                return c;
        }
        else
            return null;
    }

    /**
     * A fa elemeit állítsa be
     *
     * @param path        a jar-beli elérési út
     * @param allowsChildren  a node-nak vannak gyerekei
     */
    private void addTreeEntry(String path, boolean allowsChildren)
    {
        DefaultMutableTreeNode node = rootNode;
        DefaultMutableTreeNode child = null;
        String item;
        // Every segment before the last '/' is a folder, looked up among the current node's
        // children and created only if missing, so entries sharing a prefix share nodes. Example:
        // java/lang/String.java has two separators, walks or creates java and lang, then adds
        // String.java.
        int i, maxCount = SwingUtil.countSeparators(path, '/');
        for (i = 0; i < maxCount; i++)
        {
            item = SwingUtil.getPathSegment(path, '/', i);
            child = SwingUtil.findChildByName(node, item);
            if (child == null)
                node.add(child = new DefaultMutableTreeNode(item, true));
            node = child;
        }
        if (i == maxCount && node != null)
        {
            // The final segment becomes a new child, and allowsChildren comes from the entry being
            // a directory.
            node.add(new DefaultMutableTreeNode(SwingUtil.getPathSegment
                    (path, '/', i), allowsChildren));
        }
    }

    /**
     * Jar fájlt megnyitja
     */
    private void openJar() throws Exception
    {
        // The second argument makes JarFile verify signed entries. Any other mode leaves jarFile
        // unchanged.
        if (mode == 1 || mode == 2)
            jarFile = new JarFile(AppSettings.javaSrcJarPath, true);
        else if (mode == 3)
            jarFile = new JarFile(zipPath, true);
    }

    /**
     * Az osztályokat betölti a fába
     */
    private void loadTree()
    {
        // Cache hit: the model built earlier for the same path is reused as is. currentPrefix is
        // not recomputed; it was set by the same build that filled this cache, so it still matches
        // this tree.
        if ((mode == 1 || mode == 2) && lastJarPath != null &&
                lastJarPath.equals(AppSettings.javaSrcJarPath))
        {  // cache-bõl veszi elõ
            tree.setModel(treeModel = cachedJarModel);
            rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            if (rootNode != null)
                tree.expandPath(new TreePath(new Object[]{rootNode}));
            return;
        }
        else if (mode == 3 && lastZipPath != null &&
                lastZipPath.equals(zipPath))
        {
            // Same reuse for mode 3, keyed by the archive path.
            tree.setModel(treeModel = cachedZipModel);
            rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            if (rootNode != null)
                tree.expandPath(new TreePath(new Object[]{rootNode}));
            return;
        }
        try
        {
            openJar();
            // Each entry becomes a tree path; directory entries become nodes that may have
            // children.
            Enumeration entries = jarFile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry e = jarFile.getJarEntry(entries.nextElement().toString());
                String name = e.getName();
                // A JDK 9+ src.zip modul könyvtárát (pl. "java.base/") is levesszük, mint az "src"-t;
                // megnyitáskor a findEntry keresi vissza. A modulok module-info.java-ja kimarad.
                if (mode != 3 && name.indexOf('/') > 0 &&
                        jarFile.getEntry(name.substring(0, name.indexOf('/')) + "/module-info.java") != null)
                    name = name.substring(name.indexOf('/') + 1);
                // After the module folder is stripped, a module's own descriptor is named
                // module-info.java and is left out of the tree.
                if (!name.equals("module-info.java"))
                    addTreeEntry(name, e.isDirectory());
            }
            jarFile.close();
        } catch (Exception err)
        {
        } finally
        {
            // This part also runs when opening or reading fails, so the tree built so far,
            // possibly empty, is installed and cached for the path.
            if (mode == 2 || mode == 1)
            {  // levesszük a legfelsõ "src" könyvtárat
                currentPrefix = "";
                DefaultMutableTreeNode srcNode = SwingUtil.findChildByName(rootNode, "src");
                if (srcNode != null)
                {
                    // A top-level src folder becomes the hidden root, and currentPrefix records
                    // the removed src/ for opening.
                    rootNode = srcNode;
                    currentPrefix = "src/";
                }
                lastJarPath = AppSettings.javaSrcJarPath;
                // A new model is needed because the root may have changed to the src node.
                treeModel = new DefaultTreeModel(rootNode);
                cachedJarModel = treeModel;
                tree.setModel(treeModel);
            }
            else if (rootNode != null)
            {
                // Mode 3 keeps the model as built, with no change of root or prefix.
                lastZipPath = zipPath;
                cachedZipModel = treeModel;
            }
            rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            if (rootNode != null)
                tree.expandPath(new TreePath(new Object[]{rootNode}));
        }
        // Tells listeners the whole structure changed, so the tree redraws with the new nodes.
        treeModel.reload();
    }

    /**
     * A kiválasztott osztályt megnyitja a jar-ból
     */
    private void openSelectedClass()
    {
        try
        {
            String chosenClass;
            openJar();
            StringBuffer entryName;
            if (mode == 2 || mode == 1)
            {
                // Modes 1 and 2 read the combo, so a typed name works as well as a selection.
                // currentPrefix puts back the root that loadTree removed.
                chosenClass = classCombo.getSelectedItem().toString().replace('.', '/');
                entryName = new StringBuffer(currentPrefix + chosenClass);
            }
            else
            {
                chosenClass = selectedClass.replace('.', '/');
                entryName = new StringBuffer(chosenClass);
            }
            // hátulról visszaállítja a pontokat, amíg létező bejegyzést nem talál
            int i = entryName.length();
            ZipEntry entry = null;
            while (i >= 0 && (entry = findEntry(entryName.toString())) == null)
            {
                i = entryName.toString().lastIndexOf('/', i);
                if (i > -1)
                    entryName.replace(i, i + 1, ".");
            }
            // The archive path with '/' separators, then !/ and the entry inside it. The found
            // entry's own name is used because findEntry may have put a module folder in front.
            String fileName = jarFile.getName().replace(File.separatorChar, '/')
                    + "!/" + (entry != null ? entry.getName() : entryName.toString());
            // A path without a leading slash, such as C:/lib/src.zip, gets one after jar:file:,
            // giving jar:file:/C:/lib/src.zip!/...
            owner.openUrl(((fileName.startsWith("/")) ? "jar:file:" : "jar:file:/") +
                        fileName, -1);
            jarFile.close();

        } catch (Exception err)
        {
        }
    }

    /**
     * A bejegyzés a jar-ban; ha nincs, az 1-2. módban a modul könyvtárak alatt keresi (pl.
     * "java.base/java/lang/String.java"), vagy null.
     */
    private ZipEntry findEntry(String name)
    {
        // The plain lookup comes first. Otherwise, in modes 1 and 2, each top-level
        // module-info.java marks a module folder, and that folder is tried in front of name. The
        // length check puts the first '/' right before module-info.java. Example:
        // java.base/module-info.java gives java.base/ plus java/lang/String.java. The first match
        // ends the scan, and each call walks the entries again.
        ZipEntry entry = jarFile.getEntry(name);
        for (Enumeration entries = jarFile.entries(); entry == null && mode != 3 && entries.hasMoreElements(); )
        {
            String s = entries.nextElement().toString();
            // "java.base/module-info.java" -> "java.base/" + name
            if (s.endsWith("/module-info.java") && s.indexOf('/') == s.length() - 17)
                entry = jarFile.getEntry(s.substring(0, s.length() - 16) + name);
        }
        return entry;
    }

    public final void valueChanged(TreeSelectionEvent evt)
    {
        // Only leaf selections count; choosing a folder leaves selectedClass and the combo as they
        // are.
        TreePath tp = tree.getSelectionPath();
        if (tp == null)
            return;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        if (!node.isLeaf()) return;
        String dottedPath = "";
        Object[] path = tp.getPath();
        // Starts at 1 to skip the hidden root, which in modes 1 and 2 may be the src node.
        // Example: java, lang and String.java give java.lang.String.java once the leading dot is
        // cut.
        for (int i = 1; i < path.length; i++)
        {
            dottedPath += "." + path[i].toString();
        }
        if (dottedPath.startsWith("."))
            dottedPath = dottedPath.substring(1);
        selectedClass = dottedPath;
        // Mode 3 shows no combo, so only selectedClass is kept.
        if (mode == 2 || mode == 1)
        {
            classCombo.getEditor().setItem(dottedPath);
            updateTooltip();
        }
    }

    public final void itemStateChanged(ItemEvent event)
    {
        updateTooltip();
    }

    /**
     * Buborékosítja
     */
    private void updateTooltip()
    {
        // The tooltip shows the editor's current text, which may be longer than the field.
        classCombo.setToolTipText(classCombo.getEditor().getItem().toString());
    }

    public final void keyPressed(KeyEvent event)
    {
        // Enter in the combo editor is handled as a press of OK: settings are saved, confirmed is
        // set and the dialog hides, in every mode.
        if (event.getKeyCode() == KeyEvent.VK_ENTER)
            actionPerformed(new ActionEvent(okButton, 0, ""));
        else
            updateTooltip();
    }

    public final void keyTyped(KeyEvent event)
    {
    }

    public final void keyReleased(KeyEvent event)
    {
    }

    public final void actionPerformed(ActionEvent evt)
    {
        Object src = evt.getSource();
        if (src == okButton)
        {
            // Settings are saved before hiding on OK, Open and Analyze, so the chosen name joins
            // the combo history.
            saveSettings();
            confirmed = true;
            setVisible(false);
        }
        else if (src == openButton)
        {
            saveSettings();
            // The dialog is hidden first, then the entry is opened through the owner; confirmed
            // stays false.
            setVisible(false);
            openSelectedClass();
        }
        else if (src == analyzeButton)
        {
            saveSettings();
            setVisible(false);
            // Analyze takes the combo's selected item and cuts a trailing .java, e.g.
            // java.lang.String.java becomes java.lang.String.
            String s = classCombo.getSelectedItem().toString();
            if (s.toLowerCase().endsWith(".java"))
                s = s.substring(0, s.length() - 5);
            new ClassAnalyzeFrame(owner, s);
        }
        else if (src == addButton)
        {
            // Selects the typed dotted name in the tree, starting from rootNode. Unlike
            // chooseClass, no .java is appended, so the text is used as typed.
            String s = classCombo.getEditor().getItem().toString();
            Vector v = SwingUtil.splitToTreeNodes(s, '.', false);
            v.insertElementAt(rootNode, 0);
            DefaultMutableTreeNode defnode = (DefaultMutableTreeNode) v.lastElement();
            defnode.setUserObject(defnode.getUserObject().toString());
            SwingUtil.selectTreePath(tree, v);
            updateTooltip();
        }
        else if (src == cancelButton)
            setVisible(false);
        else if (src == helpButton)
            new HtmlViewDialog(this, "html/index.html", "classbrowser.html");
    }

    protected final void processKeyEvent(KeyEvent evt)
    {
        super.processKeyEvent(evt);
        // Escape hides the dialog like Cancel, so chooseClass returns null.
        if (evt.getID() == KeyEvent.KEY_PRESSED &&
                evt.getKeyCode() == KeyEvent.VK_ESCAPE)
            setVisible(false);
    }

}
