/*
 * A small modal dialog shown between single find or replace steps, whose buttons call back into
 * the SearchParameterDialog that created it. showMode sets the title, message and button row for
 * find or replace mode, and restore shows the dialog at the remembered spot. Each button hides the
 * dialog or asks the opener for the next step through findOrReplace, clearPending and resetSearch.
 * The screen position is kept in a static field, so every instance reappears where the user last
 * left one.
 */
package almevan;

import tellanex.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class SearchResultDialog extends JDialog implements ActionListener {

  /**
   * Mode codes compared by value in showMode and actionPerformed; only these two values set a
   * title and message.
   */
  static int FIND_MODE = 10, REPLACE_MODE = 11;
  JPanel contentPanel = new JPanel();
  BorderLayout contentLayout = new BorderLayout();
  JLabel messageLabel = new JLabel();
  JPanel buttonPanel = new JPanel();
  JButton nextButton = new JButton();
  JButton onwardsButton = new JButton();
  JButton optionsButton = new JButton();
  JButton cancelButton = new JButton();
  JButton allButton = new JButton();
  /**
   * Shared by all instances. It is set the first time a dialog is centred on its owner and updated
   * whenever one is hidden through rememberAndHide.
   */
  private static Point savedLocation = null;
  private SearchParameterDialog dialog;
  private int mode = FIND_MODE;
  /**
   * The search term, quoted in the end-of-search messages.
   */
  private String text = "";
  private Frame owner;

  public SearchResultDialog(Frame owner, SearchParameterDialog opener) {
    super(owner, "", true);
    this.owner = owner;
    dialog = opener;
    try {
      init();
      pack();
      // Only the first dialog created is centred and records that spot; later ones use the saved
      // location.
      if (savedLocation == null) {
        this.setLocationRelativeTo(owner);
        savedLocation = getLocation();
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public SearchResultDialog( ) {
    this(null, null);
  }

  private void init() throws Exception {
    this.setResizable(false);
    contentPanel.setLayout(contentLayout);
    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    messageLabel.setText("Szöveg");
    Messages.setButtonText(nextButton, "SearchDialog.Next");
    Messages.setButtonText(onwardsButton, "SearchDialog.Onwards");
    Messages.setButtonText(optionsButton, "SearchDialog.Options");
    Messages.setButtonText(cancelButton, "Cancel");
    Messages.setButtonText(allButton, "SearchDialog.All");
    this.getContentPane().add(contentPanel);
    contentPanel.add(messageLabel, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    optionsButton.addActionListener(this);
    nextButton.addActionListener(this);
    onwardsButton.addActionListener(this);
    cancelButton.addActionListener(this);
    allButton.addActionListener(this);
  }

  /**
   * Show the dialog for find or replace mode with a message text
   *  which indicates the item searched and on which occasion
   * @param someMode in find or replace mode
   * @param text String the text to look for
   * @param replaceWith String replace the text to this
   */

  public final void showMode(int someMode, String text, String replaceWith) {
    mode = someMode;
    this.text = text;
    // The button row is rebuilt on each call: Next first, Onwards only in replace mode, then All,
    // Options and Cancel. In replace mode Next is relabelled as Replace.
    buttonPanel.removeAll();
    buttonPanel.add(nextButton, null);
    if (someMode == FIND_MODE) {
      this.setTitle(Messages.get("SearchDialog.FindTitle"));
      messageLabel.setText(Messages.format("SearchDialog.FindText", text));
      Messages.setButtonText(nextButton, "SearchDialog.Next");
    } else if (someMode == REPLACE_MODE) {
      this.setTitle(Messages.get("SearchDialog.ReplaceTitle"));
      messageLabel.setText(Messages.format("SearchDialog.ReplaceText", text, replaceWith));
      Messages.setButtonText(nextButton, "SearchDialog.Replace");
      buttonPanel.add(onwardsButton, null);
    }
    buttonPanel.add(allButton, null);
    buttonPanel.add(optionsButton, null);
    buttonPanel.add(cancelButton, null);
    pack();
    // Centred on the owner after packing, though restore moves it to savedLocation before showing.
    this.setLocationRelativeTo(owner);
  }

  private void rememberAndHide() {
    savedLocation = getLocation();
    setVisible(false);
  }

  public final void restore() {
    // The dialog is modal, so this call returns once a button hides it.
    setLocation(savedLocation);
    setVisible(true);
  }

  private void finishReplace() {
    // Applies the pending replacement and selects the next hit. When none is left, the dialog
    // hides and the end message appears.
    if (!dialog.findOrReplace(false, true)) { // there is nothing left to replace
      rememberAndHide();
      JOptionPane.showConfirmDialog(owner, Messages.format("SearchDialog.FindEndText",
                                                      text),
                                    Messages.get("SearchDialog.ReplaceEndTitle"),
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  //============================================================
  // ActionListener implementálása.
  //============================================================
  public final void actionPerformed(ActionEvent actionEvent) {
    Object source = actionEvent.getSource();
    if (source == cancelButton) { // Mégsem gomb.
      rememberAndHide();
    } else if (source == optionsButton) { // Keresési paraméterek módosítása.
      rememberAndHide();
      dialog.setVisible(true);
    } else if (source == nextButton) {
      if (mode == FIND_MODE) {
        // In find mode, each Next looks for the following hit from the current position.
        if (!dialog.findOrReplace(false, false)) {
          rememberAndHide();
          JOptionPane.showConfirmDialog(owner, Messages.format("SearchDialog.FindEndText",
                                                          text),
                                        Messages.get("SearchDialog.FindEndTitle"),
                                        JOptionPane.DEFAULT_OPTION,
                                        JOptionPane.ERROR_MESSAGE);
        }
      } else if (mode == REPLACE_MODE) { // in replace mode, this button is named Replace
        finishReplace();
      }
    } else if (source == onwardsButton) { // skip the current match
      // Skipping drops the pending replacement first, so finishReplace only selects the next hit.
      dialog.clearPending();
      finishReplace();
    } else if (source == allButton) {
      // All restarts from the options' start position. In replace mode the pending replacement is
      // dropped first; applying it would, going down, also move position past it and undo the
      // restart.
      rememberAndHide();
      if (mode == FIND_MODE) {
        dialog.resetSearch();
        dialog.findOrReplace(true, false);
      } else if (mode == REPLACE_MODE) {
        dialog.resetSearch();
        dialog.clearPending();
        dialog.findOrReplace(true, true);
      }
    }
  }
  //============================================================
  // ActionListener implementálása.
  //============================================================

  //============================================================
  // Írjunk saját eseménykezelőt a WINDOW_CLOSING érdekében!
  //============================================================
  protected final void processKeyEvent(KeyEvent keyEvent) {
    super.processKeyEvent(keyEvent);
    if (keyEvent.getID() == KeyEvent.KEY_PRESSED &&
        keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
      // Escape hides the dialog and remembers its position, like Cancel.
      rememberAndHide();
    }
  }
//============================================================
// Írjunk saját eseménykezelőt a WINDOW_CLOSING érdekében!
//============================================================

}
