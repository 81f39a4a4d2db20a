/*
 * Chooser filter that shows directories and .sql files, matching the extension regardless of case.
 */
package filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import tellanex.Messages;

/**  .SQL files */
final public class SqlFilter extends FileFilter {

    //Accept all directories and all sql files. 
    public final boolean accept(File f) {
		String name = f.getName();
		name = name.toLowerCase();
		
        // "DUMP.SQL" lowercases to "dump.sql" and passes; directories pass so navigation through
        // folders still works.
        if ( !(f.isDirectory() || name.endsWith(".sql")) )
			return false;
		return true;
    }

    public final String getDescription() {
		return Messages.getString("FileFilter.Sql") + "(*.sql)";
    }

}// SqlFilter.java
