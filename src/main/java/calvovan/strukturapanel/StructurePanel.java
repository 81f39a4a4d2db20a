/*
 * Shows a parser's output as a JTree in a scroll pane, with a hidden root and single selection.
 * loadSource stores the character array and queues run on the Swing event thread. There, the
 * current parser rebuilds the children of rootNode through the tree model and root node this panel
 * exposes. With no parser, a single warning item is shown instead. setParser swaps the parser,
 * installs a StructureCellRenderer and reloads the model.
 */
package calvovan.strukturapanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import tellanex.Messages;

// Ez a panel foglalja magába a fájlelemzõ fastruktúráját

public final class StructurePanel extends JPanel implements Runnable {

  // Komponensek
  BorderLayout layout = new BorderLayout();
  JScrollPane scrollPane = new JScrollPane();
  JTree tree = new JTree();
  Point viewPosition = new Point(0, 0);

  // Saját tagok
  private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
  private DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
  private JavaStructureParser parser = new JavaStructureParser(); 

  /**
   * Set only while run executes, so loadSource drops a new source during a parse. A call made
   * after a run is queued but before it starts still replaces source and queues another run.
   */
  private volatile boolean loading = false;
  private char[] source;

  public StructurePanel() {
    super(new BorderLayout());
    try {
      initComponents();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    setLayout(layout);
    add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(tree, null);
    // The root node is hidden and root handles are shown, so the top-level items appear as
    // expandable entries.
    tree.setRootVisible(false);
    tree.setLargeModel(true);
    tree.setModel(treeModel);
    tree.setShowsRootHandles(true);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    rootNode.setAllowsChildren(true);
    treeModel.reload();
  }

  public final void refresh() {
    treeModel.reload();
  }

  /**
   * Runs on the event thread, queued by loadSource, and parses the stored source into the tree,
   * keeping the scroll position the user had.
   */
  public final void run() {
    loading = true;
    if(parser == null) {
      rootNode.removeAllChildren();
      rootNode.add(new DefaultMutableTreeNode(
          new StructureItem(new AccessFlags(0x2000), Messages.getString("StructurePanel.Unknown"), -1)
      ));
      treeModel.reload();
    } else {
      // The scroll position is saved and the selection cleared before parsing replaces the nodes.
      viewPosition = scrollPane.getViewport().getViewPosition();
      tree.removeSelectionPath(tree.getSelectionPath());
      parser.parse(source, this);
      scrollPane.getViewport().setViewPosition(viewPosition);
      // A görgetési pozíciót legfeljebb ötször próbálja visszaállítani
      for(int i = 0; i++ < 5 && !scrollPane.getViewport().getViewPosition().equals(viewPosition);) {
        scrollPane.getViewport().setViewPosition(viewPosition);
      }
    }
    loading = false;
  }
  
  public final synchronized void loadSource(char[] s) {
    if(loading) return;
    source = s;
    SwingUtilities.invokeLater(this);
  }

  public final void setParser(JavaStructureParser p) {
    parser = p;
    tree.setCellRenderer(new StructureCellRenderer());
    refresh();
  }

  public final JTree getTree() {
    return tree;
  }

  public final DefaultTreeModel getTreeModel() {
    return treeModel;
  }

  public final DefaultMutableTreeNode getRootNode() {
    return rootNode;
  }

  public final Dimension getMinimumSize() {
    return new Dimension(0, 80);
  }

}
