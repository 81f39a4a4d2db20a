/*
 * Collects find and replace options in a modal dialog and runs the search over a TextEditorPanel's
 * text with a hand-written character scan. Each button press goes through showResultDialog, which
 * checks the term, stores the settings, hides this dialog, sets the result dialog's mode and calls
 * resetSearch; findOrReplace then runs one step or a whole pass. The fields position and step
 * carry the scan state between calls, and pendingMatch holds a single replacement until the next
 * call applies it. SearchResultDialog drives the later steps by calling findOrReplace,
 * clearPending and resetSearch on this same instance. Find All writes its hits into a SearchPanel
 * in the output tab pane, and the options round-trip through static AppSettings fields.
 */
package almevan;

import eltetra.HtmlViewDialog;
import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;
import calvovan.szoveg.TextEditorPanel;
import calvovan.tabpanel.OutputTabbedPane;
import calvovan.tabpanel.TabView;
import calvovan.tabpanel.TitledTab;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Keresési paraméterek bekérése.
 */
public final class SearchParameterDialog extends JDialog implements ActionListener, KeyListener {

  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  BorderLayout buttonLayout = new BorderLayout();
  JPanel actionPanel = new JPanel();
  GridLayout actionLayout = new GridLayout();
  JButton findButton = new JButton();
  JButton replaceButton = new JButton();
  JButton findAllButton = new JButton();
  JButton replaceAllButton = new JButton();
  JButton cancelButton = new JButton();
  JPanel centerPanel = new JPanel();
  JPanel optionsPanel = new JPanel();
  BorderLayout centerLayout = new BorderLayout();
  GridLayout optionsLayout = new GridLayout();
  JPanel findRowPanel = new JPanel();
  BorderLayout findRowLayout = new BorderLayout();
  JLabel findLabel = new JLabel();
  JPanel replaceRowPanel = new JPanel();
  BorderLayout replaceRowLayout = new BorderLayout();
  JLabel replaceLabel = new JLabel();
  JComboBox findCombo = new JComboBox();
  JComboBox replaceCombo = new JComboBox();
  JCheckBox caseSensitiveBox = new JCheckBox();
  JCheckBox fromCursorBox = new JCheckBox();
  JCheckBox wholeWordBox = new JCheckBox();
  JRadioButton downRadio = new JRadioButton();
  JRadioButton upRadio = new JRadioButton();
  ButtonGroup directionGroup = new ButtonGroup();
  /**
   * Must be a TextEditorPanel; the constructor rejects anything else.
   */
  private TextEditorPanel textArea; // it's where the find is executed
  private SearchResultDialog resultDialog;
  /**
   * position is the next index to test and step is +1 going down or -1 going up. resetSearch sets
   * both and findOrReplace advances them, so each Find resumes past the previous hit.
   */
  private int position, step;
  private TellaNex app;
  private OutputTabbedPane tabbedPane; // where the results are saved
  private SearchPanel searchPanel;
  /**
   * Holds the replacement text in its text field and the span of the selected hit. findOrReplace
   * applies it on its next call, so the user sees the hit before it changes.
   */
  private SearchMatch pendingMatch = null; // an earlier match which needs
  // to be replaced later
  JPanel bottomPanel = new JPanel();
  JButton helpButton = new JButton();
  FlowLayout bottomLayout = new FlowLayout();

