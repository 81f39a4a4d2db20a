/*
 * A modal dialog that edits compiler settings kept in AppSettings static fields: the compiler
 * command list, javac flags, the class output directory choice, extra options and the main file.
 * The constructor copies settings into the controls, builds the layout and then blocks in
 * setVisible until OK, Cancel or Escape hides the dialog. OK copies the controls back, asks
 * AppSettings to persist them, and creates the other output directory if that option is selected.
 * Item events keep the dependent fields editable only when their checkbox or radio is selected.
 * The browse buttons fill text fields from a file chooser.
 */
package eltetra.beallitasok;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;
import filter.JavaFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

public final class ParameterOptionsDialog extends JDialog implements ActionListener, ItemListener {
    
    public ParameterOptionsDialog(Frame parent) {
        super(parent, Messages.getString("ParameterOptionsDialog.Title"), true);
        // The components already exist because field initializers run before this body. Listeners
        // are attached only in buildLayout, so the values set here fire no handlers; buildLayout
        // therefore syncs field editability itself.
        loadSettings();
        try {
            buildLayout();
            setLocationRelativeTo(parent);
            // The dialog is modal, so this call returns only after the dialog is hidden.
            setVisible(true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public ParameterOptionsDialog() {
        this(null);
    }
    
    TitledBorder mainFileBorder;
    TitledBorder javacBorder;
    
    JPanel contentPanel = new JPanel();
    BorderLayout contentLayout = new BorderLayout();
    JPanel northPanel = new JPanel();
    GridLayout northLayout = new GridLayout();
    JLabel runLabel = new JLabel();
    JComboBox compilerCombo = new JComboBox();
    JPanel buttonPanel = new JPanel();
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    JPanel southPanel = new JPanel();
    GridLayout southLayout = new GridLayout();
    JTextField mainFileField = new JTextField();
    BorderLayout mainFilePanelLayout = new BorderLayout();
    JPanel mainFilePanel = new JPanel();
    JButton mainFileBrowseButton = new JButton();
    JPanel javacPanel = new JPanel();
    BorderLayout javacPanelLayout = new BorderLayout();
    JCheckBox deprecationBox = new JCheckBox();
    JCheckBox nowarnBox = new JCheckBox();
    JCheckBox verboseBox = new JCheckBox();
    JCheckBox gBox = new JCheckBox();
    GridLayout checkboxLayout = new GridLayout();
    JCheckBox gNoneBox = new JCheckBox();
    JPanel checkboxPanel = new JPanel();
    JCheckBox oBox = new JCheckBox();
    JPanel outputPanel = new JPanel();
    BorderLayout outputLayout = new BorderLayout();
    JLabel otherCompLabel = new JLabel();
    JPanel otherCompPanel = new JPanel();
    JTextField otherCompField = new JTextField();
    JCheckBox otherCompCheck = new JCheckBox();
    BorderLayout otherCompLayout = new BorderLayout();
    JPanel outputDirPanel = new JPanel();
    GridLayout outputDirLayout = new GridLayout();
    JLabel classOutputLabel = new JLabel();
    JRadioButton fileDirRadio = new JRadioButton();
    JRadioButton mainFileDirRadio = new JRadioButton();
    JPanel otherDirPanel = new JPanel();
    BorderLayout otherDirLayout = new BorderLayout();
    JRadioButton otherDirRadio = new JRadioButton();
    JButton otherDirBrowseButton = new JButton();
    JTextField otherDirField = new JTextField();
    ButtonGroup dirGroup = new ButtonGroup();
    JButton helpButton = new JButton();
    
    private void buildLayout() throws Exception {
        setResizable(false);
        // The spaces around the title keep its text off the border line.
        mainFileBorder = new TitledBorder(BorderFactory.createLineBorder(Color.darkGray, 2), " "+Messages.getString("ParameterOptionsDialog.MainFile")+" ");
        javacBorder = new TitledBorder(BorderFactory.createLineBorder(Color.darkGray, 2), " "+Messages.getString("ParameterOptionsDialog.Javac")+" ");
        contentPanel.setLayout(contentLayout);
        northPanel.setLayout(northLayout);
        northLayout.setRows(2);
        northLayout.setColumns(1);
        helpButton.setIcon(TellaNex.helpIcon);
        helpButton.setMargin(new Insets(0,0,0,0));
        helpButton.addActionListener(this);
        runLabel.setText(Messages.getString("ParameterOptionsDialog.Run"));
        Messages.setButtonText(cancelButton, "Cancel");
        Messages.setButtonText(okButton, "Ok");
        deprecationBox.setToolTipText(Messages.getString("ParameterOptionsDialog.Deprecation"));
        nowarnBox.setToolTipText(Messages.getString("ParameterOptionsDialog.Nowarn"));
        verboseBox.setToolTipText(Messages.getString("ParameterOptionsDialog.Verbose"));
        gBox.setToolTipText(Messages.getString("ParameterOptionsDialog.G"));
        gNoneBox.setToolTipText(Messages.getString("ParameterOptionsDialog.GNone"));
        oBox.setToolTipText(Messages.getString("ParameterOptionsDialog.O"));
        otherCompLabel.setText(Messages.getString("ParameterOptionsDialog.OtherComp"));
        classOutputLabel.setText(Messages.getString("ParameterOptionsDialog.ClassOutput"));
        fileDirRadio.setText(Messages.getString("ParameterOptionsDialog.FileDir"));
        mainFileDirRadio.setText(Messages.getString("ParameterOptionsDialog.MainFileDir"));
        otherDirRadio.setText(Messages.getString("ParameterOptionsDialog.OthetDir"));
        cancelButton.addActionListener(this);
        // Escape presses Cancel wherever the focus is in the dialog.
        cancelButton.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        okButton.addActionListener(this);
        southPanel.setLayout(southLayout);
        southLayout.setRows(2);
        southLayout.setColumns(1);
        // Read-only, so the main file changes only through the browse button. The tooltip copies
        // the path loaded before this call and is not refreshed after browsing.
        mainFileField.setEditable(false);
        mainFileField.setToolTipText(mainFileField.getText());
        mainFilePanel.setLayout(mainFilePanelLayout);
        mainFilePanel.setBorder(mainFileBorder);
        mainFileBrowseButton.setMargin(new Insets(0,0,0,0));
        mainFileBrowseButton.setText("...");
        mainFileBrowseButton.addActionListener(this);
        javacPanel.setLayout(javacPanelLayout);
        deprecationBox.setText("deprecation");
        nowarnBox.setText("nowarn");
        verboseBox.setText("verbose");
        gBox.setText("g");
        checkboxLayout.setRows(2);
        checkboxLayout.setColumns(3);
        gNoneBox.setText("g:none");
        checkboxPanel.setLayout(checkboxLayout);
        oBox.setText("O");
        javacPanel.setBorder(javacBorder);
        outputPanel.setLayout(outputLayout);
        otherCompPanel.setLayout(otherCompLayout);
        otherCompCheck.setHorizontalAlignment(SwingConstants.CENTER);
        otherCompCheck.addItemListener(this);
        // This repeats the value loadSettings already set, so the state does not change and the
        // new listener is not fired; the synthetic events below cover that.
        otherCompCheck.setSelected(AppSettings.useOtherCompilerOptions);
        outputDirPanel.setLayout(outputDirLayout);
        outputDirLayout.setRows(4);
        outputDirLayout.setColumns(1);
        otherDirPanel.setLayout(otherDirLayout);
        otherDirRadio.addItemListener(this);
        otherDirRadio.setSelected(AppSettings.useOtherOutputDir);
        otherDirBrowseButton.setText("...");
        otherDirBrowseButton.addActionListener(this);
        otherDirBrowseButton.setMargin(new Insets(0,0,0,0));
        getContentPane().add(contentPanel);
        contentPanel.add(northPanel, BorderLayout.NORTH);
        northPanel.add(runLabel, null);
        northPanel.add(compilerCombo, null);
        // Added after loadSettings filled the items, so loading the list raises no selection
        // handling here.
        compilerCombo.addItemListener(this);
        // Editable so a compiler command can be typed; saveSettings reads the editor's text, not
        // only the selected item.
        compilerCombo.setEditable(true);
        compilerCombo.setMaximumRowCount(10);
        contentPanel.add(southPanel, BorderLayout.SOUTH);
        buttonPanel.add(okButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(helpButton, null);
        contentPanel.add(javacPanel, BorderLayout.CENTER);
        javacPanel.add(checkboxPanel, BorderLayout.CENTER);
        checkboxPanel.add(gBox, null);
        checkboxPanel.add(oBox, null);
        checkboxPanel.add(verboseBox, null);
        checkboxPanel.add(gNoneBox, null);
        checkboxPanel.add(nowarnBox, null);
        checkboxPanel.add(deprecationBox, null);
        javacPanel.add(outputPanel, BorderLayout.SOUTH);
        outputPanel.add(otherCompPanel, BorderLayout.SOUTH);
        otherCompPanel.add(otherCompCheck, BorderLayout.WEST);
        otherCompPanel.add(otherCompField, BorderLayout.CENTER);
        otherCompPanel.add(otherCompLabel, BorderLayout.NORTH);
        outputPanel.add(outputDirPanel, BorderLayout.NORTH);
        outputDirPanel.add(classOutputLabel, null);
        outputDirPanel.add(fileDirRadio, null);
        outputDirPanel.add(mainFileDirRadio, null);
        outputDirPanel.add(otherDirPanel, null);
        otherDirPanel.add(otherDirRadio, BorderLayout.WEST);
        otherDirPanel.add(otherDirBrowseButton, BorderLayout.EAST);
        otherDirPanel.add(otherDirField, BorderLayout.CENTER);
        dirGroup.add(fileDirRadio);
        dirGroup.add(mainFileDirRadio);
        dirGroup.add(otherDirRadio);
        southPanel.add(mainFilePanel, null);
        southPanel.add(buttonPanel, null);
        mainFilePanel.add(mainFileField, BorderLayout.CENTER);
        mainFilePanel.add(mainFileBrowseButton, BorderLayout.EAST);
        // Synthetic events with the right sources make itemStateChanged apply the loaded state to
        // the dependent field and browse button. The handler reads only the source, so id 0 and
        // the null item do not matter.
        itemStateChanged(new ItemEvent(otherCompCheck, 0, null, 0));
        itemStateChanged(new ItemEvent(otherDirRadio, 0, null, 0));
        pack();
        // Keeps the packed dialog at least 400 pixels wide.
        if (getWidth() < 400)
            setSize(400, getHeight());
    }
    
    private void loadSettings() {
        SwingUtil.setComboItems(compilerCombo, AppSettings.compilerList);
        deprecationBox.setSelected(AppSettings.deprecation);
        gBox.setSelected(AppSettings.debugInfo);
        gNoneBox.setSelected(AppSettings.noDebugInfo);
        nowarnBox.setSelected(AppSettings.noWarn);
        oBox.setSelected(AppSettings.optimize);
        verboseBox.setSelected(AppSettings.verbose);
        otherDirRadio.setSelected(AppSettings.useOtherOutputDir);
        mainFileDirRadio.setSelected(AppSettings.useMainFileDir);
        fileDirRadio.setSelected(AppSettings.useFileDir);
        otherDirField.setText(AppSettings.otherOutputDir);
        otherCompCheck.setSelected(AppSettings.useOtherCompilerOptions);
        otherCompField.setText(AppSettings.otherCompilerOptions);
        mainFileField.setText(AppSettings.mainFile);
    }
    
    /**
     * The typed compiler text is added to the combo first, so compilerList also keeps a command
     * that was typed but never chosen from the list.
     */
    private void saveSettings() {
        setCompilerSelection(compilerCombo.getEditor().getItem());
        AppSettings.compilerList = SwingUtil.getComboItems(compilerCombo);
        AppSettings.deprecation = deprecationBox.isSelected();
        AppSettings.debugInfo = gBox.isSelected();
        AppSettings.noDebugInfo = gNoneBox.isSelected();
        AppSettings.noWarn = nowarnBox.isSelected();
        AppSettings.optimize = oBox.isSelected();
        AppSettings.verbose = verboseBox.isSelected();
        AppSettings.useOtherOutputDir = otherDirRadio.isSelected();
        AppSettings.useMainFileDir = mainFileDirRadio.isSelected();
        AppSettings.useFileDir = fileDirRadio.isSelected();
        AppSettings.otherOutputDir = otherDirField.getText();
        AppSettings.useOtherCompilerOptions = otherCompCheck.isSelected();
        AppSettings.otherCompilerOptions = otherCompField.getText();
        AppSettings.mainFile = mainFileField.getText();
    }
    
    /**
     * When file is true, the chooser preselects the current path and offers a Java filter.
     * Otherwise it opens in dir to choose a directory. The approve button reads "Set". The method
     * returns the absolute path, or null when the chooser is closed any other way.
     */
    private String chooseFile(boolean file, String dir, String title) {
        JFileChooser chooser;
        if (!file) {
            chooser = SwingUtil.createFileChooser(false, false);
            chooser.setCurrentDirectory(new File(dir));
        } else {
            chooser = SwingUtil.createFileChooser(true, true);
            chooser.addChoosableFileFilter(new JavaFilter());
            chooser.setSelectedFile(new File(dir));
        }
        chooser.setDialogTitle(title);
        if (chooser.showDialog(rootPane, "Set") != JFileChooser.APPROVE_OPTION) return null;
        return chooser.getSelectedFile().getAbsolutePath();
    }
    
    /**
     * While false, combo item events are ignored, so a selection change made inside
     * setCompilerSelection does not call setCompilerSelection again.
     */
    private boolean comboEventsEnabled = true;
    
    private void setCompilerSelection(Object selection) {
        comboEventsEnabled = false;
        SwingUtil.addComboItem(compilerCombo, selection);
        comboEventsEnabled = true;
    }
    
    /**
     * Only the event's source is read. A radio also fires when another radio in the group takes
     * the selection, which disables the other-directory field and browse button again.
     */
    public final void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        if (source == otherCompCheck) {
            otherCompField.setEditable(otherCompCheck.isSelected());
            return;
        }
        if (source == otherDirRadio) {
            otherDirField.setEditable(otherDirRadio.isSelected());
            otherDirBrowseButton.setEnabled(otherDirRadio.isSelected());
            return;
        }
        // Choosing a compiler from the list adds it to the combo's items through the guarded
        // setter.
        if (comboEventsEnabled && source == compilerCombo) {
            setCompilerSelection(compilerCombo.getSelectedItem());
        }
    }
    
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Settings are copied into AppSettings before the persist call, so the latest control
        // values are what it compares. Hiding the dialog lets the constructor's blocking
        // setVisible return.
        if (source == okButton) {
            saveSettings();
            AppSettings.saveSettingsIfChanged();
            if (otherDirRadio.isSelected()) {
                File outDir = new File(otherDirField.getText());
                if (!outDir.exists()) outDir.mkdirs();
            }
            setVisible(false);
            return;
        }
        if (source == cancelButton) {
            setVisible(false);
            return;
        }
        if (source == helpButton) {
            // Opens the help viewer on this dialog's page.
            new eltetra.HtmlViewDialog(this, "html/index.html", "parameteroptions.html");
            return;
        }
        String res;
        JTextComponent field;
        // A null path, from a cancelled chooser, returns early and leaves the field unchanged.
        if (source == mainFileBrowseButton) {
            if ((res = chooseFile(true, mainFileField.getText(), Messages.getString("ParameterOptionsDialog.MainFileTitle"))) == null) return;
            field = mainFileField;
        } else if (source == otherDirBrowseButton) {
            if ((res = chooseFile(false, otherDirField.getText(), Messages.getString("ParameterOptionsDialog.OtherDirTitle"))) == null) return;
            field = otherDirField;
        } else return;
        field.setText(res);
    }
    /**
     * Escape pressed while the dialog itself has key focus also hides it without saving, like the
     * Cancel binding.
     */
    protected final void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) setVisible(false);
    }
}
