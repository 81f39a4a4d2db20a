/*
 * Builds a Swing tree of the subdirectories and filtered files under the parent of the configured
 * JDK help path, and opens a chosen file in the given HtmlViewPanel. The tree model is static and
 * shared by all instances, and the disk is rescanned only when the path setting changes. Selecting
 * a node records its file, and Enter, Space or a left double-click then shows that file as a file
 * URL.
 */
package eltetra;

import tellanex.AppSettings;
import tellanex.SwingUtil;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import calvovan.filepanel.FileNode;
import calvovan.filepanel.FileTreeCellRenderer;
import calvovan.filepanel.FileTypeFilter;
import calvovan.filepanel.DirectoryFilter;

public final class FileTree extends JTree implements TreeSelectionListener {

    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
    private static DefaultTreeModel treeModel = null;
    /**
     * Help path of the last scan, compared with the current setting to tell whether the shared
     * model is stale.
     */
    private static String rootPath = AppSettings.jdkHelpPath;
    private HtmlViewPanel viewer;
    private static FileTypeFilter fileFilter = new FileTypeFilter(
            false, false, false, false, false, false, true, false, false, false, false, false, "");
    private static DirectoryFilter dirFilter = new DirectoryFilter();
    private File selectedFile = null;

    public FileTree(HtmlViewPanel viewer) {
        super();
        this.viewer = viewer;
        setCellRenderer(new FileTreeCellRenderer(false));
        setLargeModel(true);
        // The path is compared by value; a rescan happens only when the setting has changed since
        // the last scan.
        if ((treeModel == null) || (!AppSettings.jdkHelpPath.equals(rootPath))) {
            rootPath = AppSettings.jdkHelpPath;
            // The model has to exist before buildTree runs, because buildTree removes empty
            // directory nodes through treeModel.
            treeModel = new DefaultTreeModel(rootNode);
            // The scan starts one level above the setting: for /jdk/docs/index.html the tree lists
            // the contents of /jdk/docs.
            buildTree(rootNode, (new File(AppSettings.jdkHelpPath)).getParentFile());
            setModel(treeModel);
        }
        setModel(treeModel);
        treeModel.reload();
        setRootVisible(false);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addTreeSelectionListener(this);
        expandPath(new TreePath(new Object[]{rootNode}));
        requestFocus();
    }

    /**
     * Fills node depth first, with sorted subdirectories before sorted files. If listFiles returns
     * null, the sort throws, the exception is swallowed, and the node keeps no children.
     */
    private void buildTree(DefaultMutableTreeNode node, File file) {
        try {
            File files[] = file.listFiles(fileFilter);
            File dirs[] = file.listFiles(dirFilter);
            Arrays.sort(files);
            Arrays.sort(dirs);
            for (int i = 0; i < dirs.length; i++) {
                DefaultMutableTreeNode dirNode = new DefaultMutableTreeNode(new FileNode(dirs[i]));
                // The child is attached before recursing so that removeNodeFromParent can find its
                // parent if the child turns out empty.
                node.add(dirNode);
                buildTree(dirNode, dirs[i]);
            }
            for (int j = 0; j < files.length; j++) {
                node.add(new DefaultMutableTreeNode(new FileNode(files[j])));
            }
            // Empty directories are dropped from the tree
            if (file.isDirectory() && ((dirs.length == 0) && (files.length == 0))) {
                // Emptiness is counted after filtering: a directory with only non-matching files
                // is removed, but one whose subdirectories were all removed stays.
                treeModel.removeNodeFromParent(node);
            }
        } catch (Exception exception) {
        }
    }

    public final File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Does nothing for a directory. With nothing selected yet, the null dereference is caught. The
     * path /a/b.html becomes file:/a/b.html, and C:\a\b.html gets file:/ put in front.
     */
    private void openSelected() {
        try {
            if (!selectedFile.isFile()) {
                return;
            }
            if (selectedFile.getPath().startsWith("/")) {
                viewer.showPage(new URL("file:" + selectedFile.getPath()), true);
            } else {
                viewer.showPage(new URL("file:/" + selectedFile.getPath()), true);
            }
        } catch (Exception e) {
        }
    }

    public final void processKeyEvent(KeyEvent keyEvent) {
        super.processKeyEvent(keyEvent);
        if (keyEvent.getID() != KeyEvent.KEY_PRESSED) {
            return;
        } else {
            if ((keyEvent.getKeyCode() == KeyEvent.VK_ENTER) || (keyEvent.getKeyCode() == KeyEvent.VK_SPACE)) {
                openSelected();
                requestFocus();
            }
        }
    }

    public final void processMouseEvent(MouseEvent event) {
        super.processMouseEvent(event);
        if (event.getID() != MouseEvent.MOUSE_RELEASED) {
            return;
        }
        // The modifiers must equal BUTTON1_MASK exactly, so a double-click with Shift or Ctrl held
        // opens nothing. Acting only on release opens the file once per double-click.
        if ((event.getClickCount() > 1) && (event.getModifiers() == MouseEvent.BUTTON1_MASK)) {
            openSelected();
        }
    }

    public final void valueChanged(TreeSelectionEvent event) {
        final DefaultMutableTreeNode clickedNode;
        // For the root string node, the cast throws and is swallowed, so selectedFile keeps its
        // previous value.
        clickedNode = SwingUtil.findTreeNode(this, event.getPath().getPath());
        // Nodes without a file are ignored
        try {
            selectedFile = ((FileNode) clickedNode.getUserObject()).getFile();
        } catch (Exception exception) {
        }
    }
}
