/*
 * File filter that accepts regular files whose lower-cased name ends with the given extension.
 */
package calvovan.filenezopanel;

import java.io.File;
import java.io.FileFilter;

public final class ExtensionFileFilter implements FileFilter {

    private String extension;

    public ExtensionFileFilter(String extension) {
        this.extension = extension;
    }

    //a megadott kiterjesztésű fájlokat fogadja el
    public final boolean accept(File file) {
        String name = file.getName().toLowerCase();
        // Only the name is lower-cased, so the extension must be given in lower case: ".txt"
        // matches "A.TXT", but ".TXT" matches nothing.
        return file.isFile() && name.endsWith(extension);
    }
}
