package filter;

import java.io.File;

import tellanex.Messages;

/**  Sound files filter */
public final class SoundFilter extends ImageFilter {


    //Accept all directories and all au, wav, mid, rmf, aif or aiff files. 
    public final boolean accept(File f) {
        // Lowercasing makes the extension test case-insensitive; directories pass so folders stay
        // browsable.
        String name = f.getName().toLowerCase();
		
        // Both ".aif" and ".aiff" are listed because the check is a plain suffix match.
        if ( !(f.isDirectory() || name.endsWith(".au") || name.endsWith(".wav")
			|| name.endsWith(".mid") || name.endsWith(".rmf")
			|| name.endsWith(".aif") || name.endsWith(".aiff")) )
			return false;
		return true;
    }// accept(f)

    public final String getDescription() {
		return Messages.getString("FileFilter.Sound") + " (*.au; *.wav; *.mid; *.rmf; *.aif; *.aiff)";
    }

}// SoundFilter
