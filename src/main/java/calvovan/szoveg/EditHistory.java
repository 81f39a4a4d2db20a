/*
 * Records text edits against a base text and rebuilds any earlier state by replaying edits from
 * the base up to index. addEdit merges or inserts after index and drops the redo tail; undo and
 * redo move index and replay, moving it back when the result is an Integer offset; changed reports
 * undo/redo availability to the listener.
 */
package calvovan.szoveg;

import tellanex.TellaNex;

import java.util.Vector;

public final class EditHistory {
	
	private String baseText = "";
	
	private Vector edits = new Vector(100, 100);
	
	/**
	 * Position of the last applied edit, or -1 after everything is undone; it starts at 0 with no
	 * edits, and the first addEdit appends and sets it to 0 again.
	 */
	private int index=0;
	
	private  TellaNex listener = null;
	
	private boolean lastCanUndo = false;
	private boolean lastCanRedo = false;
	
	public final void setText(String s) {
		baseText = s;
		index = 0;
		edits.removeAllElements();
		changed();
	}
	
	private TextEdit get(int i) {
		return (TextEdit)edits.get(i);
	}

	/**
	 * Example: edits [A,B,C] with index 0 and a new D that A will not absorb: D goes in at 1
	 * giving [A,D,B,C], then the loop removes B and C, so the redo tail is lost either way.
	 */
	public final void addEdit(TextEdit ujSzerkesztes) {
		boolean osszeolvadt = false;
		if (index < edits.size() && index >= 0) {
			TextEdit vanSzerkesztes = get(index);
			if (vanSzerkesztes.merge(ujSzerkesztes)) {
				osszeolvadt = true;
			}
		}
		if (!osszeolvadt) {
			if (index+1 > edits.size()) {
				edits.add(ujSzerkesztes);
				index = edits.size()-1;
			} else {
				edits.insertElementAt(ujSzerkesztes, ++index);
			}
		}
		for (int i=edits.size()-1; i>index; i--) {
			edits.remove(i);
		}
		changed();
	}
	
	private Object redo1(int newoffset) {
		return replay(newoffset, false);
	}

	// Rebuilds the text from the original by applying the edits up to index.
	// Returns the offset as an Integer when it does not match newoffset.
	private Object replay(int newoffset, boolean undo) {
		StringBuffer b = new StringBuffer(baseText);
		int result = newoffset;
		TextEdit one = null;
		int i;
		for (i=0; i<=index; i++) {
			one = get(i);
			result = one.getPosition();
			if (one.isInsert()) {
				b.insert(one.getPosition(), one.getInsertedText());
			} else if (one.isDelete()) {				
				b.delete(one.getStart(), one.getEnd());
			} else if (one.isReplace()) {
				b.delete(one.getStart(), one.getEnd());
				b.insert(one.getStart(), one.getInsertedText());
			}		
		}
		// After the loop i is index+1: when undoing, the undone edit's result offset must equal
		// newoffset; otherwise the last applied edit's origin must, and with no edits applied the
		// check passes.
		if (undo && i < edits.size()) {
			result = get(i).getResultOffset();
		} else {
			if (one != null) {
				result = one.getOrigin();
			}
		}
		if (result == newoffset) {
			if (undo && i < edits.size()) {
				return new UndoStep(b.toString(), get(i).getCursor(), i<edits.size()?get(i):one);
			} else {
				if (one != null) {
					return new UndoStep(b.toString(), one.getCaretOffset(), one);
				}
				return b.toString();
			}
		} else {
			return new Integer(result);
		}
	}
	
	public final Object undo(int newoffset) {
		// Index is lowered before replay so the rebuilt text leaves out the undone edit; an
		// Integer result raises it back.
		index--;
		if (index < 0) {
			index=-1;
		}
		Object res = replay(newoffset, true);
		if (res instanceof Integer) {
			index++;
		}
		changed();
		return res;
	}
	
	public final Object redo(int newoffset) {
		index++;
		if (index >= edits.size()) {
			index = edits.size()-1;
			if (index < 0) {
				index=-1;
			}
		}
		Object res = redo1(newoffset);
		if (res instanceof Integer) {
			index--;
		}
		changed();
		return res;
	}
	
	public final boolean canUndo() {
		return index >= 0 && edits.size() > 0;
	}
	
	public final boolean canRedo() {
		return index < edits.size()-1;
	}
	
	private void changed() {
		if (listener != null) {
			// The cached flags start false, so nothing is sent until canUndo or canRedo first
			// becomes true.
			if (lastCanUndo != canUndo() || lastCanRedo != canRedo()) {
				listener.setUndoRedoEnabled(canUndo(), canRedo());
				lastCanUndo = canUndo();
				lastCanRedo = canRedo();
			}
		}
	}
	
	public final void setListener(TellaNex listener) {
		this.listener = listener;
	}
	
	public final String toString() {
		StringBuffer sb = new StringBuffer("\n"+index+" | "+edits.size()+"[");
		for (int i=0; i<edits.size(); i++) {
			sb.append(edits.get(i).toString()+" |");
			// wrap when the current line gets longer than 140 characters
			if (sb.toString().substring(sb.toString().lastIndexOf('\n')).length() > 140) {
				sb.append('\n');
			}
		}
		return sb.toString()+"]";
	}

	
}// class