  /**
   * The dialog shows itself modally at the end, so the constructor returns only after the dialog
   * is hidden again.
   */
  public SearchParameterDialog(TellaNex tellaNex, TabView tabView, OutputTabbedPane outputTabbedPane) throws ClassCastException {
    super(tellaNex, Messages.get("SearchParameterDialog.Title"), true);
    this.app = tellaNex;
    if (! (tabView instanceof TextEditorPanel)) {
      // Also thrown when tabView is null.
      throw new ClassCastException("Keresni csak JavaTextArea-ban lehet!");
    }
    tabbedPane = outputTabbedPane;
    textArea = (TextEditorPanel)tabView;
    try {
      initComponents();
      pack();
      // When the packed dialog is wider than the screen, each combo is narrowed to the screen
      // width minus its label, minus the button column, minus a 40-pixel margin. The dialog then
      // loses 30 pixels of width.
      if (this.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width) {
        Dimension newDimension = new Dimension(Toolkit.getDefaultToolkit().getScreenSize().width-
            findLabel.getWidth()-actionPanel.getWidth()-40,
            findCombo.getHeight());
        findCombo.setPreferredSize(newDimension);
        Dimension newDimension2 = new Dimension(Toolkit.getDefaultToolkit().getScreenSize().width-
            replaceLabel.getWidth()-actionPanel.getWidth()-40,
            replaceCombo.getHeight());
        replaceCombo.setPreferredSize(newDimension2);
        Dimension frameDimension = this.getSize();
        frameDimension.width = frameDimension.width-30;
        this.setSize(frameDimension);
      }

      // The find combo is first raised to at least 60 pixels, then both combos get the larger
      // width, so the two rows line up. For example, a find width of 40 becomes 60, and with a
      // replace width of 90 both end at 90.
      Dimension findComboSize = findCombo.getPreferredSize();
      Dimension replaceComboSize = replaceCombo.getPreferredSize();
      if (findComboSize.width < 60) {
        findComboSize.width = 60;
      }
      if (findComboSize.width > replaceComboSize.width) {
        replaceCombo.setPreferredSize(findComboSize);
      } else if (replaceComboSize.width > findComboSize.width) {
        findCombo.setPreferredSize(replaceComboSize);
      }
      this.setLocationRelativeTo(tellaNex);
      this.setResizable(false);
      this.setVisible(true);
    }
    catch (Exception e) {
    }
  }

  public SearchParameterDialog() {
    // Passes nulls, so it always ends in the ClassCastException above.
    this (null, null, null);
  }

