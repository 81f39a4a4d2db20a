/*
 * Lets the user choose which files the file panel lists, backed by static AppSettings fields. The
 * constructor builds the layout, copies the stored settings into the controls and shows the modal
 * dialog, which blocks until it is hidden. itemStateChanged keeps the extension controls enabled
 * only while the individual option is chosen. OK copies the controls back into AppSettings, has
 * the controller rebuild its filter and reload, then persists; Cancel and Escape just hide the
 * dialog.
 */
package calvovan.filepanel;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Fájlszűrő beállító dialógus.
 */
public final class FilterDialog extends JDialog implements ActionListener, ItemListener
{
  /**
   * Component fields are package-private and created with the dialog; buildLayout configures and
   * nests them.
   */
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JPanel typePanel = new JPanel();
  GridLayout typeLayout = new GridLayout();
  JRadioButton allKnownFilesButton = new JRadioButton();
  JRadioButton allFilesButton = new JRadioButton();
  JRadioButton individualButton = new JRadioButton();
  ButtonGroup typeGroup = new ButtonGroup();
  JPanel extensionPanel = new JPanel();
  TitledBorder extensionBorder;
  BorderLayout extensionLayout = new BorderLayout();
  JPanel customPanel = new JPanel();
  JPanel presetPanel = new JPanel();
  GridLayout presetLayout = new GridLayout();
  GridLayout customLayout = new GridLayout();
  JCheckBox javaCheck = new JCheckBox();
  JCheckBox txtCheck = new JCheckBox();
  JCheckBox classCheck = new JCheckBox();
  JCheckBox javaBackupCheck = new JCheckBox();
  JCheckBox htmlCheck = new JCheckBox();
  JCheckBox jarCheck = new JCheckBox();
  JCheckBox sqlCheck = new JCheckBox();
  JCheckBox imageCheck = new JCheckBox();
  JCheckBox audioCheck = new JCheckBox();
  JPanel ownPanel = new JPanel();
  BorderLayout ownLayout = new BorderLayout();
  JCheckBox ownCheck = new JCheckBox();
  JTextField ownField = new JTextField();
  /**
   * Receives createFileFilter and reload after OK; the no-argument constructor leaves it null.
   */
  private FilePanel controller;


