/*
 * Builds the structure tree for HTML text. parse walks the character array and hands each
 * top-level element to parseElements. parseElements adds a node for each tag, one attribute node
 * for each name or name=value pair, and a quoted preview node for each run of text. It recurses
 * into the content of every tag that is not in the fixed list treated as having no closing tag.
 * addError collects problems under one error group node placed at the top of the root. The
 * scanning methods share instance fields such as tokenLen and slashLen as scratch state, and
 * scanName returns its count through tokenLen as well.
 */
package calvovan.strukturapanel;

import tellanex.TellaNex;
import tellanex.Messages;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

// Ez pedig az HTML fájlelemzõ osztály

public final class HtmlStructureParser extends JavaStructureParser {
  // Ezek a html zárórajel nélküli taglistái méretüket növekvõ sorrendbe rendezve ellenõrzésre
  private static String[][] voidTagNames = {
      // 0
      {}, // a nevek mérete szerint sorolva megkönnyíti a feldolgozást
      // 1
      {"p"},
      // 2
      {"br", "dd", "dt", "hr", "li", "td", "th", "tr"},
      // 3
      {"col", "img"},
      // 4
      {"area", "base", "body", "head", "html", "link", "meta"},
      // 5
      {"frame", "input", "param", "tbody", "tfoot", "thead"},
      // 6
      {"option"},
      // 7
      {"isindex"},
      // 8
      {"basefont", "colgroup"}
  };
  
  /**
   * Has the same layout as voidTagNames, where row n holds the names of exactly n characters. The
   * lookup in parseElements therefore compares only names whose length equals the scanned tag
   * name.
   */
  private static char[][][] voidTagChars;
  /**
   * Copies each name character by character, so the lookup can compare against the input array
   * without building a String for every tag.
   */
  private static void initVoidTags() {
    voidTagChars = new char[voidTagNames.length][][];
    for(int i = 0; i < voidTagNames.length; i++) {
      voidTagChars[i] = new char[voidTagNames[i].length][];
      for(int j = 0; j < voidTagNames[i].length; j++) {
        voidTagChars[i][j] = new char[voidTagNames[i][j].length()];
        for(int k = 0; k < voidTagNames[i][j].length(); k++) {
          voidTagChars[i][j][k] = voidTagNames[i][j].charAt(k);
        }
      }
    }
  }
  
  // Címkék ikonjai
  private static final AccessFlags
    tagFlags = new AccessFlags(9),
    textFlags = new AccessFlags();
  /**
   * Scratch state that parseElements, scanName and parse overwrite on every call; parse also
   * reuses pos, length and tokenStart as loop counters once parsing is done.
   */
  private int length, pos, count, tokenLen, tagStart, tokenStart, tokenEnd, slashLen, varStart;
  
  static {
    // Any exception while building the lookup table or loading the three icons is caught and only
    // printed, so class initialization goes on.
    try {
      initVoidTags();
      TellaNex.getIcon("javaelemzohibak.png");
      TellaNex.getIcon("javaelemzometodusstaticpublic.png");
      TellaNex.getIcon("javaelemzovaltozostaticpublic.png");
    } catch(Exception e) {
      System.out.println("Hiányzik a "+e.getMessage()+" ikon a "+"Free Java"+".jar fájlból!");
    }
  }

  /**
   * The error group node is created on the first error after parse resets errorNode, and it is
   * inserted at index 0 so it stays above all parsed nodes. A message equal to the one just before
   * it is skipped: a run of identical errors yields one entry, but A, B, A still adds A twice.
   * Each added entry reloads the panel's model.
   */
  private void addError(StructurePanel panel, String msg, int pos) {
    if(errorNode == null) {
      panel.getRootNode().insert(errorNode =
              new DefaultMutableTreeNode(new StructureItem(new AccessFlags(0x1000), Messages.getString("JavaAnalytic.Errors"), -1)), 0);
      lastError = null;
    }
    if(lastError == null || !msg.equals(lastError)) {
      lastError = msg;
      errorNode.add(new DefaultMutableTreeNode(new StructureItem(new AccessFlags(0x2000), msg, pos)));
      panel.refresh();
    }
    
  }
  
