/*
 * Lets the user pick the program's language from the entries returned by Messages.getLanguages,
 * which are Place objects keyed by file name. It preselects the configured file, or
 * TellaNex_HUN.properties if that is absent, and records that index. OK, Enter or a double click
 * confirms: the choice is stored in AppSettings, the settings are saved and Messages loads the
 * file. Cancel, Escape and window close only hide the dialog. showDialog blocks while the modal
 * dialog is open and then reports whether the selected index changed. A check button lists
 * undefined keywords in the selected file, and the footer shows whether this locale's properties
 * and help files exist.
 */
package eltetra.beallitasok;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.Place;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

public final class LanguageDialog extends JDialog
  implements ActionListener,MouseListener,KeyListener {

  JPanel contentPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel topPanel = new JPanel();
  JLabel languagesLabel = new JLabel();
  JPanel buttonPanel = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();

  DefaultListModel listModel = new DefaultListModel();
  /**
   * Fetched once when the dialog is created; populateList copies the entries into listModel.
   */
  private Vector languages = Messages.getLanguages();
  /**
   * Written only by confirm and never reset, so after a cancel showDialog returns whatever a
   * previous confirm set.
   */
  private boolean changed = false;
  /**
   * Is -1 when neither the configured file nor the HUN file is in the list.
   */
  private int initialIndex;

  JPanel listPanel = new JPanel();
  JScrollPane listScroll = new JScrollPane();
  JList languageList = new JList();
  BorderLayout listLayout = new BorderLayout();
  JPanel footerPanel = new JPanel();
  JLabel propertiesFileLabel = new JLabel();
  JPanel propertiesPanel = new JPanel();
  BorderLayout footerLayout = new BorderLayout();
  JPanel helpFilePanel = new JPanel();
  JLabel helpFileLabel = new JLabel();
  JPanel checkPanel = new JPanel();
  JLabel checkLabel = new JLabel();
  JButton checkButton = new JButton();

  public LanguageDialog(TellaNex owner) {
    super(owner, Messages.getString("LanguageOptionsDialog.Title"), true);
    try {
      // buildUi must run first, because it attaches listModel to the list that
      // selectCurrentLanguage selects in. If it throws, the trace is printed and construction
      // continues.
      buildUi();
      pack();
      setLocationRelativeTo(owner);
    } catch(Exception e) {
      e.printStackTrace();
    }
    populateList();
    selectCurrentLanguage();
  } // konstruktor 1

  /**
   * megjeleníti a modális ablakot, és bezárás után visszaadja, hogy történt-e változás
   * @return true ha a kiválasztott nyelv megváltozott
   */
  public final boolean showDialog() {
    // Blocks because the dialog is modal, and returns after confirm, cancel or close hides it.
    setVisible(true);
    return changed;
  } // showDialog
  
  /**
   * Selects the current language file. If it is absent, selects TellaNex_HUN.properties. If
   * neither is found, nothing is selected and initialIndex is -1.
   */
  private void selectCurrentLanguage() {
  	int index = -1;
  	boolean exist = false;
  	// The pre-increment leaves index on the match. For example, with three entries and a match at
  	// 1, index goes 0, 1 and the loop exits with exist true.
  	while (!exist && ++index < listModel.getSize()) {
      if (((Place)listModel.get(index)).fileName.equals(AppSettings.languageFile)) exist = true;
    } // while a currenten
    if (!exist) {
      index = -1;
      // magyart küldjünk be alapból
      while (!exist && ++index < listModel.getSize()) {
        if (((Place)listModel.getElementAt(index)).fileName.equals("TellaNex_HUN.properties")) {
          exist = true;
        }
      } // while hungárián
      if (exist) {
        // The true argument scrolls the list so that the selected entry is visible.
        languageList.setSelectedValue(listModel.get(index), true);
        languageList.requestFocus();
      }
    } else {
      languageList.setSelectedValue(listModel.get(index), true);
      languageList.requestFocus();
    }
    // Read after any selection is made, so it holds -1 when nothing was selected.
    initialIndex = languageList.getSelectedIndex();
  } // selectCurrentLanguage
  
  private void applySelectedLanguage() {
    // Needs a selected entry; confirm checks for an empty selection before calling this.
    AppSettings.languageFile = ((Place)languageList.getSelectedValue()).fileName;
    AppSettings.saveSettingsIfChanged();
  } // applySelectedLanguage

  private void populateList() {
    for(int i=0; i<languages.size(); i++) {
      listModel.addElement(languages.get(i));
    } // for i
  } // populateList

  public LanguageDialog() {
    // A null owner gives JDialog a shared hidden frame, and setLocationRelativeTo(null) centres
    // the dialog on screen.
    this(null);
  } // konstruktor 2
  
  private void buildUi() throws Exception {
    contentPanel.setLayout(mainLayout);
    languagesLabel.setText("Languages:");
    Messages.initButton(okButton, "Ok");
    Messages.initButton(cancelButton, "Cancel");
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    listScroll.setPreferredSize(new Dimension(440, 300));
    languageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    languageList.setModel(listModel);
    languageList.addMouseListener(this);
    languageList.addKeyListener(this);
    listPanel.setLayout(listLayout);

    // Uses the locale's three-letter country code; for "HUN" this is
    // language/TellaNex_HUN.properties, relative to the working directory.
    File properties = new File("language", "TellaNex_" + Messages.locale.getISO3Country() + ".properties");
    StringBuffer sb = new StringBuffer("Your local language file: ");
    sb.append(properties.getName());
    // A missing file is flagged unless its name is TellaNex_HUN.properties, which is never
    // flagged.
    if (!properties.exists() && !properties.getName().equals("TellaNex_HUN.properties")) sb.append(" (NOT exist!)");
    propertiesFileLabel.setToolTipText(properties.getAbsolutePath());

    propertiesFileLabel.setText(sb.toString());
    footerPanel.setLayout(footerLayout);

    // The help file is expected at language/<country code>/index.html.
    File helpFile = new File(new File("language", Messages.locale.getISO3Country()), "index.html");
    StringBuffer helpBuffer = new StringBuffer("Your local help file: ");
    helpBuffer.append(helpFile.getPath());
    if (!helpFile.exists()) helpBuffer.append(" (NOT exist!)");
    helpFileLabel.setToolTipText(helpFile.getAbsolutePath());
    helpFileLabel.setText(helpBuffer.toString());

    checkLabel.setText("Check selected properties file:");
    checkButton.setMargin(new Insets(0, 0, 0, 0));
    checkButton.setText("Check it");
    checkButton.addActionListener(this);

    this.getContentPane().add(contentPanel);
    contentPanel.add(topPanel, BorderLayout.NORTH);
    topPanel.add(languagesLabel, null);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
    contentPanel.add(listPanel, BorderLayout.CENTER);
    listPanel.add(listScroll, BorderLayout.CENTER);
    listPanel.add(footerPanel, BorderLayout.SOUTH);
    footerPanel.add(propertiesPanel, BorderLayout.CENTER);
    propertiesPanel.add(propertiesFileLabel, null);
    footerPanel.add(helpFilePanel, BorderLayout.SOUTH);
    helpFilePanel.add(helpFileLabel, null);
    footerPanel.add(checkPanel, BorderLayout.NORTH);
    checkPanel.add(checkLabel, null);
    checkPanel.add(checkButton, null);
    listScroll.getViewport().add(languageList, null);
  } // buildUi

  /**
   * The setting is saved before the new messages load. Changed compares list indexes, so picking
   * the same language again gives false. With nothing selected the language stays as it was.
   */
  private void confirm() {
    // With no selection the dialog just hides, and changed keeps its earlier value.
    if (languageList.isSelectionEmpty()) { setVisible(false); return; }
    applySelectedLanguage();
    // The list never changes after construction, so the index identifies the file. Picking the
    // original language again gives false.
    changed = initialIndex != languageList.getSelectedIndex();
    Messages.loadLanguage(((Place)languageList.getSelectedValue()).fileName);
    setVisible(false);
  } // confirm

  private void checkSelectedFile() {
    // Nothing selected, nothing to check.
    if (languageList.isSelectionEmpty()) return;
    String langFile = ((Place)languageList.getSelectedValue()).fileName;
    // A null result means every keyword was found; otherwise the returned text is shown below the
    // instructions.
    String undefinedKeywords = Messages.findUndefinedKeywords(langFile);
    if (undefinedKeywords!=null) {
      JDialog d = new JDialog(this, "Found undefined keywords in "+langFile, true);
      JTextArea text = new JTextArea(" If you find _keyword then search the keyword in properties file\n and insert _ character in keyword value!\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"+undefinedKeywords);
      d.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
      d.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      d.setSize(380, 470);
      d.setLocationRelativeTo(this);
      text.setEditable(false);
      // Caret position 0 scrolls the report to its top when the window opens.
      text.setCaretPosition(0);
      d.setVisible(true);
    } else {
      JOptionPane.showMessageDialog(this, "Found all keywords in "+langFile, "All right!", JOptionPane.INFORMATION_MESSAGE);
    } // if null
  } // checkSelectedFile

  public final void mouseEntered(MouseEvent e) {}
  public final void mouseExited(MouseEvent e) {}
  public final void mousePressed(MouseEvent e) {}
  public final void mouseReleased(MouseEvent e) {
    if (e.getModifiers()==InputEvent.BUTTON1_MASK) {
      // Confirms on the release of a double click made with exactly the left button.
      if (e.getClickCount()>=2) {
        confirm();
      }
    } // button 1
  } // mouseReleased
  public final void mouseClicked(MouseEvent e) {}
  public final void keyReleased(KeyEvent e) {}
  public final void keyPressed(KeyEvent e) {
    // Covers Enter while the list has focus; processKeyEvent handles keys sent to the dialog
    // itself.
    if (e.getKeyCode()==KeyEvent.VK_ENTER) {
      confirm();
    }
  } // keyPressed
  public final void keyTyped(KeyEvent e) {}
 
  public final void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if (o==okButton) {
      confirm();
    } else if (o==checkButton) {
    	checkSelectedFile();
    } else if (o==cancelButton) {
      // stornó
      setVisible(false);
    } // if
  } // actionPerformed

  protected final void processKeyEvent(KeyEvent e) {
    // Calls super first, so registered key listeners see the event before Escape or Enter hides
    // the dialog.
    super.processKeyEvent(e);
    if (e.getID()==KeyEvent.KEY_PRESSED) {
      if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
        setVisible(false);
      } else if (e.getKeyCode()==KeyEvent.VK_ENTER) {
        confirm();
      } // KEY_ENTER
    } // ha lenyomva
  } // processKeyEvent

  protected final void processWindowEvent(WindowEvent e) {
    // Gives focus to the list when the window opens, so Enter and the arrow keys work at once.
    // Closing only hides the dialog, which lets showDialog return.
    if (e.getID()==WindowEvent.WINDOW_OPENED) {
      // a listbox-ot kell adni
      languageList.requestFocus();
    } else if (e.getID()==WindowEvent.WINDOW_CLOSING) {
      setVisible(false);
    }
  } // processWindowEvent

} // LanguageDialog
