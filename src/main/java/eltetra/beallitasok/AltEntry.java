/*
 * Holds one entry keyed by a single char, with free text, a description and a non-negative caret
 * position. The mutable fields are reachable through plain getters and setters. toRow supplies a
 * two-cell table row, and compareTo gives a sort order for these entries.
 */
package eltetra.beallitasok;

/**
 * Shortcut entry ordered and compared by its key char only; text, description and caret never
 * affect equals or compareTo.
 */
public final class AltEntry implements Comparable {
    
    private char key;
    private String text;
    private String description;
    private int caret;
    
    public AltEntry(char key) {
        this(key, "", "", 0);
    }
    
    public AltEntry(char key, String description) {
        this(key, description, "", 0);
    }
    
    /**
     * A negative caret position is clamped to 0, as in setCaret.
     */
    public AltEntry(char key, String description, String text, int caret) {
        this.key = key;
        this.text = text;
        this.description = description;
        if (caret < 0) caret = 0;
        this.caret = caret;
    }
    
    public final char getKey() {
        return key;
    }
    
    public final String getText() {
        return text;
    }
    
    public final String getDescription() {
        return description;
    }
    
    public final int getCaret() {
        return caret;
    }
    
    public final void setKey(char key) {
        this.key = key;
    }
    
    public final void setText(String text) {
        this.text = text;
    }
    
    public final void setDescription(String description) {
        this.description = description;
    }
    
    public final void setCaret(int caret) {
        if (caret < 0) caret = 0;
        this.caret = caret;
    }
    
    /**
     * Two table cells: the key as a one-char string, then the description.
     */
    public final Object[] toRow() {
        return new Object[]{String.valueOf(key), description};
    }

    /**
     * Only the key char is compared. Any object that is not an AltEntry, null included, gives
     * false.
     */
    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof AltEntry) {
            result = this.key == ((AltEntry) obj).getKey();
        }
        return result;
    }

    /**
     * Sorts case-insensitively, then breaks ties case-sensitively. For 'a' against 'B' the first
     * test is negative, so 'a' comes first. For 'a' against 'A' the first test gives 0 and the
     * second gives 'a'(97) minus 'A'(65), which is positive, so 'A' comes first. A non-AltEntry
     * argument always gives 1.
     */
    public final int compareTo(Object obj) {
        int res = 1;
        if (obj instanceof AltEntry) {
            res = String.valueOf(key).compareToIgnoreCase(String.valueOf(((AltEntry) obj).getKey()));
            if (res == 0) res = String.valueOf(key).compareTo(String.valueOf(((AltEntry) obj).getKey()));
        }
        return res;
    }

    /**
     * For key 'x' and text "run" this gives "'x' run".
     */
    public final String toString() {
        return "'" + key + "' " + text;
    }
    
}
