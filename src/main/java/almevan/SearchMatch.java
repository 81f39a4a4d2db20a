package almevan;

/**
 * One hit as listed in the search tree: the context line and the offsets of the matched range.
 */
public final class SearchMatch {

  private String text; // the line of context in which the searchstring occures
  private String documentName; // optional
  /**
   * Half-open range: start is the first matched char, end is one past the last.
   */
  private int start, // where the fitting portion is in documentName
  end;

  public SearchMatch(String lineText, String documentName, int startIndex, int endIndex) {
    text = lineText;
    this.documentName = documentName;
    start = startIndex;
    end = endIndex;
  }

  /**
   * documentName must not be null on this side, or the comparison throws.
   */
  public final boolean equals(Object someButNotNull) {
    if (!(someButNotNull instanceof SearchMatch)) return false;
    return (text.equals( ( (SearchMatch) someButNotNull).getText()) &&
            documentName.equals( ( (SearchMatch) someButNotNull).getDocumentName()) &&
            start == ( (SearchMatch) someButNotNull).getStart() &&
            end == ( (SearchMatch) someButNotNull).getEnd()) ? true : false;
  }

  public final String toString() { // which is shown in the TreePanel
    return text;
  }

  public final String getText() { // the context line
    return text;
  }

  public final String getDocumentName() { // optional
    return documentName;
  }

  public final int getStart() { // where is the match
    return start;
  }

  public final int getEnd() {
    return end;
  }
}