  /**
   * Component initialization.
   */
  private void initComponents() throws Exception {
    // The result dialog is owned by the application frame and calls back into this instance.
    resultDialog = new SearchResultDialog(app, this);
    //============================================================
    // Ablak háttér.
    //============================================================
    mainPanel.setLayout(mainLayout);
    buttonPanel.setLayout(buttonLayout);
    actionPanel.setLayout(actionLayout);
    // Five rows hold the five action buttons. The options grid below has seven rows: two text
    // rows, three check boxes and two direction radios.
    actionLayout.setRows(5);
    actionLayout.setColumns(1);
    Messages.setButtonText(findButton, "SearchParameterDialog.Find");
    Messages.setButtonText(replaceButton, "SearchParameterDialog.Replace");
    Messages.setButtonText(findAllButton, "SearchParameterDialog.FindAll");
    Messages.setButtonText(replaceAllButton, "SearchParameterDialog.ReplaceAll");
    Messages.setButtonText(cancelButton, "Cancel");

    findLabel.setText(Messages.get("SearchParameterDialog.FindText"));
    replaceLabel.setText(Messages.get("SearchParameterDialog.ReplaceText"));
    caseSensitiveBox.setText(Messages.get("SearchParameterDialog.LittleBigSensitive"));
    fromCursorBox.setText(Messages.get("SearchParameterDialog.FindCursor"));
    wholeWordBox.setText(Messages.get("SearchParameterDialog.FindWord"));
    downRadio.setText(Messages.get("SearchParameterDialog.FindDown"));
    upRadio.setText(Messages.get("SearchParameterDialog.FindUp"));
    centerPanel.setLayout(centerLayout);
    optionsPanel.setLayout(optionsLayout);
    optionsLayout.setRows(7);
    optionsLayout.setColumns(1);
    findRowPanel.setLayout(findRowLayout);
    replaceRowPanel.setLayout(replaceRowLayout);
    findCombo.setEditable(true);
    replaceCombo.setEditable(true);
    // Pressing Enter in either combo's editor reaches keyPressed.
    findCombo.getEditor().getEditorComponent().addKeyListener(this);
    replaceCombo.getEditor().getEditorComponent().addKeyListener(this);
    helpButton.setIcon(TellaNex.helpIcon);
    helpButton.setMargin(new Insets(0,0,0,0));
    helpButton.addActionListener(this);
    bottomPanel.setLayout(bottomLayout);
    bottomLayout.setAlignment(FlowLayout.RIGHT);
    this.getContentPane().add(mainPanel);
    //============================================================
    // Ablak háttér.
    //============================================================

    //============================================================
    // Jobboldali gombsor.
    //============================================================
    mainPanel.add(buttonPanel, BorderLayout.EAST);
    //============================================================
    // Jobboldali gombsor.
    //============================================================

    //============================================================
    // Gombsor felső fele.
    //============================================================
    buttonPanel.add(actionPanel, BorderLayout.NORTH);
    actionPanel.add(findButton, null);
    actionPanel.add(replaceButton, null);
    actionPanel.add(findAllButton, null);
    actionPanel.add(replaceAllButton, null);
    actionPanel.add(cancelButton, null);
    //============================================================
    // Gombsor felső fele.
    //============================================================

    //============================================================
    // Gombsor alsó fele.
    //============================================================
    buttonPanel.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(helpButton, null);
    //============================================================
    // Gombsor alsó fele.
    //============================================================

    //============================================================
    // Az ablak középső panele.
    //============================================================
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(optionsPanel, BorderLayout.NORTH);
    optionsPanel.add(findRowPanel, null);
    findRowPanel.add(findLabel, BorderLayout.WEST);
    findRowPanel.add(findCombo, BorderLayout.EAST);
    optionsPanel.add(replaceRowPanel, null);
    replaceRowPanel.add(replaceLabel, BorderLayout.WEST);
    replaceRowPanel.add(replaceCombo, BorderLayout.EAST);
    optionsPanel.add(caseSensitiveBox, null);
    optionsPanel.add(fromCursorBox, null);
    optionsPanel.add(wholeWordBox, null);
    optionsPanel.add(upRadio, null);
    optionsPanel.add(downRadio, null);
    // The group makes the two direction buttons exclusive; loadSettings chooses which one is on.
    directionGroup.add(downRadio);
    directionGroup.add(upRadio);
    //============================================================
    // Az ablak középső panele.
    //============================================================

    //============================================================
    // Címek beállítása.
    //============================================================
    JLabel[] labels = new JLabel[] {findLabel, replaceLabel};
    // Both labels get the widest preferred size, so the two combos start at the same x.
    Dimension panelDimension = new Dimension(0, 0);
    for (int labelIndex = 0; labelIndex < labels.length; labelIndex++) {
      if (labels[labelIndex].getPreferredSize().width > panelDimension.width) {
        panelDimension = labels[labelIndex].getPreferredSize();
      }
    }
    for (int labelIndex = 0; labelIndex < labels.length; labelIndex++) {
      labels[labelIndex].setPreferredSize(panelDimension);
    }
    //============================================================
    // Címek beállítása.
    //============================================================

    //============================================================
    // Keresési beállítások és a szerkesztőablak kijelölése betöltés.
    //============================================================
    loadSettings();
    // A non-empty selection in the editor replaces the remembered find text, with its newlines
    // removed. It is selected so that typing overwrites it. This runs after loadSettings, so the
    // selection wins.
    if (! textArea.getSelectedText().equals("")) {
      findCombo.getEditor().setItem(SwingUtil.removeChars(textArea.getSelectedText(), "\n"));
      findCombo.getEditor().selectAll();
    }
    //============================================================
    // Keresési beállítások és a szerkesztőablak kijelölése betöltése.
    //============================================================

    //============================================================
    // tokTellaNex estén nincs csere!
    //============================================================
    replaceLabel.setEnabled(textArea.isEditable() && !textArea.isSelectable());
    replaceCombo.setEnabled(textArea.isEditable() && !textArea.isSelectable());
    replaceButton.setEnabled(textArea.isEditable() && !textArea.isSelectable());
    replaceAllButton.setEnabled(textArea.isEditable() && !textArea.isSelectable());
    //============================================================
    // tokTellaNex estén nincs csere!
    //============================================================

    //============================================================
    // ActionListener-ek hozzáadása.
    //============================================================
    cancelButton.addActionListener(this);
    replaceButton.addActionListener(this);
    findButton.addActionListener(this);
    replaceAllButton.addActionListener(this);
    findAllButton.addActionListener(this);
    //============================================================
    // ActionListener-ek hozzáadása.
    //============================================================
  }

  /**
   * Re-reads the editor text under the same case rule as findOrReplace, for use after replace-all
   * has changed the text.
   */
  private char[] getSearchChars() {
    if (caseSensitiveBox.isSelected()) {
      return textArea.getText().toCharArray();
    } else {
      return textArea.getText().toLowerCase().toCharArray();
    }
  }

  /**
   *  Save the result of the search to the TreePanel,
   *  or mark the found instance in the TextArea,
   *  or replace all instances of a term to another in the TextArea.
   *  @return false if not find nor replace
   */

