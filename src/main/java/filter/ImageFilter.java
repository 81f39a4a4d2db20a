/*
 * Chooser filter that accepts directories and files whose names end in one of the listed image
 * extensions, ignoring case.
 */
package filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import tellanex.Messages;

public class ImageFilter extends FileFilter {

    public boolean accept(File f) {
        String name = f.getName();
		name = name.toLowerCase();
		
        // Directories always pass so the user can still browse into them; "PHOTO.JPG" lowercases
        // to "photo.jpg" and matches.
        if ( !(f.isDirectory() || name.endsWith(".gif") || name.endsWith(".png")
			|| name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".jpe")) )
			return false;
		return true;
    }


    public String getDescription() {
		return Messages.getString("FileFilter.Image") + " (*.gif; *.png; *.jpg; *.jpeg; *.jpe)";
    }

}// ImageFilter
