package calvovan.strukturapanel;

/**
 * Base of every structure tree item: flags, the shown text and its source offset (negative means
 * no position).
 */
public class StructureItem {

  protected AccessFlags flags;
  protected String value;
  protected int offset;

  public StructureItem(AccessFlags flags, String value, int offset) {
    this.flags = flags;
    this.value = value;
    this.offset = offset;
  }

  public AccessFlags getFlags() {
    return flags;
  }

  public int getOffset() {
    return offset;
  }

  /**
   * Plain items rank with classes in NodeComparator.
   */
  public String getKind() {
    return "";
  }

  public Comparable getSortKey() {
    // Sorting uses the shown text by default, so two items with the same text compare equal unless
    // a subclass returns another key.
    return toString();
  }

  public String toString() {
    return value;
  }

}
