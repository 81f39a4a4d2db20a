package filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import tellanex.Messages;

/**  HTML files filter */
final public class HtmlFilter extends FileFilter {

    //Accept all directories and all html or htm files. 
    public final boolean accept(File f) {
		// Lowercased so ".HTM" and ".Html" match as well.
		String name = f.getName().toLowerCase();
		
        // ".html" and ".htm" are tested separately; directories pass for navigation.
        if ( !(f.isDirectory() || name.endsWith(".html") || name.endsWith(".htm")) )
			return false;
		return true;
    }

    public final String getDescription() {
		return Messages.getString("FileFilter.Html") + "(*.html; *.htm)";
    }

}// HtmlFilter.java
