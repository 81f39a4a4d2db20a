package eltetra.beallitasok;

/**
 * Shortcut entry ordered and compared by its key char only; text, description and priority never
 * affect equals or compareTo.
 */
public final class AltEntry implements Comparable {
    
    private char key;
    private String text;
    private String description;
    private int priority;
    
    public AltEntry(char key) {
        this(key, "", "", 0);
    }
    
    public AltEntry(char key, String description) {
        this(key, description, "", 0);
    }
    
    /**
     * A negative priority is clamped to 0, as in setCaret.
     */
    public AltEntry(char key, String description, String text, int priority) {
        this.key = key;
        this.text = text;
        this.description = description;
        if (priority < 0) priority = 0;
        this.priority = priority;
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
        return priority;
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
    
    public final void setCaret(int priority) {
        if (priority < 0) priority = 0;
        this.priority = priority;
    }
    
    /**
     * Two table cells: the key as a one-char string, then the description.
     */
    public final Object[] toRow() {
        return new Object[]{String.valueOf(key), description};
    }

    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof AltEntry) {
            result = this.key == ((AltEntry) obj).getKey();
        }
        return result;
    }

    /**
     * Case-insensitive compare first, so 'a' and 'A' sort next to each other. A tie is broken
     * case-sensitively, putting 'A' (65) before 'a' (97). A non-AltEntry compares as greater (1).
     */
    public final int compareTo(Object obj) {
        int res = 1;
        if (obj instanceof AltEntry) {
            res = String.valueOf(key).compareToIgnoreCase(String.valueOf(((AltEntry) obj).getKey()));
            if (res == 0) res = String.valueOf(key).compareTo(String.valueOf(((AltEntry) obj).getKey()));
        }
        return res;
    }

    public final String toString() {
        return "'" + key + "' " + text;
    }
    
}
