/*
 * Sortable, printable description of a reflected field, method or constructor whose toString text
 * has its package and class qualifiers removed. Members are ordered by access (public,
 * package-private, protected, then private), then by name, then by stripped signature. Equality
 * and hashing use only the stripped signature, so the marked flag, which only appends "#" in
 * toString, never affects them.
 */
package eltetra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class MemberSignature
    implements Comparable
{
  private String name;
  private int accessRank;
  private boolean marked;
  private String signature;

  public MemberSignature(Field field, boolean marked)
  {
    name = field.getName();
    accessRank = modifierRank(field.getModifiers());
    this.marked = marked;
    signature = stripPackageNames(field.toString());
  }

  public MemberSignature(Method method, boolean marked)
  {
    name = method.getName();
    accessRank = modifierRank(method.getModifiers());
    this.marked = marked;
    signature = stripPackageNames(method.toString());
  }

  public MemberSignature(Constructor constructor, boolean marked)
  {
    name = constructor.getName();
    accessRank = modifierRank(constructor.getModifiers());
    this.marked = marked;
    signature = stripPackageNames(constructor.toString());
  }

  private static String stripPackageNames(String src)
  {
    StringBuffer text = new StringBuffer(src);
    // a keresesi elem
    int n;
    // Each pass removes one qualifier ending at the first remaining dot, walking back to a space,
    // '(' or ',' or to the start; e.g. "public java.lang.String a.B.m(java.lang.Object,int)"
    // becomes "public String m(Object,int)". Every pass deletes a dot, so the loop ends.
    while ((n = src.indexOf(".")) != -1)
    {
      String current = text.toString();
      int l = n - 1;
      // visszafele a minositett nev elejeig
      while (l >= 0 && (current.charAt(l) != ' ' && current.charAt(l) != '(' &&
                       current.charAt(l) != ','))
      {
        l--;
      }
      text.delete(l + 1, n + 1);
      src = text.toString();
    }

    return text.toString();
  }

  private static int modifierRank(int modifier)
  {
    // Exactly one access branch applies, giving 100 for public, 1000 package-private, 10000
    // protected and 100000 private; a larger rank sorts later.
    int r = 0;
    if (Modifier.isPublic(modifier))
      r += 100;
    if (!Modifier.isPublic(modifier) && !Modifier.isProtected(modifier) &&
        !Modifier.isPrivate(modifier))
      r += 1000;
    if (Modifier.isProtected(modifier))
      r += 10000;
    if (Modifier.isPrivate(modifier))
      r += 100000;
    return r;
  }

  public final MemberSignature setMarked(boolean marked)
  {
    this.marked = marked;
    // Returns this so the call can be chained.
    return (this);
  }

  public final boolean equals(Object obj)
  {
    if (!(obj instanceof MemberSignature))
      return (false);
    MemberSignature memberObj = (MemberSignature) obj;
    return (signature.equals(memberObj.signature));
  }

  public final int hashCode()
  {
    return (signature.hashCode());
  }

  public final int compareTo(Object obj)
  {
    if (!(obj instanceof MemberSignature))
    {
      // Any other type of argument makes this object sort first.
      return ( -1);
    }

    MemberSignature memberObj = (MemberSignature) obj;
    if (accessRank > memberObj.accessRank)
    {
      return (1);
    }
    if (accessRank < memberObj.accessRank)
    {
      return ( -1);
    }

    int c = name.compareTo(memberObj.name);
    if (c == 0)
      c = signature.compareTo(memberObj.signature);
    return (c);
  }

  public final String toString()
  {
    String delim = marked ? "#" : "";
    return (signature + delim);
  }
}
