package filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import tellanex.Messages;

/**  A default */
final public class AllFilesFilter extends FileFilter {

    // Accept all directories and all files.
    public final boolean accept(File f) {
        // Every file and directory passes, so this filter never hides anything.
        return true;
    }

    /**
     * The label ends with the wildcard pattern shown in the chooser.
     */
    public final String getDescription() {
		return Messages.getString("FileFilter.AllFile") + " (*.*)";
    }

}// AllFilesFilter.java
