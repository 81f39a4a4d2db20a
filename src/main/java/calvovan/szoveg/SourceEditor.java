/*
 * Implements a single-caret text editor as a Swing component that keeps its text in one
 * StringBuffer and draws it from the styled segments produced by its TextLayout. Key, mouse, focus
 * and component events are handled in the process methods. They call edit methods that change the
 * buffer, record a TextEdit in the EditHistory, shift the static bookmarks and notify listeners.
 * Each edit then either relayouts at once or patches one segment and lets a one-shot timer
 * relayout later. Every caret move funnels into setCaret, which recomputes line, column and pixel
 * position, scrolls, matches brackets, repaints and tells caret listeners. The caret itself is
 * drawn in XOR mode by blinkCaret on a repeating timer, so caretShown must always match what is on
 * screen.
 */
package calvovan.szoveg;

import eltetra.beallitasok.AltEntry;
import eltetra.beallitasok.AltInsertDialog;
import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.SwingUtil;
import calvovan.tabpanel.TabView;
import calvovan.tabpanel.TextLocation;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.Timer;

/**
 * Forráskód-szerkesztő calvovan szintaxiskiemeléssel, zárójelpár-kiemeléssel
 * és könyvjelzőkkel.
 */
public final class SourceEditor extends JComponent implements
        ActionListener, AdjustmentListener, ClipboardOwner {

    /**
     * Column at which paintComponent draws the margin line, at marginColumn * charWidth + 1
     * pixels. Being static, it is shared by every editor instance.
     */
    private static int marginColumn = 70;
    /**
     * Static switch for the margin line; a line is painted only when this and the per-editor
     * marginLineShown are both true.
     */
    private static boolean marginVisible = false;
    private boolean marginLineShown = true;
    /**
     * Repeating 380 ms timer whose ticks reach actionPerformed and toggle the XOR caret. Painting
     * and caret moves stop it so that a tick cannot toggle the caret halfway through a redraw.
     */
    private Timer blinkTimer;
    private boolean fastRepaint = false;
    private boolean editable = true;
    /**
     * Whether the XOR caret image is currently on screen. Each blinkCaret call flips it, so any
     * code that erases or redraws the caret must keep this in step.
     */
    private boolean caretShown = false;
    /**
     * Set from outside through setActive; an active editor keeps its caret drawn and gets a focus
     * rectangle when it is also focused.
     */
    private boolean active = false;
    private boolean focused = false;
    /**
     * caretPos and selectionAnchor are offsets into textBuffer. The selection lies between them in
     * either order, and equal values mean no selection.
     */
    private int caretPos = 0;
    private int selectionAnchor = 0;
    /**
     * Offset of the bracket paired with the one at the caret, or -1 when there is none;
     * paintComponent draws a box around it.
     */
    private int matchingBracketPos = -1;
    /**
     * Caret pixel position in content coordinates, before scrolling is subtracted; caretX already
     * includes TextLayout.margin, and caretY includes the descent.
     */
    private int caretX = 0;
    private int caretY = 0;
    /**
     * 1-based column and line of the caret, updated at the end of each full setCaret pass.
     */
    private int caretColumn = 1;
    private int caretLine = 1;
    /**
     * Holds the column that vertical moves try to keep.
     */
    private int preferredColumn = 1;
    /**
     * Listener lists: caret listeners get column, line and offset; change listeners get
     * textChanged; TellaNex listeners get selection on/off changes.
     */
    private Vector caretListeners;
    private Vector changeListeners;
    private Vector tellaNexListeners;
    /**
     * Last selection state sent to the TellaNex listeners, so reportSelection calls them only when
     * the state flips.
     */
    private boolean selectionReported = false;
    private TextEditorPanel scrollListener = null;
    /**
     * Either flag makes isDragging true, which stops setCaret from collapsing the selection, so
     * Shift+arrow keys and mouse drags extend it.
     */
    private boolean shiftDown = false;
    private boolean mouseDown = false;
    /**
     * caretState is the diagnostic whose line is highlighted when its line is above 0. savedState
     * is a clone of it taken in setCaret, and the pair is reset once the caret moves on.
     */
    private Diagnostic caretState;
    private Diagnostic savedState;
    /**
     * Content size in pixels, set by setMaxSize and widened or heightened by propagateCharEdit.
     * The scroll bars and getPreferredSize use it.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    private JScrollBar horizontalBar;
    private JScrollBar verticalBar;
    /**
     * False while the scroll bars are changed from code, so adjustmentValueChanged does not
     * repaint once per setter call.
     */
    private boolean scrollUpdating = true;
    private StringBuffer textBuffer = new StringBuffer();
    /**
     * Number of spaces per indentation step, used by Tab, Shift+Tab, Backspace and block
     * indenting; shared by all editors.
     */
    private static int tabSize = 2;
    /**
     * Collects the digits typed on the numeric keypad while Alt is held; it is parsed and emptied
     * when Alt is released.
     */
    private StringBuffer numberBuffer;
    private TextLayout syntax;
    /**
     * One-shot 200 ms timer. With quick edit on, each edit restarts it, so the full relayout in
     * actionPerformed runs only after typing has paused for 200 ms.
     */
    private Timer restartTimer;
    /**
     * Static, so Insert toggles overwrite mode for every editor; it also selects a line caret or a
     * block caret.
     */
    private static boolean insertMode = true;
    private boolean shortcutsEnabled = true;
    /**
     * A caret move requested while the component has no height is stored in scrollTarget. The
     * first resize to a positive height then carries it out once and clears pendingScroll.
     */
    private boolean pendingScroll = true;
    private int scrollTarget = -1;
    private EditHistory undoManager;
    private TextLocation tabPanel = null;
    private LineNumberRuler lineNumberRuler = null;
    private boolean bookmarksEnabled = true;
    private TabView tabPanelListener;

    public static Occurrence[] bookmarks = {
        new Occurrence("", 0, 0), new Occurrence("", 0, 0),
        new Occurrence("", 0, 0), new Occurrence("", 0, 0),
        new Occurrence("", 0, 0), new Occurrence("", 0, 0),
        new Occurrence("", 0, 0), new Occurrence("", 0, 0),
        new Occurrence("", 0, 0), new Occurrence("", 0, 0)
    };

    /**
     * Wires the editor to its tab view, both scroll bars, the tab container and the ruler. Events
     * are enabled directly, so the process methods receive them without listeners being
     * registered.
     */
    public SourceEditor(TabView tabView, JScrollBar horizontal, JScrollBar vertical,
            TextLocation tabs, LineNumberRuler ruler) {
        blinkTimer = new Timer(380, this);
        caretState = new Diagnostic("", "", 1, 0, false);
        savedState = new Diagnostic("", "", 0, 0, false);
        numberBuffer = new StringBuffer(6);
        syntax = new TextLayout(this);
        restartTimer = new Timer(200, this);
        undoManager = new EditHistory();
        caretListeners = new Vector(2, 1);
        changeListeners = new Vector(2, 1);
        tellaNexListeners = new Vector(2, 1);
        tabPanelListener = tabView;
        // The ruler gets the same array object, so bookmark changes made here show on its next
        // repaint.
        ruler.setMarks(bookmarks);
        horizontalBar = horizontal;
        verticalBar = vertical;
        tabPanel = tabs;
        lineNumberRuler = ruler;
        // Sizes the bars to the still-empty content before this editor registers for their
        // adjustment events.
        this.updateScrollBars();
        horizontal.addAdjustmentListener(this);
        vertical.addAdjustmentListener(this);
        this.enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);
        this.setRequestFocusEnabled(true);
        // Double buffering is off because the caret is XOR-drawn straight onto the component's own
        // Graphics, outside the paint cycle.
        this.setDoubleBuffered(false);
        this.setAutoscrolls(true);
        this.setOpaque(true);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        this.setBackground(TextLayout.background);
        this.setForeground(TextLayout.background);
        this.blinkTimer.setRepeats(true);
        this.restartTimer.setRepeats(false);
    }

    /**
     * Page Up and Page Down are withheld from super, so registered key listeners and key bindings
     * never receive them. Every other key goes to super first and is then interpreted here.
     */
    protected final void processKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.VK_PAGE_UP && event.getKeyCode() != KeyEvent.VK_PAGE_DOWN) {
            super.processKeyEvent(event);
        }

        if (event.getID() == KeyEvent.KEY_PRESSED) {
            // Insert with no modifiers toggles insert and overwrite mode.
            if (event.getKeyCode() == KeyEvent.VK_INSERT && event.getModifiers() == 0) {
                this.toggleInsertMode();
            } else if ((!this.shortcutsEnabled || event.getModifiers() != InputEvent.CTRL_MASK
                    || event.getKeyCode() != KeyEvent.VK_C) && (event.getKeyCode() != KeyEvent.VK_INSERT
                    || event.getModifiers() != InputEvent.CTRL_MASK)) {
                if (event.getKeyCode() == KeyEvent.VK_SHIFT) {
                    this.shiftDown = true;
                } else if (event.getKeyCode() == KeyEvent.VK_LEFT) {
                    // Alt+Left is ignored. Ctrl moves by word, and Shift extends the selection
                    // through shiftDown.
                    if ((event.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK) {
                        this.moveWordLeft((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK);
                    }
                } else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
                    if ((event.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK) {
                        this.moveWordRight((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK);
                    }
                } else if (event.getKeyCode() == KeyEvent.VK_UP) {
                    // Ctrl+Up and Ctrl+Down scroll by one line and move the caret only when it
                    // would leave the view; without Ctrl they move one line.
                    this.moveUp((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK);
                } else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
                    this.moveDown((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK);
                } else if (event.getKeyCode() == KeyEvent.VK_HOME) {
                    this.moveHome((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK);
                } else if (event.getKeyCode() == KeyEvent.VK_END) {
                    this.moveEnd((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK);
                } else if (event.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                    // The flag is true when Ctrl is not held, so plain Page Up moves the caret a
                    // page and Ctrl+Page Up only scrolls.
                    this.pageUp((event.getModifiers() & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK);
                } else if (event.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                    this.pageDown((event.getModifiers() & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK);
                } else if (this.shortcutsEnabled && event.getModifiers() == InputEvent.CTRL_MASK
                        && event.getKeyCode() == KeyEvent.VK_A) {
                    this.selectAll();
                } else if (this.shortcutsEnabled && event.getModifiers() == InputEvent.CTRL_MASK
                        && event.getKeyCode() == KeyEvent.VK_L) {
                    this.selectLine();
                } else if (this.shortcutsEnabled && event.getModifiers() == InputEvent.CTRL_MASK
                        && event.getKeyCode() == KeyEvent.VK_W) {
                    this.selectWord();
                } else {
                    int slot;
                    if (this.bookmarksEnabled && (event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
                            && (event.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK
                            && event.getKeyCode() >= KeyEvent.VK_0
                            && event.getKeyCode() <= KeyEvent.VK_9) {
                        slot = event.getKeyCode() - KeyEvent.VK_0;
                        if (!bookmarks[slot].name
                                .equals(this.tabPanelListener.getTitle())
                                || bookmarks[slot].line != this.caretLine) {
                            bookmarks[slot].name = this.tabPanelListener
                                    .getTitle();
                            bookmarks[slot].line = this.caretLine;
                            bookmarks[slot].column = this.caretColumn;
                        } else {
                            bookmarks[slot].line = 0;
                        }

                        this.lineNumberRuler.repaint();
                    } else if (this.bookmarksEnabled
                            && (event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
                            && event.getKeyCode() >= KeyEvent.VK_0
                            && event.getKeyCode() <= KeyEvent.VK_9) {
                        // Ctrl+digit jumps to a non-empty slot. In the same tab the caret moves
                        // there centered; otherwise the open tabs are searched by title.
                        slot = event.getKeyCode() - KeyEvent.VK_0;
                        if (bookmarks[slot].line > 0) {
                            if (bookmarks[slot].name.equals(this.tabPanelListener.getTitle())) {
                                this.moveToLineColumn(bookmarks[slot].column, bookmarks[slot].line, true);
                            } else {
                                // A matching TextEditorPanel is selected and its caret placed.
                                // Setting pass to 2 then ends the while loop. When the first pass
                                // finds nothing, tabPanel.showStatus is called with the title and
                                // -1 before a second search runs.
                                Component[] components = this.tabPanel.getComponents();
                                int pass = 0;
                                boolean found = false;

                                while (pass++ < 2) {
                                    for (int index = 0; index < components.length; ++index) {
                                        if (components[index] instanceof TextEditorPanel
                                                && ((TextEditorPanel) components[index]).getTitle()
                                                        .equals(bookmarks[slot].name)) {
                                            this.tabPanel.setSelectedComponent(components[index]);
                                            ((TextEditorPanel) components[index]).selectRange(
                                                    bookmarks[slot].column, bookmarks[slot].line, true);
                                            found = true;
                                            pass = 2;
                                        }
                                    }

                                    if (!found && pass == 1) {
                                        this.tabPanel.showStatus(bookmarks[slot].name, -1);
                                    }
                                }
                            }
                        }
                    } else if (this.editable) {
                        // The editing keys below run only when the editor is editable. Ctrl+V or
                        // Shift+Insert pastes.
                        if (this.shortcutsEnabled && event.getModifiers() == InputEvent.CTRL_MASK
                                && event.getKeyCode() == KeyEvent.VK_V
                                || event.getKeyCode() == KeyEvent.VK_INSERT
                                && event.getModifiers() == InputEvent.SHIFT_MASK) {
                            this.paste();
                        } else if (this.shortcutsEnabled && event.getModifiers() == InputEvent.CTRL_MASK
                                && event.getKeyCode() == KeyEvent.VK_X) {
                            this.cutSelection();
                        } else if (this.shortcutsEnabled && event.getModifiers() == InputEvent.CTRL_MASK
                                && event.getKeyCode() == KeyEvent.VK_Z) {
                            // The exact-modifier tests for Ctrl+Z, Ctrl+Q and Ctrl+D fail when
                            // Shift is also held. Those keys then fall through to the masked tests
                            // for the Shift variants below.
                            this.undo();
                        } else if (this.shortcutsEnabled
                                && (event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
                                && (event.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK
                                && event.getKeyCode() == KeyEvent.VK_Z) {
                            this.redo();
                        } else if (this.shortcutsEnabled && event.getModifiers() == InputEvent.CTRL_MASK
                                && event.getKeyCode() == KeyEvent.VK_Q) {
                            this.commentLines();
                        } else if (this.shortcutsEnabled
                                && (event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
                                && (event.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK
                                && event.getKeyCode() == KeyEvent.VK_Q) {
                            this.uncommentLines();
                        } else if (this.shortcutsEnabled && event.getModifiers() == InputEvent.CTRL_MASK
                                && event.getKeyCode() == KeyEvent.VK_D) {
                            this.blockComment();
                        } else if (this.shortcutsEnabled
                                && (event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
                                && (event.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK
                                && event.getKeyCode() == KeyEvent.VK_D) {
                            this.uncommentBlock();
                        } else if (event.getModifiers() == InputEvent.ALT_MASK
                                && event.getKeyCode() >= KeyEvent.VK_NUMPAD0
                                && event.getKeyCode() <= KeyEvent.VK_NUMPAD9) {
                            // Alt plus numeric keypad digits only collect
                            // the typed characters. They are turned into a key code when Alt is
                            // released.
                            this.numberBuffer.append(event.getKeyChar());
                        } else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                            // In insert mode Enter inserts a line break, and Shift+Enter skips
                            // auto-indent. In overwrite mode Enter inserts nothing and only moves
                            // the caret to column 1 of the next line.
                            if (insertMode) {
                                this.insertNewline((event.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK);
                            } else {
                                if ((event.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {
                                    this.selectionAnchor = this.lineEndOffset(1, this.caretLine + 1);
                                }

                                this.setCaretPosition(1, this.caretLine + 1);
                            }
                        } else if (event.getKeyCode() == KeyEvent.VK_TAB) {
                            event.consume();
                            // With a selection, Tab indents and Shift+Tab unindents every selected
                            // line; without one, the caret steps to a tab stop.
                            if (this.selectionAnchor != this.caretPos) {
                                if ((event.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {
                                    this.unindentSelection();
                                } else {
                                    this.indentSelection();
                                }
                            } else {
                                this.tabStop((event.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK);
                            }
                        } else if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                            this.backspace();
                        } else if (event.getKeyCode() == KeyEvent.VK_DELETE) {
                            // Shift+Delete cuts, Ctrl+Delete does nothing, and any other Delete
                            // removes the selection or the next character.
                            if (event.getModifiers() == InputEvent.SHIFT_MASK) {
                                this.cutSelection();
                            } else if (event.getModifiers() != InputEvent.CTRL_MASK) {
                                this.deleteForward();
                            }
                        }
                    }
                }
            } else {
                // Reached for Ctrl+C while shortcuts are on, and for Ctrl+Insert whether or not
                // they are on. Copying is outside the editable check, so read-only editors can
                // copy.
                this.copySelection();
            }
        } else if (event.getID() == KeyEvent.KEY_TYPED) {
            // Ctrl without Alt is a shortcut (Ctrl+digit bookmarks); X11 still types its
            // character, which is not inserted.
            if (!this.editable || (event.getModifiers() & (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)) == InputEvent.CTRL_MASK) {
                return;
            }

            // The character is inserted unless Alt is held alone or together with Shift. Ctrl+Alt
            // without Shift, the usual AltGr combination, therefore inserts its character.
            if (event.getModifiers() != InputEvent.ALT_MASK
                    && ((event.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK
                    || (event.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK)) {
                this.insertChar(event.getKeyChar());
            } else {
                // Alt and Alt+Shift characters are looked up in the shared alt-insert list;
                // Vector.indexOf compares entries with AltEntry's equals. Characters with no entry
                // are dropped.
                AltEntry key = new AltEntry(event.getKeyChar());
                Vector entries = AltInsertDialog.sharedAlts;
                int index;
                if ((index = entries.indexOf(key)) > -1) {
                    event.consume();
                    AltEntry entry;
                    // The entry's text is inserted, and its caret is passed as the caret offset
                    // within that text.
                    this.insertTextAt((entry = (AltEntry) entries.get(index)).getText(),
                            entry.getCaret());
                }
            }
        } else if (event.getID() == KeyEvent.KEY_RELEASED) {
            if (event.getKeyCode() == KeyEvent.VK_SHIFT) {
                this.shiftDown = false;
            } else if (event.getKeyCode() == KeyEvent.VK_ALT) {
                // Alt + numerikus billentyűzeten beírt kód: billentyűleütésként továbbadva
                if (this.numberBuffer.length() > 0) {
                    try {
                        // The collected digits become a key code that is processed as a fresh key
                        // press without modifiers. Example: Alt with keypad 1 then 0 gives code
                        // 10, which is KeyEvent.VK_ENTER, so it acts as Enter. Unparsable or
                        // overflowing digit strings are ignored.
                        int code = Integer.parseInt(this.numberBuffer.toString());
                        this.processKeyEvent(new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED,
                                event.getWhen(), 0, code));
                    } catch (Exception ignored) {
                    }
                }

                // The buffer is emptied on every Alt release, whether or not the parse succeeded.
                this.numberBuffer.setLength(0);
            }
        }

    }

    protected final void processMouseEvent(MouseEvent event) {
        super.processMouseEvent(event);
        // A click arrives after the press has already moved the caret, so a
        // double click selects the word and a triple click the line at the clicked position.
        if (event.getID() == MouseEvent.MOUSE_CLICKED) {
            if (event.getClickCount() == 2) {
                this.selectWord();
            } else if (event.getClickCount() > 2) {
                this.selectLine();
            }
        }

        // mouseDown becomes true on a handled press and false on release, which drives isDragging
        // for motion events. All other mouse event kinds return before reaching it.
        boolean pressed;
        if (event.getID() == MouseEvent.MOUSE_PRESSED) {
            this.requestFocus();
            // Presses with modifiers other than none or button 1 only take focus. mouseDown
            // stays unchanged for them.
            if (event.getModifiers() != InputEvent.BUTTON1_MASK && event.getModifiers() != 0) {
                return;
            }

            this.clickAt(event.getX(), event.getY());
            pressed = true;
        } else {
            if (event.getID() != MouseEvent.MOUSE_RELEASED) {
                return;
            }

            pressed = false;
        }

        this.mouseDown = pressed;
    }

    protected final void processMouseMotionEvent(MouseEvent event) {
        super.processMouseMotionEvent(event);
        // Each drag event moves the caret, and because mouseDown is set, the
        // anchor stays and a selection grows.
        if (event.getID() == MouseEvent.MOUSE_DRAGGED && this.isDragging()) {
            this.clickAt(event.getX(), event.getY());
        }

    }

    protected final void processFocusEvent(FocusEvent event) {
        // Since the caret is XOR-drawn, drawing it again toggles it. An
        // inactive editor erases a visible caret, and an active editor redraws a hidden one so its
        // caret stays shown. If the component is not showing, only the flag is reset.
        if (event.getID() == FocusEvent.FOCUS_LOST) {
            this.blinkTimer.stop();
            if (this.caretShown && !this.active) {
                if (this.isVisible() && this.isShowing()) {
                    this.blinkCaret(null);
                } else {
                    this.caretShown = false;
                }
            } else if (!this.caretShown && this.active) {
                this.blinkCaret(null);
            }

            this.focused = false;
            if (this.active) {
                this.repaintEditor(false);
            }

        } else if (event.getID() == FocusEvent.FOCUS_GAINED) {
            // shiftDown is cleared because a Shift release may have happened
            // while another component had focus.
            this.blinkTimer.stop();
            this.focused = true;
            if (this.active) {
                this.repaintEditor(false);
            }

            this.blinkTimer.start();
            this.shiftDown = false;
        }
    }

    protected final void processComponentEvent(ComponentEvent event) {
        super.processComponentEvent(event);
        // A resize is where a caret move requested before the component had
        // any height is finally carried out.
        if (event.getID() == ComponentEvent.COMPONENT_RESIZED) {
            this.updateScrollBars();
            if (this.pendingScroll && this.getHeight() > 0 && this.scrollTarget > -1) {
                this.setCaretAndScroll(this.scrollTarget, false, true, false);
                this.pendingScroll = false;
            }
        } else if (event.getID() == ComponentEvent.COMPONENT_SHOWN) {
            // When shown, the editor relayouts, resizes the bars and moves the caret to its own
            // offset with the selection kept, so the view scrolls back to it.
            this.refreshNow();
            this.updateScrollBars();
            this.moveCaretAndScroll(this.caretPos, true);
        } else if (event.getID() == ComponentEvent.COMPONENT_HIDDEN) {
            // Hiding is handled like a focus loss so that the caret image is dealt
            // with.
            this.processFocusEvent(new FocusEvent(this, FocusEvent.FOCUS_LOST));
        }

    }

    /**
     * These six overrides give constant answers, so Swing treats the editor as focus-managing,
     * focusable, a focus cycle root and displayable, whatever the actual component state.
     */
    public final boolean isManagingFocus() {
        return true;
    }

    public final boolean isFocusCycleRoot() {
        return true;
    }

    public final boolean isFocusTraversable() {
        return true;
    }

    public final boolean isRequestFocusEnabled() {
        return true;
    }

    public final boolean isOptimizedDrawingEnabled() {
        return true;
    }

    public final boolean isDisplayable() {
        return true;
    }

    /**
     * Runs the focus-lost handling from code: the blink timer stops, the caret image is dealt
     * with, and focused becomes false.
     */
    public final void refocus() {
        this.processFocusEvent(new FocusEvent(this, FocusEvent.FOCUS_LOST));
    }

    public final boolean isFocused() {
        return this.focused;
    }

    /**
     * Replaces the buffer and resets the undo history's base text. Segments, scroll bars and the
     * caret offset keep their old values until a relayout and caret move follow.
     */
    public final void setText(String text) {
        this.textBuffer = new StringBuffer(text);
        this.undoManager.setText(text);
    }

    public final String getText() {
        return this.textBuffer.toString();
    }

    /**
     * Returns the live buffer, so changes a caller makes through it bypass undo, bookmark shifting
     * and change listeners.
     */
    public final StringBuffer getTextBuffer() {
        return this.textBuffer;
    }

    /**
     * Resets the undo base to the current text only when the saveUndoReset setting is on.
     */
    public final void recordSnapshot() {
        if (AppSettings.saveUndoReset) {
            this.undoManager.setText(this.textBuffer.toString());
        }
    }

    public final boolean isEditable() {
        return this.editable;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public final void setShortcutsEnabled(boolean enabled) {
        this.shortcutsEnabled = enabled;
    }

    public final void setSyntax(TextLayout layout) {
        this.syntax = layout;
        this.refreshNow();
    }

    public final TextLayout getSyntax() {
        return this.syntax;
    }

    private Vector getLineTokens() {
        return this.syntax.getSegments();
    }

    public final Vector getStyledTokens() {
        Vector segments = this.getLineTokens();
        Vector styled = new Vector(segments.size(), 50);

        for (int index = 0; index < segments.size(); ++index) {
            TextBuffer segment;
            if ((segment = (TextBuffer) segments.get(index)).style == TextBuffer.STYLE_PLAIN) {
                styled.add(TextLayout.smallFont);
                styled.add(TextLayout.printForeground);
            } else if (segment.style == TextBuffer.STYLE_KEYWORD) {
                styled.add(JavaHighlighter.printKeywordFont);
                styled.add(JavaHighlighter.printKeywordColor);
            } else if (segment.style == TextBuffer.STYLE_STRING) {
                styled.add(TextLayout.smallFont);
                styled.add(JavaHighlighter.printStringColor);
            } else if (segment.style == TextBuffer.STYLE_NUMBER) {
                styled.add(TextLayout.smallFont);
                styled.add(JavaHighlighter.printNumberColor);
            } else if (segment.style == TextBuffer.STYLE_COMMENT) {
                styled.add(TextLayout.smallFont);
                styled.add(JavaHighlighter.printCommentColor);
            } else if (segment.style == TextBuffer.STYLE_DOC_COMMENT) {
                styled.add(TextLayout.smallFont);
                styled.add(JavaHighlighter.printDocCommentColor);
            } else if (segment.style == TextBuffer.STYLE_TAG) {
                styled.add(TextLayout.smallFont);
                styled.add(HtmlTextLayout.printTagColor);
            }

            for (int line = 0; line < segment.lines.length; ++line) {
                if (line == 0) {
                    styled.add(segment.lines[line]);
                } else if (line < segment.lines.length) {
                    styled.add(null);
                    styled.add(segment.lines[line]);
                }
            }
        }

        return styled;
    }

    public static int getTabSize() {
        return tabSize;
    }

    public static void setTabSize(int size) {
        tabSize = size;
    }

    /**
     * Removes the text between anchor and caret and records it for undo. Bookmarks on the removed
     * lines are cleared and later ones move up. Both ends collapse to the start. Relayout, repaint
     * and notification are left to the caller.
     */
    private void deleteSelection() {
        int start = this.selectionAnchor;
        int end;
        if ((end = this.caretPos) < start) {
            int swap;
            // Swaps the ends without a temporary. Example: start 10 and end 4 give swap 14, then
            // end 14^4 = 10 and start 14^10 = 4.
            end = (swap = start ^ end) ^ end;
            start = swap ^ end;
        }

        if (end > this.textBuffer.length()) {
            --end;
        }

        if (end < 0) {
            end = 0;
        }

        if (start != end) {
            int lines = 0;

            for (int index = start; index < end; ++index) {
                if (this.textBuffer.charAt(index) == '\n') {
                    ++lines;
                }
            }

            if (lines > 0) {
                shiftBookmarksUp(this.charPosition(start).y, lines);
            }

            this.textBuffer.delete(start, end);
            this.undoManager.addEdit(new TextEdit(start, end, false));
            this.selectionAnchor = start;
            this.caretPos = start;
        }
    }

    /**
     * Deletes the selection with the same relayout and notification as Backspace on a selection.
     */
    public final void delete() {
        if (this.editable && this.caretPos != this.selectionAnchor) {
            this.backspace();
        }
    }

    /**
     * The anchor goes to offset 0 and the caret to the end with the selection kept, so the whole
     * text ends up selected.
     */
    public final void selectAll() {
        this.selectionAnchor = 0;
        this.setCaretAndScroll(this.textBuffer.length(), true, false, true);
    }

    public final boolean hasSelection() {
        return this.selectionAnchor != this.caretPos;
    }

    /**
     * The caret is erased in its current shape before the mode flips, because the line and block
     * shapes differ and an XOR redraw in the new shape would not cancel the old one.
     */
    private void toggleInsertMode() {
        this.blinkTimer.stop();
        if (this.caretShown) {
            this.blinkCaret(null);
        }

        insertMode = !insertMode;
        this.blinkCaret(null);
        this.blinkTimer.start();
    }

    /**
     * Without Ctrl, moves one character left and stops at 0. With Ctrl, the offset is clamped to
     * the last character, then alternately stepped back and tested until it reaches the text
     * start, a line break or an identifier character. On an identifier it runs back to the start
     * of that word. Example: in "foo bar" with the caret at the end, the result is 4, the start of
     * "bar". Pressed again at 4, the result is 0.
     */
    private void moveWordLeft(boolean byWord) {
        int target;
        if (byWord) {
            int offset;
            if ((offset = this.caretPos) >= this.textBuffer.length()) {
                offset = this.textBuffer.length() - 1;
            }

            if (offset < 0) {
                offset = 0;
            }

            boolean scanning;
            if (offset > 0 && offset < this.textBuffer.length()
                    && (Character.isUnicodeIdentifierPart(this.textBuffer.charAt(offset))
                    && offset - 1 > 0
                    && !Character.isUnicodeIdentifierPart(this.textBuffer.charAt(offset - 1))
                    || this.textBuffer.charAt(offset) == '\n')) {
                scanning = false;
            } else {
                scanning = true;
            }

            while (true) {
                if (scanning) {
                    if (offset >= this.textBuffer.length() || offset <= 0
                            || this.textBuffer.charAt(offset) == '\n'
                            || Character.isUnicodeIdentifierPart(this.textBuffer
                            .charAt(offset))) {
                        if (offset > 0 && offset < this.textBuffer.length()) {
                            if (Character.isUnicodeIdentifierPart(this.textBuffer.charAt(offset))) {
                                while (offset > 0 && Character.isUnicodeIdentifierPart(this.textBuffer.charAt(offset))) {
                                    --offset;
                                }

                                if (offset < this.textBuffer.length() && offset > 0) {
                                    ++offset;
                                }
                            } else if (this.textBuffer.charAt(offset) != '\n' && offset != 0) {
                                ++offset;
                            }
                        }
                        break;
                    }

                    scanning = false;
                } else {
                    --offset;
                    scanning = true;
                }
            }

            target = offset;
        } else {
            if (this.caretPos <= 0) {
                return;
            }

            target = this.caretPos - 1;
        }

        this.moveCaret(target);
    }

    /**
     * Ctrl+Right steps over a line break under the caret, or else over the rest of the current
     * identifier. It then skips non-identifier characters up to the next identifier or line break.
     * Example: in "foo  bar" from offset 0 it passes "foo" and the two spaces, landing on 5.
     */
    private void moveWordRight(boolean byWord) {
        int target;
        if (byWord) {
            int offset;
            if ((offset = this.caretPos) < this.textBuffer.length()
                    && this.textBuffer.charAt(offset) == '\n') {
                ++offset;
            } else {
                while (offset < this.textBuffer.length()
                        && Character.isUnicodeIdentifierPart(this.textBuffer
                        .charAt(offset))) {
                    ++offset;
                }
            }

            while (offset < this.textBuffer.length()
                    && this.textBuffer.charAt(offset) != '\n'
                    && !Character.isUnicodeIdentifierPart(this.textBuffer
                    .charAt(offset))) {
                ++offset;
            }

            target = offset;
        } else {
            if (this.caretPos >= this.textBuffer.length()) {
                return;
            }

            target = this.caretPos + 1;
        }

        this.moveCaret(target);
    }

    private void moveUp(boolean scrollOnly) {
        if (scrollOnly) {
            int value;
            if ((value = this.verticalBar.getValue()
                    - (TextLayout.fontSize
                            + TextLayout.lineGap)) < 0) {
                value = 0;
            }

            this.verticalBar.setValue(value);
            // Caret bottom still inside the scrolled view, so the caret stays where it is.
            if (this.caretY + TextLayout.fontSize
                    + TextLayout.lineGap <= value + this.getHeight()) {
                return;
            }
        } else if (this.caretLine <= 1) {
            return;
        }

        this.moveToLineColumn(this.caretColumn, this.caretLine - 1, false, true);
    }

    /**
     * Mirrors moveUp without a last-line check. A line past the end makes moveToLineColumn stop at
     * the end of the text, so Down on the last line moves the caret to the end.
     */
    private void moveDown(boolean scrollOnly) {
        if (scrollOnly) {
            int value;
            if ((value = this.verticalBar.getValue()
                    + (TextLayout.fontSize
                            + TextLayout.lineGap)) > this.contentHeight()
                    - this.getHeight()) {
                // contentHeight is at least the component height, so this clamp never goes below
                // 0.
                value = this.contentHeight() - this.getHeight();
            }

            this.verticalBar.setValue(value);
            if (this.caretY + TextLayout.lineGap >= value) {
                return;
            }
        }

        this.moveToLineColumn(this.caretColumn, this.caretLine + 1, false, true);
    }

    /**
     * Ctrl+Home goes to offset 0. Plain Home goes to the first non-space column and, when already
     * there, to column 1. Example: on "    x" from column 8 it lands on column 5, and pressed
     * again on column 1. A line without leading spaces always goes to column 1.
     */
    private void moveHome(boolean toStart) {
        if (toStart) {
            this.moveCaret(0);
        } else {
            int column = 1;
            int offset = this.caretPos - this.caretColumn + 1;

            while (offset < this.textBuffer.length() && this.textBuffer.charAt(offset) == ' ') {
                ++offset;
                ++column;
            }

            if (column != 1 && column == this.caretColumn) {
                column = 1;
            }

            this.setCaretPosition(column, this.caretLine);
        }
    }

    /**
     * Ctrl+End goes to the end of the text; plain End scans forward to the next line break or the
     * text end.
     */
    private void moveEnd(boolean toEnd) {
        int target;
        if (toEnd) {
            target = this.textBuffer.length();
        } else {
            target = this.caretPos;

            while (target < this.textBuffer.length()
                    && this.textBuffer.charAt(target) != '\n') {
                ++target;
            }
        }

        this.moveCaret(target);
    }

    private void pageUp(boolean moveCaret) {
        int value;
        if ((value = this.verticalBar.getValue()
                - (this.getHeight() - this.getHeight()
                        % (TextLayout.fontSize + TextLayout.lineGap)
                        - TextLayout.fontSize - TextLayout.lineGap)) < 0) {
            value = 0;
        }

        this.verticalBar.setValue(value);
        if (moveCaret) {
            this.setCaretPosition(this.caretColumn,
                    this.caretLine - this.visibleLineCount() + 1);
        }

    }

    /**
     * Same page step as pageUp but downward, clamped so the view does not scroll past the content
     * bottom.
     */
    private void pageDown(boolean moveCaret) {
        int value;
        if ((value = this.verticalBar.getValue()
                + (this.getHeight() - this.getHeight()
                        % (TextLayout.fontSize + TextLayout.lineGap)
                        - TextLayout.fontSize - TextLayout.lineGap)) > this.contentHeight() - this.getHeight()) {
            value = this.contentHeight() - this.getHeight();
        }

        this.verticalBar.setValue(value);
        if (moveCaret) {
            this.setCaretPosition(this.caretColumn,
                    this.caretLine + this.visibleLineCount() - 1);
        }

    }

    /**
     * width is the distance to the next tab stop, tabSize minus the 0-based column modulo tabSize.
     * Example with tabSize 2: column 4 gives width 1, so Tab inserts one space and reaches column
     * 5; column 5 gives width 2. Shift+Tab moves the caret back the same distance, without
     * deleting and without passing column 1.
     */
    private void tabStop(boolean backwards) {
        int remainder = (this.caretColumn - 1) % tabSize;
        int width = Math.abs(remainder - tabSize);
        int target;
        boolean keepSelection;
        boolean center;
        boolean forceRepaint;
        if (backwards) {
            int column = this.caretColumn;
            int count = 0;

            while (column > 1 && width > 0) {
                --width;
                --column;
                ++count;
            }

            this.selectionAnchor = this.caretPos - count;
            target = this.selectionAnchor;
            keepSelection = false;
            center = false;
            forceRepaint = false;
        } else {
            char[] spaces = new char[width];

            for (int index = 0; index < spaces.length; ++index) {
                spaces[index] = ' ';
            }

            String inserted = new String(spaces);
            this.textBuffer.insert(this.caretPos, inserted);
            // All inserted spaces are recorded as one undo step.
            this.undoManager.addEdit(new TextEdit(this.caretPos, inserted));
            this.notifyChanged();
            // With quick edit on, each inserted character only patches its segment and the full
            // relayout waits for restartTimer. Otherwise the text is relaid out and repainted at
            // once.
            if (AppSettings.quickEdit) {
                for (int index = 0; index < spaces.length; ++index) {
                    this.propagateCharEdit(this.caretPos, spaces[index], true, false);
                }

                this.restartTimer.restart();
            } else {
                this.repaintEditor(true);
            }

            target = this.caretPos + width;
            keepSelection = false;
            center = false;
            forceRepaint = true;
        }

        this.setCaretAndScroll(target, keepSelection, center, forceRepaint);
    }

    /**
     * Bookmarks move down with the text. At column 1 the current line's bookmark moves too;
     * elsewhere only bookmarks below it move. Shift+Enter inserts a bare line break with a full
     * relayout. Enter copies the current line's leading spaces, but no more than lie before the
     * caret. Example: on "    foo" with the caret at column 3, the break is followed by two
     * spaces.
     */
    private void insertNewline(boolean plain) {
        shiftBookmarksDown(this.caretColumn == 1 ? this.caretLine : this.caretLine + 1, 1);
        if (plain) {
            this.textBuffer.insert(this.caretPos, '\n');
            this.undoManager.addEdit(new TextEdit(this.caretPos, "\n", false));
            this.selectionAnchor = ++this.caretPos;
            this.updateTokens();
            this.setCaretAndScroll(this.caretPos, true, false, true);
            this.notifyChanged();
        } else {
            int lineStart = this.caretPos - (this.caretColumn - 1);

            // az új sor a jelenlegi sor behúzását kapja
            int indentEnd;
            for (indentEnd = lineStart; indentEnd < this.textBuffer.length()
                    && this.textBuffer.charAt(indentEnd) == ' '; ++indentEnd) {
            }

            if (this.caretPos < indentEnd) {
                indentEnd = this.caretPos;
            }

            char[] chars;
            (chars = new char[indentEnd - lineStart + 1])[0] = '\n';

            for (int index = 1; index < chars.length; ++index) {
                chars[index] = ' ';
            }

            String inserted = new String(chars);
            this.textBuffer.insert(this.caretPos, inserted);
            this.undoManager.addEdit(new TextEdit(this.caretPos, inserted, false));
            this.notifyChanged();
            if (AppSettings.quickEdit) {
                for (int index = 0; index < chars.length; ++index) {
                    this.propagateCharEdit(this.caretPos + index, chars[index], true, false);
                }

                this.restartTimer.restart();
            } else {
                this.repaintEditor(true);
            }

            this.setCaretAndScroll(this.caretPos + chars.length, false, false, true);
        }
    }

    /**
     * With a selection, deletes it. Otherwise removes the previous character, and a line break
     * removed at column 1 clears bookmarks on the current line and moves later ones up. When only
     * spaces precede the caret, it deletes back to the previous tab stop. Example with tabSize 2:
     * at column 5 after four spaces, two spaces go and the caret reaches column 3; at column 4,
     * one space goes.
     */
    private void backspace() {
        if (this.caretPos != this.selectionAnchor) {
            this.deleteSelection();
            this.updateTokens();
            this.setCaretAndScroll(this.caretPos, true, false, true);
            this.notifyChanged();
        } else if (this.caretPos > 0) {
            int offset = this.caretPos - 1;
            int remainder = (this.caretColumn - 1) % tabSize;
            int width = Math.abs(remainder - tabSize);
            boolean onlySpaces = false;
            int column = this.caretColumn - 1;

            // Counts down through the spaces before the caret; column reaches 0 only when every
            // character from the line start to the caret is a space.
            for (int index = offset; column > 0
                    && this.textBuffer.charAt(index) == ' '; --index) {
                --column;
            }

            if (column == 0 && this.caretColumn > 1) {
                onlySpaces = true;
            }

            if (offset >= 0) {
                if (this.caretColumn == 1) {
                    shiftBookmarksUp(this.caretLine, 1);
                }

                this.textBuffer.deleteCharAt(offset);
                if (AppSettings.quickEdit) {
                    this.propagateCharEdit(offset, ' ', false, true);
                }
                --offset;
            }

            --width;
            // csak szóközök előtt tabulátornyi szóközt töröl
            if (onlySpaces) {
                for (; offset >= 0 && width > 0; --width) {
                    this.textBuffer.deleteCharAt(offset);
                    if (AppSettings.quickEdit) {
                        this.propagateCharEdit(offset, ' ', false, true);
                    }
                    --offset;
                }
            }

            // The whole removed run, from offset + 1 up to the old caret, is recorded as one undo
            // step.
            this.undoManager.addEdit(new TextEdit(offset + 1, this.caretPos));
            this.notifyChanged();
            if (AppSettings.quickEdit) {
                this.restartTimer.restart();
            } else {
                this.repaintEditor(true);
            }

            this.setCaretAndScroll(offset + 1, false, false, true);
        }
    }

    /**
     * Deletes the selection or the character under the caret. Removing a line break clears
     * bookmarks on the following line and moves later ones up.
     */
    private void deleteForward() {
        if (this.caretPos != this.selectionAnchor) {
            this.deleteSelection();
            this.updateTokens();
            this.setCaretAndScroll(this.caretPos, true, false, true);
            this.notifyChanged();
        } else if (this.caretPos < this.textBuffer.length()) {
            if (this.textBuffer.charAt(this.caretPos) == '\n') {
                shiftBookmarksUp(this.caretLine + 1, 1);
            }

            this.textBuffer.deleteCharAt(this.caretPos);
            this.undoManager.addEdit(new TextEdit(this.caretPos, this.caretPos + 1));
            this.notifyChanged();
            if (AppSettings.quickEdit) {
                this.propagateCharEdit(this.caretPos, ' ', false, true);
                this.restartTimer.restart();
            } else {
                this.repaintEditor(true);
            }

            this.setCaretAndScroll(this.caretPos, true, false, true);
        }

    }

    /**
     * Undefined and ISO control characters are dropped, so typed Enter, Tab and Backspace
     * characters are not inserted here because their key presses handle them. In overwrite mode
     * the character under the caret is replaced, except at the end of the text or on a line break,
     * where it is inserted. When a selection was present, the selection is removed and the
     * character goes in at its start without replacing the following one.
     */
    private void insertChar(char typed) {
        if (Character.isDefined(typed) && !Character.isISOControl(typed)) {
            boolean hadSelection;
            if ((hadSelection = this.caretPos != this.selectionAnchor)) {
                this.deleteSelection();
            }

            int offset;
            // Clamped to the last character so the charAt test below stays in range when the caret
            // is at the end.
            if ((offset = this.caretPos) >= this.textBuffer.length() && offset > 0) {
                offset = this.textBuffer.length() - 1;
            }

            if (insertMode || this.caretPos == this.textBuffer.length()
                    || this.textBuffer.charAt(offset) == '\n') {
                this.textBuffer.insert(this.caretPos, typed);
                this.undoManager.addEdit(new TextEdit(this.caretPos, String.valueOf(typed)));
                if (AppSettings.quickEdit) {
                    this.propagateCharEdit(this.caretPos, typed, true, false);
                }
            } else {
                // felülíró mód
                if (!hadSelection) {
                    this.textBuffer.deleteCharAt(offset);
                }

                this.textBuffer.insert(offset, typed);
                EditHistory history;
                TextEdit edit;
                if (hadSelection) {
                    edit = new TextEdit(offset, this.textBuffer.substring(offset,
                            offset + 1));
                    history = this.undoManager;
                } else {
                    edit = new TextEdit(offset, offset, offset + 1,
                            this.textBuffer.substring(offset, offset + 1));
                    history = this.undoManager;
                }

                history.addEdit(edit);
                if (AppSettings.quickEdit) {
                    this.propagateCharEdit(offset, typed, true, !hadSelection);
                }
            }

            // Caret and anchor both step past the new character, leaving no selection.
            this.selectionAnchor = ++this.caretPos;
            this.setCaretAndScroll(this.caretPos, true, false, true);
            this.notifyChanged();
            if (AppSettings.quickEdit) {
                this.restartTimer.restart();
            } else {
                this.repaintEditor(true);
            }
        }

    }

    /**
     * Egyetlen karakter változását a teljes újratördelés nélkül vezeti át
     * az érintett szegmensen, és frissíti a tartalom méretét.
     */
    private void propagateCharEdit(int offset, char ch, boolean inserted, boolean removed) {
        Vector segments = this.getLineTokens();
        // The first segment serves as the default, and an empty segment list ends the call before
        // any lookup.
        Object[] parts = this.syntax.getSegments().toArray();
        if (parts.length == 0) {
            return;
        }

        TextBuffer segment = (TextBuffer) parts[0];
        int index = 0;
        int localOffset = 0;
        int segmentStart = 0;
        boolean found = false;
        int newHeight = this.maxHeight;
        int newWidth = this.maxWidth;
        int shift = 0;
        if (removed) {
            shift = 1;
        }

        // Finds the segment whose range holds offset by summing totalLength. For a removal the
        // shift of 1 makes offset + 1 fall inside, so the deleted character's own segment is
        // chosen. Example: with segment lengths 5 and 3, an insert at 5 goes to the end of the
        // first segment (local 5), and a removal at 5 goes to the start of the second (local 0).
        while (!found && index < segments.size()) {
            segment = (TextBuffer) segments.get(index);
            if (offset + shift <= segmentStart + segment.totalLength()) {
                localOffset = offset - segmentStart;
                found = true;
            } else {
                segmentStart += segment.totalLength();
                ++index;
            }
        }

        if (found) {
            if (inserted && removed) {
                segment.replaceChar(localOffset, ch);
            } else if (removed) {
                segment.deleteChar(localOffset);
            } else if (inserted) {
                segment.insertChar(localOffset, ch);
            }

            // An inserted line break adds one line height to maxHeight. Any other edit measures
            // the current line by scanning both ways to the surrounding line breaks, and widens
            // maxWidth when the line grows wider.
            if (inserted && ch == '\n') {
                newHeight = this.maxHeight + TextLayout.fontSize + TextLayout.lineGap;
            } else {
                int lineLength = 0;
                int backward = offset;
                while (backward >= this.textBuffer.length()) {
                    --backward;
                }

                while (backward >= 0
                        && this.textBuffer.charAt(backward) != '\n') {
                    --backward;
                    ++lineLength;
                }

                int forward = offset;

                while (forward < this.textBuffer.length()
                        && this.textBuffer.charAt(forward) != '\n') {
                    ++forward;
                    ++lineLength;
                }

                newWidth = TextLayout.margin + lineLength * TextLayout.charWidth;
            }

            if (newHeight != this.maxHeight) {
                this.maxHeight = newHeight;
            }

            if (newWidth > this.maxWidth) {
                this.maxWidth = newWidth;
            }

            this.updateScrollBars();
        }

    }

    /**
     * Computes the net change in line breaks for an edit: deleted or replaced text counts
     * negative, inserted text positive. The sign flips for undo, and the bookmarks are shifted
     * from the edit's line. Example: replacing "a\nb" with "x" gives -1; undoing it gives +1, so
     * bookmarks from that line move down one.
     */
    private void updateForEdit(TextEdit edit, boolean reverse) {
        if (edit == null) {
            return;
        }

        int lineDelta = 0;
        if (edit.isDelete() || edit.isReplace()) {
            for (int index = edit.getStart(); index < edit.getEnd(); ++index) {
                if (this.textBuffer.charAt(index) == '\n') {
                    --lineDelta;
                }
            }
        }

        String inserted;
        if ((edit.isInsert() || edit.isReplace())
                && (inserted = edit.getInsertedText()) != null) {
            for (int index = 0; index < inserted.length(); ++index) {
                if (inserted.charAt(index) == '\n') {
                    ++lineDelta;
                }
            }
        }

        if (reverse) {
            lineDelta *= -1;
        }

        if (lineDelta < 0) {
            shiftBookmarksUp(this.charPosition(edit.getPosition()).y,
                    lineDelta * -1);
        } else if (lineDelta > 0) {
            shiftBookmarksDown(this.charPosition(edit.getPosition()).y, lineDelta);
        }

    }

    static {
        int slot = 0;
        int index = 0;
        try {
            for (; index < AppSettings.bookmarkEntries.size(); index += 3) {
                bookmarks[slot].name = (String) AppSettings.bookmarkEntries.get(index);
                bookmarks[slot].column = (Integer) AppSettings.bookmarkEntries.get(index + 1);
                bookmarks[slot].line = (Integer) AppSettings.bookmarkEntries.get(index + 2);
                ++slot;
            }
        } catch (Exception ignored) {
        }

    }

    private static void shiftBookmarksDown(int fromLine, int count) {
        for (int index = 0; index < bookmarks.length; ++index) {
            if (bookmarks[index].line > 0 && bookmarks[index].line >= fromLine) {
                bookmarks[index].line += count;
            }
        }

    }

    private static void shiftBookmarksUp(int fromLine, int count) {
        for (int index = 0; index < bookmarks.length; ++index) {
            if (bookmarks[index].line > 0) {
                if (bookmarks[index].line < fromLine
                        || bookmarks[index].line >= fromLine + count) {
                    if (bookmarks[index].line < fromLine) {
                        continue;
                    }

                    bookmarks[index].line -= count;
                    if (bookmarks[index].line >= 0) {
                        continue;
                    }
                }

                bookmarks[index].line = 0;
            }
        }

    }

    private void reportSelection(boolean hasSelection) {
        if (this.tellaNexListeners.size() > 0 && hasSelection != this.selectionReported) {
            for (int index = 0; index < this.tellaNexListeners.size(); ++index) {
                ((TellaNex) this.tellaNexListeners.get(index)).selectionChanged(hasSelection);
            }

            this.selectionReported = hasSelection;
        }

    }

    public final void addTellaNexListener(TellaNex listener) {
        this.tellaNexListeners.add(listener);
    }

    /**
     * Hands the listener to the edit history with setListener, unlike addTellaNexListener, which
     * appends to this editor's own list.
     */
    public final void addUndoable(TellaNex listener) {
        this.undoManager.setListener(listener);
    }

    public final boolean canUndo() {
        return this.undoManager.canUndo();
    }

    public final boolean canRedo() {
        return this.undoManager.canRedo();
    }

    /**
     * When the editor lacks focus, the call only requests focus and performs no undo.
     */
    public final void undo() {
        if (!this.isFocused()) {
            this.requestFocus();
        } else {
            if (this.undoManager.canUndo()) {
                Object state;
                // The history returns one of three kinds of state. An Integer only moves the
                // caret. A String replaces the whole text. An UndoStep replaces the text with
                // its toString() when that is not null, then places the caret at its anchor.
                if ((state = this.undoManager.undo(this.caretPos)) instanceof Integer) {
                    this.selectionAnchor = (Integer) state;
                    this.setCaretAndScroll(this.selectionAnchor, false, true, false);
                } else if (state instanceof String) {
                    this.textBuffer.setLength(0);
                    this.textBuffer.append(state);
                    this.refreshNow();
                    this.notifyChanged();
                } else if (state instanceof UndoStep) {
                    if (state.toString() != null) {
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(state);
                        this.refreshNow();
                        this.notifyChanged();
                        // Runs after the buffer has been replaced, so the edit's range is measured
                        // against the undone text and the line shift is reversed.
                        this.updateForEdit(((UndoStep) state).getEdit(), true);
                    }

                    this.selectionAnchor = ((UndoStep) state).getCaretOffset();
                    this.moveCaret(this.selectionAnchor);
                }
            }

        }
    }

    public final void redo() {
        if (!this.isFocused()) {
            this.requestFocus();
        } else {
            if (this.undoManager.canRedo()) {
                Object state;
                if ((state = this.undoManager.redo(this.caretPos)) instanceof Integer) {
                    this.selectionAnchor = (Integer) state;
                    this.setCaretAndScroll(this.selectionAnchor, false, true, false);
                } else if (state instanceof String) {
                    this.textBuffer.setLength(0);
                    this.textBuffer.append(state);
                    this.refreshNow();
                    this.notifyChanged();
                } else if (state instanceof UndoStep) {
                    if (state.toString() != null) {
                        // Runs before the buffer is replaced, so the edit's range is measured
                        // against the text as it was before the redo.
                        this.updateForEdit(((UndoStep) state).getEdit(), false);
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(state);
                        this.refreshNow();
                        this.notifyChanged();
                    }

                    this.selectionAnchor = ((UndoStep) state).getCaretOffset();
                    this.moveCaret(this.selectionAnchor);
                }
            }

        }
    }

    /**
     * Puts the selected text on the system clipboard with this editor as owner; does nothing
     * without a selection.
     */
    public final void copySelection() {
        Clipboard clipboard = this.getToolkit().getSystemClipboard();
        int start = this.selectionAnchor;
        int end;
        if ((end = this.caretPos) < start) {
            int swap;
            end = (swap = start ^ end) ^ end;
            start = swap ^ end;
        }

        if (start != end) {
            if (end > this.textBuffer.length()) {
                --end;
            }

            if (end < 0) {
                end = 0;
            }

            String selected = this.textBuffer.substring(start, end);
            clipboard.setContents(new StringSelection(selected), this);
        }
    }

    /**
     * Copies like copySelection, then removes the selection the same way deleteSelection does,
     * followed by a relayout, caret update and change notification. Does nothing on a read-only
     * editor or without a selection.
     */
    public final void cutSelection() {
        if (!this.editable) {
            return;
        }

        Clipboard clipboard = this.getToolkit().getSystemClipboard();
        int start = this.selectionAnchor;
        int end;
        if ((end = this.caretPos) < start) {
            int swap;
            end = (swap = start ^ end) ^ end;
            start = swap ^ end;
        }

        if (start != end) {
            if (end > this.textBuffer.length()) {
                --end;
            }

            if (end < 0) {
                end = 0;
            }

            String selected = this.textBuffer.substring(start, end);
            clipboard.setContents(new StringSelection(selected), this);
            int lines = 0;

            for (int index = start; index < end; ++index) {
                if (this.textBuffer.charAt(index) == '\n') {
                    ++lines;
                }
            }

            if (lines > 0) {
                shiftBookmarksUp(this.charPosition(start).y, lines);
            }

            this.textBuffer.delete(start, end);
            this.undoManager.addEdit(new TextEdit(start, end, false));
            this.selectionAnchor = start;
            this.caretPos = start;
            this.updateTokens();
            this.setCaretAndScroll(this.caretPos, true, false, true);
            this.notifyChanged();
        }
    }

    /**
     * Replaces the selection with the clipboard string after SwingUtil.normalizeText. Bookmarks
     * below the caret's line move down by the pasted line count, and the caret ends after the
     * pasted text. Any exception while reading the clipboard ends the paste silently.
     */
    public final void paste() {
        if (!this.editable) {
            return;
        }

        Transferable contents;
        if ((contents = this.getToolkit().getSystemClipboard().getContents(this)) != null) {
            try {
                this.deleteSelection();

                String text = SwingUtil.normalizeText((String) contents.getTransferData(DataFlavor.stringFlavor), false, false);
                this.textBuffer.insert(this.caretPos, text);
                int lines = 0;

                for (int index = 0; index < text.length(); ++index) {
                    if (text.charAt(index) == '\n') {
                        ++lines;
                    }
                }

                if (lines > 0) {
                    shiftBookmarksDown(this.charPosition(this.caretPos).y, lines);
                }

                this.undoManager.addEdit(new TextEdit(this.caretPos, text, false));
                this.updateTokens();
                this.selectionAnchor = this.caretPos += text.length();
                this.setCaretAndScroll(this.caretPos, true, false, true);
                this.notifyChanged();
            } catch (Exception ignored) {
            }

        }
    }

    public final void insertText(String text) {
        this.insertTextAt(text, 0);
    }

    /**
     * Inserts text at the caret, replacing any selection. Every line break in text is followed by
     * enough spaces to reach the caret's column. cursorOffset, clamped to the text length, picks
     * where the caret lands within the original text, with the added indentation counted in.
     */
    public final void insertTextAt(String text, int cursorOffset) {
        if (!this.editable) {
            return;
        }

        this.deleteSelection();
        this.selectionAnchor = this.caretPos;
        this.moveCaretAndScroll(this.caretPos, true);
        if (cursorOffset < 0) {
            cursorOffset = 0;
        }

        if (cursorOffset > text.length()) {
            cursorOffset = text.length();
        }

        int advance = 0;

        // advance is the caret distance after insertion: one per character before cursorOffset,
        // plus caretColumn - 1 after each line break. Example: caret at column 5, text "{\n\n}",
        // cursorOffset 2 gives "{\n    \n    }" and advance 1 + 4 + 1 = 6, the end of the middle
        // line.
        for (int index = 0; index < cursorOffset; ++index) {
            if (text.charAt(index) == '\n') {
                advance += this.caretColumn - 1;
            }

            ++advance;
        }

        char[] indent = new char[this.caretColumn - 1];
        for (int index = 0; index < indent.length; ++index) {
            indent[index] = ' ';
        }

        // minden sortörés után a kurzor oszlopáig behúz
        StringBuffer indented = new StringBuffer(text);
        int newline = -1;

        // Each pass searches the already indented string from just after the last line break, so
        // the offsets found stay valid after earlier insertions.
        for (; (newline = text.indexOf('\n', newline + 1)) != -1; text = indented.toString()) {
            indented.insert(newline + 1, indent, 0, indent.length);
        }

        this.textBuffer.insert(this.caretPos, indented.toString());
        int lines = 0;

        for (int index = 0; index < indented.length(); ++index) {
            if (indented.charAt(index) == '\n') {
                ++lines;
            }
        }

        if (lines > 0) {
            shiftBookmarksDown(this.charPosition(this.caretPos).y, lines);
        }

        this.undoManager.addEdit(new TextEdit(this.caretPos, indented.toString(), false));
        this.refreshNow();
        this.repaint();
        this.selectionAnchor = this.caretPos + advance;
        this.moveCaret(this.selectionAnchor);
        this.notifyChanged();
    }

    /**
     * Removes up to tabSize leading spaces from each line that starts inside the selection,
     * walking backward so earlier offsets stay valid. The first line's spaces are taken from the
     * selection start offset. The whole range is recorded as one replace, and the selection is
     * restored with the caret on its original side. Example with tabSize 2: "  a\n b" loses 2 and
     * 1 spaces, removed is 3.
     */
    public final void unindentSelection() {
        if (!this.editable) {
            return;
        }

        int start = this.getSelectionStart();
        int end = this.getSelectionEnd();
        if (start == end) {
            return;
        }

        boolean caretAtStart = false;
        if (start == this.caretPos) {
            caretAtStart = true;
        }

        int index = end - 1;
        int removed = 0;
        // A selection ending just after a line break does not unindent the line that follows it.
        if (end - 1 > 0 && this.textBuffer.charAt(end - 1) == '\n') {
            --index;
        }

        for (; index >= start; --index) {
            if (this.textBuffer.charAt(index) == '\n') {
                int lineStart = index + 1;

                for (int count = 0; count < tabSize; ++count) {
                    if (lineStart < this.textBuffer.length()
                            && this.textBuffer.charAt(lineStart) == ' ') {
                        this.textBuffer.deleteCharAt(lineStart);
                        ++removed;
                    }
                }
            }
        }

        int firstLineStart = index + 1;

        for (int count = 0; count < tabSize; ++count) {
            if (firstLineStart < this.textBuffer.length()
                    && this.textBuffer.charAt(firstLineStart) == ' ') {
                this.textBuffer.deleteCharAt(firstLineStart);
                ++removed;
            }
        }

        this.undoManager.addEdit(new TextEdit(start, start,
                end, this.textBuffer.substring(start, end - removed), false));
        this.updateTokens();
        int anchor;
        if (caretAtStart) {
            this.moveCaret(start);
            anchor = end - removed;
        } else {
            this.moveCaret(end - removed);
            anchor = start;
        }

        this.setAnchor(anchor);
        this.repaintEditor(false);
        this.notifyChanged();
    }

    /**
     * Inserts tabSize spaces after each line break inside the selection, working backward, and
     * then at the selection start. The selection is widened by the added count. Example with
     * tabSize 2: three selected lines gain 6 characters.
     */
    public final void indentSelection() {
        if (!this.editable) {
            return;
        }

        int start = this.getSelectionStart();
        int end = this.getSelectionEnd();
        if (start == end) {
            return;
        }

        boolean caretAtStart = false;
        if (start == this.caretPos) {
            caretAtStart = true;
        }

        int last = end - 1;
        int added = 0;
        if (end - 1 > 0 && this.textBuffer.charAt(end - 1) == '\n') {
            --last;
        }

        char[] spaces = new char[tabSize];
        for (int index = 0; index < spaces.length; ++index) {
            spaces[index] = ' ';
        }

        for (int index = last; index >= start; --index) {
            if (this.textBuffer.charAt(index) == '\n') {
                this.textBuffer.insert(index + 1, spaces);
                added += tabSize;
            }
        }

        this.textBuffer.insert(start, spaces);
        added += tabSize;
        this.undoManager.addEdit(new TextEdit(start, start, end, this.textBuffer.substring(start, end + added), false));
        this.refreshNow();
        int anchor;
        if (caretAtStart) {
            this.moveCaret(start);
            anchor = end + added;
        } else {
            this.moveCaret(end + added);
            anchor = start;
        }

        this.setAnchor(anchor);
        this.notifyChanged();
    }

    public final void blockComment() {
        if (this.editable) {
            if (this.syntax.getSyntaxMode() == 1 || this.syntax.getSyntaxMode() == 2 || this.syntax.getSyntaxMode() == 3) {
                int start = this.getSelectionStart();
                int end = this.getSelectionEnd();
                if (start == end) {
                    return;
                }

                boolean caretAtStart = false;
                if (start == this.caretPos) {
                    caretAtStart = true;
                }

                int last = end - 1;
                int added = 0;

                while (last > start && (this.textBuffer.charAt(last) == ' ' || this.textBuffer.charAt(last) == '\n')) {
                    --last;
                }

                if ((this.syntax.getSyntaxMode() == 1 || this.syntax.getSyntaxMode() == 3)
                        && last - 1 >= 0 && !this.textBuffer.substring(last - 1, last + 1).equalsIgnoreCase("*/")) {
                    // The closing marker goes in at the selection end first, so the start offset
                    // used for the opening marker is unchanged.
                    this.textBuffer.insert(end, "*/");
                    added += 2;
                } else if (this.syntax.getSyntaxMode() == 2 && last - 2 >= 0
                        && !this.textBuffer.substring(last - 2, last + 1).equalsIgnoreCase("-->")) {
                    this.textBuffer.insert(end, "-->");
                    added += 3;
                }

                int first = start;

                while (first < end && (this.textBuffer.charAt(first) == ' ' || this.textBuffer.charAt(first) == '\n')) {
                    ++first;
                }

                if ((this.syntax.getSyntaxMode() == 1 || this.syntax.getSyntaxMode() == 3)
                        && first + 1 < this.textBuffer.length() && !this.textBuffer.substring(first, first + 2).equalsIgnoreCase("/*")) {
                    this.textBuffer.insert(start, "/*");
                    added += 2;
                } else if (this.syntax.getSyntaxMode() == 2 && first + 3 < this.textBuffer.length()
                        && !this.textBuffer.substring(first, first + 4).equalsIgnoreCase("<!--")) {
                    this.textBuffer.insert(start, "<!--");
                    added += 4;
                }

                if (added > 0) {
                    this.undoManager.addEdit(new TextEdit(start, start, end,
                            this.textBuffer.substring(start, end + added), false));
                }

                this.refreshNow();
                int anchor;
                if (caretAtStart) {
                    this.moveCaret(start);
                    anchor = end + added;
                } else {
                    this.moveCaret(end + added);
                    anchor = start;
                }

                this.setAnchor(anchor);
                this.notifyChanged();
            }
        }
    }

    /**
     * Reverse of blockComment: a closing and an opening marker found at the trimmed edges of the
     * selection are deleted, the closing one first so the start offsets stay valid.
     */
    public final void uncommentBlock() {
        if (this.editable) {
            if (this.syntax.getSyntaxMode() == 1 || this.syntax.getSyntaxMode() == 2 || this.syntax.getSyntaxMode() == 3) {
                int start = this.getSelectionStart();
                int end = this.getSelectionEnd();
                if (start == end) {
                    return;
                }

                boolean caretAtStart = false;
                if (start == this.caretPos) {
                    caretAtStart = true;
                }

                int last = end - 1;
                int removed = 0;

                while (last > start && (this.textBuffer.charAt(last) == ' ' || this.textBuffer.charAt(last) == '\n')) {
                    --last;
                }

                if ((this.syntax.getSyntaxMode() == 1 || this.syntax.getSyntaxMode() == 3)
                        && last - 1 >= 0 && this.textBuffer.substring(last - 1, last + 1).equalsIgnoreCase("*/")) {
                    this.textBuffer.delete(last - 1, last + 1);
                    removed += 2;
                } else if (this.syntax.getSyntaxMode() == 2 && last - 2 >= 0
                        && this.textBuffer.substring(last - 2, last + 1).equalsIgnoreCase("-->")) {
                    this.textBuffer.delete(last - 2, last + 1);
                    removed += 3;
                }

                int first = start;

                while (first < end && (this.textBuffer.charAt(first) == ' ' || this.textBuffer.charAt(first) == '\n')) {
                    ++first;
                }

                if ((this.syntax.getSyntaxMode() == 1 || this.syntax.getSyntaxMode() == 3)
                        && first + 1 < this.textBuffer.length() && this.textBuffer.substring(first, first + 2).equalsIgnoreCase("/*")) {
                    this.textBuffer.delete(first, first + 2);
                    removed += 2;
                } else if (this.syntax.getSyntaxMode() == 2 && first + 3 < this.textBuffer.length()
                        && this.textBuffer.substring(first, first + 4).equalsIgnoreCase("<!--")) {
                    this.textBuffer.delete(first, first + 4);
                    removed += 4;
                }

                if (removed > 0) {
                    this.undoManager.addEdit(new TextEdit(start, start, end,
                            this.textBuffer.substring(start, end - removed), false));
                }

                this.refreshNow();
                int anchor;
                if (caretAtStart) {
                    this.moveCaret(start);
                    anchor = end - removed;
                } else {
                    this.moveCaret(end - removed);
                    anchor = start;
                }

                this.setAnchor(anchor);
                this.notifyChanged();
            }
        }
    }

    /**
     * Modes 1 and 3 only, with prefix "// " or "-- ". Walks backward from the selection end to the
     * start of the first line and adds the prefix at each line start that lacks it. The selection
     * then grows by the added count. Example: with no selection on "foo", the line becomes "//
     * foo" and the caret moves 3 right, so it stays on the same character.
     */
    public final void commentLines() {
        if (this.editable) {
            if (this.syntax.getSyntaxMode() == 1 || this.syntax.getSyntaxMode() == 3) {
                String prefix = "// ";
                if (this.syntax.getSyntaxMode() == 3) {
                    prefix = "-- ";
                }

                int start = this.getSelectionStart();
                int end = this.getSelectionEnd();
                boolean hasRange = start != end;
                boolean caretAtStart = false;
                boolean firstLineChanged = false;
                if (start == this.caretPos) {
                    caretAtStart = true;
                }

                int index = end - 1;
                int boundary;
                if ((boundary = start - this.charPosition(start).x) < 0) {
                    boundary = 0;
                }

                int added = 0;

                for (; index >= boundary; --index) {
                    if (this.textBuffer.charAt(index) == '\n' || index == 0) {
                        if (index != 0) {
                            ++index;
                        }

                        if (index + 2 < this.textBuffer.length()
                                && !this.textBuffer.substring(index, index + 3).equalsIgnoreCase(prefix)) {
                            this.textBuffer.insert(index, prefix);
                            added += 3;
                            if (index - 1 == boundary || boundary == 0) {
                                firstLineChanged = true;
                            }
                        }

                        --index;
                    }
                }

                // Moves the boundary from that line break to the line start, so the undo edit
                // begins at the first changed line.
                if (boundary != 0) {
                    ++boundary;
                }

                if (added > 0) {
                    this.undoManager.addEdit(new TextEdit(boundary, boundary, end,
                            this.textBuffer.substring(boundary, end + added), false));
                }

                this.refreshNow();
                if (!hasRange && added == 3) {
                    start += 3;
                }

                if (hasRange && firstLineChanged) {
                    start += 3;
                }

                int anchor;
                if (caretAtStart) {
                    this.moveCaret(start);
                    anchor = end + added;
                } else {
                    this.moveCaret(end + added);
                    anchor = start;
                }

                this.setAnchor(anchor);
                this.notifyChanged();
            }
        }
    }

    /**
     * Reverse of commentLines: each line in the selection that begins with the prefix loses its
     * first three characters, and the selection shrinks accordingly.
     */
    public final void uncommentLines() {
        if (this.editable) {
            if (this.syntax.getSyntaxMode() == 1 || this.syntax.getSyntaxMode() == 3) {
                String prefix = "// ";
                if (this.syntax.getSyntaxMode() == 3) {
                    prefix = "-- ";
                }

                int start = this.getSelectionStart();
                int end = this.getSelectionEnd();
                boolean hasRange = start != end;
                boolean caretAtStart = false;
                boolean firstLineChanged = false;
                if (start == this.caretPos) {
                    caretAtStart = true;
                }

                int index = end - 1;
                int boundary;
                if ((boundary = start - this.charPosition(start).x) < 0) {
                    boundary = 0;
                }

                int removed = 0;

                for (; index >= boundary; --index) {
                    if (this.textBuffer.charAt(index) == '\n' || index == 0) {
                        if (index != 0) {
                            ++index;
                        }

                        if (index + 2 < this.textBuffer.length()
                                && this.textBuffer.substring(index, index + 3).equalsIgnoreCase(prefix)) {
                            this.textBuffer.delete(index, index + 3);
                            removed += 3;
                            if (index - 1 == boundary || boundary == 0) {
                                firstLineChanged = true;
                            }
                        }

                        --index;
                    }
                }

                if (boundary != 0) {
                    ++boundary;
                }

                if (removed > 0) {
                    this.undoManager.addEdit(new TextEdit(boundary, boundary, end,
                            this.textBuffer.substring(boundary, end - removed), false));
                }

                this.refreshNow();
                if (!hasRange && removed == 3) {
                    start -= 3;
                }

                if (hasRange && firstLineChanged) {
                    start -= 3;
                }

                int anchor;
                if (caretAtStart) {
                    this.moveCaret(start);
                    anchor = end - removed;
                } else {
                    this.moveCaret(end - removed);
                    anchor = start;
                }

                this.setAnchor(anchor);
                this.notifyChanged();
            }
        }
    }

    /**
     * Replaces start..end with replacement and shifts bookmarks by the net change in line breaks.
     * The change is recorded as one undo step, then listeners are notified and the text is relaid
     * out. The caret offset is not adjusted. Example: replacing "a\nb\nc" with "x" gives -2, so
     * two lines from the start's line are emptied of bookmarks.
     */
    public final void replaceRange(int start, int end, String replacement) {
        int lineDelta = 0;

        for (int index = start; index < end; ++index) {
            if (this.textBuffer.charAt(index) == '\n') {
                --lineDelta;
            }
        }

        for (int index = 0; index < replacement.length(); ++index) {
            if (replacement.charAt(index) == '\n') {
                ++lineDelta;
            }
        }

        if (lineDelta < 0) {
            shiftBookmarksUp(this.charPosition(start).y, lineDelta * -1);
        } else if (lineDelta > 0) {
            shiftBookmarksDown(this.charPosition(start).y, lineDelta);
        }

        this.textBuffer.replace(start, end, replacement);
        this.undoManager.addEdit(new TextEdit(start, start, end, replacement));
        this.notifyChanged();
        this.refreshNow();
    }

    /**
     * Records the current full text as a replacement of the range 0 to its length, positioned at
     * the caret, then notifies listeners and relayouts.
     */
    public final void recordFullText() {
        this.undoManager.addEdit(new TextEdit(this.caretPos, 0, this.textBuffer.length(), this.textBuffer.toString()));
        this.notifyChanged();
        this.refreshNow();
    }

    /**
     * Scans forward past non-identifier characters to the next identifier, back to its first
     * character, then forward to its end. Example: in "a  foo" with the caret at 1, the anchor
     * becomes 3 and the caret 6, selecting "foo".
     */
    public final void selectWord() {
        int offset;
        for (offset = this.caretPos; offset < this.textBuffer.length()
                && !Character.isUnicodeIdentifierPart(this.textBuffer.charAt(offset)); ++offset) {
        }

        while (offset > 0 && offset < this.textBuffer.length()
                && Character.isUnicodeIdentifierPart(this.textBuffer.charAt(offset))) {
            --offset;
        }

        if (offset < this.textBuffer.length()
                && !Character.isUnicodeIdentifierPart(this.textBuffer.charAt(offset))) {
            ++offset;
        }

        this.selectionAnchor = offset;

        for (; offset < this.textBuffer.length()
                && Character.isUnicodeIdentifierPart(this.textBuffer.charAt(offset)); ++offset) {
        }

        this.setCaretAndScroll(offset, true, false, true);
    }

    /**
     * The anchor goes to the start of the caret's line and the caret to the line break, so the
     * break itself is not selected.
     */
    public final void selectLine() {
        int offset = this.caretPos;
        int column = this.caretColumn;

        while (offset > 0 && column > 1) {
            --offset;
            --column;
        }

        this.selectionAnchor = offset;

        for (; offset < this.textBuffer.length()
                && this.textBuffer.charAt(offset) != '\n'; ++offset) {
        }

        this.setCaretAndScroll(offset, true, false, true);
    }

    /**
     * A pending diagnostic highlight is cleared on any text change before the change listeners are
     * called.
     */
    private void notifyChanged() {
        if (!this.savedState.isAtOrigin()) {
            this.clearSelectionState();
        }

        if (this.changeListeners.size() > 0) {
            for (int index = 0; index
                    < this.changeListeners.size(); ++index) {
                ((TextChangeListener) this.changeListeners.get(index)).textChanged();
            }
        }

    }

    public final void addChangeListener(TextChangeListener listener) {
        this.changeListeners.add(listener);
    }

    public final Font getFont() {
        return TextLayout.getFont();
    }

    public final Font getNumberFont() {
        return TextLayout.getSmallFont();
    }

    public static void setMarginColumn(int column) {
        marginColumn = column;
    }

    public static void setMarginVisible(boolean visible) {
        marginVisible = visible;
    }

    public final void setMarginLineShown(boolean visible) {
        this.marginLineShown = visible;
        this.repaintEditor(false);
    }

    /**
     * Whole lines that fit in the height, at least 1. Example: height 400 with line height 18
     * gives 22.
     */
    private int visibleLineCount() {
        int count;
        if ((count = this.getHeight() / (TextLayout.fontSize + TextLayout.lineGap)) < 1) {
            count = 1;
        }

        return count;
    }

    public final void setScrollListener(TextEditorPanel panel) {
        this.scrollListener = panel;
    }

    /**
     * Before each maximum is lowered, the bar value is pulled back so value plus visible amount
     * does not exceed the new content size. The panel is told which bars are needed, and block
     * steps are one page minus one character or one line.
     */
    private void updateScrollBars() {
        this.scrollUpdating = false;
        int height;
        if ((height = this.maxHeight) < 0) {
            height = 0;
        }

        int width;
        if ((width = this.maxWidth) < 0) {
            width = 0;
        }

        if (this.scrollListener != null) {
            this.scrollListener.setScrollBarsVisible(height > this.getHeight(),
                    width > this.getWidth());
        }

        if (this.horizontalBar.getValue() + this.horizontalBar.getVisibleAmount() > width) {
            this.horizontalBar.setValue(width - this.horizontalBar.getVisibleAmount());
        }

        this.horizontalBar.setMaximum(width);
        this.horizontalBar.setVisibleAmount(this.getWidth());
        if (this.verticalBar.getValue() + this.verticalBar.getVisibleAmount() > height) {
            this.verticalBar.setValue(height - this.verticalBar.getVisibleAmount());
        }

        this.verticalBar.setMaximum(height);
        this.verticalBar.setVisibleAmount(this.getHeight());
        this.horizontalBar.setBlockIncrement(this.getWidth() - TextLayout.charWidth);
        this.verticalBar.setBlockIncrement(this.getHeight() - TextLayout.fontSize);
        this.horizontalBar.setUnitIncrement(TextLayout.charWidth);
        this.verticalBar.setUnitIncrement(TextLayout.fontSize);
        this.scrollUpdating = true;
    }

    private char[] getChars() {
        return this.textBuffer.toString().toCharArray();
    }

    /**
     * Marks on the ruler the 1-based lines of two offsets, used to show the extent of a matched
     * brace block.
     */
    private void markLines(int from, int to) {
        Point start = this.charPosition(from);
        Point end = this.charPosition(to);
        this.lineNumberRuler.selectLines(start.y, end.y);
    }

    public final void setBookmarksEnabled(boolean enabled) {
        this.bookmarksEnabled = enabled;
    }

    /**
     * A pozíción (vagy előtte) álló zárójel párját keresi; csak az egyszerű
     * szövegszegmensekben lévő zárójeleket számolja.
     */
    private void updateBracketMatch(int position) {
        try {
            char[] chars = this.getChars();
            int origin = position;
            int length = chars.length;
            Vector segments = this.syntax.getSegments();
            int depth = 0;
            Object[] parts = segments.toArray();
            TextBuffer segment = (TextBuffer) parts[0];
            boolean curly = false;
            // When the character at position is not a bracket, the one before it is tried, which
            // covers a caret just after a bracket.
            if (position < length && chars[position] != '(' && chars[position] != ')'
                    && chars[position] != '{' && chars[position] != '}' && position > 0) {
                --position;
            }

            int index = 0;
            int segmentStart = 0;
            int segmentEnd = 0;

            // Locates the segment holding position. A bracket inside a string, comment or any
            // other non-plain segment gets no match.
            while (position < length && segmentStart <= position) {
                segment = (TextBuffer) parts[index++];
                if (segmentStart + segment.totalLength() > position) {
                    segmentEnd = segmentStart + segment.totalLength();
                    break;
                }
                segmentStart += segment.totalLength();
            }

            if (index > 0) {
                --index;
            }

            if (segment.style != TextBuffer.STYLE_PLAIN) {
                this.matchingBracketPos = -1;
                return;
            }

            // Opening brackets search forward and closing ones backward. The starting bracket is
            // counted first, so depth returns to 0 at its partner. Example: in "(a(b))" from 0,
            // depth goes 1, 2, 1 and then 0 at offset 5; from 5 backward it goes -1, -2, -1 and
            // then 0 at offset 0.
            int step = chars[position] != '(' && chars[position] != '{' ? -1 : 1;
            char open;
            char close;
            if (chars[position] != '(' && chars[position] != ')') {
                open = '{';
                close = '}';
                curly = true;
            } else {
                open = '(';
                close = ')';
            }

            // Parenthesis matching clears any ruler line marking left by an earlier brace match.
            if (!curly && this.lineNumberRuler.hasSelection()) {
                this.lineNumberRuler.clearSelection();
            }

            while (position < length && position > -1) {
                // Keeps segment start and end current as position crosses a segment boundary in
                // either direction.
                if (step == -1 && position < segmentStart) {
                    --index;
                    segment = (TextBuffer) parts[index];
                    segmentStart -= segment.totalLength();
                    segmentEnd = segmentStart + segment.totalLength();
                } else if (step == 1 && position >= segmentEnd) {
                    segmentStart += segment.totalLength();
                    ++index;
                    segment = (TextBuffer) parts[index];
                    segmentEnd = segmentStart + segment.totalLength();
                }

                if (segment.style == TextBuffer.STYLE_PLAIN) {
                    if (chars[position] == open) {
                        if (++depth == 0) {
                            if (curly && AppSettings.javaLeftMarginBlock) {
                                this.markLines(origin, position);
                            }

                            this.matchingBracketPos = position;
                            return;
                        }
                    } else if (chars[position] == close && --depth == 0) {
                        if (curly && AppSettings.javaLeftMarginBlock) {
                            this.markLines(origin, position);
                        }

                        this.matchingBracketPos = position;
                        return;
                    }

                    position += step;
                    continue;
                }

                // Brackets in non-plain segments are not counted; the scan jumps over the rest of
                // such a segment in one step.
                position += segment.totalLength() * step;
            }

            this.matchingBracketPos = -1;
        } catch (Exception ignored) {
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Moves without centering and without keeping the remembered column.
     */
    private void setCaretPosition(int column, int line) {
        this.moveToLineColumn(column, line, false, false);
    }

    public final void moveToLineColumn(int column, int line, boolean center) {
        this.moveToLineColumn(column, line, center, false);
    }

    /**
     * column and line are 1-based. A line past the end stops at the end of the text, and a column
     * past the line end stops at that line's newline. With keepColumn, the column stored in
     * preferredColumn is used instead of the argument and is stored again after the move. Example:
     * caret at column 20, the next line is 5 characters long. Down lands at column 6, and a
     * further Down onto a long line returns to column 20.
     */
    private void moveToLineColumn(int column, int line, boolean center, boolean keepColumn) {
        char[] chars = this.getChars();
        int length = chars.length;
        int offset = 0;
        int currentLine = 1;
        int currentColumn = 1;
        if (keepColumn) {
            column = this.preferredColumn;
        }

        for (; currentLine < line && offset < length; ++offset) {
            if (chars[offset] == '\n') {
                ++currentLine;
            }
        }

        for (; currentColumn < column && offset < length && chars[offset] != '\n'; ++currentColumn, ++offset) {
        }

        if (offset <= length) {
            // Read before setCaretAndScroll, because setCaret overwrites preferredColumn with the new
            // real column.
            int desiredColumn = this.preferredColumn;
            this.setCaretAndScroll(offset, false, center, false);
            int newColumn;
            if (keepColumn) {
                newColumn = desiredColumn;
            } else {
                newColumn = currentColumn;
            }

            this.preferredColumn = newColumn;
        }
    }

    private Point offsetToPoint(int offset) {
        char[] chars = this.getChars();
        int index = 0;
        if (offset < 0) {
            offset = 0;
        }

        int line = 0;

        int column;
        for (column = 0; index < chars.length && offset > index; ++index) {
            if (chars[index] == '\n') {
                ++line;
                column = 0;
            } else {
                ++column;
            }
        }

        return new Point(column * TextLayout.charWidth, line * (TextLayout.fontSize + TextLayout.lineGap) + TextLayout.descent);
    }

    private boolean isDragging() {
        return this.shiftDown || this.mouseDown;
    }

    /**
     * Returns the offset of a 1-based column on a 1-based line, stopping at the line's break or
     * the text end.
     */
    private int lineEndOffset(int column, int line) {
        char[] chars = this.getChars();
        int offset = 0;
        int currentLine = 1;
        int currentColumn = 1;

        for (; offset < chars.length && currentLine < line; ++offset) {
            if (chars[offset] == '\n') {
                ++currentLine;
            }
        }

        while (offset < chars.length && currentColumn < column && chars[offset] != '\n') {
            ++currentColumn;
            ++offset;
        }

        return offset;
    }

    public final Point charPosition(int offset) {
        char[] chars = this.getChars();
        int count = 0;
        int line = 1;
        int index = 0;
        int lineStart = 0;

        while (count < offset && count < chars.length) {
            ++count;
            if (chars[index] == '\n') {
                ++line;
                lineStart = count;
            }

            ++index;
        }

        return new Point(offset - lineStart + 1, line);
    }

    /**
     * Moves the caret and scrolls to it; the selection collapses unless Shift or a mouse button is
     * held.
     */
    public final void moveCaret(int offset) {
        this.setCaretAndScroll(offset, false, false, false);
    }

    private void moveCaretAndScroll(int offset, boolean keepSelection) {
        this.setCaretAndScroll(offset, keepSelection, false, false);
    }

    private void setCaretAndScroll(int offset, boolean keepSelection, boolean center, boolean forceRepaint) {
        this.setCaret(offset, keepSelection, center, true, forceRepaint);
    }

    /**
     * Central caret update. Before the component has height, the offset is only stored for the
     * next resize. When the offset is unchanged, no diagnostic is set and keepSelection is false,
     * it only collapses a selection and reports. Otherwise it does the full update, with scroll
     * controlling whether the bars may move.
     */
    public final void setCaret(int offset, boolean keepSelection, boolean center, boolean scroll, boolean forceRepaint) {
        char[] chars;
        if (this.getHeight() < 1) {
            // még nincs mérete: a görgetés az átméretezéskor történik meg
            this.scrollTarget = offset;
        } else if (!keepSelection && this.caretPos == offset && this.caretState.isAtOrigin()) {
            this.preferredColumn = this.caretColumn;
            if (this.selectionAnchor != this.caretPos && !this.isDragging()) {
                this.selectionAnchor = this.caretPos;
                this.repaintEditor(false);
            }

            this.reportSelection(this.selectionAnchor != this.caretPos);
        } else {
            boolean selectionCleared = false;
            boolean hadSelection = this.selectionAnchor != this.caretPos;
            boolean repaint = false;
            boolean moved = this.caretPos != offset;
            int previousMatch = this.matchingBracketPos;
            int length = (chars = this.getChars()).length;
            int index = 0;
            if (offset < 0) {
                offset = 0;
            }

            int line = 0;

            int column;
            // Counts 0-based line and column up to the offset, with offsets below 0 clamped to 0.
            for (column = 0; index < length && offset > index; ++index) {
                if (chars[index] == '\n') {
                    ++line;
                    column = 0;
                } else {
                    ++column;
                }
            }

            // The old caret image must be erased before caretX and caretY change, because an XOR
            // redraw only cancels at the same spot.
            this.blinkTimer.stop();
            if (this.caretShown) {
                this.blinkCaret(null);
            }

            this.caretX = column * TextLayout.charWidth + TextLayout.margin;
            this.caretY = line * (TextLayout.fontSize + TextLayout.lineGap) + TextLayout.descent;
            this.caretPos = offset;
            Point current;
            Point target = (Point) (current = new Point(this.horizontalBar.getValue(), this.verticalBar.getValue())).clone();
            // Keeps the caret and one character to its right visible. Example: width 600,
            // charWidth 8, view at 0 and caretX 610 give a new x of 610 + 8 + 1 - 600 = 19.
            if (this.caretX < target.x) {
                target.x = this.caretX - 1;
            } else if (this.caretX + TextLayout.charWidth > target.x + this.getWidth()) {
                target.x = this.caretX + TextLayout.charWidth + 1 - this.getWidth();
            }

            if (this.caretY < target.y) {
                // With center, the view is set so the caret line ends up half a page from the edge
                // it came in from, clamped to the content.
                if (center) {
                    target.y = this.caretY - 1 - this.visibleLineCount() * (TextLayout.fontSize + TextLayout.lineGap) / 2;
                    if (target.y < 0) {
                        target.y = 0;
                    }
                } else {
                    target.y = this.caretY - 1;
                }
            } else if (this.caretY + TextLayout.fontSize + TextLayout.descent > target.y + this.getHeight()) {
                if (center) {
                    target.y = this.caretY + TextLayout.fontSize + TextLayout.lineGap + TextLayout.descent - this.getHeight() + this.visibleLineCount() * (TextLayout.fontSize + TextLayout.lineGap) / 2;
                    if (target.y > this.maxHeight - this.getHeight()) {
                        target.y = this.maxHeight - this.getHeight();
                    }
                } else {
                    target.y = this.caretY + TextLayout.fontSize + TextLayout.lineGap + TextLayout.descent - this.getHeight();
                }
            }

            // Without keepSelection the anchor follows the caret unless dragging; selectionCleared
            // forces a repaint to remove the old highlight.
            if (!keepSelection) {
                if (!this.isDragging() && this.selectionAnchor != this.caretPos) {
                    this.selectionAnchor = this.caretPos;
                }

                if (!this.isDragging() && hadSelection) {
                    this.selectionAnchor = this.caretPos;
                    selectionCleared = true;
                }
            }

            // Bracket matching runs only when at least one of the two bracket settings is on and
            // getSyntaxMode() is 1 or 3. The caret must also be on a bracket or directly after
            // one. In every other case a previous match is dropped and the ruler's line marking is
            // cleared.
            if (!AppSettings.javaLeftMarginBlock && !AppSettings.javaBraceBlock
                    || this.syntax.getSyntaxMode() != 1 && this.syntax.getSyntaxMode() != 3
                    || offset >= length || offset < 0 || chars[offset] != '('
                    && chars[offset] != ')' && chars[offset] != '{'
                    && chars[offset] != '}'
                    && (offset <= 0
                    || chars[offset - 1] != '('
                    && chars[offset - 1] != ')'
                    && chars[offset - 1] != '{'
                    && chars[offset - 1] != '}')) {
                if (this.matchingBracketPos != -1) {
                    this.matchingBracketPos = -1;
                    repaint = true;
                    this.lineNumberRuler.selectLines(-1, -1);
                }
            } else {
                this.updateBracketMatch(offset);
                if (previousMatch != this.matchingBracketPos) {
                    repaint = true;
                }

                if (this.matchingBracketPos == -1) {
                    this.lineNumberRuler.selectLines(-1, -1);
                }
            }

            // Both bars are set with scrollUpdating off, so the listener does not repaint twice;
            // one repaint follows below.
            if (!current.equals(target) && scroll) {
                this.scrollUpdating = false;
                this.horizontalBar.setValue(target.x);
                this.verticalBar.setValue(target.y);
                this.scrollUpdating = true;
                repaint = true;
            } else if (this.isDragging() || !this.isDragging() && selectionCleared) {
                repaint = true;
            }

            // When the caret moves with a diagnostic set and savedState equals caretState, both
            // are reset and the highlight disappears.
            if (moved && !this.savedState.isAtOrigin()
                    && this.savedState.equals(this.caretState) && !keepSelection) {
                this.savedState.resetPosition();
                this.caretState.resetPosition();
                repaint = true;
            }

            // A diagnostic still set after that step is snapshotted into savedState for the
            // comparison on a later move.
            if (!this.caretState.isAtOrigin()) {
                repaint = true;
                this.savedState = (Diagnostic) this.caretState.clone();
            }

            if (repaint || forceRepaint) {
                this.repaintEditor(false);
            }

            // The caret is drawn at its new place, and the blink cycle starts over from a visible
            // caret.
            this.blinkCaret(null);
            this.blinkTimer.restart();
            this.caretColumn = column + 1;
            this.caretLine = line + 1;
            // preferredColumn is set back to the actual column here. Vertical moves that want to keep a
            // remembered column must read it before calling this method, as moveToLineColumn does.
            this.preferredColumn = this.caretColumn;
            if (this.caretListeners.size() > 0) {
                for (int listener = 0; listener
                        < this.caretListeners.size(); ++listener) {
                    ((CaretMoveListener) this.caretListeners.get(listener)).caretMoved(this.caretColumn, this.caretLine, this.caretPos);
                }
            }

            this.reportSelection(this.selectionAnchor != this.caretPos);
        }
    }

    private void clickAt(int x, int y) {
        this.moveCaret(this.pointToOffset(x, y));
    }

    /**
     * Adds the scroll offsets, walks down lines until a line's bottom passes y, then across until
     * a character's middle passes x. Clicking the right half of a character therefore places the
     * caret after it. Example with charWidth 8: x = margin + 13 passes the middles at margin + 4
     * and margin + 12, giving column offset 2.
     */
    private int pointToOffset(int x, int y) {
        char[] chars = this.getChars();
        int offset = 0;
        x += this.horizontalBar.getValue();
        y += this.verticalBar.getValue();
        int lineBottom = TextLayout.descent + TextLayout.fontSize + TextLayout.lineGap;
        int charMiddle = TextLayout.margin + TextLayout.charWidth / 2;

        for (; offset < chars.length && lineBottom < y; ++offset) {
            if (chars[offset] == '\n') {
                lineBottom += TextLayout.fontSize + TextLayout.lineGap;
            }
        }

        while (offset < chars.length && charMiddle
                < x && chars[offset] != '\n') {
            charMiddle += TextLayout.charWidth;
            ++offset;
        }

        return offset;
    }

    public final int getCaretPos() {
        return this.caretPos;
    }

    public final int getSelectionStart() {
        return this.selectionAnchor > this.caretPos ? this.caretPos : this.selectionAnchor;
    }

    public final int getSelectionEnd() {
        return this.selectionAnchor > this.caretPos ? this.selectionAnchor : this.caretPos;
    }

    public final void addCaretListener(CaretMoveListener listener) {
        if (!this.caretListeners.contains(listener)) {
            this.caretListeners.add(listener);
        }

    }

    /**
     * Full relayout of the segments from the current text, then the scroll bars are resized.
     */
    public final void updateTokens() {
        this.syntax.layout(this.getChars());
        this.updateScrollBars();
    }

    /**
     * Only stores the content size; scroll bars pick it up on the next updateScrollBars.
     */
    public final void setMaxSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
    }

    /**
     * When true, repaintEditor queues a repaint; when false, it paints synchronously with
     * paintImmediately.
     */
    final void setFastRepaint(boolean fast) {
        this.fastRepaint = fast;
    }

    private void refreshNow() {
        this.repaintEditor(true);
    }

    private void repaintEditor(boolean relayout) {
        if (relayout) {
            this.updateTokens();
        }

        if (this.fastRepaint) {
            this.repaint(0, 0, this.getWidth(), this.getHeight());
        } else {
            synchronized (this) {
                super.paintImmediately(0, 0, this.getWidth(), this.getHeight());
            }
        }

    }

    /**
     * A diagnostic at its origin is ignored. Otherwise it becomes the highlighted state and the
     * caret jumps, centered, to its column and line.
     */
    public final void setCaretState(Diagnostic state) {
        if (!state.isAtOrigin()) {
            this.caretState = state;
            this.moveToLineColumn(state.getColumn(), state.getLine(), true);
        }

    }

    public final void clearSelectionState() {
        this.caretState.resetPosition();
        this.savedState.resetPosition();
        this.repaintEditor(false);
    }

    /**
     * Fills the diagnostic's line across the whole content width, starting at -margin because the
     * graphics is already shifted by the margin. The colour depends on isImportant and isHidden.
     * Unless important, the diagnostic's column cell is also filled in the run-time error colour.
     */
    private void paintCurrentLine(Graphics graphics) {
        if (this.caretState.isImportant()) {
            graphics.setColor(JavaHighlighter.runtimeErrorColor);
        } else if (this.caretState.isHidden()) {
            graphics.setColor(JavaHighlighter.structureColor);
        } else {
            graphics.setColor(JavaHighlighter.errorColor);
        }

        int width = this.contentWidth();
        int top = this.caretState.getLine() * (TextLayout.fontSize
                + TextLayout.lineGap)
                - TextLayout.fontSize + TextLayout.descent;
        top = TextLayout.lineGap >= 0 ? top - TextLayout.lineGap : top + Math.abs(TextLayout.lineGap);
        int gap = TextLayout.lineGap > 0 ? 0 : TextLayout.lineGap;
        int height = TextLayout.fontSize + 1 + gap;
        graphics.fillRect(0 - TextLayout.margin, top, width, height);
        if (!this.caretState.isImportant()) {
            graphics.setColor(JavaHighlighter.runtimeErrorColor);
            graphics.fillRect(this.caretState.getColumn() * TextLayout.charWidth - TextLayout.charWidth, top, TextLayout.charWidth, height);
        }

    }

    /**
     * Sets the anchor without moving the caret. Listeners hear only about a non-empty selection;
     * an anchor equal to the caret sends no report.
     */
    private void setAnchor(int anchor) {
        this.selectionAnchor = anchor;
        this.repaintEditor(false);
        if (anchor != this.caretPos) {
            this.reportSelection(anchor != this.caretPos);
        }

    }

    /**
     * Sets an explicit selection from anchor to caret and centers the caret.
     */
    public final void setSelection(int anchor, int caret) {
        this.selectionAnchor = anchor;
        this.setCaretAndScroll(caret, true, true, true);
    }

    /**
     * Fills one rectangle per selected line between the top and bottom pixel limits. A line break
     * counts as one column, so the highlight reaches one character past each line end. When the
     * selection starts at the caret, the first rectangle is inset by one pixel so the caret line
     * stays visible. Example: selecting "ab\nc" fills three columns on the first line and one on
     * the second.
     */
    private void paintSelection(Graphics graphics, int start, int end, int top, int bottom) {
        if (end < start) {
            int swap;
            end = (swap = start ^ end) ^ end;
            start = swap ^ end;
        }

        char[] chars = this.getChars();
        int length = chars.length;
        int offset = start;
        int line = this.charPosition(start).y;
        int columns = 0;
        int caretInset = 0;
        if (start == this.caretPos) {
            caretInset = 1;
        }

        Point point = this.offsetToPoint(start);
        graphics.setColor(TextLayout.highlightColor);
        int gap;
        if ((gap = TextLayout.lineGap) < 0) {
            gap = 0;
        }

        int height = TextLayout.fontSize + gap;

        while (offset < length && end > offset) {
            if (chars[offset] == '\n') {
                ++columns;
                if (point.y > top && point.y < bottom) {
                    graphics.fillRect(point.x + caretInset, point.y, columns
                            * TextLayout.charWidth
                            - caretInset, height);
                    caretInset = 0;
                }

                point.setLocation(0, line * (TextLayout.fontSize + TextLayout.lineGap)
                        + TextLayout.descent);
                ++line;
                columns = 0;
            } else {
                ++columns;
            }

            ++offset;
        }

        if (point.y > top && point.y < bottom) {
            graphics.fillRect(point.x + caretInset, point.y, columns * TextLayout.charWidth
                    - caretInset, height);
        }

    }

    /**
     * Paints the component. A sub-Graphics for the clip is translated back so coordinates stay
     * component-relative. The full background fill wipes the XOR caret, so caretShown is reset and
     * blinking is paused until the end. The text is drawn with the origin shifted by the margin
     * and the scroll offsets.
     */
    protected final void paintComponent(Graphics graphics) {
        Rectangle clip;
        if ((clip = graphics.getClipBounds()) == null) {
            clip = new Rectangle(0, 0, this.getWidth(), this.getHeight());
        }

        Graphics2D g2;
        (g2 = (Graphics2D) graphics.create(clip.x, clip.y, clip.width, clip.height)).translate(0 - clip.x, 0 - clip.y);
        Object[] segments = this.syntax.getSegments().toArray();
        int count = segments.length;
        this.blinkTimer.stop();
        if (this.caretShown) {
            this.caretShown = false;
        }

        int baseline = TextLayout.fontSize;
        int x = 0;
        g2.setColor(TextLayout.background);
        g2.fillRect(0, 0, this.getWidth() + 0, this.getHeight());
        if (this.active && this.focused) {
            g2.setColor(TextLayout.foreground);
            g2.drawRect(1, 1, this.getWidth() - 3, this.getHeight() - 3);
        }

        g2.translate(TextLayout.margin
                - this.horizontalBar.getValue(), 0 - this.verticalBar.getValue());
        if (count == 0) {
            this.blinkTimer.start();
            g2.dispose();
            return;
        }

        // firstLine starts one line above the top visible line and lastLine one below the bottom,
        // so partly visible lines get drawn.
        int firstLine = 0;

        try {
            if ((firstLine = this.verticalBar.getValue()
                    / (TextLayout.fontSize + TextLayout.lineGap)) > 0) {
                --firstLine;
            }
        } catch (Exception ignored) {
        }

        int lastLine = Integer.MAX_VALUE;

        try {
            lastLine = (this.verticalBar.getValue() + this.getHeight())
                    / (TextLayout.fontSize
                            + TextLayout.lineGap)
                    + 1;
        } catch (Exception ignored) {
        }

        if (marginVisible && this.marginLineShown) {
            g2.setColor(TextLayout.marginColor);
            g2.drawLine(marginColumn * TextLayout.charWidth + 1, this.verticalBar
                    .getValue()
                    - TextLayout.fontSize,
                    marginColumn * TextLayout.charWidth + 1,
                    this.verticalBar.getValue() + this.getHeight());
        }

        // The diagnostic band is drawn before the selection and the text, so both appear on top of
        // it.
        if (this.caretState.getLine() > 0) {
            this.paintCurrentLine(g2);
        }

        if (this.caretPos != this.selectionAnchor) {
            this.paintSelection(g2, this.selectionAnchor, this.caretPos,
                    this.verticalBar.getValue()
                    - TextLayout.fontSize,
                    this.verticalBar.getValue()
                    + this.getHeight());
        }

        // az első látható sort tartalmazó szegmens keresése
        int segmentIndex = 0;
        // Skips segments that end above firstLine. A segment with n pieces spans n - 1 line breaks
        // because consecutive segments share lines. lineInSegment is the piece at which drawing
        // starts.
        int lineInSegment = 0;
        int line = 0;

        while (line < firstLine && segmentIndex < count) {
            TextBuffer segment = (TextBuffer) segments[segmentIndex++];
            if (line + segment.lines.length - 1 >= firstLine) {
                lineInSegment = firstLine - line;
                line += lineInSegment;
            } else {
                line += segment.lines.length - 1;
            }
        }

        // The loop advanced one past the segment containing firstLine, so the index is stepped
        // back to it.
        if (segmentIndex > 0) {
            --segmentIndex;
        }

        int y = baseline + (TextLayout.fontSize + TextLayout.lineGap) * firstLine;
        // For a SourceRenderer the general style mapping is applied first, then overridden by its
        // own fonts and colours for the plain and mark styles.
        boolean sourceStyles = this.syntax instanceof SourceRenderer;
        Font font = null;

        while (line < lastLine && segmentIndex < count) {
            TextBuffer segment = (TextBuffer) segments[segmentIndex++];
            if (segment.style == TextBuffer.STYLE_PLAIN) {
                if (font != TextLayout.font) {
                    g2.setFont(font = TextLayout.font);
                }

                g2.setColor(TextLayout.foreground);
            } else if (segment.style == TextBuffer.STYLE_KEYWORD) {
                if (font != JavaHighlighter.keywordFont) {
                    g2.setFont(font = JavaHighlighter.keywordFont);
                }

                g2.setColor(JavaHighlighter.keywordColor);
            } else if (segment.style == TextBuffer.STYLE_STRING) {
                if (font != TextLayout.font) {
                    g2.setFont(font = TextLayout.font);
                }

                g2.setColor(JavaHighlighter.stringColor);
            } else if (segment.style == TextBuffer.STYLE_NUMBER) {
                if (font != TextLayout.font) {
                    g2.setFont(font = TextLayout.font);
                }

                g2.setColor(JavaHighlighter.numberColor);
            } else if (segment.style == TextBuffer.STYLE_COMMENT) {
                if (font != TextLayout.font) {
                    g2.setFont(font = TextLayout.font);
                }

                g2.setColor(JavaHighlighter.commentColor);
            } else if (segment.style == TextBuffer.STYLE_DOC_COMMENT) {
                if (font != TextLayout.font) {
                    g2.setFont(font = TextLayout.font);
                }

                g2.setColor(JavaHighlighter.docCommentColor);
            } else if (segment.style == TextBuffer.STYLE_TAG) {
                if (font != TextLayout.font) {
                    g2.setFont(font = TextLayout.font);
                }

                g2.setColor(HtmlTextLayout.tagColor);
            }

            if (sourceStyles) {
                SourceRenderer renderer = (SourceRenderer) this.syntax;
                if (segment.style == TextBuffer.STYLE_PLAIN) {
                    if (font != renderer.regularFont) {
                        g2.setFont(font = renderer.regularFont);
                    }

                    g2.setColor(TextLayout.foreground);
                } else if (segment.style == TextBuffer.STYLE_MARK_HASH) {
                    if (font != renderer.boldFont) {
                        g2.setFont(font = renderer.boldFont);
                    }

                    g2.setColor(TextLayout.foreground);
                } else if (segment.style == TextBuffer.STYLE_MARK_BANG) {
                    if (font != renderer.regularFont) {
                        g2.setFont(font = renderer.regularFont);
                    }

                    g2.setColor(renderer.accentColor);
                } else if (segment.style == TextBuffer.STYLE_MARK_AT) {
                    if (font != renderer.boldFont) {
                        g2.setFont(font = renderer.boldFont);
                    }

                    g2.setColor(renderer.textColor);
                }
            }

            // Draws each piece at the running x. Every piece but the last ends with a line break,
            // so x returns to 0 and y moves one line down. The last piece advances x by its length
            // in fixed-width characters, and the next segment continues on the same line.
            for (; lineInSegment < segment.lines.length && line < lastLine; ++lineInSegment) {
                g2.drawString(segment.lines[lineInSegment], x, y);
                if (segment.lines.length != 1) {
                    if (lineInSegment < segment.lines.length - 1) {
                        x = 0;
                        y += TextLayout.fontSize + TextLayout.lineGap;
                        ++line;
                        continue;
                    }

                    if (lineInSegment != segment.lines.length - 1) {
                        continue;
                    }
                }

                x += TextLayout.charWidth * segment.lines[lineInSegment].length();
            }

            // Segments after the first one drawn always start from their first piece.
            lineInSegment = 0;
        }

        // Boxes the matched bracket only when the brace-block setting is on.
        if (AppSettings.javaBraceBlock && this.matchingBracketPos != -1) {
            g2.setColor(TextLayout.foreground);
            Point bracket = this.offsetToPoint(this.matchingBracketPos);
            g2.drawRect(bracket.x - 1, bracket.y, TextLayout.charWidth + 1, TextLayout.fontSize);
        }

        this.blinkTimer.start();
        g2.dispose();
    }

    /**
     * Content size never smaller than the visible area; used for preferred size, paging limits and
     * the diagnostic band width.
     */
    private int contentHeight() {
        return this.maxHeight < this.getHeight() ? this.getHeight() : this.maxHeight;
    }

    private int contentWidth() {
        return this.maxWidth < this.getWidth() ? this.getWidth() : this.maxWidth;
    }

    public final Dimension getPreferredSize() {
        return new Dimension(this.contentWidth(), this.contentHeight());
    }

    /**
     * Blink ticks toggle the caret. restartTimer firing runs the deferred full relayout and
     * repaint, holding the buffer's lock meanwhile.
     */
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.blinkTimer) {
            this.blinkCaret(null);
        } else {
            synchronized (this.textBuffer) {
                this.repaintEditor(true);
            }
        }

    }

    /** A kurzort XOR módban rajzolja, így a második hívás letörli. */
    private void blinkCaret(Graphics2D target) {
        // Draws only when focused or active. Without a supplied Graphics it uses the component's
        // own and gives up when that is unavailable. caretX already includes the margin, so only
        // the scroll offsets are subtracted. Insert mode draws a one-pixel line, overwrite mode a
        // full character cell.
        if (this.focused || this.active) {
            boolean ownGraphics = false;
            Graphics graphics;
            if (target == null) {
                ownGraphics = true;
                if ((graphics = super.getGraphics()) == null) {
                    return;
                }
            } else {
                graphics = target;
            }

            Graphics2D g2 = (Graphics2D) graphics.create();
            if (ownGraphics) {
                // The timer is paused while drawing so that a tick cannot run between the draw and
                // the caretShown flip.
                synchronized (this.blinkTimer) {
                    boolean running;
                    if (running = this.blinkTimer.isRunning()) {
                        this.blinkTimer.stop();
                    }

                    g2.setColor(TextLayout.background);
                    g2.setXORMode(TextLayout.foreground);
                    if (insertMode) {
                        g2.drawLine(this.caretX - this.horizontalBar
                                .getValue(),
                                this.caretY - this.verticalBar.getValue(),
                                this.caretX - this.horizontalBar
                                .getValue(),
                                this.caretY - this.verticalBar.getValue()
                                + TextLayout.fontSize
                                - 1);
                    } else {
                        g2.fillRect(this.caretX - this.horizontalBar
                                .getValue(),
                                this.caretY
                                - this.verticalBar.getValue(),
                                TextLayout.charWidth, TextLayout.fontSize);
                    }

                    this.caretShown = !this.caretShown;
                    if (running) {
                        this.blinkTimer.start();
                    }

                    g2.dispose();
                    return;
                }
            }

            // With a supplied Graphics the same shape is drawn and caretShown flipped, without
            // touching the timer.
            g2.setColor(TextLayout.background);
            g2.setXORMode(TextLayout.foreground);
            if (insertMode) {
                g2.drawLine(this.caretX - this.horizontalBar.getValue(),
                        this.caretY - this.verticalBar.getValue(),
                        this.caretX - this.horizontalBar.getValue(),
                        this.caretY - this.verticalBar.getValue()
                        + TextLayout.fontSize
                        - 1);
            } else {
                g2.fillRect(this.caretX - this.horizontalBar.getValue(), this.caretY - this.verticalBar.getValue(), TextLayout.charWidth, TextLayout.fontSize);
            }

            this.caretShown = !this.caretShown;
            g2.dispose();
        }
    }

    /**
     * Repaints after user scrolling; changes made from code with scrollUpdating off are skipped
     * here.
     */
    public final void adjustmentValueChanged(AdjustmentEvent event) {
        if (this.scrollUpdating) {
            this.repaintEditor(false);
        }

    }

    /**
     * Nothing is kept to clear when another owner takes the clipboard.
     */
    public final void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
