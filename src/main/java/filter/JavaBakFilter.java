package filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import tellanex.Messages;

/**  JAVA backup-files filter
* (JAVA files - backup)
*/
final public class JavaBakFilter extends FileFilter {

    //Accept all directories and all java~ files. 
    public final boolean accept(File f) {
        // Lowercased before matching, so ".JAVA~" is accepted too.
        String name = f.getName();
		name = name.toLowerCase();
		
        // Only names ending in ".java~" match; a plain ".java" file is rejected.
        if ( !(f.isDirectory() || name.endsWith(".java~")) )
			return false;
		return true;
    }

    public final String getDescription() {
		return Messages.getString("FileFilter.JavaBak") + " (*.java~)";
    }

}// JavaBakFilter.java
