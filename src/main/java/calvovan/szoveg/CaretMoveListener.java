package calvovan.szoveg;

/**
 * Not called when setCaret takes its same-offset fast path.
 */
public interface CaretMoveListener
{
    /**
     * Receives the caret's 1-based column and line and its offset in the text.
     */
    void caretMoved(int column, int line, int offset);
}