  public final boolean findOrReplace(boolean all, boolean replace) {
    // A replacement chosen on the previous call is applied first. Going down, the scan resumes
    // right after the inserted text; for example, a hit at 10..13 replaced by "ab" sets position
    // to 12. Going up, position already stepped below the hit.
    if (pendingMatch != null) {
      textArea.replaceRange(pendingMatch.getStart(), pendingMatch.getEnd(), pendingMatch.getText());
      if (step > 0) position = pendingMatch.getStart() + pendingMatch.getText().length(); // resume after the inserted text
      pendingMatch = null;
    }
    char[] textChars, searchTerm;
    // A case-insensitive search lowercases both the text and the term, so the char-by-char
    // comparison works on lowercased copies. The original text is kept separately for the listed
    // lines.
    if (caseSensitiveBox.isSelected()) { // little-big letters differ
      textChars = textArea.getText().toCharArray();
      searchTerm = SwingUtil.getComboText(findCombo).toCharArray();
    } else {
      textChars = textArea.getText().toLowerCase().toCharArray();
      searchTerm = SwingUtil.getComboText(findCombo).toLowerCase().toCharArray();
    }
    int numberOfTextChars = textChars.length;
    String text = textArea.getText(); // the unmodified chars, for the lines Find All lists
    if (all && !replace) { // add to the TreePanel
      int tabIndex;
      // Find All reuses a search tab found by its title, or creates one and selects it. The output
      // pane is shown if hidden, and a fresh search node is started for this term and document.
      if ( (tabIndex = tabbedPane.indexOfComponent(new TitledTab(SearchPanel.path))) == -1) {
        searchPanel = new SearchPanel(app, tabbedPane);
        tabbedPane.add(Messages.get("SearchParameterDialog.SearchPanelTitle"), searchPanel); // not unique
        tabbedPane.setSelectedComponent(searchPanel);
      } else { // reuse old TreePanel
        tabbedPane.setSelectedIndex(tabIndex);
        searchPanel = (SearchPanel)tabbedPane.getComponentAt(tabIndex);
      }
      if (!tabbedPane.isOutputPanelVisible()) {
        tabbedPane.setOutputPanelVisible(true);
      }
      searchPanel.addSearchNode(SwingUtil.getComboText(findCombo), textArea.getTitle());
    }
    // The scan runs while position stays inside the text, moving by step each turn. It reads the
    // term's first character, so the term must be non-empty, which showResultDialog checks.
    for (;position < numberOfTextChars && position > -1; position += step) {
      // Skips positions whose first character differs or where the term would run past the end; a
      // 3-character term in a 10-character text can start at 7 at most.
      if (textChars[position] != searchTerm[0] || (position + searchTerm.length - 1) >= numberOfTextChars) {
        continue;
      }
      // After a full match, index is the exclusive end, position plus the term length; "cat" found
      // at 4 ends at 7.
      int index = position + 1; // is the first match covered
      int termIndex = 1;
      for (; termIndex < searchTerm.length && textChars[index] == searchTerm[termIndex];
           termIndex++, index++) {
      }
      if (termIndex != searchTerm.length) { // not really a match
        continue;
      }
      // if the options "whole word" is selected, see if found chars not part of other words
      boolean goodStart = true, goodEnd = true;
      // For a whole-word search, the characters just before and just after the hit must not be
      // identifier parts (letters, digits, underscore and the like). A hit at the start or end of
      // the text counts as bounded on that side.
      if (wholeWordBox.isSelected()) {
        if ((position - 1) >= 0) {
          goodStart = !Character.isUnicodeIdentifierPart(textChars[position - 1]);
        }
        if ((position + termIndex) < numberOfTextChars) {
          goodEnd = !Character.isUnicodeIdentifierPart(textChars[position + termIndex]);
        }
      }
      if (!goodStart || !goodEnd) {
        continue;
      }
      // really found a position
      if (all && !replace) { // look up the actual line from the edit file
        // The context line runs back from the hit to the previous newline (excluded) or to the
        // text start, and forward from the hit's end to the next newline or the text end. It is
        // cut from the unmodified text, so the original case is kept.
        int lineStart, lineEnd;
        for (lineStart = position; lineStart > 0 && textChars[lineStart] != '\n'; lineStart--) {
        }
        if (lineStart > 0) {
          lineStart++; // skip \n
        }
        for (lineEnd = index; lineEnd < numberOfTextChars && textChars[lineEnd] != '\n'; lineEnd++) {
        }
        searchPanel.addMatch(new SearchMatch(text.substring(lineStart, lineEnd), // from the unmodified chars
                                             textArea.getTitle(), position, index));
      } else if (!all && !replace) { // show in the edit component
        // Selects the hit in the editor and steps position once from the hit's start, so the next
        // call finds the following hit.
        textArea.setCaretPosition(position);
        textArea.moveCaret(position, index);
        position += step;
        return true;
      } else if (all && replace) { // replace, all  // the match comes from the unmodified chars
        // Replaces through the editor (kept in its undo history) and rereads the text, since the
        // lengths change once the replacement differs in length from the term; the scan resumes
        // after the inserted text.
        textArea.replaceRange(position, index, SwingUtil.getComboText(replaceCombo));
        // Going down, position is set so that the loop's +1 lands just after the inserted text:
        // "ab" at 5 replaced by "xyz" gives 5+3-1=7, then 8. Going up, no shift is needed because
        // the text below position is unchanged.
        if (step > 0) position += SwingUtil.getComboText(replaceCombo).length() - 1;
        textChars = getSearchChars(); // get the new textChars
        numberOfTextChars = textChars.length;
      } else if (!all && replace) { // replace
        // Selects the hit and stores the replacement as pendingMatch instead of changing the text.
        // The change happens on the next call unless clearPending drops it.
        textArea.setCaretPosition(position);
        textArea.moveCaret(position, index);
        pendingMatch = new SearchMatch(SwingUtil.getComboText(replaceCombo),
                                       "", position, index);
        position += step;
        return true;
      }
    }
    // not found
    if (replace) {
      // When a replace scan ends without a further hit, replace-all returns focus to the editor. A
      // single replace calls moveCaret with textArea.getPanelCount() as both ends.
      if (all) {
        textArea.requestFocus();
      } else {
        textArea.moveCaret(textArea.getPanelCount(), textArea.getPanelCount());
      }
    } else if (all) {
      // Find All selects the first listed hit, or the search node when nothing was found. Plain
      // Find only returns false.
      searchPanel.selectSearchNode();
    }
    // Also returned after every completed Find All or Replace All, since those run to the end of
    // the text.
    return false;
  }

