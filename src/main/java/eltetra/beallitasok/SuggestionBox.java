package eltetra.beallitasok;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * Holds only the last accepted key character. Each accepted key replaces the whole text and
 * notifies the listener.
 */
public final class SuggestionBox extends JTextField {
  private char repeatChar = 0; // milyen karakterre engedjünk be ismétlést
  private char typedChar = 0;  // az utolsó gombnyomás
  private ActionListener actionListener; // itt küldjük a változást
  private Vector excluded;      // automatikus karakter alternálható kizárt listája

  public SuggestionBox(ActionListener actionListener) {
    this.actionListener = actionListener;
  } // konstruktor

  /**
   * beállítja milyen karakterre engedjen ismétlést a box
   * @param  c az engedett karakter
   */
  public final void setRepeatChar(char c) {
    repeatChar = c;
  } // setRepeatChar

  /**
   * beállít egy listát arról hogy milyen karaktereket nem engedünk be (kivéve a repeatChar-t)
   * @param  exclude a tiltott elemek listája
   */
  public final void setExcluded(Vector exclude) {
    excluded = exclude;
  } // setExcluded

  /**
   * Super is not called, so normal typing never reaches the field. Only setText changes its text.
   */
  protected final void processKeyEvent(KeyEvent e) {
    if (e.getID()==KeyEvent.KEY_PRESSED) {
      // The key-code range also lets digit keys through when their character is not a digit.
      if ((Character.isLetterOrDigit(typedChar=e.getKeyChar())
        || (e.getKeyCode()>=KeyEvent.VK_0 && e.getKeyCode()<=KeyEvent.VK_9))
        && ! Character.isWhitespace(typedChar)) {
        AltEntry testAlt = new AltEntry(typedChar);
        // Excluded must be set before the first key press. The lookup uses AltEntry equality.
        if (excluded.indexOf(testAlt)<0 || typedChar==repeatChar) {
          setText("" + typedChar);
          actionListener.actionPerformed(new ActionEvent(this, 0,""));
        } // tiltva volt ?
      } // ha megfelelő karakter volt
    } // KEY_PRESSED
  } // processKeyEvent
} // SuggestionBox
