/*
 * Shows Find All results as a tree inside the output tab pane. A hidden root holds one node per
 * search, and each search node holds leaf nodes whose user objects are SearchMatch values. The
 * search dialog calls addSearchNode once, then addMatch for each hit, then selectSearchNode, which
 * selects the first hit and focuses the tree. Selecting a hit, or clicking it again with the plain
 * left button, passes it to the application through showSearchMatch; a double click or Enter moves
 * focus to the active editor. The title comes from a static localized path shared by all panels.
 */
package almevan;

import tellanex.TellaNex;
import tellanex.Messages;
import caltetro.ProcessRunner;
import calvovan.tabpanel.OutputTabbedPane;
import calvovan.tabpanel.TabContent;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class SearchPanel extends JPanel implements TabContent, MouseListener, KeyListener, TreeSelectionListener {

  /**
   * Static, so every panel reports the same title; refresh reloads it from Messages, and getTitle
   * and equals both depend on it.
   */
  public static String path = Messages.get("SearchPanel.Path");
  BorderLayout layout = new BorderLayout();
  JScrollPane scrollPane = new JScrollPane();
  JTree tree = new JTree();
  /**
   * The current search node is null until addSearchNode runs, so addMatch and selectSearchNode
   * need that call first.
   */
  DefaultMutableTreeNode searchNode;
  DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root", true);
  DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
  TellaNex app;
  OutputTabbedPane tabbedPane;

  /**
   * Errors from tree setup are printed, not thrown.
   */
  SearchPanel(TellaNex app, OutputTabbedPane tabbedPane) {
    this.app = app;
    this.tabbedPane = tabbedPane;
    try {
      initTree();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initTree() throws Exception {
    this.setLayout(layout);
    this.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(tree, null);
    tree.setModel(treeModel);
    tree.setScrollsOnExpand(true);
    tree.addMouseListener(this);
    tree.setRootVisible(false);
    // The root is hidden but expanded, so its search nodes appear as top-level rows with their own
    // handles.
    tree.expandPath(new TreePath(new Object[]{rootNode}));
    tree.setShowsRootHandles(true);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setCellRenderer(new TreeNodeRenderer());
    tree.addKeyListener(this);
    tree.addTreeSelectionListener(this);
    rootNode.setAllowsChildren(true);
  }

  public final void refresh() {
    path = Messages.get("SearchPanel.Path");
  }

  /**
   * A search node with the same label (same term and document) is removed before the new one is
   * appended. Rerunning a search therefore drops its old results and moves it to the bottom. Only
   * the first such node is removed.
   */
  public final void addSearchNode(String searchTerm, String documentName) {
    DefaultMutableTreeNode nodeToRemove = null;
    searchNode = new DefaultMutableTreeNode(Messages.format("SearchPanel.Find", searchTerm, documentName), true);
    Enumeration e = rootNode.children();
    boolean removeRequired = false;
    while (!removeRequired && e.hasMoreElements()) {
      nodeToRemove = (DefaultMutableTreeNode)e.nextElement();
      removeRequired = nodeToRemove.toString().equals(searchNode.toString());
    }
    if (removeRequired) {
      rootNode.remove(nodeToRemove);
    }
    rootNode.add(searchNode);
    searchNode.setAllowsChildren(true);
    // reload rebuilds the view from the model, so the new node appears.
    treeModel.reload();
  }

  public final void addMatch(SearchMatch match) {
    DefaultMutableTreeNode matchNode;
    // A leaf whose user object is the match, labelled by its toString, which is the context line.
    searchNode.add(matchNode = new DefaultMutableTreeNode(match, false));
    matchNode.setAllowsChildren(false);
    treeModel.reload();
  }

  public final void selectSearchNode() {
    TreeNode firstChild = null;
    // With no hits, the search node itself is selected; otherwise its first hit is selected, which
    // fires valueChanged and shows that hit.
    if (searchNode.getChildCount() > 0) {
      firstChild = (searchNode.getChildAt(0));
    }
    if (firstChild == null) {
      tree.setSelectionPath(new TreePath(new Object[]{rootNode, searchNode}));
    } else {
      tree.setSelectionPath(new TreePath(new Object[]{rootNode, searchNode, firstChild}));
    }
    tree.requestFocus();
  }

  public final String getTitle() {
    return path;
  }

  /**
   * Matches any TabContent with the same title, not only SearchPanels. The lookup in
   * SearchParameterDialog passes a TitledTab built from the same path.
   */
  public final boolean equals(Object someButNotNull) {
    if (!(someButNotNull instanceof TabContent)) {
      return false;
    }
    return getTitle().equals(((TabContent)someButNotNull).getTitle());
  }

  public final void clear() {
    rootNode.removeAllChildren();
    treeModel.reload();
  }

  /**
   * No background process belongs to this panel.
   */
  public final ProcessRunner getTask() {
    return null;
  }

  /**
   * Only a selected match node moves focus to the editor; search nodes are ignored.
   */
  private void activateSelected() {
    DefaultMutableTreeNode node;
    Object userObject;
    node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    if (node == null) {
      return;
    }
    userObject = node.getUserObject();
    if (userObject != null && userObject instanceof SearchMatch) {
      app.getActiveEditor().requestFocus();
    }
  }

  public final void valueChanged(TreeSelectionEvent treeSelectionEvent) {
    Object objectSelected;
    if ((objectSelected = tree.getLastSelectedPathComponent()) instanceof
        DefaultMutableTreeNode) {
      Object userObject;
      if ((userObject = ( (DefaultMutableTreeNode) objectSelected).
           getUserObject()) instanceof SearchMatch) {
        app.showSearchMatch( (SearchMatch) userObject, tree);
      }
    }
  }

  public final void mouseClicked(MouseEvent mouseEvent) {
    // The modifiers must be exactly the left-button mask. Clicks with Shift or Ctrl held, or with
    // other buttons, go to the tab pane instead.
    if (mouseEvent.getModifiers() == InputEvent.BUTTON1_MASK) {
      // A click on the node that is already selected fires no selection event, so one is built
      // here to show the match again.
      if (mouseEvent.getClickCount() == 1) { // emulate a "selected" event
        valueChanged(new TreeSelectionEvent(tree, tree.getSelectionPath(),
            false, tree.getSelectionPath(), tree.getSelectionPath()));
      }
    } else {
      tabbedPane.processMouseEvent(mouseEvent);
    }
  }

  public final void mousePressed(MouseEvent mouseEvent) {
  }

  public final void mouseReleased(MouseEvent mouseEvent) {
    // A double click with the plain left button activates the match on release.
    if ( (mouseEvent.getModifiers() == InputEvent.BUTTON1_MASK) &&
        (mouseEvent.getClickCount() > 1)) {
      activateSelected();
    }
  }

  public final void mouseEntered(MouseEvent mouseEvent) {
  }

  public final void mouseExited(MouseEvent mouseEvent) {
  }

  public final void keyPressed(KeyEvent keyEvent) {
    // Enter does the same as a double click.
    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
      activateSelected();
    }
  }

  public final void keyTyped(KeyEvent keyEvent) {
  }

  public final void keyReleased(KeyEvent keyEvent) {
  }
}
