/*
 * Tree item for one attribute: a StructureItem that also keeps a name and reports its kind as
 * Valtozo.
 */
package calvovan.strukturapanel;

public class AttributeItem extends StructureItem {

  String name;
  
  public AttributeItem(AccessFlags flags, String name, String value, int pos) {
    super(flags, value, pos);
    this.name = name;
  }

  public String getKind() {
    return "Valtozo";
  }

  /**
   * Returns the text after the last '.', so a.b.c gives c; a name without a dot is returned whole.
   */
  public final String getSimpleName() {
    int pos;
    return ((pos = name.lastIndexOf('.')) >= 0) ? name.substring(pos + 1) : name;
  }

  public final String getValue() {
    return value;
  }

}
