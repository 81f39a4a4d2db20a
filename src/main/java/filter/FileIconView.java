package filter;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

import calvovan.filepanel.FilePanel;

/**
 * This class represents an easy way to add icons to your file chooser by
 * assigning an icon to every file. 
 */
public final class FileIconView extends FileView {
	
	/**
	 * Every file, directory included, gets the icon the file panel chooses for it.
	 */
	public final Icon getIcon(File f) {
		return FilePanel.iconFor(f);
	}
	
}// FileIconView.java
