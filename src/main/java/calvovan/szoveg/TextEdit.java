/*
 * Describes one insert, delete or replace, with the kind given by which fields are set: inserted
 * text without a start, a start without text, or both. merge lets a single-character edit of the
 * same kind extend this one in place, and the offset getters give the caret positions EditHistory
 * compares and restores.
 */
package calvovan.szoveg;

public final class TextEdit {
	private int position;
	private StringBuffer insertedText = null;
	/**
	 * start and end stay -1 for an insert; a delete or replace covers the half-open range [start,
	 * end), as StringBuffer.delete treats it during replay.
	 */
	private int start = -1;
	private int end = -1;
	private boolean mergeable = true;

	public TextEdit(int position, String text) {
		this(position, text, true);
	}

	public TextEdit(int position, String text, boolean mergeable) {
		this.position = position;
		insertedText = new StringBuffer(text);
		this.mergeable = mergeable;
	}

	public TextEdit(int start, int end) {
		this(start, end, true);
	}

	public TextEdit(int start, int end, boolean mergeable) {
		position = this.start = start;
		this.end = end;
		this.mergeable = mergeable;
	}

	public TextEdit(int position, int start, int end, String text) {
		this(position, start, end, text, true);
	}

	public TextEdit(int position, int start, int end, String text,
			boolean mergeable) {
		this(position, position, start, end, text, mergeable);
	}

	/**
	 * The second argument is not used; the public replace constructor passes the position there
	 * again.
	 */
	private TextEdit(int position, int unused, int start, int end, String text,
			boolean mergeable) {
		this.position = position;
		this.start = start;
		this.end = end;
		insertedText = new StringBuffer(text);
		this.mergeable = mergeable;
	}

	public boolean isInsert() {
		if (insertedText != null && start == -1) {
			return true;
		}
		return false;
	}

	public boolean isDelete() {
		if (insertedText == null && start != -1) {
			return true;
		}
		return false;
	}

	public boolean isReplace() {
		if (insertedText != null && start != -1) {
			return true;
		}
		return false;
	}

	private boolean canMerge(TextEdit one) {
		if (!mergeable || !one.mergeable) {
			return false;
		} else if ((isInsert() && one.isInsert())
				|| (isDelete() && one.isDelete())
				|| (isReplace() && one.isReplace())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean merge(TextEdit one) {
		if (!canMerge(one)) {
			return false;
		}
		// Only one-character edits are absorbed, so a longer edit starts a new entry in the
		// history.
		if (!one.isSingleChar()) {
			return false;
		}
		boolean sikeres = false;
		if (isInsert()) {
			// Example: this inserts "bc" at 5; a new "a" at 5 is prepended, and a new "d" at 7
			// (5+2) is appended.
			if (position == one.getPosition()) {
				insertedText.insert(0, one.getInsertedText());
				sikeres = true;
			} else
			if (position + insertedText.length() == one.getPosition()) {
				insertedText.append(one.getInsertedText());
				sikeres = true;
			}
		} else if (isDelete()) {
			// Delete utan delete, azaz BackSpace
			if (start - 1 == one.getStart()) {
				// Example: range [5,6) followed by [4,5) becomes [4,6); followed by [5,6) it
				// becomes [5,7).
				start--;
				sikeres = true;
			} else // Delete utan delete, azaz Delete
			if (start == one.getStart()) {
				end++;
				sikeres = true;
			}
		} else if (isReplace()) {
			// A replace absorbs a one-character replace ending where it starts and placed one
			// before its position, or one starting at its end and placed just after its text.
			if (start == one.getEnd() && position - 1 == one.getPosition()) {
				// delete-delete(BackSpace) elott replace volt
				insertedText.insert(0, one.getInsertedText());
				start--;
				position--;
				sikeres = true;
			} else if (end == one.getStart()
					&& position + insertedText.length() == one.getPosition()) {
				// replace hejja delete utan
				insertedText.append(one.getInsertedText());
				end++;
				sikeres = true;
			}
		}

		return sikeres;
	}

	/**
	 * For an insert or replace this is the offset after the inserted text, for a delete the start
	 * of the range; getCaretOffset computes the same values.
	 */
	public int getResultOffset() {
		if (isInsert()) {
			return position + insertedText.length();
		} else if (isDelete()) {
			return start;
		} else {
			return position + insertedText.length();
		}
	}

	/**
	 * Insert and replace give position and a delete gives end, the same values as getOrigin.
	 */
	public int getCursor() {
		if (isInsert()) {
			return position;
		} else
		if (isDelete()) {
			return end;
		} else {
			return position;
		}
	}

	public int getOrigin() {
		if (isInsert()) {
			return position;
		} else if (isDelete()) {
			return end;
		} else {
			return position;
		}
	}

	public int getCaretOffset() {
		if (isInsert()) {
			return position + insertedText.length();
		} else if (isDelete()) {
			return start;
		}
		return position + insertedText.length();
	}

	private boolean isSingleChar() {
		if (isInsert()) {
			if (insertedText.length() == 1) {
				return true;
			}
			return false;
		}
		if (isDelete()) {
			if (end - start == 1) {
				return true;
			}
			return false;
		}
		// isReplace
		if (insertedText.length() == 1 && end - start == 1) {
			return true;
		}
		return false;
	}

	public int getPosition() {
		return position;
	}

	public String getInsertedText() {
		if (insertedText == null) {
			return "";
		}
		return insertedText.toString();
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

}// class
