/*
 * Shows the file system as a lazily filled tree whose top nodes are FilePanel.rootDirs under a
 * hidden root. Each folder node starts with one placeholder child so it can be expanded;
 * treeWillExpand then calls loadFolder, which replaces the children with the sorted subfolders
 * followed by the sorted files, reloads the model and selects the folder. Selection changes update
 * selectedFile, currentDirectory and the owner's upButton and workDirButton. The loadOnExpand flag
 * is cleared while code itself expands or selects paths, so those expansions trigger no second
 * load.
 */
package calvovan.filepanel;

import tellanex.AppSettings;
import tellanex.Messages;
import tellanex.SwingUtil;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** 
The directory tree.
 */
public final class FileTree extends JTree implements DirectoryView,TreeSelectionListener,TreeWillExpandListener
{
	/**
	 * Label of the placeholder child that gives unloaded folder nodes an expand handle.
	 */
	private String emptyText=Messages.get("FileTree.None");
	private FilePanel owner;
	private File[] childFiles=new File[0];
	private File[] folderFiles=new File[0];
	private File currentDirectory;
	private File selectedFile=null;
	private DefaultMutableTreeNode rootNode=new DefaultMutableTreeNode("root");
	private DefaultTreeModel treeModel=new DefaultTreeModel(rootNode);
	private JLabel pathLabel;
	private boolean loadOnExpand=true;

	public FileTree(FilePanel owner,JLabel pathLabel)
	{
		this.owner=owner;
		this.pathLabel=pathLabel;
		setCellRenderer(new FileTreeCellRenderer());
		setLargeModel(true);
		setModel(treeModel);
		setRootVisible(false);
		for(int i=0;i<FilePanel.rootDirs.length;i++)
		{
			DefaultMutableTreeNode node;
			rootNode.add(node=new DefaultMutableTreeNode(
			new FileNode(FilePanel.rootDirs[i])));
			node.add(new DefaultMutableTreeNode(emptyText));
		}
		expandPath(new TreePath(new Object[]{rootNode}));
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		addTreeSelectionListener(this);
		addTreeWillExpandListener(this);
		ToolTipManager.sharedInstance().registerComponent(this);
		requestFocus();
	}

	/**
	 * Every key event reaches the owner, but F8 is kept from the tree's own handling.
	 */
	public final void processKeyEvent(KeyEvent e)
	{
		if(e.getKeyCode()!=KeyEvent.VK_F8)
			super.processKeyEvent(e);
		owner.processKeyEvent(e);
	}

	/**
	 * A right press is replayed as a left press so the node under the pointer is selected before
	 * the menu opens; a left double-click release runs the selected file.
	 */
	public final void processMouseEvent(MouseEvent e)
	{
		super.processMouseEvent(e);
		if(e.getID()==e.MOUSE_PRESSED)
		{
			if(e.getModifiers()==e.BUTTON3_MASK)
			{
				// a right press first selects the node like a left press, then opens the menu
				processMouseEvent(
				new MouseEvent(this,e.getID(),e.getWhen(),e.BUTTON1_MASK,
				e.getX(),e.getY(),e.getClickCount(),e.isPopupTrigger()));
				owner.showContextMenu(selectedFile,e);
				return;
			}
		} else if(e.getID()==e.MOUSE_RELEASED)
			if(e.getClickCount()>1)
				if(e.getModifiers()==e.BUTTON1_MASK)
					openSelectedFile();
	}

	/**
	 * Uses the node closest to the pointer, which need not lie directly under it.
	 */
	public final String getToolTipText(MouseEvent event)
	{
		if(event==null||!AppSettings.fileTooltip)
			return null;
		Point point=event.getPoint();
		TreeUI ui=getUI();
		TreePath path=ui.getClosestPathForLocation(this,point.x,point.y);
		Object obj=path.getLastPathComponent();
		if(obj!=null&&obj instanceof DefaultMutableTreeNode)
			return obj.toString();
		return null;
	}

	/**
	 * Reloads the current folder, then selects the child labelled like item, or the folder itself
	 * when no such child exists.
	 */
	public final void selectItem(Object item)
	{
		restoreSelection();
		Vector path=SwingUtil.splitToTreeNodes(currentDirectory.getAbsolutePath(),File.separatorChar,true);
		if(SwingUtil.findChildByLabel(SwingUtil.findTreeNodeByPath(this,path),item.toString())!=null)
			path.add(item);
		// Selecting the item expands its folder; the folder was just reloaded, so treeWillExpand
		// must not reload it again and select the folder instead.
		loadOnExpand=false;
		SwingUtil.selectTreePath(this,path);
		loadOnExpand=true;
	}

	/**
	 * Keeps the selected node's label across the reload and reselects it if a child with that
	 * label still exists, otherwise the folder.
	 */
	public final void restoreSelection()
	{
		String name=getLastSelectedPathComponent().toString();
		changeDirectory(currentDirectory);

		Vector path=SwingUtil.splitToTreeNodes(currentDirectory.getAbsolutePath(),File.separatorChar,true);
		if(SwingUtil.findChildByLabel(SwingUtil.findTreeNodeByPath(this,path),name)!=null)
			path.add(name);
		loadOnExpand=false;
		SwingUtil.selectTreePath(this,path);
		loadOnExpand=true;
	}

