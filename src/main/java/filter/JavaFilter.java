/*
 * Chooser filter that accepts directories plus files ending in .java or .jav, compared after
 * lowercasing.
 */
package filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import tellanex.Messages;

/**  JAVA SRC filter */
final public class JavaFilter extends FileFilter {

    public final boolean accept(File f) {
        String name = f.getName().toLowerCase();
		
        // Because the name was lowercased first, "Main.JAVA" passes; any other extension returns
        // false.
        if ( !(f.isDirectory() || name.endsWith(".java") || name.endsWith(".jav")) )
			return false;
		return true;
    }

    public final String getDescription() {
		return Messages.getString("FileFilter.Java") + " (*.java; *.jav)";
    }

}// JavaFilter.java
