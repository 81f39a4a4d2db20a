/*
 * Collects one quick-insert binding, a key character and a description, in a modal dialog. The
 * caller runs showDialog, which fills in the fields from an existing entry when one is given and
 * then blocks in setVisible(true) until the dialog is hidden. OK, or Enter while OK is enabled,
 * sets confirmed. After that the typed values become a new AltEntry or overwrite the given one.
 * Any other way of closing returns null.
 */
package eltetra.beallitasok;

import tellanex.Messages;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialógus az egyes gyors-billentyűparancsok megadására.
 */
public final class AltLineDialog extends JDialog implements ActionListener {
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JPanel centerPanel = new JPanel();
  JPanel northPanel = new JPanel();
  JPanel southPanel = new JPanel();
  JLabel keyLabel = new JLabel();
  /**
   * The first character of this box's text becomes the entry's key; showDialog passes it the
   * existing entries through setExcluded.
   */
  SuggestionBox suggestions = new SuggestionBox(this);
  JLabel descLabel = new JLabel();
  JTextField lineText = new JTextField();
  BorderLayout centerLayout = new BorderLayout();
  BorderLayout northLayout = new BorderLayout();
  BorderLayout southLayout = new BorderLayout();
  /**
   * Set only by OK or by Enter while OK is enabled; showDialog reads it after the modal wait ends.
   */
  private boolean confirmed=false;

  public AltLineDialog(Dialog owner) {
    super(owner, Messages.getString("AltLineDialog.Title"), true);
    try {
      initComponents();
      pack();
      Dimension dim = getSize();
      // Widens the packed size by 60 pixels, so a packed width of 300 becomes 360.
      dim.width+=60; //szélesebb ablak
      setSize(dim);
      setLocationRelativeTo(owner);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public AltLineDialog()
  {
    this(null);
  }

  private void initComponents() throws Exception {
    mainPanel.setLayout(mainLayout);
    Messages.setButtonText(okButton, "Ok");
    Messages.setButtonText(cancelButton, "Cancel");
    descLabel.setText(" "+Messages.getString("AltInsertDialog.Description")+": ");
    centerPanel.setLayout(centerLayout);
    keyLabel.setText(" Alt + : ");
    northPanel.setLayout(northLayout);
    southPanel.setLayout(southLayout);
    getContentPane().add(mainPanel);
    mainPanel.add(buttonPanel,  BorderLayout.SOUTH);
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(northPanel, BorderLayout.NORTH);
    northPanel.add(keyLabel, BorderLayout.WEST);
    northPanel.add(suggestions, BorderLayout.CENTER);
    centerPanel.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(descLabel, BorderLayout.WEST);
    southPanel.add(lineText, BorderLayout.CENTER);
    // Gives the key label the description label's width, so the two input fields start at the same
    // x position.
    keyLabel.setPreferredSize(descLabel.getPreferredSize());
    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
    // OK stays disabled until there is a key: showDialog enables it for an edited entry, and for a
    // new one it is enabled when an action event arrives from the suggestion box.
    okButton.setEnabled(false);
  }


  //entry=null, ha új rekordot állítunk elő, ellenkező esetben a tartalma felhasználásra kerül a dialógus inicializálása során
  //exists=az AltInsertDialog listájának elemei, ennek segítségével tölti fel magát a suggestion box
  public final AltEntry showDialog(AltEntry entry, Vector exists)
  {
    //a már használt billentyűk átadása a suggestion boxnak
    suggestions.setExcluded(exists);
    //szerkesztéskor a jelenlegi értékek előre betöltése
    if(entry!=null) {
      // The existing key is shown as a one-character string, so the key 'f' becomes "f".
      suggestions.setText(""+entry.getKey());
      suggestions.setRepeatChar(entry.getKey());
      lineText.setText(entry.getDescription());
      okButton.setEnabled(true);
      setTitle(Messages.getString("AltLineDialog.EditTitle"));
    }
    // The dialog is modal, so this call returns only after OK, Cancel, Escape, Enter or the
    // window's close button hides it.
    setVisible(true);
    if(confirmed==true) {
      if(entry==null)
        entry = new AltEntry(suggestions.getText().charAt(0), lineText.getText());
      else {
        // In edit mode the passed object itself is changed and returned, not a copy.
        entry.setKey(suggestions.getText().charAt(0));
        entry.setDescription(lineText.getText());
      }
      return entry;
    }
    // Cancel, Escape and closing the window all leave confirmed false and end up here.
    return null;
  }


  public final void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if( source == okButton ) {
      confirmed=true;
      setVisible(false);
    }
    else if( source == cancelButton ) {
      setVisible(false);
    }
    else if(source==suggestions)
      okButton.setEnabled(true);
  }

  //Objektum billentyűzet eseménye, esc és enter figyelésére
  protected final void processKeyEvent(KeyEvent e)
  {
    super.processKeyEvent(e);
    //Escape figyelés
    if(e.getID() == KeyEvent.KEY_PRESSED) {
      if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        setVisible(false);
      }
      else if (e.getKeyCode() == KeyEvent.VK_ENTER && okButton.isEnabled()) {
        confirmed = true;
        setVisible(false);
      }
    }
  }

  //Ablakra jellemző eseményeket kezeli (megnyitás, bezárás)
  protected final void processWindowEvent(WindowEvent e)
  {
    if( e.getID() == WindowEvent.WINDOW_OPENED ) {
      suggestions.requestFocus();
    }
    else if( e.getID() == WindowEvent.WINDOW_CLOSING ) {
      // Closing the window only hides it, so showDialog returns null.
      setVisible(false);
    }
  }
}