	/**
	 * Only folder nodes get the placeholder; file nodes are added directly in loadFolder and stay
	 * leaves.
	 */
	private void attachNode(DefaultMutableTreeNode parent,DefaultMutableTreeNode child)
	{
		child.add(new DefaultMutableTreeNode(emptyText));
		parent.add(child);
	}

	private void updateButtons()
	{
		owner.upButton.setEnabled(!FilePanel.isRoot(currentDirectory));
		owner.workDirButton.setEnabled(!currentDirectory.getPath().equals(AppSettings.homeDir));
	}

	public final boolean changeDirectory(File folder)
	{
		return loadFolder(folder,true);
	}

	/**
	 * Returns false when listing fails, for instance when listFiles yields null for an unreadable
	 * folder and the sort throws; currentDirectory then stays unchanged. scroll is true from
	 * changeDirectory and false for expansion loads.
	 */
	private boolean loadFolder(File folder,boolean scroll)
	{
		loadOnExpand=false;
		try
		{
			DefaultMutableTreeNode node;
			// When the folder's node is not in the tree yet, ancestors are loaded first, recursing
			// up to a loaded node; the recursive call sets loadOnExpand back to true, so it is
			// cleared again.
			if((node=SwingUtil.findTreeNodeByPath(this,SwingUtil.splitToTreeNodes(
			folder.getAbsolutePath(),File.separatorChar,true)))==null)
			{
				loadFolder(folder.getParentFile(),scroll);
				loadOnExpand=false;
				node=SwingUtil.findTreeNodeByPath(this,SwingUtil.splitToTreeNodes(
				folder.getAbsolutePath(),File.separatorChar,true));
			}
			pathLabel.setText(folder.getAbsolutePath());
			childFiles=folder.listFiles(owner.fileFilter);
			folderFiles=folder.listFiles(owner.directoryFilter);
			Arrays.sort(childFiles);
			Arrays.sort(folderFiles);
			node.removeAllChildren();

			owner.upButton.setEnabled(!FilePanel.isRoot(folder));
			owner.workDirButton.setEnabled(!folder.getPath().equals(AppSettings.homeDir));
			for(int i=0;i<folderFiles.length;i++)
				attachNode(node,new DefaultMutableTreeNode(new FileNode(folderFiles[i])));
			for(int i=0;i<childFiles.length;i++)
				node.add(new DefaultMutableTreeNode(new FileNode(childFiles[i])));
			Vector path=SwingUtil.splitToTreeNodes(folder.getAbsolutePath(),File.separatorChar,true);
			// The children were replaced directly on the node, so the model must be reloaded for
			// the tree to show them.
			treeModel.reload();
			SwingUtil.selectTreePathScrolled(this,path,scroll);
			currentDirectory=folder;
			loadOnExpand=true;
			return true;
		}
		catch(Exception e)
		{
			// A failed listing can leave these arrays null, so they are reset to empty.
			if(childFiles==null)
				childFiles=new File[0];
			if(folderFiles==null)
				folderFiles=new File[0];
			loadOnExpand=true;
			return false;
		}
	}

	public final File getCurrentDirectory()
	{
		return currentDirectory;
	}

	public final String getSelectedPath()
	{
		String path="";
		if(selectedFile!=null)
			path=selectedFile.getPath();
		return path;
	}

	public final String getSelectedName()
	{
		return getLastSelectedPathComponent().toString();
	}

	/**
	 * Sends a synthetic Left key press to JTree's own handling, bypassing the override above so
	 * the owner is not notified.
	 */
	public final void goToParent()
	{
		super.processKeyEvent(new KeyEvent(this,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),0,KeyEvent.VK_LEFT));
	}

	private void openSelectedFile()
	{
		if(!FilePanel.isRoot(selectedFile)&&selectedFile.isFile())
			owner.runSelected();
	}

	/**
	 * A selected file makes its parent the current directory, while a folder or root becomes it
	 * directly. A node without a FileNode, such as the placeholder, throws inside the try and
	 * leaves selectedFile and currentDirectory unchanged.
	 */
	public final void valueChanged(TreeSelectionEvent e)
	{
		pathLabel.setText(SwingUtil.joinWithSeparator(
		e.getPath().getPath(),File.separatorChar,false));
		DefaultMutableTreeNode node=SwingUtil.findTreeNode(this,e.getPath().getPath());
		File file;
		try
		{
			file=((FileNode)node.getUserObject()).getFile();
			selectedFile=file;
			if(!FilePanel.isRoot(file)&&file.isFile())
				file=file.getParentFile();
			currentDirectory=file;
			updateButtons();
		}
		catch(Exception ex)
		{
		}
	}

	public final void treeWillCollapse(TreeExpansionEvent e)
	{
	}

	public final void treeWillExpand(TreeExpansionEvent e)
	{
		if(!loadOnExpand)
			return;
		// The folder path is rebuilt from the node labels of the expanding path.
		String path=SwingUtil.joinWithSeparator(e.getPath().getPath(),File.separatorChar,false);
		loadFolder(new File(path),false);
	}
}
