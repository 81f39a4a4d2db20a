/*
 * Keeps modifier bits in one int: the java.lang.reflect.Modifier bits plus higher bits that the
 * is... methods read as error, warning, package-private, import, superclass, superinterface,
 * constructor and parameter-hiding marks. withFlag and withFlagAndOrder change the set in place
 * and return the same object, so calls can be chained. Either one first clears the four access
 * bits when the added value carries any of them. A separate order value keeps the smallest number
 * passed to withFlagAndOrder, and reset returns both values to their starting state.
 */
package calvovan.strukturapanel;

import java.lang.reflect.Modifier;

// A hozzáférési módosítókat kezelõ osztály

public final class AccessFlags implements Cloneable {

  private int flags = 0;
  /**
   * Stays Integer.MAX_VALUE until withFlagAndOrder supplies a number, and getOrder turns that
   * sentinel into -1.
   */
  private int order = Integer.MAX_VALUE;

  public AccessFlags(int b) {
    flags = b;
  }

  public AccessFlags() {
  }

  /**
   * Only the bits are copied, so the copy starts with no order and its getOrder returns -1.
   */
  public final Object clone() {
    return new AccessFlags(flags);
  }

  /**
   * Ranks public 0, protected 1, 0x4000 2 and private 3, then returns the sign of this rank minus
   * b's rank, so a less visible receiver compares greater. For example, private against public
   * gives 3 > 0 and returns 1. A set with none of these bits ranks like public, and any b that is
   * not an AccessFlags gives 0.
   */
  public final int compareVisibility(final Object b) {
    // Láthatósági szintek: public, protected, 0x4000, private
    int rank = 0, otherRank = 0;
    if(b instanceof AccessFlags) {
      // The first test that matches wins, so a set holding both public and private ranks as
      // public.
      rank = isPublic() ? 0 : isProtected() ? 1 : isPackagePrivate() ? 2 : isPrivate() ? 3 : 0;
      otherRank = ((AccessFlags) b).isPublic() ? 0 : ((AccessFlags) b).isProtected()? 1 : ((AccessFlags) b).isPackagePrivate() ? 2 : ((AccessFlags) b).isPrivate() ? 3 : 0;
      if(rank > otherRank) return 1;
      else if(rank < otherRank) return -1;
    }
    return 0;
  }

  /**
   * Applies the same four-bit test as hasAccess, but to an argument instead of the stored bits.
   */
  private static boolean hasAccessBit(final int bit) {
    return (bit & 0x4000) == 0x4000 || (bit & Modifier.PRIVATE) == Modifier.PRIVATE || (bit & Modifier.PROTECTED) == Modifier.PROTECTED || (bit & Modifier.PUBLIC) == Modifier.PUBLIC;
  }

  public final boolean hasAccess() {
    return (flags & 0x4000) == 0x4000 || (flags & Modifier.PRIVATE) == Modifier.PRIVATE || (flags & Modifier.PROTECTED) == Modifier.PROTECTED || (flags & Modifier.PUBLIC) == Modifier.PUBLIC;
  }

  /**
   * Each bit is subtracted only after it tests as set, because subtracting an unset bit would
   * borrow into the other bits.
   */
  public final void clearAccess() {
    if((flags & 0x4000) == 0x4000) flags -= 0x4000;
    if((flags & Modifier.PRIVATE) == Modifier.PRIVATE) flags -= Modifier.PRIVATE;
    if((flags & Modifier.PROTECTED) == Modifier.PROTECTED) flags -= Modifier.PROTECTED;
    if((flags & Modifier.PUBLIC) == Modifier.PUBLIC) flags -= Modifier.PUBLIC;
  }

  /**
   * If the new value carries any access bit, all four are cleared first, so adding Modifier.PUBLIC
   * to a private set leaves only public. The value is then added only when none of its bits are
   * already present, so adding PUBLIC|STATIC to a set that holds STATIC adds nothing once the
   * access bits are cleared.
   */
  private void addFlag(final int bit) {
    if(hasAccessBit(bit)) clearAccess();
    if((flags & bit) == 0) flags += bit;
  }

  public final AccessFlags withFlag(final int bit) {
    addFlag(bit);
    return this;
  }

  public final AccessFlags withFlagAndOrder(final int bit, final int orderBit) {
    addFlag(bit);
    // Keeps the smallest order seen, so calls with 5, then 3, then 7 leave 3.
    if(orderBit < order) order = orderBit;
    return this;
  }
  
  public final void reset() {
    flags = 0;
    order = Integer.MAX_VALUE;
  }
  
  public final int getOrder() {
    return (order == Integer.MAX_VALUE)? -1 : order;
  }
  
  public final boolean isEmpty() {
    return flags == 0;
  }

  public final boolean hasFlag(int bit) {
    // True when any bit of the mask is set, not only when all of them are.
    return (flags & bit) != 0;
  }

  public final boolean isPublic() {
    return (flags & Modifier.PUBLIC) != 0;
  }

  public final boolean isPrivate() {
    return (flags & Modifier.PRIVATE) != 0;
  }

  public final boolean isProtected() {
    return (flags & Modifier.PROTECTED) != 0;
  }

  public final boolean isStatic() {
    return (flags & Modifier.STATIC) != 0;
  }

  public final boolean isFinal() {
    return (flags & Modifier.FINAL) != 0;
  }

  public final boolean isAbstract() {
    return (flags & Modifier.ABSTRACT) != 0;
  }

  public final boolean isInterface() {
    return (flags & Modifier.INTERFACE) != 0;
  }

  public final boolean isError() {
    return (flags & 0x1000) != 0;
  }

  public final boolean isWarning() {
    return (flags & 0x2000) != 0;
  }

  public final boolean isPackagePrivate() {
    return (flags & 0x4000) != 0;
  }

  public final boolean isImport() {
    return (flags & 0x8000) != 0;
  }

  public final boolean isSuperclass() {
    return (flags & 0x10000) != 0;
  }

  public final boolean isSuperinterface() {
    return (flags & 0x20000) != 0;
  }

  public final boolean isConstructor() {
    return (flags & 0x40000) != 0;
  }

  public final boolean hidesParameters() {
    return (flags & 0x100000) != 0;
  }
  
  public final String toString() {
    // Each set modifier appends its keyword and a space, in this fixed order, and the last space
    // is cut off. PUBLIC|STATIC gives "public static", and a set with none of the listed modifiers
    // gives an empty string.
    StringBuffer b = new StringBuffer();
    if((flags & Modifier.PUBLIC) != 0) b.append("public ");
    if((flags & Modifier.PRIVATE) != 0) b.append("private ");
    if((flags & Modifier.PROTECTED) != 0) b.append("protected ");
    if((flags & Modifier.ABSTRACT) != 0) b.append("abstract ");
    if((flags & Modifier.STATIC) != 0) b.append("static ");
    if((flags & Modifier.FINAL) != 0) b.append("final ");
    if((flags & Modifier.TRANSIENT) != 0) b.append("transient ");
    if((flags & Modifier.VOLATILE) != 0) b.append("volatile ");
    if((flags & Modifier.NATIVE) != 0) b.append("native ");
    if((flags & Modifier.SYNCHRONIZED) != 0) b.append("synchronized ");
    if((flags & Modifier.INTERFACE) != 0) b.append("interface ");
    if((flags & Modifier.STRICT) != 0) b.append("strictfp ");
    int l;
    if((l = b.length()) > 0) return b.toString().substring(0, l - 1);
    return "";
  }
}