  /**
   * Returns the first non-whitespace index, or length. When skipComments is true, "<!-- ... -->"
   * comments are skipped as well. Attribute parsing passes false, so a comment there is not
   * skipped.
   */
  private static int skipWhitespace(char s[], int pos, boolean skipComments) {
    int i;
    boolean comment;
    int length = s.length;
    for(i = pos; i < length; i++) {
      if(skipComments && s[i] == '<' && i + 3 < length && s[i + 1] == '!' && s[i + 2] == '-' && s[i + 3] == '-') { // comment
        // Jumps past "<!--"; the inner loop then advances until "-->" starts at i, or runs toward
        // the end of the input if no terminator exists.
        i += 4;
        for(; (i + 2 < length) && ! (s[i] == '-' && s[i + 1] == '-' && s[i + 2] == '>') || i + 2 == length || i + 1 == length; i++) ;
        comment = ((i - 3) >= 0 && s[i - 3] == '-' && s[i - 2] == '-' && s[i - 1] == '>') ||
            ((i + 2) < length && s[i] == '-' && s[i + 1] == '-' && s[i + 2] == '>');
        // When the terminator was found, i moves onto its '>', and the loop's increment steps past
        // it, so scanning resumes right after the comment.
        if(comment && (comment  && ((i - 3) >= 0 && s[i - 3] == '-' && s[i - 2] == '-' && s[i - 1] == '>') ||
                                   ((i + 2) < length && s[i] == '-' && s[i + 1] == '-' && s[i + 2] == '>'))) i += 2;
      } else {
        // With skipComments false, a '<' is not whitespace, so scanning stops on it.
        if(!Character.isWhitespace(s[i])) break;
      }
    }
    return i;
  }
  
  /**
   * Reads from pos up to the next '<' that does not open a comment, and returns that index or the
   * end of the input. Comments are skipped and left out of the preview. The preview keeps
   * characters only up to the first newline and is wrapped in double quotes. For example, Hello,
   * newline, world, then '<' adds an item showing "Hello" at pos and returns the index of the '<'.
   * If nothing comes before the first newline, no node is added.
   */
  private static int parseText(char[] s, int pos, DefaultMutableTreeNode node) {
    int i;
    int length = s.length;
    boolean t = false;
    int l = 0;
    int p = pos;
    StringBuffer text = new StringBuffer();
    for(i = p; i < length; i++) {
      if(s[i] == '<' && i + 3 < length && s[i + 1] == '!' && s[i + 2] == '-' && s[i + 3] == '-') { // comment
        i += 4;
        for(; (i + 2 < length) && ! (s[i] == '-' && s[i + 1] == '-' && s[i + 2] == '>') || i + 2 == length || i + 1 == length; i++) ;
        final boolean comment = ((i - 3) >= 0 && s[i - 3] == '-' && s[i - 2] == '-' && s[i - 1] == '>') ||
            ((i + 2) < length && s[i] == '-' && s[i + 1] == '-' && s[i + 2] == '>');
        if(comment && (comment  && ((i - 3) >= 0 && s[i - 3] == '-' && s[i - 2] == '-' && s[i - 1] == '>') ||
                       ((i + 2) < length && s[i] == '-' && s[i + 1] == '-' && s[i + 2] == '>'))) i += 2;
      } else {
        if(s[i] == '<') break;
        if(s[i] == '\n') {
          t = true;
        } else {
          if(!t) {
            if(l == 0) text.append('"');
            text.append(s[i]);
            // The 29th kept character sets t, so a longer first line is cut after 29 characters
            // and " ..." is appended.
            if(++l > 28) {
              t = true;
              text.append(" ...");
            }
          }
        }
      }
    }
    if(text.length() > 0) {
      text.append('"');
      node.add(new DefaultMutableTreeNode(new TextItem(textFlags, text.toString(), p)));
    }
    return i;
  }
  
