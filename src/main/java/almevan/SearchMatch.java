package almevan;

/**
 * One hit as listed in the search tree: the context line and the offsets of the matched range.
 */
public final class SearchMatch {

  private String text; // the line of context in which the searchstring occures
  private String replacement; // optional
  /**
   * Half-open range: start is the first matched char, end is one past the last.
   */
  private int start, // where the fitting portion is in documentName
  end;

  public SearchMatch(String lineText, String replacementText, int startIndex, int endIndex) {
    text = lineText;
    replacement = replacementText;
    start = startIndex;
    end = endIndex;
  }

  /**
   * replacement must not be null on this side, or the comparison throws.
   */
  public final boolean equals(Object someButNotNull) {
    if (!(someButNotNull instanceof SearchMatch)) return false;
    return (text.equals( ( (SearchMatch) someButNotNull).getText()) &&
            replacement.equals( ( (SearchMatch) someButNotNull).getReplacement()) &&
            start == ( (SearchMatch) someButNotNull).getStart() &&
            end == ( (SearchMatch) someButNotNull).getEnd()) ? true : false;
  }

  public final String toString() { // which is shown in the TreePanel
    return text;
  }

  public final String getText() { // the context line
    return text;
  }

  public final String getReplacement() { // optional
    return replacement;
  }

  public final int getStart() { // where is the match
    return start;
  }

  public final int getEnd() {
    return end;
  }
}