  public FilterDialog(Frame parent, FilePanel controller)
  {
    super(parent, Messages.getString("FileFilterDialog.Title"), true);
    this.controller = controller;
    // A layout failure is only printed; loading the settings and showing the dialog still happen.
    try
    {
      buildLayout();
      pack();
      this.setLocationRelativeTo(parent);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    // Runs after buildLayout has attached the listeners, so selecting individualButton or ownCheck
    // here fires itemStateChanged and updates which controls are enabled.
    this.loadSettings();
    // The dialog is modal, so this call blocks until OK, Cancel or Escape hides it.
    this.setVisible(true);
  }


  public FilterDialog()
  {
    this(null, null);
  }


  /**
   * Component initialization
   */
  private void buildLayout() throws Exception
  {
    // A two-pixel black line border titled with the own-extension label, padded by one space on
    // each side.
    this.extensionBorder = new TitledBorder(BorderFactory.createLineBorder(
        Color.black, 2), " " + Messages.getString("FileFilterDialog.Own") + " ");
    this.mainPanel.setLayout(this.mainLayout);

    this.typePanel.setLayout(this.typeLayout);
    // One column of three rows for the three radio buttons.
    this.typeLayout.setRows(3);
    this.typeLayout.setColumns(1);
    //lang konvertalas
    Messages.localize(this.okButton, "Ok");
    Messages.localize(this.cancelButton, "Cancel");

    this.allKnownFilesButton.setText(Messages.getString("FileFilterDialog.AllKnownFile"));
    this.allFilesButton.setText(Messages.getString("FileFilterDialog.AllFile"));
    this.individualButton.setText(Messages.getString("FileFilterDialog.Individual"));
    this.ownCheck.setText(Messages.getString("FileFilterDialog.Own"));
    // lang Konvertalas End
    this.extensionPanel.setBorder(this.extensionBorder);
    this.extensionPanel.setLayout(this.extensionLayout);
    this.presetPanel.setLayout(this.presetLayout);
    // Four by two cells hold the seven preset checkboxes added below, leaving one cell empty.
    this.presetLayout.setRows(4);
    this.presetLayout.setColumns(2);
    this.customPanel.setLayout(this.customLayout);
    // Three rows: image, audio, then ownPanel with the own checkbox and text field.
    this.customLayout.setRows(3);
    this.customLayout.setColumns(1);
    this.javaCheck.setText("*.java *.jav");
    this.javaCheck.setPressedIcon(TellaNex.checkPressedIcon);
    this.txtCheck.setText("*.txt");
    this.classCheck.setText("*.class");
    this.javaBackupCheck.setText("*.java~");
    this.htmlCheck.setText("*.html *.htm");
    this.jarCheck.setText("*.jar *.zip");
    this.imageCheck.setText("*.gif *.png *.jpg *.jpeg *.jpe");
    this.audioCheck.setText("*.au *.wav *.mid *.rmf *.aif *.aiff");
    this.ownPanel.setLayout(this.ownLayout);
    this.ownField.setColumns(20);
    this.sqlCheck.setText("*.sql");

    getContentPane().add(this.mainPanel);
    this.mainPanel.add(this.buttonPanel, BorderLayout.SOUTH);

    this.buttonPanel.add(this.okButton, null);
    this.buttonPanel.add(this.cancelButton, null);
    this.mainPanel.add(this.typePanel, BorderLayout.NORTH);
    this.typePanel.add(this.allFilesButton, null);
    this.typePanel.add(this.allKnownFilesButton, null);
    this.typePanel.add(this.individualButton, null);
    this.mainPanel.add(this.extensionPanel, BorderLayout.CENTER);
    this.extensionPanel.add(this.customPanel, BorderLayout.SOUTH);
    this.customPanel.add(this.imageCheck, null);
    this.customPanel.add(this.audioCheck, null);
    this.customPanel.add(this.ownPanel, null);
    this.ownPanel.add(this.ownCheck, BorderLayout.WEST);
    this.ownPanel.add(this.ownField, BorderLayout.CENTER);
    this.extensionPanel.add(this.presetPanel, BorderLayout.NORTH);
    this.presetPanel.add(this.javaCheck, null);
    this.presetPanel.add(this.classCheck, null);
    this.presetPanel.add(this.javaBackupCheck, null);
    this.presetPanel.add(this.jarCheck, null);
    this.presetPanel.add(this.htmlCheck, null);
    this.presetPanel.add(this.txtCheck, null);
    this.presetPanel.add(this.sqlCheck, null);
    //a három rádiógomb közül egyszerre csak egy lehet aktív
    this.typeGroup.add(this.allFilesButton);
    this.typeGroup.add(this.allKnownFilesButton);
    this.typeGroup.add(this.individualButton);
    //Saját kiterjesztés jelölőnégyzet figyelése
    this.ownCheck.addItemListener(this);
    // The listener is already attached, so this fires itemStateChanged whenever it changes the
    // state; loadSettings sets the same value again later.
    this.ownCheck.setSelected(AppSettings.filePanelCustom);
    //Ha individual gomb megnyomása
    this.individualButton.addItemListener(this);

    this.okButton.addActionListener(this);
    this.cancelButton.addActionListener(this);

    //kezdeti engedélyezési állapot beállítása
    this.itemStateChanged(new ItemEvent(this.ownCheck, 0,
        null, 0));
    // Both synthetic events carry id 0 and no item, and itemStateChanged reads only the source, so
    // they just run each branch once to set the initial enabling; the individualButton call comes
    // second so its branch decides ownField's final state.
    this.itemStateChanged(new ItemEvent(this.individualButton, 0,
        null, 0));
  }

  /**
   * Betőlti a tárolt filter értékeket a komponensekbe.
   */
  private void loadSettings()
  {
    // Within the button group a false call leaves a selected button selected and a true call
    // replaces the previous choice, so the last of these three that is true wins.
    this.allFilesButton.setSelected(AppSettings.filePanelAllFiles);
    this.allKnownFilesButton.setSelected(AppSettings.filePanelAllKnownFiles);
    this.individualButton.setSelected(AppSettings.filePanelNewFile);
    this.classCheck.setSelected(AppSettings.filePanelClass);
    // Each control pairs with one AppSettings field, audioCheck with filePanelAttachment;
    // saveSettings writes the same pairs back, so both lists must stay matched.
    this.audioCheck.setSelected(AppSettings.filePanelAttachment);
    this.htmlCheck.setSelected(AppSettings.filePanelHtml);
    this.sqlCheck.setSelected(AppSettings.filePanelSql);
    this.jarCheck.setSelected(AppSettings.filePanelJarZip);
    this.javaCheck.setSelected(AppSettings.filePanelJava);
    this.javaBackupCheck.setSelected(AppSettings.filePanelJavaBak);
    this.imageCheck.setSelected(AppSettings.filePanelImage);
    this.txtCheck.setSelected(AppSettings.filePanelTxt);
    this.ownCheck.setSelected(AppSettings.filePanelCustom);
    this.ownField.setText(AppSettings.filePanelCustomString);
  }


  /**
   * Elmenti a filter értékeket
   */
  private void saveSettings()
  {
    AppSettings.filePanelAllFiles = this.allFilesButton.isSelected();
    AppSettings.filePanelAllKnownFiles = this.allKnownFilesButton.isSelected();
    AppSettings.filePanelNewFile = this.individualButton.isSelected();
    AppSettings.filePanelClass = this.classCheck.isSelected();
    AppSettings.filePanelAttachment = this.audioCheck.isSelected();
    AppSettings.filePanelHtml = this.htmlCheck.isSelected();
    AppSettings.filePanelSql = this.sqlCheck.isSelected();
    AppSettings.filePanelJarZip = this.jarCheck.isSelected();
    AppSettings.filePanelJava = this.javaCheck.isSelected();
    AppSettings.filePanelJavaBak = this.javaBackupCheck.isSelected();
    AppSettings.filePanelImage = this.imageCheck.isSelected();
    AppSettings.filePanelTxt = this.txtCheck.isSelected();
    AppSettings.filePanelCustom = this.ownCheck.isSelected();
    AppSettings.filePanelCustomString = this.ownField.getText();

    // Runs only after every setting above is written, and reload runs after the filter is rebuilt.
    this.controller.createFileFilter();
    this.controller.reload();
  }


  /**
   * A jelölések változásakor engedélyezi vagy tiltja a függő komponenseket.
   *
   * @param e ItemEvent
   */
  public final void itemStateChanged(ItemEvent e)
  {
    Object source = e.getSource();
    if (source == this.ownCheck)
    {
      // Only editability tracks ownCheck here; a disabled field is switched back on rather than
      // left off.
      this.ownField.setEditable(this.ownCheck.isSelected());
      if (!this.ownField.isEnabled())
      {
        this.ownField.setEnabled(true);
      }
    }
    else if (source == this.individualButton)
    {
      // Every preset checkbox is enabled exactly while individualButton is selected.
      for (int i = 0; i < this.presetPanel.getComponentCount(); ++i)
      {
        this.presetPanel.getComponent(i).setEnabled(this.individualButton.isSelected());
      }
      // customPanel holds imageCheck, audioCheck and ownPanel; enabling ownPanel does not reach
      // its children, so ownCheck and ownField are set separately below.
      for (int i = 0; i < this.customPanel.getComponentCount(); ++i)
      {
        this.customPanel.getComponent(i).setEnabled(this.individualButton.isSelected());
      }
      this.ownCheck.setEnabled(this.individualButton.isSelected());
      this.ownField.setEditable(this.ownCheck.isSelected());
      // ownField is usable only when ownCheck is both enabled and selected, so it is disabled
      // whenever individualButton is off.
      this.ownField.setEnabled(this.ownCheck.isEnabled() && this.ownCheck.isSelected());
    }
  }


  /**
   * Lokális esemény kezelő
   */
  public final void actionPerformed(ActionEvent e)
  {
    // Only okButton and cancelButton are handled; any other source returns without hiding the
    // dialog.
    Object source = e.getSource();
    if (source == this.okButton)
    {
      // AppSettings is updated and the controller refreshed before the settings are persisted.
      saveSettings();
      AppSettings.saveSettingsIfChanged();
    }
    else if (source != this.cancelButton)
    {
      return;
    }
    // Cancel reaches here without writing anything, so AppSettings keeps its earlier values.
    setVisible(false);
  }


  /**
   * Dialog esetén: ESC bezárja a dialog ablakot.
   *
   * @param e KeyEvent
   */
  protected final void processKeyEvent(KeyEvent e)
  {
    // super runs first so normal key handling still happens; Escape then hides the dialog without
    // saving, just like Cancel.
    super.processKeyEvent(e);
    int id = e.getID();
    if (id == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      setVisible(false);
    }
  }
}