  // Megkeresi az elsõ következõ szóközt, vagy >, vagy = karaktert, kezeli karakter és szöveges konstansokat ""-ben vagy ''-ben
  private int scanName(char[] s, int i) {
    // The count is also left in tokenLen. A quoted part is consumed whole, including its closing
    // quote, so spaces, '=' or '>' inside it do not end the token. Starting at "a b"> the count is
    // 5 and stops at the '>'. An unclosed quote runs the count to the end of the input.
    char c;
    int length = s.length;
    for(tokenLen = 0; i < length; i++, tokenLen++) {
      if(! (!Character.isWhitespace(s[i]) && s[i] != '=' && s[i] != '>'))
        break;
      if(s[i] == '"' || s[i] == '\'') {
        c = s[i];
        do {
          i++;
          tokenLen++;
        } while(i < length && s[i] != c);
      }
      // Stops when a quote ran to the end, so the loop's increment never counts past the input.
      if(i == length) break;
    }
    return tokenLen;
  }
  
  /**
   * Parses from pos until the tag this call opens is closed or the input ends, adding nodes under
   * node. The first non-void tag the call meets becomes openTag and is added as child, and the
   * call then recurses into the tag's content with child as parent. A later non-void tag in the
   * same call is not consumed here: recursion restarts at its '<', so the nested call opens it
   * under child. Returns the index after the consumed input, or the tagPos of a closing tag that
   * names node's own tag.
   */
  private int parseElements(StructurePanel panel, char[] s, int pos, DefaultMutableTreeNode node) {
    String expected;
    String found;
    int next = pos;
    int tagPos = pos;
    length = s.length;
    boolean voidTag = false;
    boolean close = false;
    String openTag = null;
    String tagName;
    DefaultMutableTreeNode child = null;
    DefaultMutableTreeNode voidNode = null;
    StringBuffer attribute = new StringBuffer();
    while(next < length && !close) {
      next = skipWhitespace(s, next, true);
      if(next < length && s[next] == '<') {
        tagPos = next;
        next++;
        slashLen = 0;
        tagStart = next;
        tokenLen = 0;
        // The '/' is counted in slashLen and kept in tagName, so </div> yields the name "/div".
        if(next < length && s[next] == '/') {
          tagStart++;
          slashLen++;
        }
        tokenStart = tagStart;
        tokenEnd = skipWhitespace(s, tagStart, true);
        // Whitespace between '<' (or '</') and the name is reported, and its length is counted
        // into tokenLen, so tagName then starts with that whitespace.
        if(tokenEnd > tokenStart) {
          addError(panel, Messages.getFormatted("JavaAnalytic.NoDefineText", "Tag"), tagStart);
          tagStart = tokenEnd;
          tokenLen = tokenEnd - tokenStart;
        }
        // A tag nevének végéig lép
        for(; tagStart < length && !Character.isWhitespace(s[tagStart]) && s[tagStart] != '>'; tagStart++, tokenLen++) ;
        voidTag = false;
        expanded = true;
        if(next + tokenLen + slashLen < length) {
          // expanded stays true when the name reaches the end of the input, or when the character
          // after it cannot be part of a Unicode identifier; only then is the void lookup tried.
          expanded = !Character.isUnicodeIdentifierPart(s[next + tokenLen + slashLen]);
        }
        // A name that does not start with a letter or digit, such as !DOCTYPE, is treated as void
        // and gets no content and no closing tag.
        if(tokenLen > 0 && !Character.isLetterOrDigit(s[next + slashLen])) voidTag = true; // A tag neve nem betûvel vagy számmal kezdõdik
        if(expanded && ! voidTag) {
          // Case-insensitive lookup in the row for this name length; the bound tokenLen < 9 keeps
          // the index within rows 0 to 8. tokenStart picks the candidate name, and tokenEnd walks
          // its characters and is reset to 0 after a partial match. For example, <BR> and </p>
          // both match, because the slash is skipped, and become void leaf nodes named "BR" and
          // "/p".
          for(tokenStart = 0, tokenEnd = 0; (tokenLen > 0 && tokenLen < 9 && tokenStart < voidTagChars[tokenLen].length); tokenStart++) {
            if(voidTagChars[tokenLen][tokenStart][tokenEnd] == Character.toLowerCase(s[next + slashLen])) {
              for(; ++ tokenEnd < voidTagChars[tokenLen][tokenStart].length &&
                  voidTagChars[tokenLen][tokenStart][tokenEnd] == (Character.toLowerCase(s[next + tokenEnd + slashLen])); ) ;
              if(tokenEnd == voidTagChars[tokenLen][tokenStart].length) {
                voidTag = true;
                break;
              }
              tokenEnd = 0;
            }
          }
        } 
        tagName = new String(s, next, tokenLen + slashLen);
        // A szülõ tag záró tagja: a hívónak kell feldolgoznia
        if(!voidTag && tagName.length() > 0 && tagName.charAt(0) == '/' && node.getUserObject() instanceof TextItem) {
          String parentTag = ((TextItem) node.getUserObject()).getValue();
          // Example with <div>hi</div>. The outer call adds div and recurses from after the '>'.
          // The inner call adds the text, meets </div> naming its own node and returns that '<'
          // index. The outer call then sets openTag to div, reads </div> again and closes on the
          // next line.
          if(tagName.length() > 1 && parentTag.equalsIgnoreCase(tagName.substring(1)) && openTag == null) return tagPos;
        }
        // A closing tag for this call's open tag ends the loop once its attributes are consumed,
        // and the name comparison ignores case.
        if(!voidTag && openTag != null && tagName.length() > 0 && tagName.charAt(0) == '/' && openTag.equalsIgnoreCase(tagName.substring(1))) close = true;
        // A rootNode esetén nem kell létrehozni a szülõ tagot
        if(openTag == null && !voidTag) node.add(child = new DefaultMutableTreeNode(new TextItem(tagFlags, tagName, next)));
        // A void tag attaches to the tag this call opened, or to node before any tag is opened,
        // and never gets a body of its own.
        if(voidTag) (child == null? node : child).add(voidNode = new DefaultMutableTreeNode(new TextItem(tagFlags, tagName, next)));
        // The tag text up to '>' is consumed only for a tag this call added a node for, or for its
        // own closing tag. Any other tag is left for the recursive call that starts at its '<'.
        if(openTag == null || voidTag || close) {
          if(tokenLen + slashLen > 0) next += tokenLen + slashLen;
          varStart = next;
          while(next < length && s[next] != '>') {
            if(!Character.isWhitespace(s[next])) {
              // Each attribute becomes an AttributeItem with an empty name and the gathered text
              // as its value. It goes under the void node, or under child; for a closing tag,
              // child is the node of the tag it closes.
              attribute.setLength(0);
              varStart = next;
              boolean equal = false;
              // Attribútum neve
              tokenLen = scanName(s, next);
              attribute.append(s, varStart, tokenLen);
              // Egyenlõségjel
              int afterName;
              // Whitespace is allowed on both sides of '=', and comments are not skipped here. The
              // stored text drops that whitespace, so href = "x" becomes href="x".
              afterName = skipWhitespace(s, next + tokenLen, false);
              if(afterName < length && (s[afterName] == '=')) {
                attribute.append(s[afterName]);
                equal = true;
                afterName++;
              }
              afterName = skipWhitespace(s, afterName, false);
              // Attribútum értéke
              if(equal) {
                tokenLen = scanName(s, afterName);
                attribute.append(s, afterName, tokenLen);
                next = afterName + tokenLen;
              } else {
                next = afterName;
              }
              // Tag
              (voidTag? voidNode : child).add(
                      new DefaultMutableTreeNode(
                          new AttributeItem(
                              tagFlags, "", attribute.toString(), varStart)
                          )
                  );
            }
            // Steps over one whitespace character, which is the only thing that advances next
            // across whitespace between attributes.
            if(next < length && s[next] != '>' && Character.isWhitespace(s[next])) next++;
          }
          // Consumes the '>', so the next read starts after the tag.
          if(next < length && s[next] == '>') next++;
        }
        if(close) break;
        if(!voidTag) {
          next = parseElements(panel, s, openTag != null?  tagPos : next, child);
          if(openTag == null) openTag = tagName;
        }
      } else {
        next = parseText(s, next, child == null? node : child);
      }
    }
    // Reached only when the input ran out while this call's tag is still open, unless the last tag
    // read was void. A closing tag with no matching open tag was itself opened as a node named
    // with its slash, so it is reported with the WantFront key and its bare name. Any other tag
    // gets the WantEnd key with its closing form, for example "/div". The error points at the last
    // tag read.
    if(!voidTag && !close && openTag != null) {
      if(openTag.length() > 1 && openTag.charAt(0) == '/') {
        found = openTag.substring(1);
        expected = "JavaAnalytic.WantFront";
      } else {
        found = "/"+openTag;
        expected = "JavaAnalytic.WantEnd";
      }
      addError(panel, Messages.getFormatted(expected, found), tagPos);
    }
    return next;
  }