  /**
   * Drops the stored replacement, so the selected hit stays as it is.
   */
  public final void clearPending() {
    pendingMatch = null;
  }

  /**
   * Downward searches start at 0 and upward ones at the last character, or at 0 for empty text.
   * With From cursor checked, position is textArea.getPanelCount() in either direction.
   */
  public final void resetSearch() { // set the position to the start of the search according to the options
    if (downRadio.isSelected()) {
      position = 0;
      step = 1; // from start to end
    } else {
      position = textArea.getText().length() - 1; // from end to start
      if (position < 0) position = 0;
      step = -1;
    }
    if (fromCursorBox.isSelected()) {
      position = textArea.getPanelCount(); // start from the end of the cursor
    }
  }

  /**
   *
   * @param replaceOn boolean a replace mode is active
   * @return boolean there is text to find
   */
  private boolean showResultDialog(boolean replaceOn) { // try to gather search terms
    // Empty find text returns false and nothing else happens, which keeps findOrReplace from
    // reading an empty term.
    if (SwingUtil.getComboText(findCombo).equals("")) {
      return false;
    } else { // save the search terms to the combo drop-down lists
      SwingUtil.rememberComboText(findCombo);
      if (replaceOn) {
        SwingUtil.rememberComboText(replaceCombo);
        resultDialog.showMode(SearchResultDialog.REPLACE_MODE, SwingUtil.getComboText(findCombo),
                              SwingUtil.getComboText(replaceCombo));
        // A new replace run drops any replacement left from an earlier one.
        clearPending();
      } else {
        resultDialog.showMode(SearchResultDialog.FIND_MODE, SwingUtil.getComboText(findCombo),
                              "");
      }
      saveSettings();
      // This modal dialog is hidden before the search so the result dialog can take over.
      // resetSearch runs last and reads the options just saved, so every button press here
      // restarts from the start position.
      setVisible(false);
      resetSearch();
      return true;
    }
  }

