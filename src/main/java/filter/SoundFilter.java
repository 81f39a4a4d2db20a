package filter;

import java.io.File;

import tellanex.Messages;

/**  Sound files filter */
public final class SoundFilter extends ImageFilter {


    //Accept all directories and all au, wav, mid, rmf, aif or aiff files. 
    public final boolean accept(File f) {
        // Lowercasing makes the extension test case-insensitive; directories pass so folders stay
        // browsable.
        String s5 = f.getName().toLowerCase();
		
        // Both ".aif" and ".aiff" are listed because the check is a plain suffix match.
        if ( !(f.isDirectory() || s5.endsWith(".au") || s5.endsWith(".wav")
			|| s5.endsWith(".mid") || s5.endsWith(".rmf")
			|| s5.endsWith(".aif") || s5.endsWith(".aiff")) )
			return false;
		return true;
    }// accept(f)

    public final String getDescription() {
		return Messages.getString("FileFilter.Sound") + " (*.au; *.wav; *.mid; *.rmf; *.aif; *.aiff)";
    }

}// SoundFilter
