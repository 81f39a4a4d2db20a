package filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import tellanex.Messages;

/**  Filtered JAR and ZIP files */
final public class JarZipFilter extends FileFilter {

    //Accept all directories and all jar or zip files. 
    public final boolean accept(File f) {
        // The name is lowercased first so that ".JAR" and ".Zip" match as well; directories always
        // pass so the chooser can navigate.
        String name = f.getName();
		name = name.toLowerCase();
		
        if ( !(f.isDirectory() || name.endsWith(".jar") || name.endsWith(".zip")) )
			return false;
		return true;
    }
	
    /**
     * Shown as the filter's label in the file chooser's type list.
     */
    public final String getDescription() {
		return Messages.getString("FileFilter.JarZip") + " (*.jar; *.zip)";
    }

}// JarZipFilter.java
