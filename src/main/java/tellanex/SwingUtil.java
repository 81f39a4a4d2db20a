package tellanex;

import filter.AllFilesFilter;
import filter.FileIconView;
import filter.ImagePreview;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import calvovan.szoveg.SourceEditor;

public final class SwingUtil implements ComponentListener {

    private static JComponent accessory = null;

    private static int accessoryOffset = 20;

    /** Default filter added to file choosers */
    public static FileFilter defaultFileFilter = new AllFilesFilter();

    private SwingUtil() {
    }

    /**
     * Return JFileChooser customized with FileIconView and ImagePreview
     * @param chooseFiles Whether choosing files only (true) or directories only (false)
     * @param withPreview Whether image preview should be in accessory
     * @return File chooser dialog
     */
    public static JFileChooser createFileChooser(boolean chooseFiles,
            boolean withPreview) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileView(new FileIconView());
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooseFiles) {
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.addChoosableFileFilter(defaultFileFilter);
            if (withPreview) {
                chooser.setAccessory((accessory = new ImagePreview(chooser)));
                accessoryOffset = chooser.getPreferredSize().width
                        - accessory.getPreferredSize().width;
                chooser.addComponentListener(new SwingUtil());
            } else
                accessory = null;
        } else
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    /**
     * Return supported file extensions for each FileFilter
     * @param filters FileFilters from JFileChooser
     * @return File extensions exactly as parsed from FileFilter description
     */
    public static String[][] getFilterExtensions(FileFilter[] filters) {
        String[][] result = new String[filters.length][];
        int pos = 0;
        Vector vect = new Vector();
        for (int i = 0; i < filters.length; i++) {
            vect.removeAllElements();
            String itext = filters[i].getDescription();
            if (itext.indexOf("*.*") == -1) {
                while ((pos = itext.indexOf("*.", pos)) > 0) {
                    int beg = pos + 1;
                    pos += 2;
                    for (; (pos < itext.length()); pos++) {
                        char ch = itext.charAt(pos);
                        if (ch == ';' || ch == ')')
                            break;
                    }
                    vect.add(itext.substring(beg, pos));
                }
            }
            result[i] = new String[vect.size()];
            for (int c = 0; c < vect.size(); c++)
                result[i][c] = vect.get(c).toString();
        }
        return result;
    }

    /**
     * Return whether string is an URL
     * @param text String to test
     * @return Whether the string is an URL
     */
    public static boolean isUrl(String text) {
        boolean result = false;
        File isfile = new File(text);
        URL url = null;
        if (!isfile.exists()) {
            try {
                url = new URL(text);
            } catch (Exception e) {}
            result = url != null;
        }
        return result;
    }

    /**
     * Return whether character is hexadecimal digit
     * @param ch Character to test
     * @return true for '0', ..., '9', 'a', ..., 'f' or 'A', ..., 'F';
     * otherwise false
     */
    public static boolean isHexDigit(char ch) {
        if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f')
                || (ch >= 'A' && ch <= 'F'))
            return true;
        else
            return false;
    }

    /**
     * Pad number with preceding '0' characters
     * @param nr Number to format
     * @param width Number of characters for displayed number
     * @param pad Whether appending a trailing space
     * @return Padded number string
     */
    public static String padNumber(int nr, int width, boolean pad) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(nr);
        while (buffer.length() < width)
            buffer.insert(0, '0');
        if (pad)
            buffer.append(' ');
        return buffer.toString();
    }

    /**
     * Shorten file path by replacing middle path names with ellipsis
     * @param metrics For determining string width
     * @param path Text string to shorten
     * @param maxwidth Maximum width in graphics context
     * @return Shortened text
     */
    public static String shortenPathMiddle(FontMetrics metrics, String path,
            int maxwidth) {
        int textwidth = metrics.stringWidth(path), delpos;
        boolean done = false;
        StringBuffer buffer = new StringBuffer(path);
        while (textwidth > maxwidth) {
            done = true;
            // Cut the first path segment,
            // beginning from left
            delpos = buffer.toString().indexOf(File.separatorChar);
            int nextpos = buffer.toString().indexOf(File.separatorChar,
                    delpos + 1);
            if (nextpos < 0)
                nextpos = buffer.toString().length();
            try {
                buffer.delete(delpos, nextpos);
            } catch (Exception e) {
                delpos = buffer.toString().indexOf('/');
                nextpos = buffer.toString().indexOf('/', delpos + 1);
                if ((delpos == -1) || (nextpos == -1)) {
                    delpos = 0;
                    nextpos = 0;
                    if (buffer.length() > 0)
                        nextpos = 1;
                }
                buffer.delete(delpos, nextpos);
            }
            textwidth = metrics.stringWidth(buffer.toString());
        }
        if (done) {
            try {
                int spos = buffer.toString().indexOf(File.separatorChar);
                buffer.insert(spos, File.separator + "...");
            } catch (Exception e) {
                try {
                    int spos = buffer.toString().indexOf('/');
                    buffer.insert(spos, "/...");
                } catch (Exception e2) {}
            }
        }
        return buffer.toString();
    }

    /**
     * Shorten path with '...' near beginning to be determined by
     * graphics metrics text width
     * @param metrics FontMetrics to measure text width
     * @param path Text path to be shortened
     * @param maxwidth Maximum text width in graphics context
     * @return Shorted text path
     */
    public static String shortenPathToWidth(FontMetrics metrics, String path,
            int maxwidth) {
        char separator = File.separatorChar;
        if (isUrl(path))
            separator = '/';
        int textwidth = metrics.stringWidth(path), delpos;
        boolean done = false;
        StringBuffer buffer = new StringBuffer(path);
        maxwidth -= metrics.stringWidth("/...999" + "._");
        while (textwidth > maxwidth) {
            // Cut the first path segment,
            // coming from left
            delpos = buffer.toString().indexOf(separator);
            int nextpos = buffer.toString().indexOf(separator, delpos + 1);
            if (delpos < 0 || nextpos < 0)
                break;
            done = true;
            buffer.delete(delpos, nextpos);
            textwidth = metrics.stringWidth(buffer.toString());
        }
        if (done) {
            buffer.insert(buffer.toString().indexOf(separator), separator
                    + "...");
        }
        return buffer.toString();
    }

    /**
     * Count path separators including root separator,
     * ignoring trailing separator
     * @param s Path string to search within
     * @param sep File separator
     * @return Count of path separators, excluding trailing separator
     */
    public static int countSeparators(String s, char sep) {
        int count = 0;
        byte[] bytes = s.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == sep) {
                count++;
                if (i + 1 < bytes.length && bytes[i + 1] == sep)
                    i++;
            }
        }
        if ((bytes.length - 1 >= 0) && (bytes[bytes.length - 1] == sep))
            count--;
        return count;
    }

    /**
     * Join given object array and concatenate to string
     * with given separator
     * @param objects Object array
     * @param separator File separator to use
     * @param isWindows Whether to include the first element
     * @return Joined string
     */
    public static String joinWithSeparator(Object[] objects, char separator,
            boolean isWindows) {
        StringBuffer buffer = new StringBuffer();
        int from = 0;
        if (!isWindows)
            from++;
        for (int i = from; i < objects.length; i++) {
            if (i > from) {
                String test = objects[i - 1].toString();
                if (!test.endsWith("" + separator))
                    buffer.append(separator);
            }
            buffer.append(objects[i]);
        }
        return buffer.toString();
    }

    /**
     * Split given path to path segments using separator character
     * @param s Path string to split
     * @param separator Separator character
     * @param isWindows Whether the first segment keeps its trailing separator
     * @return Vector holding split string segments
     */
    public static Vector splitToTreeNodes(String s, char separator,
            boolean isWindows) {
        Vector result = new Vector();
        int length = s.length();
        int to;
        for (int i = 0; i < length; i = to + 1) {
            // Find index for end of segment
            to = s.indexOf(separator, i);
            if (to < 0)
                to = s.length();
            else if ((to + 1 < s.length()) && (s.charAt(to + 1) == separator))
                to++;
            if ((i == 0) && isWindows)
                to++;
            // Add as TreeNode to Vector
            result.add(new DefaultMutableTreeNode(s.substring(i, to)));
            if ((i == 0) && isWindows)
                to--;
        }
        return result;
    }

    /**
     * Return path segment with given index
     * @param s Path string to search within
     * @param separator File separator to use
     * @param index Level depth of path segment
     * @return Path segment
     */
    public static String getPathSegment(String s, char separator, int index) {
        int from = 0;
        int to = 0;
        for (int i = index; (to > -1) && (i > 0); i--) {
            to = s.indexOf(separator, from);
            if (to > -1)
                to++;
            from = to;
        }
        // Find end of segment
        to = s.indexOf(separator, from);
        if (to < 0)
            to = s.length();
        else if ((to + 1 < s.length()) && (s.charAt(to + 1) == separator))
            to++;
        return s.substring(from, to);
    }

    /**
     * Search for any child node with exactly the given name
     * @param parent Parent node with tree nodes
     * @param name Name to search
     * @return found node
     */
    public static DefaultMutableTreeNode findChildByName(
            DefaultMutableTreeNode parent, String name) {
        boolean found = false;
        for (Enumeration e = parent.children(); !found && e.hasMoreElements(); ) {
            parent = (DefaultMutableTreeNode)e.nextElement();
            found = parent.toString().equals(name);
        }
        return found ? parent : null;
    }

    /**
     * Search for any child node with exactly the given label
     * @param parent Parent node with tree nodes
     * @param label Label to search
     * @return found node
     */
    public static DefaultMutableTreeNode findChildByLabel(
            DefaultMutableTreeNode parent, String label) {
        boolean found = false;
        for (Enumeration e = parent.children(); !found && e.hasMoreElements(); ) {
            parent = (DefaultMutableTreeNode)e.nextElement();
            found = parent.toString().equals(label);
        }
        return found ? parent : null;
    }

    /**
     * Find tree node with given Object path
     * @param tree Tree to search within
     * @param path Object path to search for
     * @return The TreeNode if found; otherwise null
     */
    public static DefaultMutableTreeNode findTreeNode(JTree tree, Object[] path) {
        Vector v = new Vector();
        for (int i = 0; i < path.length; i++) {
            v.add(path[i]);
        }
        return findTreeNodeByPath(tree, v);
    }

    /**
     * Find tree node with given Object path as Vector
     * @param tree Tree to search within
     * @param path Object path to search for
     * @return The TreeNode if found; otherwise null
     */
    public static DefaultMutableTreeNode findTreeNodeByPath(JTree tree,
            Vector path) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getModel()
                .getRoot(), child = null;
        int next = 0;
        if (node.getUserObject().toString().equals(path.firstElement().toString()))
            next++;
        for (; next < path.size(); next++) {
            boolean subfound = false;
            for (Enumeration e = node.children(); !subfound &&
                    e.hasMoreElements();) {
                child = (DefaultMutableTreeNode)e.nextElement();
                subfound = child.toString().equals(path.get(next).toString());
            }
            if (subfound)
                node = child;
            else {
                next = path.size() + 1;
            }
        }
        if (next > path.size())
            node = null;
        return node;
    }

    /**
     * Select path depth with JTree
     * @param tree JTree to open within and select Object path
     * @param path Path Vector of path depths to tree nodes
     */
    public static void selectTreePath(JTree tree, Vector path) {
        selectTreePathScrolled(tree, path, true);
    }

    /**
     * Select path depth with JTree and set scroll position
     * @param tree JTree object to select tree path
     * @param path Path Vector of path depths
     * @param scroll Whether to set vertical scroll position
     */
    public static void selectTreePathScrolled(JTree tree, Vector path,
            boolean scroll) {
        applyTreePathAction(tree, path, scroll, 1);
    }

    /**
     * Select path depth with JTree
     * @param tree JTree to open within and select Object path
     * @param path Path Vector of path depths to tree nodes
     * @param scroll Whether to set vertical scroll position
     * @param action 1 = select, 2 = collapse, 3 = expand last node on path
     */
    public static void applyTreePathAction(JTree tree, Vector path,
            boolean scroll, int action) {
        Vector treePath = new Vector(path.size());
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)tree
                .getModel().getRoot();
        DefaultMutableTreeNode child = null;
        JViewport viewport = null;
        int next = 0;
        treePath.add(parent);
        if (parent.getUserObject().toString().equals(path.firstElement().toString()))
            next++;
        for (; next < path.size(); next++) {
            boolean subfound = false;
            for (Enumeration e = parent.children(); !subfound &&
                    e.hasMoreElements();) {
                child = (DefaultMutableTreeNode)e.nextElement();
                subfound = child.toString().equals(path.get(next).toString());
            }
            if (subfound) {
                treePath.add(child);
                parent = child;
            } else if (next < path.size() - 1) {
                // Join with the following element and search again
                String join = path.get(next).toString()
                        + '.' + path.get(next + 1).toString();
                path.set(next, new DefaultMutableTreeNode(join));
                path.removeElementAt(next + 1);
                next--;
            } else {
                next = path.size();
            }
        }
        // Perform treeview action
        if (action == 1)
            tree.setSelectionPath(new TreePath(treePath.toArray()));
        else if (action == 3)
            tree.expandPath(new TreePath(treePath.toArray()));
        else if (action == 2) {
            int row = tree.getRowForPath(new TreePath(treePath.toArray()));
            tree.collapseRow(row);
        }
        if (!scroll)
            return;
        Component parComp = tree.getParent();
        if (parComp instanceof JViewport)
            viewport = (JViewport)parComp;
        if (viewport != null) {
            Rectangle rect = tree.getPathBounds(new TreePath(
                    treePath.toArray()));
            Point pt = viewport.getViewPosition();
            if (rect != null) {
                // Subtract 1/2 of viewport height to centralize selection
                pt.y = rect.y + rect.height - viewport.getHeight() / 2;
                if (viewport.getHeight() <= 0)
                    pt.y = rect.y + rect.height - tree.getFont().getSize() * 2;
                if (pt.y < 0)
                    pt.y = 0;
                viewport.setViewPosition(pt);
            }
        }
    }

    /**
     * Get actual items from given combo box
     * @param combo JComboBox to get items from
     * @return Vector holding combo box objects
     */
    public static Vector getComboItems(JComboBox combo) {
        Vector result = new Vector(combo.getItemCount());
        for (int i = 0; i < combo.getItemCount(); i++)
            result.add(combo.getItemAt(i));
        if (result.size() > 40)
            result.setSize(40);
        return result;
    }

    /**
     * Add given items to combo box
     * @param combo JComboBox to set items in
     * @param items Vector holding combo box objects
     */
    public static void setComboItems(JComboBox combo, Vector items) {
        if (items.size() > 40)
            items.setSize(40);
        for (int i = 0; i < items.size(); i++)
            combo.addItem(items.get(i));
    }

    /**
     * Return string within given combo box
     * @param combo JComboBox widget to get text item
     * @return string within combo box
     */
    public static String getComboText(JComboBox combo) {
        return combo.getEditor().getItem().toString();
    }

    /**
     * Insert combo text into
     * its history of edit string list
     * @param combo JComboBox handling item list
     */
    public static void rememberComboText(JComboBox combo) {
        addComboItemLimited(combo, getComboText(combo), 40);
    }

    /**
     * Insert object to a combo box of current max size set to 40 items
     * @param combo JComboBox to insert object into
     * @param edit Object to insert
     */
    public static void addComboItem(JComboBox combo, Object edit) {
        addComboItemLimited(combo, edit, 40);
    }

    /**
     * Insert object into combo, limited by given maximum list size
     * @param combo JComboBox to insert object into
     * @param edit Object to insert at list start
     * @param maxsize Maximum size of combo box list
     */
    private synchronized static void addComboItemLimited(JComboBox combo,
            Object edit, int maxsize) {
        try {
            //Verify if maxsize lies below minimum
            if (maxsize < 4)
                maxsize = 4;
            boolean insertNew = true;
            //for Loop for searching list for given new object
            for (int c = 0; c < combo.getItemCount(); c++) {
                Object item = combo.getItemAt(c);
                if (item.equals(edit)) {
                    //Move existing item to list start
                    combo.removeItem(item);
                    combo.insertItemAt(item, 0);
                    //Set combo to newly added item
                    combo.setSelectedItem(item);
                    c = combo.getItemCount();
                    insertNew = false;
                }
            }
            if (insertNew) {
                //Insert new string at beginning
                combo.insertItemAt(edit, 0);
                combo.setSelectedIndex(0);
                //Remove elements after maximum number
                while (combo.getItemCount() > maxsize) {
                    combo.removeItemAt(combo.getItemCount() - 1);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Insert string into quotes, given another quoting in string
     * @param quoted String containing quoted string
     * @param insert String to insert into internal quotes
     * @return String with given inserted string between quotes
     */
    public static String insertInsideQuotes(String quoted, String insert) {
        String before = quoted.substring(0, quoted.indexOf("\""));
        String after = quoted.substring(quoted.lastIndexOf("\""));
        return before + "\"" + insert + after;
    }

    /**
     * Strip given characters off string
     * @param text String to tokenize (strip) characters off
     * @param strip Character String to use as delimiter
     * @return String with characters stripped off
     */
    public static String removeChars(String text, String strip) {
        StringTokenizer stk = new StringTokenizer(text, strip,
                false);
        StringBuffer buffer = new StringBuffer(text.length());
        while (stk.hasMoreTokens())
            buffer.append(stk.nextToken());
        return buffer.toString();
    }

    /**
     * Convert standard line separators in string to newline
     * @param s Input string to convert
     * @param trailingSpaces Whether to strip trailing spaces
     * @param decodeUnicode Whether to decode unicodes
     * @return Converted string
     */
    public static String normalizeText(String s, boolean trailingSpaces,
            boolean decodeUnicode) {
        StringBuffer buffer = new StringBuffer(s.length());
        char tab[] = new char[SourceEditor.getTabSize()];
        // Convert tabs to spaces
        for (int t = 0; t < tab.length; t++)
            tab[t] = ' ';
        int pos = 0, pending = -1;
        try {
            while (pos < s.length() || pending != -1) {
                // Character read ahead after '\r' is processed first
                int c = pending;
                if (pending != -1)
                    pending = -1;
                else
                    c = s.charAt(pos++);
                if ((c == '\n') || (c == '\r'))
                    if (trailingSpaces) {
                        // Remove trailing spaces
                        int len = buffer.length() - 1;
                        while ((len >= 0) && (buffer.charAt(len) == ' '))
                            buffer.deleteCharAt(len--);
                    }
                switch (c) {
                    case '\n':
                        buffer.append('\n');
                        break;
                    case '\r':
                        if (pos < s.length()) {
                            pending = s.charAt(pos++);
                            if (pending == '\n')
                                pending = -1;
                        }
                        buffer.append('\n');
                        break;
                    case '\t':
                        buffer.append(tab);
                        break;
                    default:
                        // Decode \\uXXXX to respective unicode character
                        if (decodeUnicode && (c == '\\') &&
                                (pos + 4 < s.length()) &&
                                (s.charAt(pos) == 'u') &&
                                isHexDigit(s.charAt(pos + 1)) &&
                                isHexDigit(s.charAt(pos + 2)) &&
                                isHexDigit(s.charAt(pos + 3)) &&
                                isHexDigit(s.charAt(pos + 4))) {
                            buffer.append((char)Integer.parseInt(s.substring(
                                    pos + 1, pos + 5), 16));
                            pos += 5;
                        } else {
                            buffer.append((char)c);
                        }
                }
            }
            if (trailingSpaces) {
                // Remove trailing spaces
                int len = buffer.length() - 1;
                while ((len >= 0) && (buffer.charAt(len) == ' '))
                    buffer.deleteCharAt(len--);
            }
        } catch (Exception e) {}
        return buffer.toString();
    }

    /**
     * Convert from current line separator to saved line separator,
     * or optionally convert unicode to \\u0000 representation
     * @param s String to process
     * @param unicode Whether to convert from unicode
     * @return Processed string
     */
    public static String convertLineSeparators(String s, boolean unicode) {
        String line = AppSettings.saveLineEnding;
        if (line == null)
            line = System.getProperty("line.separator", "\n");
        if (!unicode && line.equals("\n"))
            return s;
        StringBuffer buffer = new StringBuffer(s.length());
        char c;
        for (int i = 0; i < s.length(); ) {
            switch (c = s.charAt(i++)) {
                case '\n':
                    buffer.append(line);
                    break;
                default:
                    if (!(unicode && (c > 0x7f)))
                        buffer.append(c);
                    else {
                        buffer.append("\\u"); // Backslash twice to escape
                        String hex = Integer.toHexString(c);
                        buffer.append("0000");
                        buffer.replace(buffer.length() - hex.length(),
                                buffer.length(), hex);
                    }
            }
        }
        return buffer.toString();
    }

    /**
     * Copy source file to directory on target directory,
     * or if it's a directory, walk recursively down to subdirectories.
     * @param todir Target directory for copying
     * @param filesrc Source directory or file to copy
     */
    public static void copyRecursively(File todir, File filesrc) {
        if (!filesrc.exists() || !filesrc.canRead())
            return;
        try {
            if (!todir.exists())
                todir.mkdirs();
            File copyto = new File(todir, filesrc.getName());
            if (filesrc.isDirectory()) {
                if (!copyto.exists())
                    copyto.mkdirs();
                File[] list = filesrc.listFiles();
                for (int i = 0; i < list.length; i++) {
                    copyRecursively(copyto, list[i]);
                }
            } else {
                if (copyto.exists())
                    return;
                BufferedInputStream in = new BufferedInputStream(
                        new FileInputStream(filesrc));
                FilterOutputStream out = new BufferedOutputStream(
                        new FileOutputStream(copyto));
                byte[] b = new byte[in.available()];
                in.read(b, 0, b.length);
                out.write(b);
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Interface ComponentListener implementation for
     * updating preview size */

    /* Method from ComponentListener */
    public final void componentResized(ComponentEvent e) {
        Object source = e.getSource();
        if (source instanceof JFileChooser && accessory != null) {
            Dimension psize = accessory.getSize();
            psize.width = ((JFileChooser)source).getParent().getSize().width
                    - accessoryOffset;
            accessory.setPreferredSize(psize);
            accessory.setSize(psize);
            Dimension size = ((JFileChooser)source).getSize();
            ((JFileChooser)source).setSize(size);
            ((JFileChooser)source).doLayout();
            ((JFileChooser)source).validate();
            ((JFileChooser)source).repaint();
        }
    }

    /* Method from ComponentListener */
    public final void componentMoved(ComponentEvent e) { }

    /* Method from ComponentListener */
    public final void componentShown(ComponentEvent e) { }

    /* Method from ComponentListener */
    public final void componentHidden(ComponentEvent e) { }

}
