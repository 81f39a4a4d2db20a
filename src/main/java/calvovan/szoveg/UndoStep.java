package calvovan.szoveg;

/**
 * One undo or redo step from EditHistory: the rebuilt text, the caret offset and the replayed edit.
 */
public final class UndoStep {
	
	/**
	 * All three fields are set only by the constructor and never reassigned, so a step keeps the
	 * values it was built with.
	 */
	private String text;
	private int caretOffset;
	private TextEdit edit;
	
	public UndoStep(String text, int caretOffset, TextEdit edit) {
		this.text = text;
		this.caretOffset = caretOffset;
		this.edit = edit;
	}
	
	/**
	 * The rebuilt text; SourceEditor appends it to its buffer.
	 */
	public final String toString() {
		return text;
	}
	
	/**
	 * The caret offset after the step.
	 */
	public final int getCaretOffset() {
		return caretOffset;
	}
	
	/**
	 * The replayed edit; SourceEditor shifts the bookmarks with it.
	 */
	public final TextEdit getEdit() {
		return edit;
	}
}
