/**
 * A class whose only member is an empty main entry point.
 */
public class ##name## {

    public static void main(String[] args) {
    }
}