  /**
   * Load the dialog settings from AppSettings variables
   */
  private void loadSettings() {
    SwingUtil.setComboItems(findCombo, AppSettings.searchTerms);
    SwingUtil.setComboItems(replaceCombo, AppSettings.replaceTerms);
    fromCursorBox.setSelected(AppSettings.searchFromCursor);
    caseSensitiveBox.setSelected(AppSettings.searchCaseSensitive);
    wholeWordBox.setSelected(AppSettings.searchWholeWord);
    // AppSettings.searchDirection true means downward.
    JRadioButton button = ( (AppSettings.searchDirection) ? downRadio : upRadio);
    button.setSelected(true);
    if (pendingMatch != null) { // delete pending match from earlier session
      pendingMatch = null;
    }
  }

  /**
   * Save the dialog settings to AppSettings variables
   */
  private void saveSettings() {
    // Written back on every dialog exit and search start; saveSettingsIfChanged decides whether
    // anything is persisted.
    AppSettings.searchTerms = SwingUtil.getComboItems(findCombo);
    AppSettings.replaceTerms = SwingUtil.getComboItems(replaceCombo);
    AppSettings.searchFromCursor = fromCursorBox.isSelected();
    AppSettings.searchCaseSensitive = caseSensitiveBox.isSelected();
    AppSettings.searchWholeWord = wholeWordBox.isSelected();
    AppSettings.searchDirection = downRadio.isSelected();
    AppSettings.saveSettingsIfChanged();
  }

  private void showNotFound() {
    JOptionPane.showConfirmDialog(app, Messages.format("SearchParameterDialog.ErrorFindText",
                                                SwingUtil.getComboText(findCombo)),
                                Messages.get("SearchParameterDialog.ErrorFindTitle"),
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.ERROR_MESSAGE);
  }

  //============================================================
  // KeyListener metódusainak implementálása.
  //============================================================
  public final void keyPressed(KeyEvent keyEvent) {
    Object source = keyEvent.getSource();
    // Only Enter matters: in the find field it acts as Find, and in the replace field as Replace.
    if (keyEvent.getKeyCode() != KeyEvent.VK_ENTER) {
      return;
    }
    if (source == findCombo.getEditor().getEditorComponent()) {
      actionPerformed(new ActionEvent(findButton, 0, ""));
    } else if (source == replaceCombo.getEditor().getEditorComponent()) {
      actionPerformed(new ActionEvent(replaceButton, 0, ""));
    }
  }

  public final void keyTyped(KeyEvent keyEvent) {
  }

  public final void keyReleased(KeyEvent keyEvent) {
  }
  //============================================================
  // KeyListener metódusainak implementálása.
  //============================================================

  //============================================================
  // ActionListener implementálása.
  //============================================================
  public final void actionPerformed(ActionEvent actionEvent) {
    Object source = actionEvent.getSource();
    if (source == cancelButton) {  // Mégsem gomb.
      saveSettings();
      setVisible(false);
    } else if (source == helpButton) {
      new HtmlViewDialog(this, "html/index.html", "search.html");
    } else if (source == findButton) { // Keresés előző pozíciótól.
      // Find and Replace show the result dialog only when a hit was selected; otherwise the
      // not-found message appears. Find All and Replace All run the whole pass without it.
      if (showResultDialog(false)) {
        if (findOrReplace(false, false)) {
          resultDialog.restore();
        } else {
          showNotFound();
        }
      }
    } else if (source == findAllButton) {  // Az összes előfordulás megkeresése.
      if (showResultDialog(false)) {
        findOrReplace(true, false);
        return;
      }
    } else if (source == replaceButton) {  // Csere.  egyenként mondhatni.
      if (showResultDialog(true)) {
        if (findOrReplace(false, true)) {
          resultDialog.restore();
        } else {
          showNotFound();
        }
      }
    } else if (source == replaceAllButton) {  // Az összes előfordulás cseréje.
      if (showResultDialog(true)) {
        findOrReplace(true, true);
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
    // Escape saves and hides, like Cancel.
    super.processKeyEvent(keyEvent);
    if (keyEvent.getID() == KeyEvent.KEY_PRESSED &&
        keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
      saveSettings();
      setVisible(false);
    }
  }

  protected final void processWindowEvent(WindowEvent windowEvent) {
    // On opening, focus goes to the find field. Closing the window saves and hides instead of
    // disposing, so the same dialog can be shown again with its state.
    if (windowEvent.getID() == WindowEvent.WINDOW_OPENED) {
      findCombo.requestFocus();
    } else if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
      saveSettings();
      setVisible(false); // az ablak bezárása
    }
  }
  //============================================================
  // Írjunk saját eseménykezelőt a WINDOW_CLOSING érdekében!
  //============================================================
}
