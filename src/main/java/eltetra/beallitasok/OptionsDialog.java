/*
 * Builds a modal settings dialog whose tabs cover editing, display, colours, printing, the Java
 * structure view, the HTML view and other options. The constructor first lays out and wires the
 * controls in jbInit, then changeDialog copies the current AppSettings values into them. Because
 * the dialog is modal, the constructor's setVisible(true) call returns only once the dialog is
 * hidden. The dialog listens to its own controls, so item, change, selection and action events
 * update the previews and the ColorStyle entries kept in the colour list while AppSettings stays
 * untouched. Only doParams writes back: it validates the tab size and margin width, copies every
 * control into AppSettings and into static renderer fields of TextLayout, JavaHighlighter,
 * HtmlTextLayout and SourceEditor, lets the owner apply them, and saves. Reset and Default act
 * only on the tab that is currently selected, restoring either the last applied values or the
 * defaults.
 */
package eltetra.beallitasok;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;
import eltetra.HtmlViewDialog;

import calvovan.szoveg.HtmlTextLayout;
import calvovan.szoveg.SourceEditor;
import calvovan.szoveg.JavaHighlighter;
import calvovan.szoveg.TextLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Beállítások ablak.
 */

public final class OptionsDialog extends JDialog implements ActionListener, 
    ListSelectionListener, ItemListener, ChangeListener {
  
  /**
   * Every container, layout and control is created here when the object is built; jbInit only
   * configures and nests them, so a new control must be declared here before jbInit can add it.
   */
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  BorderLayout buttonLayout = new BorderLayout();
  JPanel leftButtonPanel = new JPanel();
  JButton resetButton = new JButton();
  JPanel rightButtonPanel = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JTabbedPane tabbedPane = new JTabbedPane();
  JPanel editTab = new JPanel();
  JPanel colorTab = new JPanel();
  BorderLayout colorTabLayout = new BorderLayout();
  JScrollPane colorListScroll = new JScrollPane();
  JList colorList = new JList();
  DefaultListModel colorListModel = new DefaultListModel();
  JPanel colorRightPanel = new JPanel();
  JPanel colorElementPanel = new JPanel();
  BorderLayout colorRightLayout = new BorderLayout();
  BorderLayout editTabLayout = new BorderLayout();
  JLabel colorElementLabel = new JLabel();
  FlowLayout colorElementLayout = new FlowLayout();
  JPanel displayTab = new JPanel();
  BorderLayout displayTabLayout = new BorderLayout();
  JPanel displayCenterPanel = new JPanel();
  BorderLayout displayCenterLayout = new BorderLayout();
  JPanel printTab = new JPanel();
  BorderLayout printTabLayout = new BorderLayout();
  JPanel printNorthPanel = new JPanel();
  BorderLayout printNorthLayout = new BorderLayout();
  JPanel printOptionsPanel = new JPanel();
  CodePreview printPreview;
  GridLayout printOptionsLayout = new GridLayout();
  JCheckBox printColorBox = new JCheckBox();
  JCheckBox printSyntaxBox = new JCheckBox();
  JComboBox displayFontSizeBox = new JComboBox();
  JComboBox displayFontOffsetBox = new JComboBox();
  JPanel displayFontPanel = new JPanel();
  JLabel displayFontLabel = new JLabel();
  JLabel displayFontOffsetLabel = new JLabel();
  JComboBox printFontSizeBox = new JComboBox();
  JComboBox printFontOffsetBox = new JComboBox();
  JPanel printFontPanel = new JPanel();
  BorderLayout printFontLayout = new BorderLayout();
  JLabel printFontLabel = new JLabel();
  JLabel printFontOffsetLabel = new JLabel();
  JPanel printCenterPanel = new JPanel();
  JPanel colorEditorPanel = new JPanel();
  BorderLayout colorEditorLayout = new BorderLayout();
  JPanel colorButtonsPanel = new JPanel();
  JPanel colorFontStylePanel = new JPanel();
  JLabel colorColorLabel = new JLabel();
  JPanel colorTopPanel = new JPanel();
  JButton colorResetButton = new JButton();
  JButton colorDefaultButton = new JButton();
  JCheckBox colorItalicBox = new JCheckBox();
  JLabel colorFontLabel = new JLabel();
  FlowLayout colorFontStyleLayout = new FlowLayout();
  GridLayout colorTopLayout = new GridLayout();
  FlowLayout colorButtonsLayout = new FlowLayout();
  JCheckBox colorBoldBox = new JCheckBox();
  /**
   * Shows the colour of the selected list entry; actionPerformed passes its background to the
   * colour chooser as the starting colour.
   */
  ColorButton colorChooserButton = new ColorButton();
  JPanel colorPalettePanel = new JPanel();
  GridLayout colorPaletteLayout = new GridLayout();
  /**
   * Sixteen palette swatches, added to colorPalettePanel in jbInit in a different order from these
   * declarations; the 4x4 grid sets their on-screen order, and a click applies the swatch's
   * background colour to the selected entry.
   */
  ColorButton swatchBlack = new ColorButton(Color.black);
  ColorButton swatchLightBlue = new ColorButton(new Color(187, 187, 230));
  ColorButton swatchPaleBlue = new ColorButton(new Color(207, 207, 255));
  ColorButton swatchCyan = new ColorButton(Color.cyan);
  ColorButton swatchMagenta = new ColorButton(Color.magenta);
  ColorButton swatchBlue = new ColorButton(Color.blue);
  ColorButton swatchNavy = new ColorButton(new Color(0, 0, 128));
  ColorButton swatchGreen = new ColorButton(Color.green);
  ColorButton swatchDarkGreen = new ColorButton(new Color(0, 128, 0));
  ColorButton swatchYellow = new ColorButton(Color.yellow);
  ColorButton swatchOrange = new ColorButton(Color.orange);
  ColorButton swatchPink = new ColorButton(Color.pink);
  ColorButton swatchRed = new ColorButton(Color.red);
  ColorButton swatchWhite = new ColorButton(Color.white);
  ColorButton swatchLightGray = new ColorButton(Color.lightGray);
  ColorButton swatchGray = new ColorButton(Color.gray);
  JPanel colorSamplePanel = new JPanel();
  BorderLayout colorSampleLayout = new BorderLayout();
  JButton defaultAllButton = new JButton();

  /**
   * Colour entries created in changeDialog and added to colorListModel there, so they are null
   * until then; doParams reads them by field rather than by list position.
   */
  ColorStyle backgroundColor, marginColor, textColor, textHighlightColor;
  ColorStyle keyTextColor, stringColor, numberColor, remColor, javadocRemColor,
             errorColor, runErrorColor, structureColor, htmlParameterColor;

  /**
   * Cleared by updateColorControls while it sets the bold and italic boxes for a new entry, so
   * itemStateChanged does not write those programmatic changes back into a style.
   */
  private boolean colorEventsEnabled = true;
  /**
   * Null when the no-argument constructor is used; doParams calls it only when it is non-null.
   */
  private TellaNex owner;

  /**
   * colorSample draws the selected colour entry over the background and text styles,
   * displayPreview follows the display font combos and printPreviewSample follows the print font
   * combos.
   */
  FontPreview colorSample = new FontPreview(1);
  FontPreview displayPreview = new FontPreview(2);
  FontPreview printPreviewSample = new FontPreview(2);

  JPanel htmlTab = new JPanel();
  BorderLayout htmlTabLayout = new BorderLayout();
  JPanel htmlNorthPanel = new JPanel();
  BorderLayout htmlNorthLayout = new BorderLayout();
  JPanel htmlDelayPanel = new JPanel();
  /**
   * Titled borders that jbInit builds before any panel uses them.
   */
  Border javaRefreshBorder;
  Border htmlRefreshBorder;
  Border javaSettlingBorder;
  BorderLayout htmlDelayLayout = new BorderLayout();
  JSlider htmlDelaySlider = new JSlider();
  JLabel htmlDelayLabel = new JLabel();
  JLabel htmlDelayValueLabel = new JLabel();
  BorderLayout otherTabLayout = new BorderLayout();
  JPanel otherTabInner = new JPanel();
  JPanel otherTab = new JPanel();
  GridLayout otherInnerLayout = new GridLayout();
  JPanel otherSavePanel = new JPanel();
  JCheckBox otherSaveBox = new JCheckBox();
  JPanel htmlStartupPanel = new JPanel();
  GridLayout htmlStartupLayout = new GridLayout();
  JCheckBox htmlStartupBox = new JCheckBox();
  JButton helpButton = new JButton();
  JPanel fileBrowserPanel = new JPanel();
  JCheckBox fileBrowserBox = new JCheckBox();
  JLabel javaDelayValueLabel = new JLabel();
  JSlider javaDelaySlider = new JSlider();
  BorderLayout javaDelayLayout = new BorderLayout();
  JPanel javaCenterPanel = new JPanel();
  BorderLayout javaNorthLayout = new BorderLayout();
  BorderLayout javaTabLayout = new BorderLayout();
  JPanel javaNorthPanel = new JPanel();
  JPanel javaTab = new JPanel();
  JPanel javaDelayPanel = new JPanel();
  JLabel javaDelayLabel = new JLabel();
  JPanel javaOptionsPanel = new JPanel();
  GridLayout javaOptionsLayout = new GridLayout();
  JCheckBox javaVisibleBox = new JCheckBox();
  JCheckBox javaTypeBox = new JCheckBox();
  JCheckBox javaAbcBox = new JCheckBox();
  BorderLayout javaCenterPanelLayout = new BorderLayout();
  JPanel javaMarginPanel = new JPanel();
  JCheckBox javaLeftMarginBox = new JCheckBox();
  JCheckBox javaEditBox = new JCheckBox();
  GridLayout javaMarginLayout = new GridLayout();
  JPanel multiuserPanel = new JPanel();
  JCheckBox multiuserBox = new JCheckBox();
  JPanel displayTopPanel = new JPanel();
  JCheckBox displayMarginBox = new JCheckBox();
  JComboBox displayMarginSizeBox = new JComboBox();
  BorderLayout displayMarginLayout = new BorderLayout();
  JPanel displayMarginPanel = new JPanel();
  JLabel displayMarginSizeLabel = new JLabel();
  JCheckBox displayLineBox = new JCheckBox();
  BorderLayout displayLineLayout = new BorderLayout();
  JPanel displayLinePanel = new JPanel();
  GridLayout displayTopLayout = new GridLayout();
  JCheckBox printLineBox = new JCheckBox();
  JCheckBox otherMenuAltBox = new JCheckBox();
  JPanel otherMenuPanel = new JPanel();
  JPanel editNorthPanel = new JPanel();
  BorderLayout editNorthLayout = new BorderLayout();
  JComboBox tabSizeBox = new JComboBox();
  JLabel editTabLabel = new JLabel();
  JLabel editEncodingLabel = new JLabel();
  JComboBox encodingBox = new JComboBox();
  JPanel encodingPanel = new JPanel();
  JPanel editSettingsPanel = new JPanel();
  JComboBox lineEndBox = new JComboBox();
  BorderLayout lineEndLayout = new BorderLayout();
  BorderLayout encodingLayout = new BorderLayout();
  BorderLayout tabSizeLayout = new BorderLayout();
  JPanel tabSizePanel = new JPanel();
  GridLayout editSettingsLayout = new GridLayout();
  JLabel lineEndLabel = new JLabel();
  JPanel lineEndPanel = new JPanel();
  JPanel syntaxPanel = new JPanel();
  JCheckBox redoUndoBox = new JCheckBox();
  JPanel extensionPanel = new JPanel();
  JCheckBox spaceBox = new JCheckBox();
  JPanel redoUndoPanel = new JPanel();
  JPanel iconPanel = new JPanel();
  JPanel spacePanel = new JPanel();
  JCheckBox backupBox = new JCheckBox();
  JPanel rapidEditorPanel = new JPanel();
  GridLayout editListLayout = new GridLayout();
  JCheckBox syntaxBox = new JCheckBox();
  BorderLayout extensionLayout = new BorderLayout();
  JPanel editListPanel = new JPanel();
  BorderLayout iconLayout = new BorderLayout();
  JPanel backupPanel = new JPanel();
  BorderLayout backupLayout = new BorderLayout();
  BorderLayout redoUndoLayout = new BorderLayout();
  JCheckBox rapidEditorBox = new JCheckBox();
  JCheckBox iconBox = new JCheckBox();
  BorderLayout spaceLayout = new BorderLayout();
  JCheckBox extensionBox = new JCheckBox();
  BorderLayout syntaxLayout = new BorderLayout();
  BorderLayout rapidEditorLayout = new BorderLayout();

/**
 * Ablak létrehozása.
 */
  
  public OptionsDialog(TellaNex owner) {
    // The last argument makes the dialog modal, so the setVisible(true) call at the end of this
    // constructor blocks until the dialog is hidden.
    super(owner, Messages.get("OptionsDialog.Title"), true);
    this.owner = owner;
    // A failure during layout is only printed, so the dialog is still filled and shown; any
    // component that was not added by then is missing from it.
    try {
      jbInit();
      pack();
      setLocationRelativeTo(owner);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    // Must follow jbInit, because it selects combo indexes that exist only once jbInit has added
    // the items; for example, a font size of 12 selects index 6 of the 6..28 list.
    changeDialog();
    // Because of modality, this returns only after OK, Enter, Cancel or Escape has hidden the
    // dialog, so constructing the object runs the whole editing session.
    setVisible(true);
  }

  /**
   * Opens the dialog without an owner; doParams still saves the settings but skips the owner's
   * refresh.
   */
  public OptionsDialog() {
    this(null);
  }
  
  /**
   * Runs in four stages: set texts and layouts, nest the components into tabs, fill the fixed
   * combo lists, and register this dialog as listener on its own controls.
   */
  private void jbInit() throws Exception {
    // Each of the three borders is a 2-pixel black titled line around 2 pixels of empty padding,
    // and the title text is padded with a space on each side.
    javaRefreshBorder = BorderFactory.createCompoundBorder(
        new TitledBorder(BorderFactory.createLineBorder(Color.black, 2), 
        " " + Messages.get("OptionsDialog.JavaStructureRefresh") + " "),
        BorderFactory.createEmptyBorder(2, 2, 2, 2));
    javaSettlingBorder = BorderFactory.createCompoundBorder(
        new TitledBorder(BorderFactory.createLineBorder(Color.black, 2), 
        " " + Messages.get("OptionsDialog.JavaStructureSettling") + " "),
        BorderFactory.createEmptyBorder(2, 2, 2, 2));
    htmlRefreshBorder = BorderFactory.createCompoundBorder(
        new TitledBorder(BorderFactory.createLineBorder(Color.black, 2), 
        " " + Messages.get("OptionsDialog.HtmlViewRefresh") + " "),
        BorderFactory.createEmptyBorder(2, 2, 2, 2));

/**
 * Értékek hozzárendelése komponensekhez.
 */

    mainPanel.setLayout(mainLayout);
    buttonPanel.setLayout(buttonLayout);
    Messages.setButtonText(defaultAllButton, "Default");
    defaultAllButton.setToolTipText(Messages.get("OptionsDialog.Default"));
    Messages.setButtonText(resetButton, "Reset");
    Messages.setButtonText(okButton, "Ok");
    Messages.setButtonText(cancelButton, "Cancel");
    resetButton.setToolTipText(Messages.get("OptionsDialog.Reset"));
    // The help button shows only an icon, and the zero margin keeps the button as small as that
    // icon.
    helpButton.setIcon(TellaNex.helpIcon);
    helpButton.setMargin(new Insets(0, 0, 0, 0));
    editTab.setLayout(editTabLayout);
    colorTab.setLayout(colorTabLayout);
    colorRightPanel.setLayout(colorRightLayout);
    colorElementLabel.setText(Messages.get("OptionsDialog.ColorElement"));
    colorElementPanel.setLayout(colorElementLayout);
    colorElementLayout.setAlignment(FlowLayout.LEFT);
    displayTab.setLayout(displayTabLayout);
    displayCenterPanel.setLayout(displayCenterLayout);
    // Gives the colour list a fixed preferred size, so pack does not size the colour tab to the
    // longest entry name.
    colorListScroll.setPreferredSize(new Dimension(100, 131));
    printTab.setLayout(printTabLayout);
    printNorthPanel.setLayout(printNorthLayout);
    // Seeded from the saved print flags so the preview matches the three print check boxes before
    // any of them fires an event.
    printPreview = new CodePreview(AppSettings.printColor, AppSettings.printSyntax, AppSettings.printLineNumbers);
    printOptionsPanel.setLayout(printOptionsLayout);
    printOptionsLayout.setRows(3);
    printOptionsLayout.setColumns(1);
    displayFontPanel.setBorder(BorderFactory.createEtchedBorder());
    printFontPanel.setBorder(BorderFactory.createEtchedBorder());
    printColorBox.setText(Messages.get("OptionsDialog.PrintColor"));
    printSyntaxBox.setText(Messages.get("OptionsDialog.PrintSyntax"));
    displayFontLabel.setText(Messages.get("OptionsDialog.DispFont"));
    displayFontOffsetLabel.setText(Messages.get("OptionsDialog.DispFontOffset"));
    printFontLabel.setText(Messages.get("OptionsDialog.DispFont"));
    printFontOffsetLabel.setText(Messages.get("OptionsDialog.DispFontOffset"));
    printCenterPanel.setLayout(printFontLayout);
    colorEditorPanel.setLayout(colorEditorLayout);
    colorButtonsPanel.setLayout(colorButtonsLayout);
    colorFontStylePanel.setLayout(colorFontStyleLayout);
    colorTopPanel.setLayout(colorTopLayout);
    colorColorLabel.setText(Messages.get("OptionsDialog.ColorColor"));
    colorResetButton.setText(Messages.get("Reset"));
    colorResetButton.setToolTipText(Messages.get("OptionsDialog.ColorReset"));
    colorDefaultButton.setText(Messages.get("Default"));
    colorDefaultButton.setToolTipText(Messages.get("OptionsDialog.ColorDefault"));
    colorFontLabel.setText(Messages.get("OptionsDialog.ColorFont"));
    colorItalicBox.setText(Messages.get("OptionsDialog.ColorItalic"));
    colorBoldBox.setText(Messages.get("OptionsDialog.ColorBold"));
    colorFontStyleLayout.setAlignment(FlowLayout.LEFT);
    // Two rows: the bold and italic row on top, and the colour button row below it.
    colorTopLayout.setRows(2);
    colorButtonsLayout.setAlignment(FlowLayout.LEFT);
    colorPalettePanel.setLayout(colorPaletteLayout);
    colorPaletteLayout.setRows(4);
    colorPaletteLayout.setColumns(4);
    colorPaletteLayout.setHgap(1);
    colorPaletteLayout.setVgap(1);
    colorSamplePanel.setLayout(colorSampleLayout);
    // Gives the colour sample its initial look from the saved background, text colour and size,
    // and combines the saved bold and underline flags through AppSettings.fontStyle.
    colorSample.setAppearance(AppSettings.backgroundColor, AppSettings.textColor,
        AppSettings.fontStyle(AppSettings.boldText, AppSettings.underlineText),
        AppSettings.fontSize, AppSettings.fontLineSpacing);
    // Both font previews start from the saved sizes and spacings, so they are correct even before
    // a combo selection fires an item event.
    displayPreview.setFontSize(AppSettings.fontSize);
    displayPreview.setLineGap(AppSettings.fontLineSpacing);
    printPreviewSample.setFontSize(AppSettings.printFontSize);
    printPreviewSample.setLineGap(AppSettings.printLineSpacing);
    javaDelayLabel.setText(Messages.get("OptionsDialog.JavaDelay"));
    javaVisibleBox.setText(Messages.get("OptionsDialog.JavaVisible"));
    javaTypeBox.setText(Messages.get("OptionsDialog.JavaType"));
    javaAbcBox.setText(Messages.get("OptionsDialog.JavaAbc"));
    javaLeftMarginBox.setText(Messages.get("OptionsDialog.JavaLeftMargin"));
    javaEditBox.setText(Messages.get("OptionsDialog.JavaEdit"));
    htmlDelayLabel.setText(Messages.get("OptionsDialog.JavaDelay"));
    htmlStartupBox.setText(Messages.get("OptionsDialog.HtmlStartUp"));
    otherSaveBox.setText(Messages.get("OptionsDialog.OtherSave"));
    fileBrowserBox.setText(Messages.get("OptionsDialog.OtherFileBrowser"));
    htmlTab.setLayout(htmlTabLayout);
    htmlNorthPanel.setLayout(htmlNorthLayout);
    htmlDelayPanel.setBorder(htmlRefreshBorder);
    htmlDelayPanel.setLayout(htmlDelayLayout);
    // Placeholder unit text; stateChanged puts the slider value in front of it whenever the slider
    // value changes.
    htmlDelayValueLabel.setText(" ms");
    otherTabInner.setLayout(otherInnerLayout);
    otherTab.setLayout(otherTabLayout);
    otherSavePanel.setBorder(BorderFactory.createEtchedBorder());
    htmlStartupPanel.setLayout(htmlStartupLayout);
    otherInnerLayout.setRows(6);
    fileBrowserPanel.setBorder(BorderFactory.createEtchedBorder());
    javaOptionsPanel.setLayout(javaOptionsLayout);
    javaOptionsPanel.setBorder(javaSettlingBorder);
    javaOptionsLayout.setRows(3);
    javaMarginPanel.setLayout(javaMarginLayout);
    javaMarginLayout.setRows(2);
    multiuserPanel.setBorder(BorderFactory.createEtchedBorder());
    multiuserBox.setText(Messages.get("OptionsDialog.MultiuserMode"));
    displayMarginBox.setText(Messages.get("OptionsDialog.DispMargin"));
    // Enables or disables the margin width label and combo through itemStateChanged whenever this
    // box is toggled.
    displayMarginBox.addItemListener(this);
    // Editable, so a width outside the 60..120 list can be typed; doParams accepts any integer
    // from 2 to 1000.
    displayMarginSizeBox.setEditable(true);
    displayMarginSizeBox.addActionListener(this);
    displayMarginSizeBox.addActionListener(this);
    displayMarginPanel.setBorder(BorderFactory.createEtchedBorder());
    displayMarginPanel.setLayout(displayMarginLayout);
    displayMarginSizeLabel.setText(Messages.get("OptionsDialog.DispMarginSize"));
    displayMarginSizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    displayLineBox.addItemListener(this);
    displayLineBox.setText(Messages.get("OptionsDialog.DispLine"));
    displayLinePanel.setLayout(displayLineLayout);
    displayLinePanel.setBorder(BorderFactory.createEtchedBorder());
    displayTopPanel.setLayout(displayTopLayout);
    displayTopLayout.setRows(2);
    printLineBox.addItemListener(this);
    printLineBox.setText(Messages.get("OptionsDialog.PrintLine"));
    otherMenuAltBox.setText(Messages.get("OptionsDialog.OtherMenuAlt"));
    otherMenuPanel.setBorder(BorderFactory.createEtchedBorder());
    editNorthPanel.setLayout(editNorthLayout);
    // Editable, so sizes missing from the 2, 4, 6, 8 list can be typed; doParams parses the text
    // that SwingUtil.getComboText returns and accepts values from 2 to 16.
    tabSizeBox.addActionListener(this);
    tabSizeBox.setEditable(true);
    editTabLabel.setText(Messages.get("OptionsDialog.EditTab"));
    editEncodingLabel.setText(Messages.get("OptionsDialog.EditEncoding"));
    // Ten visible rows, which matches the ten encodings added at the end of jbInit, so the popup
    // shows them all without scrolling.
    encodingBox.setMaximumRowCount(10);
    encodingBox.setEditable(true);
    encodingBox.addActionListener(this);
    encodingPanel.setLayout(encodingLayout);
    encodingPanel.setBorder(BorderFactory.createEtchedBorder());
    editSettingsPanel.setLayout(editSettingsLayout);
    tabSizePanel.setBorder(BorderFactory.createEtchedBorder());
    tabSizePanel.setLayout(tabSizeLayout);
    editSettingsLayout.setRows(3);
    editSettingsLayout.setColumns(1);
    lineEndLabel.setText(Messages.get("OptionsDialog.EditLineEnd"));
    lineEndPanel.setBorder(BorderFactory.createEtchedBorder());
    lineEndPanel.setLayout(lineEndLayout);
    syntaxPanel.setBorder(BorderFactory.createEtchedBorder());
    syntaxPanel.setLayout(syntaxLayout);
    redoUndoBox.setText(Messages.get("OptionsDialog.EditRedoUndo"));
    extensionPanel.setBorder(BorderFactory.createEtchedBorder());
    extensionPanel.setLayout(extensionLayout);
    spaceBox.setText(Messages.get("OptionsDialog.EditSpace"));
    redoUndoPanel.setBorder(BorderFactory.createEtchedBorder());
    redoUndoPanel.setLayout(redoUndoLayout);
    iconPanel.setBorder(BorderFactory.createEtchedBorder());
    iconPanel.setLayout(iconLayout);
    spacePanel.setBorder(BorderFactory.createEtchedBorder());
    spacePanel.setLayout(spaceLayout);
    // The backup-file pattern is passed into the localized message as a format argument.
    backupBox.setText(Messages.format("OptionsDialog.EditSaveBak", "(*.java~)"));
    rapidEditorPanel.setBorder(BorderFactory.createEtchedBorder());
    rapidEditorPanel.setLayout(rapidEditorLayout);
    editListLayout.setRows(7);
    editListLayout.setColumns(1);
    syntaxBox.setText(Messages.get("OptionsDialog.EditSyntax"));
    editListPanel.setLayout(editListLayout);
    backupPanel.setBorder(BorderFactory.createEtchedBorder());
    backupPanel.setLayout(backupLayout);
    rapidEditorBox.setText(Messages.get("OptionsDialog.EditRapidEditor"));
    iconBox.setText(Messages.get("OptionsDialog.EditIcon"));
    extensionBox.setText(Messages.get("OptionsDialog.EditExtension"));

/**
 * Komponensek hozzáadása az ablakhoz.
 */

    getContentPane().add(mainPanel);
    // Buttons run along the bottom with Reset and Default on the left and OK, Cancel and Help on
    // the right; the tabs fill the rest of the dialog.
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(leftButtonPanel, BorderLayout.WEST);
    leftButtonPanel.add(resetButton, null);
    leftButtonPanel.add(defaultAllButton, null);
    buttonPanel.add(rightButtonPanel, BorderLayout.EAST);
    rightButtonPanel.add(okButton, null);
    rightButtonPanel.add(cancelButton, null);
    rightButtonPanel.add(helpButton, null);
    mainPanel.add(tabbedPane, BorderLayout.CENTER);
    // Tabs are added in the order edit, display, color, print, Java, HTML, other, which fixes
    // indexes 0 to 6; AppSettings.settingsIndex stores one of these indexes between sessions.
    tabbedPane.add(editTab, Messages.get("OptionsDialog.Edit"));
    editTab.add(editNorthPanel, BorderLayout.NORTH);
    editNorthPanel.add(editSettingsPanel, BorderLayout.NORTH);
    editSettingsPanel.add(tabSizePanel, null);
    tabSizePanel.add(editTabLabel, BorderLayout.WEST);
    tabSizePanel.add(tabSizeBox, BorderLayout.EAST);
    editSettingsPanel.add(encodingPanel, null);
    encodingPanel.add(editEncodingLabel, BorderLayout.WEST);
    encodingPanel.add(encodingBox, BorderLayout.EAST);
    editSettingsPanel.add(lineEndPanel, null);
    lineEndPanel.add(lineEndLabel, BorderLayout.CENTER);
    lineEndPanel.add(lineEndBox, BorderLayout.EAST);
    editNorthPanel.add(editListPanel, BorderLayout.CENTER);
    editListPanel.add(rapidEditorPanel, null);
    rapidEditorPanel.add(rapidEditorBox, BorderLayout.CENTER);
    editListPanel.add(syntaxPanel, null);
    syntaxPanel.add(syntaxBox, BorderLayout.CENTER);
    editListPanel.add(spacePanel, null);
    spacePanel.add(spaceBox, BorderLayout.CENTER);
    editListPanel.add(redoUndoPanel, null);
    redoUndoPanel.add(redoUndoBox, BorderLayout.CENTER);
    editListPanel.add(backupPanel, null);
    backupPanel.add(backupBox, BorderLayout.CENTER);
    editListPanel.add(iconPanel, null);
    iconPanel.add(iconBox, BorderLayout.CENTER);
    editListPanel.add(extensionPanel, null);
    extensionPanel.add(extensionBox, BorderLayout.CENTER);
    tabbedPane.add(displayTab, Messages.get("OptionsDialog.Display"));
    displayTab.add(displayCenterPanel, BorderLayout.CENTER);
    displayCenterPanel.add(displayFontPanel, BorderLayout.NORTH);
    displayFontPanel.add(displayFontOffsetLabel, null);
    displayFontPanel.add(displayFontOffsetBox, null);
    displayFontPanel.add(displayFontLabel, null);
    displayFontPanel.add(displayFontSizeBox, null);
    displayCenterPanel.add(displayPreview, BorderLayout.CENTER);
    displayTab.add(displayTopPanel, BorderLayout.NORTH);
    displayTopPanel.add(displayMarginPanel, null);
    displayMarginPanel.add(displayMarginBox, BorderLayout.WEST);
    displayMarginPanel.add(displayMarginSizeLabel, BorderLayout.CENTER);
    displayMarginPanel.add(displayMarginSizeBox, BorderLayout.EAST);
    displayTopPanel.add(displayLinePanel, null);
    displayLinePanel.add(displayLineBox, BorderLayout.WEST);
    // The colour list sits inside the scroll pane's viewport, so entries beyond the preferred
    // height scroll.
    colorListScroll.getViewport().add(colorList, null);
    tabbedPane.add(colorTab, Messages.get("OptionsDialog.Color"));
    colorTab.add(colorListScroll, BorderLayout.CENTER);
    colorTab.add(colorRightPanel, BorderLayout.EAST);
    colorRightPanel.add(colorEditorPanel, BorderLayout.NORTH);
    colorEditorPanel.add(colorTopPanel, BorderLayout.NORTH);
    colorTopPanel.add(colorFontStylePanel, null);
    colorFontStylePanel.add(colorFontLabel, null);
    colorFontStylePanel.add(colorBoldBox, null);
    colorFontStylePanel.add(colorItalicBox, null);
    colorTopPanel.add(colorButtonsPanel, null);
    colorButtonsPanel.add(colorColorLabel, null);
    colorButtonsPanel.add(colorChooserButton, null);
    colorButtonsPanel.add(colorResetButton, null);
    colorButtonsPanel.add(colorDefaultButton, null);
    colorEditorPanel.add(colorPalettePanel, BorderLayout.SOUTH);
    // The grid fills row by row, so this order puts black, gray, light gray and white in the top
    // row.
    colorPalettePanel.add(swatchBlack, null);
    colorPalettePanel.add(swatchGray, null);
    colorPalettePanel.add(swatchLightGray, null);
    colorPalettePanel.add(swatchWhite, null);
    colorPalettePanel.add(swatchRed, null);
    colorPalettePanel.add(swatchPink, null);
    colorPalettePanel.add(swatchOrange, null);
    colorPalettePanel.add(swatchYellow, null);
    colorPalettePanel.add(swatchDarkGreen, null);
    colorPalettePanel.add(swatchGreen, null);
    colorPalettePanel.add(swatchNavy, null);
    colorPalettePanel.add(swatchBlue, null);
    colorPalettePanel.add(swatchMagenta, null);
    colorPalettePanel.add(swatchCyan, null);
    colorPalettePanel.add(swatchPaleBlue, null);
    colorPalettePanel.add(swatchLightBlue, null);
    colorRightPanel.add(colorSamplePanel, BorderLayout.CENTER);
    colorSamplePanel.add(colorSample, BorderLayout.CENTER);
    colorTab.add(colorElementPanel, BorderLayout.NORTH);
    colorElementPanel.add(colorElementLabel, null);
    tabbedPane.add(printTab, Messages.get("OptionsDialog.Print"));
    printTab.add(printNorthPanel, BorderLayout.NORTH);
    printNorthPanel.add(printOptionsPanel, BorderLayout.CENTER);
    printOptionsPanel.add(printColorBox, null);
    printOptionsPanel.add(printSyntaxBox, null);
    printOptionsPanel.add(printLineBox, null);
    printNorthPanel.add(printPreview, BorderLayout.EAST);
    printTab.add(printCenterPanel, BorderLayout.CENTER);
    printCenterPanel.add(printFontPanel, BorderLayout.NORTH);
    printFontPanel.add(printFontOffsetLabel, null);
    printFontPanel.add(printFontOffsetBox, null);
    printFontPanel.add(printFontLabel, null);
    printFontPanel.add(printFontSizeBox, null);
    printCenterPanel.add(printPreviewSample, BorderLayout.CENTER);
    // The Java and Html tab titles are literal strings, unlike the localized titles of the other
    // tabs.
    tabbedPane.add(javaTab, "Java");
    javaDelayValueLabel.setText(" ms");
    // The Java refresh delay runs from 500 to 5000 milliseconds; stateChanged updates the
    // millisecond label as the slider moves.
    javaDelaySlider.addChangeListener(this);
    javaDelaySlider.setMaximum(5000);
    javaDelaySlider.setMinimum(500);
    javaCenterPanel.setLayout(javaCenterPanelLayout);
    javaNorthPanel.setLayout(javaNorthLayout);
    javaTab.setLayout(javaTabLayout);
    javaDelayPanel.setBorder(javaRefreshBorder);
    javaDelayPanel.setLayout(javaDelayLayout);
    javaTab.add(javaNorthPanel, BorderLayout.NORTH);
    javaNorthPanel.add(javaDelayPanel, BorderLayout.NORTH);
    javaDelayPanel.add(javaDelaySlider, BorderLayout.CENTER);
    javaDelayPanel.add(javaDelayLabel, BorderLayout.WEST);
    javaDelayPanel.add(javaDelayValueLabel, BorderLayout.EAST);
    javaNorthPanel.add(javaCenterPanel, BorderLayout.CENTER);
    javaCenterPanel.add(javaOptionsPanel, BorderLayout.CENTER);
    javaOptionsPanel.add(javaVisibleBox, null);
    javaOptionsPanel.add(javaTypeBox, null);
    javaOptionsPanel.add(javaAbcBox, null);
    javaCenterPanel.add(javaMarginPanel, BorderLayout.SOUTH);
    javaMarginPanel.add(javaLeftMarginBox, null);
    javaMarginPanel.add(javaEditBox, null);
    tabbedPane.add(htmlTab, "Html");
    // Same 500..5000 ms range as the Java slider; the chosen value is stored as
    // AppSettings.htmlViewCacheTime.
    htmlDelaySlider.setMinimum(500);
    htmlDelaySlider.setMaximum(5000);
    htmlDelaySlider.addChangeListener(this);
    htmlTab.add(htmlNorthPanel, BorderLayout.NORTH);
    htmlNorthPanel.add(htmlDelayPanel, BorderLayout.CENTER);
    htmlDelayPanel.add(htmlDelaySlider, BorderLayout.CENTER);
    htmlDelayPanel.add(htmlDelayLabel, BorderLayout.WEST);
    htmlDelayPanel.add(htmlDelayValueLabel, BorderLayout.EAST);
    htmlNorthPanel.add(htmlStartupPanel, BorderLayout.NORTH);
    htmlStartupPanel.add(htmlStartupBox, null);
    tabbedPane.add(otherTab, Messages.get("OptionsDialog.Othet"));
    otherTab.add(otherTabInner, BorderLayout.NORTH);
    otherTabInner.add(multiuserPanel, null);
    multiuserPanel.add(multiuserBox, null);
    otherTabInner.add(otherSavePanel, null);
    otherSavePanel.add(otherSaveBox, null);
    otherTabInner.add(fileBrowserPanel, null);
    fileBrowserPanel.add(fileBrowserBox, null);
    otherTabInner.add(otherMenuPanel, null);
    otherMenuPanel.add(otherMenuAltBox, null);

/**
 * Elemek hozzáadása a legördülő listákban.
 */

    for(int i = 2; i < 9; i += 2)
      tabSizeBox.addItem("" + i);
    // Offers margin columns 60, 70 and so on up to 120, seven items in all.
    for(int j = 60; j < 121; j += 10)
      displayMarginSizeBox.addItem("" + j);
    // Thirteen spacing offsets from -6 to 6, so index = value + 6; for example, a saved spacing of
    // 2 is selected as index 8 by changeDialog and the restore methods.
    for(int k = -6; k < 7; k++) {
      displayFontOffsetBox.addItem("" + k);
      printFontOffsetBox.addItem("" + k);
    }
    // Twenty-three sizes from 6 to 28, so index = size - 6; a saved size outside 6..28 makes
    // setSelectedIndex throw IllegalArgumentException.
    for(int l = 6; l < 29; l++) {
      displayFontSizeBox.addItem("" + l);
      printFontSizeBox.addItem("" + l);
    }

    // Single selection, so getSelectedValue names exactly one ColorStyle, and every colour control
    // edits that entry.
    colorList.setModel(colorListModel);
    colorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

/**
 * Figyelők hozzáadása.
 */
       
    defaultAllButton.addActionListener(this);
    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
    resetButton.addActionListener(this);
    helpButton.addActionListener(this);

    printColorBox.addItemListener(this);
    printSyntaxBox.addItemListener(this);
    printLineBox.addItemListener(this);

    displayFontSizeBox.addItemListener(this);
    displayFontOffsetBox.addItemListener(this);
    printFontOffsetBox.addItemListener(this);
    printFontSizeBox.addItemListener(this);

    colorList.addListSelectionListener(this);
    colorChooserButton.addActionListener(this);
    colorItalicBox.addItemListener(this);
    colorBoldBox.addItemListener(this);
    colorDefaultButton.addActionListener(this);
    colorResetButton.addActionListener(this);
    // The palette panel holds only the swatches, so each of its children gets this dialog as
    // listener; actionPerformed recognizes them by their parent panel.
    for(int i = 0; i < colorPalettePanel.getComponentCount(); i++)
      ((JButton)colorPalettePanel.getComponent(i)).addActionListener(this);

    // The configured default encoding comes first, ahead of the fixed names; whatever text is
    // chosen or typed is stored verbatim in AppSettings.fileEncoding.
    encodingBox.addItem(AppSettings.defaultEncoding);
    encodingBox.addItem("UNICODE");
    encodingBox.addItem("\\uhhhh");
    encodingBox.addItem("UTF-8");
    encodingBox.addItem("UTF-16BE");
    encodingBox.addItem("UTF-16LE");
    encodingBox.addItem("UTF-16");
    encodingBox.addItem("ISO-8859-1");
    encodingBox.addItem("ISO-8859-2");
    encodingBox.addItem("ASCII");
  }

/**
 * Kiválasztja a listában a megadott sorvége-jelhez tartozó elemet.
 * @param lineEnding A keresett sorvége-jel.
 */

  private void selectLineEnd(String lineEnding) {
    // Linear search over the NameValue items, where the first test matches null (the automatic
    // entry) or the same reference and the second uses equals; for example, "\r\n" selects index
    // 2, the DOS entry. If nothing matches, the current selection stays.
    int listCount = lineEndBox.getItemCount();
    for(int i = 0; i < listCount; i++) {
      NameValue item = (NameValue)lineEndBox.getItemAt(i);
      if(item.getValue() == lineEnding ||
         item.getValue() != null && item.getValue().equals(lineEnding)) {
        lineEndBox.setSelectedIndex(i);
        // Setting the index to the count ends the loop after the first match.
        i = listCount;
      }
    }
  }

/**
 * Megjeleníti az aktuális beállításokat.
 */

  private void changeDialog() {
    // The value is written as editor text instead of a selection, so a typed size missing from the
    // list, such as 3, still shows.
    tabSizeBox.getEditor().setItem("" + AppSettings.tabSize);
    rapidEditorBox.setSelected(AppSettings.quickEdit);
    syntaxBox.setSelected(AppSettings.syntaxHighlightOnLoad);
    spaceBox.setSelected(AppSettings.trimTrailingSpaceOnLoad);
    // The line-end items are added here rather than in jbInit, so this method must run only once
    // per dialog, or the four entries would be duplicated; the automatic entry carries a null
    // value.
    lineEndBox.addItem(new NameValue(Messages.get("OptionsDialog.EditLineEndAutomatic"), null));
    lineEndBox.addItem(new NameValue("Unix \\10", "\n"));
    lineEndBox.addItem(new NameValue("DOS \\13\\10", "\r\n"));
    lineEndBox.addItem(new NameValue("Mac \\13", "\r"));
    selectLineEnd(AppSettings.saveLineEnding);
    // On an editable combo this selects the value even when it is not one of the listed encodings.
    encodingBox.setSelectedItem(AppSettings.fileEncoding);
    redoUndoBox.setSelected(AppSettings.saveUndoReset);
    backupBox.setSelected(AppSettings.safeSave);
    iconBox.setSelected(AppSettings.fileIcon);
    extensionBox.setSelected(AppSettings.fileExtension);
    displayMarginBox.setSelected(AppSettings.showMargin);
    displayMarginSizeBox.getEditor().setItem("" + AppSettings.marginColumn);
    displayLineBox.setSelected(AppSettings.showLineNumbers);
    // Selecting an index fires an item event, so itemStateChanged also updates displayPreview and
    // colorSample to the saved values.
    displayFontOffsetBox.setSelectedIndex(AppSettings.fontLineSpacing + 6);
    displayFontSizeBox.setSelectedIndex(AppSettings.fontSize - 6);
    // The order of these entries is the order of the list, with background first; each field keeps
    // a reference to its entry so doParams can read it by name.
    colorListModel.addElement(backgroundColor = new ColorStyle(Messages.get("OptionsDialog.ColorBackground"),
        AppSettings.backgroundColorDefault, AppSettings.backgroundColor, 2));
    colorListModel.addElement(marginColor = new ColorStyle(Messages.get("OptionsDialog.ColorMargin"),
        AppSettings.sideBarColorDefault, AppSettings.sideBarColor, 4));
    colorListModel.addElement(textColor = new ColorStyle(Messages.get("OptionsDialog.ColorText"),
        AppSettings.textColorDefault, AppSettings.textColor, 0,
        AppSettings.boldTextDefault, AppSettings.boldText,
        AppSettings.underlineTextDefault, AppSettings.underlineText));
    colorListModel.addElement(textHighlightColor = new ColorStyle(Messages.get("OptionsDialog.ColorTextHighlight"),
        AppSettings.selectionColorDefault, AppSettings.selectionColor, 3));
    colorListModel.addElement(keyTextColor = new ColorStyle(Messages.get("OptionsDialog.ColorKeyText"),
        AppSettings.keywordColorDefault, AppSettings.keywordColor, 0,
        AppSettings.keywordBoldDefault, AppSettings.keywordBold,
        AppSettings.keywordUnderlineDefault, AppSettings.keywordUnderline));
    colorListModel.addElement(stringColor = new ColorStyle(Messages.get("OptionsDialog.ColorString"),
        AppSettings.stringColorDefault, AppSettings.stringColor));
    colorListModel.addElement(numberColor = new ColorStyle(Messages.get("OptionsDialog.ColorNumber"),
        AppSettings.numberColorDefault, AppSettings.numberColor));
    colorListModel.addElement(remColor = new ColorStyle(Messages.get("OptionsDialog.ColorRem"),
        AppSettings.commentColorDefault, AppSettings.commentColor));
    colorListModel.addElement(javadocRemColor = new ColorStyle(Messages.get("OptionsDialog.ColorJavadocRem"),
        AppSettings.docCommentColorDefault, AppSettings.docCommentColor));
    colorListModel.addElement(errorColor = new ColorStyle(Messages.get("OptionsDialog.ColorError"),
        AppSettings.errorColorDefault, AppSettings.errorColor, 3));
    colorListModel.addElement(runErrorColor = new ColorStyle(Messages.get("OptionsDialog.ColorRunError"),
        AppSettings.runtimeErrorColorDefault, AppSettings.runtimeErrorColor, 3));
    colorListModel.addElement(structureColor = new ColorStyle(Messages.get("OptionsDialog.ColorStructure"),
        AppSettings.structureColorDefault, AppSettings.structureColor, 3));
    colorListModel.addElement(htmlParameterColor = new ColorStyle(Messages.get("OptionsDialog.ColorHtmlParameter"),
        AppSettings.htmlParamColorDefault, AppSettings.htmlParamColor));
    // Selecting index 0 fires valueChanged and so updateColorControls; it has to come after every
    // entry exists, because updateColorControls also applies backgroundColor and textColor.
    colorList.setSelectedIndex(0);
    printColorBox.setSelected(AppSettings.printColor);
    printSyntaxBox.setSelected(AppSettings.printSyntax);
    printLineBox.setSelected(AppSettings.printLineNumbers);
    printFontOffsetBox.setSelectedIndex(AppSettings.printLineSpacing + 6);
    printFontSizeBox.setSelectedIndex(AppSettings.printFontSize - 6);
    javaDelaySlider.setValue(AppSettings.javaStructureCacheTime);
    javaVisibleBox.setSelected(AppSettings.javaStructureVisible);
    javaTypeBox.setSelected(AppSettings.javaStructureType);
    javaAbcBox.setSelected(AppSettings.javaStructureAlphabetic);
    javaLeftMarginBox.setSelected(AppSettings.javaLeftMarginBlock);
    javaEditBox.setSelected(AppSettings.javaBraceBlock);
    htmlStartupBox.setSelected(AppSettings.htmlView);
    htmlDelaySlider.setValue(AppSettings.htmlViewCacheTime);
    // Multiuser mode is shown as the presence of this file in the working directory; if the file
    // exists but cannot be both read and written, the box is disabled so it cannot be toggled.
    File f = new File("Multiuser.properties");
    multiuserBox.setSelected(f.exists());
    if (f.exists())
      multiuserBox.setEnabled(f.canRead() && f.canWrite());
    otherSaveBox.setSelected(AppSettings.exitConfirm);
    fileBrowserBox.setSelected(AppSettings.fileTooltip);
    otherMenuAltBox.setSelected(AppSettings.menuAlt);
    // Reopens the tab that was selected when settings were last applied.
    if (AppSettings.settingsIndex >= 0 && AppSettings.settingsIndex <= tabbedPane.getComponentCount())
      tabbedPane.setSelectedIndex(AppSettings.settingsIndex);
  }

/**
 * Érvényesíti az új beállításokat.
 */

  private void doParams() {
    // Both numeric fields are validated before any setting is written, so on bad input the method
    // returns with AppSettings unchanged and the dialog still open, switched to the offending tab.
    int newtabsize;
    try {
      // Text that is not a number throws NumberFormatException and takes the same error path as a
      // range failure; for example, "20" or "abc" both show the 2..16 message.
      newtabsize = Integer.parseInt(SwingUtil.getComboText(tabSizeBox));
      if (newtabsize < 2  ||  newtabsize > 16)
        throw new Exception();
    } catch (Exception e) {
      JOptionPane.showConfirmDialog(this,
          Messages.format("OptionsDialog.ErrorTabText", "2", "16"),
          Messages.get("OptionsDialog.ErrorTabTitle"),
      JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      if (tabbedPane.getSelectedComponent() != editTab)
        tabbedPane.setSelectedComponent(editTab);
      tabSizeBox.requestFocus();
      return;
    }
    try {
      int width = Integer.parseInt(SwingUtil.getComboText(displayMarginSizeBox));
      if(width < 2 || width > 1000)
        throw new Exception();
    } catch(Exception e) {
      JOptionPane.showConfirmDialog(this, Messages.format("OptionsDialog.ErrorWidthText", "2", "1000"), Messages.get("OptionsDialog.ErrorWidthTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      if (tabbedPane.getSelectedComponent() != displayTab)
        tabbedPane.setSelectedComponent(displayTab);
      displayMarginSizeBox.requestFocus();
      return;
    }

    // From here on, validation has passed and every control is copied into AppSettings, in most
    // cases mirrored into a static renderer field as well.
    AppSettings.tabSize = newtabsize;
    SourceEditor.setTabSize(newtabsize);
    AppSettings.quickEdit = rapidEditorBox.isSelected();
    AppSettings.syntaxHighlightOnLoad = syntaxBox.isSelected();
    AppSettings.trimTrailingSpaceOnLoad = spaceBox.isSelected();
    // The automatic entry yields null, which is stored as the line ending as it stands.
    AppSettings.saveLineEnding = ((NameValue)lineEndBox.getSelectedItem()).getValue();
    AppSettings.fileEncoding = SwingUtil.getComboText(encodingBox);
    AppSettings.saveUndoReset = redoUndoBox.isSelected();
    AppSettings.safeSave = backupBox.isSelected();
    AppSettings.fileIcon = iconBox.isSelected();
    AppSettings.fileExtension = extensionBox.isSelected();
    // The assignment inside the call stores the value in AppSettings and passes the same value to
    // SourceEditor in one step.
    SourceEditor.setMarginVisible(AppSettings.showMargin = displayMarginBox.isSelected());
    SourceEditor.setMarginColumn(AppSettings.marginColumn = Integer.parseInt(SwingUtil.getComboText(displayMarginSizeBox)));
    AppSettings.showLineNumbers = displayLineBox.isSelected();
    // Each chained assignment gives the TextLayout field and the AppSettings field the same parsed
    // value; the combo items are the numeric strings added in jbInit, so parsing them cannot fail.
    TextLayout.fontSize = AppSettings.fontSize = Integer.parseInt(displayFontSizeBox.getSelectedItem().toString());
    TextLayout.lineGap = AppSettings.fontLineSpacing = Integer.parseInt(displayFontOffsetBox.getSelectedItem().toString());
    AppSettings.boldText = textColor.isBold();
    AppSettings.underlineText = textColor.isItalic();
    TextLayout.setFontStyle(textColor.getStyleFlags());
    AppSettings.keywordBold = keyTextColor.isBold();
    AppSettings.keywordUnderline = keyTextColor.isItalic();
    JavaHighlighter.setKeywordFontStyle(keyTextColor.getStyleFlags());
    // Renderer fields are assigned through this fixed table, not by matching names. For example,
    // the number style feeds JavaHighlighter.numberColor and printNumberColor, and the comment
    // style also sets printCommentColor. Changing a row changes which editor element follows which list
    // entry.
    AppSettings.backgroundColor = TextLayout.background = backgroundColor.getColor();
    AppSettings.sideBarColor = TextLayout.marginColor = marginColor.getColor();
    AppSettings.textColor = TextLayout.foreground = TextLayout.printForeground = textColor.getColor();
    AppSettings.selectionColor = TextLayout.highlightColor = textHighlightColor.getColor();
    AppSettings.keywordColor = JavaHighlighter.keywordColor = JavaHighlighter.printKeywordColor = keyTextColor.getColor();
    AppSettings.stringColor = JavaHighlighter.stringColor = JavaHighlighter.printStringColor = stringColor.getColor();
    AppSettings.numberColor = JavaHighlighter.numberColor = JavaHighlighter.printNumberColor = numberColor.getColor();
    AppSettings.errorColor = JavaHighlighter.errorColor = errorColor.getColor();
    AppSettings.runtimeErrorColor = JavaHighlighter.runtimeErrorColor = runErrorColor.getColor();
    AppSettings.structureColor = JavaHighlighter.structureColor = structureColor.getColor();
    AppSettings.commentColor = JavaHighlighter.commentColor = JavaHighlighter.printCommentColor = remColor.getColor();
    AppSettings.docCommentColor = JavaHighlighter.docCommentColor = JavaHighlighter.printDocCommentColor = javadocRemColor.getColor();
    AppSettings.htmlParamColor = HtmlTextLayout.printTagColor = HtmlTextLayout.tagColor = htmlParameterColor.getColor();
    AppSettings.printColor = printColorBox.isSelected();
    AppSettings.printSyntax = printSyntaxBox.isSelected();
    AppSettings.printLineNumbers = printLineBox.isSelected();
    // The print font size and spacing go to TextLayout.smallFontSize and extraSpacing.
    TextLayout.smallFontSize = AppSettings.printFontSize = Integer.parseInt(printFontSizeBox.getSelectedItem().toString());
    TextLayout.extraSpacing = AppSettings.printLineSpacing = Integer.parseInt(printFontOffsetBox.getSelectedItem().toString());
    // Printing reuses the style flags of the text and keyword entries, so display and print share
    // bold and italic choices.
    TextLayout.setSmallFontStyle(textColor.getStyleFlags());
    JavaHighlighter.setPrintKeywordFontStyle(keyTextColor.getStyleFlags());
    // Both slider values are stored in milliseconds, within the 500..5000 range set in jbInit.
    AppSettings.javaStructureCacheTime = javaDelaySlider.getValue();
    AppSettings.javaStructureVisible = javaVisibleBox.isSelected();
    AppSettings.javaStructureType = javaTypeBox.isSelected();
    AppSettings.javaStructureAlphabetic = javaAbcBox.isSelected();
    AppSettings.javaLeftMarginBlock = javaLeftMarginBox.isSelected();
    AppSettings.javaBraceBlock = javaEditBox.isSelected();
    AppSettings.htmlView = htmlStartupBox.isSelected();
    AppSettings.htmlViewCacheTime = htmlDelaySlider.getValue();

    // Ticking the box when the file is absent creates an empty file and copies the default
    // configs; clearing it when the file exists deletes the file. Any exception is swallowed so
    // the remaining settings are still applied.
    try {
      File f = new File("Multiuser.properties");
      if (multiuserBox.isSelected() && !f.exists()) {
        f.createNewFile();
        AppSettings.copyDefaultConfigs();
      }
      if (!multiuserBox.isSelected() && f.exists())
        f.delete();
    } catch (Exception e) {}
    AppSettings.exitConfirm = otherSaveBox.isSelected();
    AppSettings.fileTooltip = fileBrowserBox.isSelected();
    AppSettings.menuAlt = otherMenuAltBox.isSelected();
    
    // The owner applies the new values before its components refresh. A null owner, from the
    // no-argument constructor, has nothing to refresh; the settings are still saved.
    if (owner != null) {
      owner.applySettings();
      owner.refreshComponents();
    }
    // The selected tab index is stored before saving, so the next dialog opens on the same tab.
    AppSettings.settingsIndex = tabbedPane.getSelectedIndex();
    AppSettings.saveSettingsIfChanged();
    // Hiding the modal dialog lets the constructor's setVisible call return.
    setVisible(false);
  }

/**
 * Visszaállítja az előzőleg mentett értékeket.
 */

  private void restoreSaved() {
    // Only the selected tab is reverted to the last applied AppSettings values; edits on the other
    // tabs stay as they are.
    if (tabbedPane.getSelectedComponent() == editTab) {
      tabSizeBox.getEditor().setItem("" + AppSettings.tabSize);
      rapidEditorBox.setSelected(AppSettings.quickEdit);
      syntaxBox.setSelected(AppSettings.syntaxHighlightOnLoad);
      spaceBox.setSelected(AppSettings.trimTrailingSpaceOnLoad);
      selectLineEnd(AppSettings.saveLineEnding);
      // Written as editor text, so an encoding that is not in the list is restored as well.
      encodingBox.getEditor().setItem("" + AppSettings.fileEncoding);
      redoUndoBox.setSelected(AppSettings.saveUndoReset);
      backupBox.setSelected(AppSettings.safeSave);
      iconBox.setSelected(AppSettings.fileIcon);
      extensionBox.setSelected(AppSettings.fileExtension);
    }
    else if (tabbedPane.getSelectedComponent() == displayTab) {
      displayMarginBox.setSelected(AppSettings.showMargin);
      displayMarginSizeBox.getEditor().setItem("" + AppSettings.marginColumn);
      displayLineBox.setSelected(AppSettings.showLineNumbers);
      // Uses the same index mapping as changeDialog: size - 6 and spacing + 6.
      displayFontSizeBox.setSelectedIndex(AppSettings.fontSize - 6);
      displayFontOffsetBox.setSelectedIndex(AppSettings.fontLineSpacing + 6);
    }
    else if (tabbedPane.getSelectedComponent() == colorTab) {
      // Each ColorStyle reverts to the colour it was built with from AppSettings, then the
      // controls and sample are redrawn for the selected entry.
      for(int i = 0; i < colorListModel.getSize(); i++) {
        ((ColorStyle)colorListModel.get(i)).restoreInitial();
      }
      updateColorControls();
      ColorStyle selectedStyle = (ColorStyle)colorList.getSelectedValue();
      colorSample.applyStyle(backgroundColor);
      colorSample.applyStyle(textColor);
      colorSample.applyStyle(selectedStyle);
    }
    else if (tabbedPane.getSelectedComponent() == printTab) {
      printColorBox.setSelected(AppSettings.printColor);
      printSyntaxBox.setSelected(AppSettings.printSyntax);
      printLineBox.setSelected(AppSettings.printLineNumbers);
      printFontSizeBox.setSelectedIndex(AppSettings.printFontSize - 6);
      printFontOffsetBox.setSelectedIndex(AppSettings.printLineSpacing + 6);
    }
    else if (tabbedPane.getSelectedComponent() == javaTab) {
      javaDelaySlider.setValue(AppSettings.javaStructureCacheTime);
      javaVisibleBox.setSelected(AppSettings.javaStructureVisible);
      javaTypeBox.setSelected(AppSettings.javaStructureType);
      javaAbcBox.setSelected(AppSettings.javaStructureAlphabetic);
      javaLeftMarginBox.setSelected(AppSettings.javaLeftMarginBlock);
      javaEditBox.setSelected(AppSettings.javaBraceBlock);
    }
    else if (tabbedPane.getSelectedComponent() == htmlTab) {
      htmlStartupBox.setSelected(AppSettings.htmlView);
      htmlDelaySlider.setValue(AppSettings.htmlViewCacheTime);
    }
    else if (tabbedPane.getSelectedComponent() == otherTab) {
      otherSaveBox.setSelected(AppSettings.exitConfirm);
      fileBrowserBox.setSelected(AppSettings.fileTooltip);
      otherMenuAltBox.setSelected(AppSettings.menuAlt);
    }
  }

/**
 * Visszaállítja az eredeti értékeket.
 */

  private void restoreDefaults() {
    // Mirrors restoreSaved tab by tab, but takes the *Default values from AppSettings; like
    // restoreSaved, only the selected tab changes, and nothing is applied until OK.
    if (tabbedPane.getSelectedComponent() == editTab) {
      tabSizeBox.getEditor().setItem("" + AppSettings.tabSizeDefault);
      rapidEditorBox.setSelected(AppSettings.quickEditDefault);
      syntaxBox.setSelected(AppSettings.syntaxHighlightOnLoadDefault);
      spaceBox.setSelected(AppSettings.trimTrailingSpaceDefault);
      selectLineEnd(AppSettings.saveLineEndingDefault);
      // Uses the same default encoding that jbInit placed first in the encoding list.
      encodingBox.getEditor().setItem("" + AppSettings.defaultEncoding);
      redoUndoBox.setSelected(AppSettings.saveUndoResetDefault);
      backupBox.setSelected(AppSettings.safeSaveDefault);
      iconBox.setSelected(AppSettings.fileIconDefault);
      extensionBox.setSelected(AppSettings.fileExtensionDefault);
    }
    else if (tabbedPane.getSelectedComponent() == displayTab) {
      displayMarginBox.setSelected(AppSettings.showMarginDefault);
      displayMarginSizeBox.getEditor().setItem("" + AppSettings.marginColumnDefault);
      displayLineBox.setSelected(AppSettings.showLineNumbersDefault);
      // A default size outside 6..28 or a spacing outside -6..6 would fall outside the combo index
      // range.
      displayFontSizeBox.setSelectedIndex(AppSettings.fontSizeDefault - 6);
      displayFontOffsetBox.setSelectedIndex(AppSettings.fontLineSpacingDefault + 6);
    }
    else if (tabbedPane.getSelectedComponent() == colorTab) {
      // Every colour entry returns to its default here, not only the selected one; the colour
      // tab's own Default button resets just the selected entry.
      for(int i = 0; i < colorListModel.getSize(); i++) {
        ((ColorStyle)colorListModel.get(i)).restoreDefaults();
      }
      updateColorControls();
      ColorStyle selectedStyle = (ColorStyle)colorList.getSelectedValue();
      colorSample.applyStyle(backgroundColor);
      colorSample.applyStyle(textColor);
      colorSample.applyStyle(selectedStyle);
    }
    else if (tabbedPane.getSelectedComponent() == printTab) {
      printColorBox.setSelected(AppSettings.printColorDefault);
      printSyntaxBox.setSelected(AppSettings.printSyntaxDefault);
      printLineBox.setSelected(AppSettings.printLineNumbersDefault);
      printFontSizeBox.setSelectedIndex(AppSettings.printFontSizeDefault - 6);
      printFontOffsetBox.setSelectedIndex(AppSettings.printLineSpacingDefault + 6);
    }
    else if (tabbedPane.getSelectedComponent() == javaTab) {
      javaDelaySlider.setValue(AppSettings.javaStructureCacheTimeDefault);
      javaVisibleBox.setSelected(AppSettings.javaStructureVisibleDefault);
      javaTypeBox.setSelected(AppSettings.javaStructureTypeDefault);
      javaAbcBox.setSelected(AppSettings.javaStructureAlphabeticDefault);
      javaLeftMarginBox.setSelected(AppSettings.javaLeftMarginBlockDefault);
      javaEditBox.setSelected(AppSettings.javaBraceBlockDefault);
    }
    else if (tabbedPane.getSelectedComponent() == htmlTab) {
      htmlStartupBox.setSelected(AppSettings.htmlViewDefault);
      htmlDelaySlider.setValue(AppSettings.htmlViewCacheTimeDefault);
    }
    else if (tabbedPane.getSelectedComponent() == otherTab) {
      otherSaveBox.setSelected(AppSettings.exitConfirmDefault);
      fileBrowserBox.setSelected(AppSettings.fileTooltipDefault);
      otherMenuAltBox.setSelected(AppSettings.menuAltDefault);
    }
  }

/**
 * Frissíti a csúszka címkéit.
 */

  public final void stateChanged(ChangeEvent e) {
    // Writes the value with its unit; for example, a slider at 1500 shows "1500 ms".
    Object s = e.getSource();
    if (s == javaDelaySlider)
      javaDelayValueLabel.setText("" + javaDelaySlider.getValue() + " ms");
    else if (s == htmlDelaySlider)
      htmlDelayValueLabel.setText("" + htmlDelaySlider.getValue() + " ms");
  }

/**
 * Frissíti a megfelelő beállítást, ha a felhasználó módosítja.
 */

  public final void itemStateChanged(ItemEvent e) {
    // A combo selection change fires both a deselect and a select event, so the font branches can
    // run twice; each reads the current selection, so the second run gives the same result.
    Object source = e.getSource();
    if (source == displayMarginBox) {
      displayMarginSizeLabel.setEnabled(displayMarginBox.isSelected());
      displayMarginSizeBox.setEnabled(displayMarginBox.isSelected());
    }
    else if((source == colorItalicBox || source == colorBoldBox) && colorEventsEnabled) {
      ColorStyle selectedStyle = (ColorStyle)colorList.getSelectedValue();
      // The style takes bold and italic from the two boxes together, so toggling one of them also
      // rewrites the other from its current box state.
      selectedStyle.setStyle(colorBoldBox.isSelected(), colorItalicBox.isSelected());
      colorSample.applyStyle(selectedStyle);
    }
    else if (source == printColorBox) {
      printPreview.setColorsEnabled(printColorBox.isSelected());
    }
    else if (source == printSyntaxBox) {
      printPreview.setFontsEnabled(printSyntaxBox.isSelected());
    }
    else if (source == printLineBox) {
      printPreview.setNumbered(printLineBox.isSelected());
    }
    else if (source == displayFontSizeBox) {
      // The display size also resizes the colour sample, so colours are previewed at the display
      // size; the print combos affect only the print sample.
      int fontSize = Integer.parseInt(displayFontSizeBox.getSelectedItem().toString());
      displayPreview.setFontSize(fontSize);
      colorSample.setFontSize(fontSize);
    }
    else if (source == displayFontOffsetBox) {
      int lineGap = Integer.parseInt(displayFontOffsetBox.getSelectedItem().toString());
      displayPreview.setLineGap(lineGap);
      colorSample.setLineGap(lineGap);
    }
    else if (source == printFontSizeBox) {
      printPreviewSample.setFontSize(Integer.parseInt(printFontSizeBox.getSelectedItem().toString()));
    }
    else if (source == printFontOffsetBox) {
      printPreviewSample.setLineGap(Integer.parseInt(printFontOffsetBox.getSelectedItem().toString()));
    }
  }

/**
 * Betölti a kiválasztott színelem adatait a vezérlőkbe és a mintába.
 */
  
  private void updateColorControls() {
    // Without this flag each setSelected below would fire itemStateChanged and write half-loaded
    // values into the new entry; for example, moving from a bold keyword entry to the string entry
    // would mark strings bold while the italic box changes, before the bold box has been reset.
    colorEventsEnabled = false;
    // Needs a selected entry; changeDialog selects index 0 before the first call, and single
    // selection keeps it to one entry.
    ColorStyle selectedStyle = (ColorStyle)colorList.getSelectedValue();
    colorChooserButton.setColor(selectedStyle.getColor());
    // Entries that are not customizable get their font controls disabled but still show their
    // current flags.
    colorFontLabel.setEnabled(selectedStyle.isCustomizable());
    colorItalicBox.setSelected(selectedStyle.isItalic());
    colorBoldBox.setSelected(selectedStyle.isBold());
    colorItalicBox.setEnabled(selectedStyle.isCustomizable());
    colorBoldBox.setEnabled(selectedStyle.isCustomizable());
    // The background and text styles are applied first and the selected entry last.
    colorSample.applyStyle(backgroundColor);
    colorSample.applyStyle(textColor);
    colorSample.applyStyle(selectedStyle);
    colorEventsEnabled = true;
  }

/**
 * Frissíti a kiválasztott színelem vezérlőit és mintáját.
 */

  public final void valueChanged(ListSelectionEvent e) {
    // Also runs for intermediate selection events while the selection is changing; reloading the
    // controls again gives the same result, so these need no filtering.
    Object source = e.getSource();
    if(source == colorList) {
      updateColorControls();
    }
  }

/**
 * Kezeli a gombok és a legördülő listák eseményeit.
 */

  public final void actionPerformed(ActionEvent e) {
    // Sources fall into two groups: most handle themselves and return, while the colour chooser
    // and the palette swatches set newColor and fall through to the shared code at the end.
    Object source = e.getSource();
    Color newColor;
    if(source == tabSizeBox) {
      // Copies the picked list item into the editable text, because doParams reads the text rather
      // than the selection.
      tabSizeBox.getEditor().setItem(tabSizeBox.getSelectedItem());
      return;
    }
    else if(source == displayMarginSizeBox) {
      displayMarginSizeBox.getEditor().setItem(displayMarginSizeBox.getSelectedItem());
      return;
    }
    else if(source == colorChooserButton) {
      // The chooser starts from the button's current background; cancelling it returns null and
      // leaves the entry unchanged.
      newColor = JColorChooser.showDialog(this,
          Messages.get("OptionsDialog.ColorChooser"), colorChooserButton.getBackground());
      if(newColor == null) {
        return;
      }
    }
    else if(source == colorDefaultButton) {
      ((ColorStyle)colorList.getSelectedValue()).restoreDefaults();
      updateColorControls();
      return;
    }
    else if(source == colorResetButton) {
      ((ColorStyle)colorList.getSelectedValue()).restoreInitial();
      updateColorControls();
      return;
    }
    else if (source == okButton) {
      // doParams hides the dialog only when validation passes; otherwise the dialog stays open.
      doParams();
      return;
    }
    else if (source == cancelButton) {
      // Cancel hides without applying; edits are not written to AppSettings, though ColorStyle
      // entries and controls keep them in this dialog instance.
      setVisible(false);
      return;
    }
    else if (source == resetButton) {
      restoreSaved();
      return;
    }
    else if (source == defaultAllButton) {
      restoreDefaults();
      return;
    }
    else if (source == helpButton) {
      // Opens the help viewer on the options page, with this dialog as its parent.
      new HtmlViewDialog(this, "html/index.html", "options.html");
      return;
    }
    else if(source instanceof JButton && ((JButton)source).getParent() == colorPalettePanel) {
      newColor = ((JButton)source).getBackground();
    }
    else {
      return;
    }

    // Common code for palette swatches & color chooser
    colorChooserButton.setColor(newColor);
    ColorStyle selectedStyle = (ColorStyle)colorList.getSelectedValue();
    selectedStyle.setColor(newColor);
    colorSample.applyStyle(selectedStyle);
  }

/**
 * Reagál a billentyűkre: Escape-re bezárja az ablakot, Enterre érvényesíti a beállításokat.
 */

  protected final void processKeyEvent(KeyEvent e) {
    // The superclass is called first, so registered key listeners still get the event before
    // Escape or Enter acts.
    super.processKeyEvent(e);
    // Only key presses count, so a key release does not trigger a second close or apply.
    if(e.getID() == KeyEvent.KEY_PRESSED)
      if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        setVisible(false);
      }
      else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
        // Enter behaves like OK: on a validation failure the dialog stays open with the error
        // shown.
        doParams();
      }
  }
}