  /**
   * Rebuilds the root's children from s. recordExpanded runs before the old children are removed and
   * restoreExpanded runs after reload; they save and restore the tree's expanded state across the
   * rebuild.
   */
  public final void parse(char[] s, StructurePanel panel) {
    // Clearing errorNode makes addError insert a fresh error group for this parse.
    errorNode = null;
    DefaultTreeModel model = panel.getTreeModel();
    DefaultMutableTreeNode node = panel.getRootNode();
    expandedPaths.removeAllElements();
    recordExpanded(panel.getTree(), node);
    node.removeAllChildren();
    pos = 0;
    length = s.length;
    // Repeats until the input is used up, with each parseElements call attaching its top-level
    // tags, text and errors to the root.
    for(count = 0; pos < length; ) {
      pos = skipWhitespace(s, pos, true);
      if(pos < length) {
        pos = parseElements(panel, s, pos, panel.getRootNode());
      }
    }
    // Only on the first parse after needsRefresh is set, top-level tag nodes other than the error
    // group (flag 0x1000) are recorded in expandedPaths. Each is stored as a Boolean followed by its path,
    // and a path is added only if neither its true nor its false form is already recorded.
    if(needsRefresh && node.getChildCount() > 0) {
      // length and pos are reused here as the child count and the child index, so after this block
      // they no longer describe the source.
      length = node.getChildCount();
      for(pos = 0; pos < length; pos++) {
        if(node.getChildAt(pos).getAllowsChildren() && ((DefaultMutableTreeNode) node.getChildAt(pos)).getUserObject() instanceof TextItem &&
           ! ((TextItem) ((DefaultMutableTreeNode) node.getChildAt(pos)).getUserObject()).getFlags().hasFlag(0x1000)) {
          TreeNode[] path = ((DefaultMutableTreeNode) node.getChildAt(pos)).getPath();
          // The vector holds a Boolean at index 0, followed by the nodes from the root down to the
          // child; a top-level html node gives [true, root, html].
          Vector pathVector = new Vector(path.length + 1);
          for(tokenStart = 0; tokenStart < path.length; tokenStart++) {
            pathVector.add(path[tokenStart]);
          }
          Vector pathVectorI = (Vector) pathVector.clone();
          pathVector.add(0, new Boolean(true));
          pathVectorI.add(0, new Boolean(false));
          if(!expandedPaths.contains(pathVector) && !expandedPaths.contains(pathVectorI)) expandedPaths.add(pathVector);
        }
      }
      needsRefresh = false;
    }
    model.reload();
    restoreExpanded(panel.getTree(), node);
  }

}
