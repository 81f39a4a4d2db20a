package filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import tellanex.Messages;

/**
 * Not final, since the sound filter extends it and overrides both methods.
 */
public class ImageFilter extends FileFilter {

    public boolean accept(File f) {
        String s5 = f.getName();
		s5 = s5.toLowerCase();
		
        // Case-insensitive suffix test; directories always pass so the user can open folders.
        if ( !(f.isDirectory() || s5.endsWith(".gif") || s5.endsWith(".png")
			|| s5.endsWith(".jpg") || s5.endsWith(".jpeg") || s5.endsWith(".jpe")) )
			return false;
		return true;
    }


    public String getDescription() {
		return Messages.getString("FileFilter.Image") + " (*.gif; *.png; *.jpg; *.jpeg; *.jpe)";
    }

}// ImageFilter
