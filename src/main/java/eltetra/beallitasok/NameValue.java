/*
 * Pairs a display label with a stored value; toString yields the label, while getValue returns the
 * value.
 */
package eltetra.beallitasok;

public final class NameValue {
    
    private String label;
    private String value;
    
    public NameValue(String label, String value) {
        this.label = label;
        this.value = value;
    }
    
    public final String getValue() {
        return value;
    }
    
    public final String toString() {
        return label;
    }
    
}
