/*
 * Shows a modal dialog that edits the JDK tool paths, classpath and working directory held as
 * static fields of AppSettings. Construction builds the form from the current settings and blocks
 * until the dialog is hidden. Each browse button fills one field through a file chooser, and the
 * all-set button fills the tool fields at once from one chosen JDK directory. OK copies every
 * field back, saves the settings and asks the owning FilePanel to reload. The static
 * detectDefaults fills still-empty settings from java.home without any dialog, using the same file
 * lookup as the all-set button.
 */
package eltetra.beallitasok;

import tellanex.AppSettings;
import tellanex.TellaNex;
import tellanex.Messages;
import tellanex.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import eltetra.HtmlViewDialog;
import filter.HtmlFilter;
import filter.JarZipFilter;
import calvovan.filepanel.FilePanel;

/**
 * The dialog is its own listener for every button and for the checkbox, so actionPerformed and
 * itemStateChanged tell the controls apart by comparing the event source against these fields.
 */
public final class JdkOptionsDialog extends JDialog
    implements ActionListener, ItemListener {
  JPanel mainPanel = new JPanel();
  GridLayout gridLayout = new GridLayout();
  JPanel javaVmPanel = new JPanel();
  JPanel classpathPanel = new JPanel();
  JPanel javacPanel = new JPanel();
  JButton javaVmBrowseButton = new JButton();
  JButton javacBrowseButton = new JButton();
  JTextField classpathField = new JTextField();
  JButton classpathBrowseButton = new JButton();
  JTextField workDirField = new JTextField();
  JButton workDirBrowseButton = new JButton();
  JPanel workDirPanel = new JPanel();
  JPanel appletViewerPanel = new JPanel();
  JButton appletViewerBrowseButton = new JButton();
  /**
   * Told to reload after OK; it is null when the no-argument constructor is used, so every use
   * must check for null.
   */
  private FilePanel callback;
  JButton javadocBrowseButton = new JButton();
  JTextField javacField = new JTextField();
  JTextField javaVmField = new JTextField();
  JTextField appletViewerField = new JTextField();
  JTextField javadocField = new JTextField();
  JTextField javaSrcField = new JTextField();
  JTextField jdkHelpField = new JTextField();
  /**
   * The six tool fields that the all-set button may overwrite and tints while its chooser is open;
   * the classpath and working-directory fields are not in it.
   */
  JTextField[] textFields = {
      javacField, javaVmField, appletViewerField,
      javadocField, javaSrcField, jdkHelpField};
  JPanel javadocPanel = new JPanel();
  JPanel javaSrcPanel = new JPanel();
  JButton javaSrcBrowseButton = new JButton();
  JLabel javaSrcLabel = new JLabel();
  JLabel javaVmLabel = new JLabel();
  JLabel javadocLabel = new JLabel();
  JLabel javacLabel = new JLabel();
  JLabel classpathLabel = new JLabel();
  JLabel workDirLabel = new JLabel();
  JLabel appletViewerLabel = new JLabel();
  JLabel jdkHelpLabel = new JLabel();
  /**
   * Used only in initUi to give every label the same size; it is set to null there afterwards, so
   * any later use would throw a NullPointerException.
   */
  JLabel[] labels = {javaSrcLabel, javaVmLabel, javadocLabel,
                    javacLabel, classpathLabel, workDirLabel,
                    appletViewerLabel, jdkHelpLabel};
  JPanel buttonPanel = new JPanel();
  BorderLayout borderLayout = new BorderLayout();
  JButton cancelButton = new JButton();
  JButton okButton = new JButton();
  JPanel okCancelPanel = new JPanel();
  JPanel allSetPanel = new JPanel();
  JButton allSetButton = new JButton();
  JButton helpButton = new JButton();
  JButton jdkHelpBrowseButton = new JButton();
  JPanel jdkHelpPanel = new JPanel();
  JPanel classpathOptionPanel = new JPanel();
  JCheckBox useOsClasspathCheckBox = new JCheckBox();

  /**
   * The dialog is modal, so setVisible(true) does not return until OK, Cancel or Escape hides it;
   * the constructor therefore returns only after the user is done. If initUi throws, the trace is
   * printed and pack and show are skipped, so the dialog never appears.
   */
  public JdkOptionsDialog(Frame frame, FilePanel callback) {
    super(frame, Messages.getString("JDKOptionsDialog.Title"), true);
    this.callback = callback;
    try {
      initUi();
      pack();
      setLocationRelativeTo(frame);
      setVisible(true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Has no owner frame and no FilePanel, so OK saves the settings but reloads nothing.
   */
  public JdkOptionsDialog() {
    this(null, null);
  }

  private void initUi() throws Exception {
    setResizable(false);
    mainPanel.setLayout(gridLayout);
    // Ten rows: six tool rows, the checkbox row, classpath, working directory and the button row,
    // matching the order of the mainPanel.add calls below.
    gridLayout.setRows(10);
    gridLayout.setColumns(1);
    javaVmLabel.setText("Java VM :");
    javacLabel.setText("Java compiler :");
    classpathLabel.setText("CLASSPATH :");
    appletViewerLabel.setText("Appletviewer :");
    javadocLabel.setText("Javadoc:");
    javaSrcLabel.setText("Java src.zip:");
    jdkHelpLabel.setText("JDK html help:");
    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
    allSetButton.addActionListener(this);
    Messages.setButtonText(cancelButton, "Cancel");
    Messages.setButtonText(okButton, "Ok");
    Messages.setButtonText(allSetButton, "JDKOptionsDialog.AllSet");
    workDirLabel.setText(Messages.getString("JDKOptionsDialog.WorkDir") + ":");
    javaVmLabel.setToolTipText(Messages.getString("JDKOptionsDialog.Java"));
    javacLabel.setToolTipText(Messages.getString("JDKOptionsDialog.Javac"));
    useOsClasspathCheckBox.setText(Messages.getString("JDKOptionsDialog.CPOS"));
    classpathLabel.setToolTipText(Messages.getString("JDKOptionsDialog.CP"));
    workDirLabel.setToolTipText(Messages.getString("JDKOptionsDialog.WorkDir"));
    appletViewerLabel.setToolTipText(Messages.getString("JDKOptionsDialog.AppletViewer"));
    javadocLabel.setToolTipText(Messages.getString("JDKOptionsDialog.Javadoc"));
    javaSrcLabel.setToolTipText(Messages.getString("JDKOptionsDialog.JavaSrc"));
    jdkHelpLabel.setToolTipText(Messages.getString("JDKOptionsDialog.JDKHelp"));
    // The fields copy their labels' tooltips, so these lines must run after the label tooltips
    // above are set.
    javaVmField.setToolTipText(javaVmLabel.getToolTipText());
    javacField.setToolTipText(javacLabel.getToolTipText());
    classpathField.setToolTipText(classpathLabel.getToolTipText());
    workDirField.setToolTipText(workDirLabel.getToolTipText());
    appletViewerField.setToolTipText(appletViewerLabel.getToolTipText());
    javadocField.setToolTipText(javadocLabel.getToolTipText());
    javaSrcField.setToolTipText(javaSrcLabel.getToolTipText());
    jdkHelpField.setToolTipText(jdkHelpLabel.getToolTipText());
    // Give all labels the width of the widest one
    Dimension maxLabelSize=new Dimension(0,0);
    // Keeps the whole preferred size, height included, of the widest label. If every width is 0,
    // the size stays at 0 by 0.
    for (int i = 0; i < labels.length; i++) {
      if (labels[i].getPreferredSize().width > maxLabelSize.width)
        maxLabelSize = labels[i].getPreferredSize();
    }
    for (int i = 0; i < labels.length; i++) {
      labels[i].setPreferredSize(maxLabelSize);
    }
    // The array is no longer needed once the label sizes are fixed.
    labels = null;
    // Every text field gets 25 columns so the rows line up in the single-column grid.
    javaVmField.setColumns(25);
    javaVmField.setText(AppSettings.javaPath);
    javaVmBrowseButton.setMargin(new Insets(0, 0, 0, 0));
    javaVmBrowseButton.setText("...");
    javaVmBrowseButton.addActionListener(this);
    javacField.setColumns(25);
    javacField.setText(AppSettings.javacPath);
    javacBrowseButton.setMargin(new Insets(0, 0, 0, 0));
    javacBrowseButton.setText("...");
    javacBrowseButton.addActionListener(this);
    useOsClasspathCheckBox.addItemListener(this);
    useOsClasspathCheckBox.setSelected(AppSettings.classPathFromOs);
    classpathField.setColumns(25);
    classpathField.setText(AppSettings.classPath);
    classpathBrowseButton.setMargin(new Insets(0, 0, 0, 0));
    classpathBrowseButton.setText("...");
    // A mouse press on this button does not request focus, so focus is not pulled away from the
    // component that holds it, such as the classpath field.
    classpathBrowseButton.setRequestFocusEnabled(false);
    classpathBrowseButton.addActionListener(this);
    workDirField.setColumns(25);
    workDirField.setText(AppSettings.homeDir);
    workDirBrowseButton.setText("...");
    workDirBrowseButton.setMargin(new Insets(0, 0, 0, 0));
    workDirBrowseButton.addActionListener(this);

    appletViewerField.setColumns(25);
    appletViewerField.setText(AppSettings.appletViewerPath);
    appletViewerBrowseButton.setMargin(new Insets(0, 0, 0, 0));
    appletViewerBrowseButton.setText("...");
    appletViewerBrowseButton.addActionListener(this);
    javadocBrowseButton.addActionListener(this);
    javadocBrowseButton.setMargin(new Insets(0, 0, 0, 0));
    javadocBrowseButton.setText("...");
    javadocLabel.setPreferredSize(maxLabelSize);
    javadocField.setText(AppSettings.javadocPath);
    javadocField.setColumns(25);
    javadocField.setToolTipText(javadocLabel.getToolTipText());
    javaSrcField.setToolTipText(javaSrcLabel.getToolTipText());
    javaSrcField.setText(AppSettings.javaSrcJarPath);
    javaSrcField.setColumns(25);
    javaSrcField.setToolTipText(javaSrcLabel.getToolTipText());
    javaSrcBrowseButton.addActionListener(this);
    javaSrcBrowseButton.setMargin(new Insets(0, 0, 0, 0));
    javaSrcBrowseButton.setText("...");
    javaSrcLabel.setPreferredSize(maxLabelSize);
    javaSrcLabel.setPreferredSize(maxLabelSize);
    buttonPanel.setLayout(borderLayout);
    helpButton.setIcon(TellaNex.helpIcon);
    helpButton.setMargin(new Insets(0, 0, 0, 0));
    helpButton.addActionListener(this);
    jdkHelpBrowseButton.setText("...");
    jdkHelpBrowseButton.setMargin(new Insets(0, 0, 0, 0));
    jdkHelpBrowseButton.addActionListener(this);
    jdkHelpLabel.setPreferredSize(maxLabelSize);
    jdkHelpLabel.setPreferredSize(maxLabelSize);
    jdkHelpField.setToolTipText(jdkHelpLabel.getToolTipText());
    jdkHelpField.setToolTipText(jdkHelpLabel.getToolTipText());
    jdkHelpField.setText(AppSettings.jdkHelpPath);
    jdkHelpField.setColumns(25);
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    // Rows are added top to bottom in this order; the checkbox row sits directly above the
    // classpath row it controls.
    mainPanel.add(javacPanel, null);
    javacPanel.add(javacLabel, null);
    javacPanel.add(javacField, null);
    javacPanel.add(javacBrowseButton, null);
    mainPanel.add(javaVmPanel, null);
    javaVmPanel.add(javaVmLabel, null);
    javaVmPanel.add(javaVmField, null);
    javaVmPanel.add(javaVmBrowseButton, null);
    mainPanel.add(appletViewerPanel, null);
    appletViewerPanel.add(appletViewerLabel, null);
    appletViewerPanel.add(appletViewerField, null);
    appletViewerPanel.add(appletViewerBrowseButton, null);
    mainPanel.add(javadocPanel, null);
    javadocPanel.add(javadocLabel, null);
    javadocPanel.add(javadocField, null);
    javadocPanel.add(javadocBrowseButton, null);
    mainPanel.add(javaSrcPanel, null);
    javaSrcPanel.add(javaSrcLabel, null);
    javaSrcPanel.add(javaSrcField, null);
    javaSrcPanel.add(javaSrcBrowseButton, null);
    mainPanel.add(jdkHelpPanel, null);
    jdkHelpPanel.add(jdkHelpLabel, null);
    jdkHelpPanel.add(jdkHelpField, null);
    jdkHelpPanel.add(jdkHelpBrowseButton, null);

    mainPanel.add(classpathOptionPanel, null);
    classpathOptionPanel.add(useOsClasspathCheckBox, null);
    mainPanel.add(classpathPanel, null);
    classpathPanel.add(classpathLabel, null);
    classpathPanel.add(classpathField, null);
    classpathPanel.add(classpathBrowseButton, null);
    mainPanel.add(workDirPanel, null);
    workDirPanel.add(workDirLabel, null);
    workDirPanel.add(workDirField, null);
    workDirPanel.add(workDirBrowseButton, null);
    mainPanel.add(buttonPanel, null);
    // OK, Cancel and Help sit at the right of the last row, the all-set button at the left.
    buttonPanel.add(okCancelPanel, BorderLayout.EAST);
    okCancelPanel.add(okButton, null);
    okCancelPanel.add(cancelButton, null);
    okCancelPanel.add(helpButton, null);
    buttonPanel.add(allSetPanel, BorderLayout.WEST);
    allSetPanel.add(allSetButton, null);
    // Brings the enabled state of the classpath controls in line with the checkbox whatever its
    // starting value, since no item event fires when the state is unchanged.
    itemStateChanged(new ItemEvent(useOsClasspathCheckBox, 0, null, 0));
    cancelButton.requestFocus();
  }

  /**
   * Opens a chooser titled with the given text and returns the absolute path of the approved file,
   * or null when the user cancels. With matchExact false, the selected path is only used as the
   * start directory. With matchExact true, it is preselected as the current file.
   */
  private String browseFile(boolean matchExact, String selected, String title){
    JFileChooser jfc;
    if(!matchExact){
      jfc= SwingUtil.createFileChooser(false, false);
      try{
      // A null or unusable start path throws here and is ignored, so the chooser opens at its
      // default directory.
      jfc.setCurrentDirectory(new File(selected));}catch (Exception e){}
    }
    else {
      jfc=SwingUtil.createFileChooser(true, false);
      // A filter is added only when "src.jar" or "index.html" appears in the title after its first
      // character; other titles get no extra filter.
      if(title.indexOf("src.jar") > 0) jfc.addChoosableFileFilter(new JarZipFilter());
      else if(title.indexOf("index.html") > 0) jfc.addChoosableFileFilter(new HtmlFilter());
      jfc.setSelectedFile(new File(selected));
    }
    jfc.setDialogTitle(title);
    if(jfc.showDialog(this.rootPane, "Set") == JFileChooser.APPROVE_OPTION)
      return jfc.getSelectedFile().getAbsolutePath();
    else return null;
  }

  /**
   * Copies every field into AppSettings, the classpath text included even when the OS classpath
   * box is ticked. It then saves and applies the working directory.
   */
  private void saveSettings() {
    AppSettings.javaPath = javaVmField.getText();
    AppSettings.javacPath = javacField.getText();
    AppSettings.appletViewerPath = appletViewerField.getText();
    AppSettings.javadocPath = javadocField.getText();
    AppSettings.javaSrcJarPath = javaSrcField.getText();
    AppSettings.jdkHelpPath = jdkHelpField.getText();
    AppSettings.classPathFromOs = useOsClasspathCheckBox.isSelected();
    AppSettings.classPath = classpathField.getText();
    AppSettings.homeDir = workDirField.getText();
    // Write settings to setings file
    AppSettings.saveSettingsIfChanged();

    // User home konyvtar elmentese:
    File f = new File(workDirField.getText());
    // The working directory is created when missing; user.home is changed only if the directory
    // exists afterwards. If creation fails, the setting is still saved but the property keeps its
    // old value.
    if (!f.exists()) f.mkdirs();
    if (f.exists()) {
      System.setProperty("user.home", AppSettings.homeDir);
    }
  }

  /**
   * Only empty settings are filled, each when its file is found under java.home or java.home/bin,
   * so the paths set in this dialog survive a restart. If java.home is unset, the search runs
   * relative to the current directory.
   */
  public static void detectDefaults(){
    // The help page is looked up under java.home/docs and java.home/docs/bin, while every other
    // item is looked up in java.home and java.home/bin.
    String javaHome=System.getProperty("java.home", "");
    String detectedJdk;
    // Because of the short-circuit, the file system is searched only for settings that are still
    // empty; the assignment inside the condition keeps the found path for the branch.
    if(AppSettings.javaPath.length()==0&&(detectedJdk=findExecutable(javaHome, "java", null))!=null)
      AppSettings.javaPath=detectedJdk;
    if(AppSettings.javacPath.length()==0&&(detectedJdk=findExecutable(javaHome, "javac", null))!=null)
      AppSettings.javacPath=detectedJdk;
    if(AppSettings.javadocPath.length()==0&&(detectedJdk=findExecutable(javaHome, "javadoc", null))!=null)
      AppSettings.javadocPath=detectedJdk;
    if(AppSettings.appletViewerPath.length()==0&&(detectedJdk=findExecutable(javaHome, "appletviewer", null))!=null)
      AppSettings.appletViewerPath=detectedJdk;
    if(AppSettings.javaSrcJarPath.length()==0&&(detectedJdk=findExecutable(javaHome, "src.jar", null))!=null)
      AppSettings.javaSrcJarPath=detectedJdk;
    if(AppSettings.jdkHelpPath.length()==0&&(detectedJdk=findExecutable(javaHome+File.separator+"docs", "index.html", null))!=null)
      AppSettings.jdkHelpPath=detectedJdk;
  }

  /**
   * Looks for the file directly in the given directory, then in its bin subdirectory. Without a
   * field, it returns the first path found, or null. With a field, the found path is written into
   * it and the result is always null, so the caller cannot tell whether anything was found.
   */
  private static String findExecutable(String javaHome, String execName, JTextField toField){
    String suffix="";
    // On Windows a tool name gets ".exe", but names ending in .html, .jar or .zip never do. For
    // example, "javac" in C:\jdk is tried as C:\jdk\javac.exe and then as C:\jdk\bin\javac.exe.
    if((!execName.endsWith(".html"))&&(!execName.endsWith(".jar"))
       && (!execName.endsWith(".zip"))
       && System.getProperty("os.name", "").toLowerCase().indexOf("windows")>-1) suffix=".exe";
    File jdkFile=new File(javaHome, execName+suffix);
    if(jdkFile.exists()){
      if(toField==null)return jdkFile.getPath();
      toField.setText(jdkFile.getPath());
      return null;
    }
    jdkFile=new File(new File(javaHome, "bin"), execName+suffix);
    if(jdkFile.exists()){
      if(toField==null)return jdkFile.getPath();
      toField.setText(jdkFile.getPath());
    }
    return null;
  }

  public final void itemStateChanged(ItemEvent e) {
    Object o = e.getSource();
    if (o == useOsClasspathCheckBox) {
      // A ticked box makes the classpath field read-only rather than disabled, and disables its
      // label and browse button; the field's text stays and is still saved.
      classpathLabel.setEnabled(!useOsClasspathCheckBox.isSelected());
      classpathField.setEditable(!useOsClasspathCheckBox.isSelected());
      classpathBrowseButton.setEnabled(!useOsClasspathCheckBox.isSelected());
    }

  }

  public final void actionPerformed(ActionEvent e) {
    String fileName;
    JTextComponent toField=null;
    Object o = e.getSource();
    if (o == okButton) {
      // Settings are saved before the callback reloads, so the reload sees the new values; hiding
      // then lets the modal constructor return.
      saveSettings();
      if (callback != null) callback.reload();
      setVisible(false);
    }
    else if (o == cancelButton)
      setVisible(false);
    else if (o == helpButton)
      new HtmlViewDialog(this, "html/index.html", "jdkoptions.html");
    else if(o == allSetButton){
      // Highlight the fields that will be filled from the chosen JDK directory
      Color bgOld=javacField.getBackground();
      for(int i=0;i<textFields.length;i++){
        textFields[i].setBackground(Color.cyan);
      }
      // The chooser starts in the parent folder of the current source archive path. When that path
      // has no parent, getParent gives null and the chooser opens at its default directory.
      fileName=browseFile(false, new File(javaSrcField.getText()).getParent(), Messages.getString("JDKOptionsDialog.AllSetTitle"));
      if(fileName!=null){
        // Each found tool overwrites its field; a tool that is not found leaves its field as it
        // was.
        findExecutable(fileName, "java", javaVmField);
        findExecutable(fileName, "javac", javacField);
        findExecutable(fileName, "javadoc", javadocField);
        findExecutable(fileName, "appletviewer", appletViewerField);
        // src.zip is looked up in the same place, only when there is no src.jar. It ends in ".zip",
        // so no ".exe" is appended on Windows.
        String srcPath=findExecutable(fileName, "src.jar", null);
        if(srcPath==null) srcPath=findExecutable(fileName, "src.zip", null);
        if(srcPath!=null) javaSrcField.setText(srcPath);
        // The help page is searched under the chosen directory's docs folder and written straight
        // into the help field.
        findExecutable(fileName+File.separator+"docs", "index.html", jdkHelpField);
      }
      for(int i=0;i<textFields.length;i++){
        textFields[i].setBackground(bgOld);
      }
    }
    else{
      if (o == javaVmBrowseButton) {
        fileName = browseFile(true, javaVmField.getText(), Messages.getString("JDKOptionsDialog.Java")+" "+
                              Messages.getString("JDKOptionsDialog.Path"));
        // Cancelling the chooser returns at once and leaves the field unchanged; the same holds
        // for each browse branch below.
        if(fileName==null) return;
        toField=javaVmField;
      }
      else if (o == javacBrowseButton){
        fileName = browseFile(true, javacField.getText(), Messages.getString("JDKOptionsDialog.Javac")+" "+
                              Messages.getString("JDKOptionsDialog.Path"));
        if(fileName==null) return;
        toField=javacField;
      }
      else if (o == appletViewerBrowseButton){
        fileName = browseFile(true, appletViewerField.getText(), Messages.getString("JDKOptionsDialog.AppletViewer")+" "+
                              Messages.getString("JDKOptionsDialog.Path"));
        if(fileName==null) return;
        toField=appletViewerField;
      }
      else if (o == javadocBrowseButton){
        fileName = browseFile(true, javadocField.getText(), Messages.getString("JDKOptionsDialog.Javadoc")+" "+
                              Messages.getString("JDKOptionsDialog.Path"));
        if(fileName==null) return;
        toField=javadocField;
      }
      else if (o == javaSrcBrowseButton){
        fileName = browseFile(true, javaSrcField.getText(), Messages.getString("JDKOptionsDialog.JavaSrc")+" "+
                              Messages.getString("JDKOptionsDialog.Path"));
        if(fileName==null) return;
        toField=javaSrcField;
      }
      else if (o == jdkHelpBrowseButton){
        fileName = browseFile(true, jdkHelpField.getText(), Messages.getString("JDKOptionsDialog.JDKHelp")+" "+
                              Messages.getString("JDKOptionsDialog.Path"));
        if(fileName==null) return;
        toField=jdkHelpField;
      }
      else if(o == classpathBrowseButton){
        String selection;
        // With nothing selected, the whole classpath text is used as the start directory, minus
        // only a leading ".;".
        if((selection=classpathField.getSelectedText())==null){
          selection=classpathField.getText();
          if(selection.startsWith(".;")) selection=selection.substring(2);
        }
        String selected=browseFile(false, selection, Messages.getString("JDKOptionsDialog.CP")+" "+
                       Messages.getString("JDKOptionsDialog.Path"));
        if(selected != null){
          if (classpathField.getSelectedText() == null) {
            toField = classpathField;
            // With no selection, the whole classpath is replaced by the current directory plus the
            // chosen path. On Windows, choosing C:\lib gives ".;C:\lib". Appending "" turns the
            // buffer into a String.
            fileName=new StringBuffer(".").append(File.pathSeparator).append(selected) + "";
          }
          else {
            String selText = classpathField.getText();
            toField = classpathField;
            // Only the selected span is replaced. For example, text "a;b;c" with "b" selected and
            // /x chosen becomes "a;/x;c".
            fileName=new StringBuffer(selText.substring(0, classpathField.getSelectionStart()))
                         .append(selected).
                         append(selText.substring(classpathField.getSelectionEnd(), selText.length())) + "";
          }
        }
        else return;
      }
      else if(o == workDirBrowseButton){
        fileName = browseFile(false, workDirField.getText(), Messages.getString("JDKOptionsDialog.WorkDir")+" "+
                              Messages.getString("JDKOptionsDialog.Path"));
        if(fileName==null) return;
        toField=workDirField;
      }
      else return;
      toField.setText(fileName);
    }
  }

  protected final void processKeyEvent(KeyEvent e) {
    super.processKeyEvent(e);
    // Escape hides the dialog the same way as Cancel, discarding the edits without saving.
    if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE)
      setVisible(false);
  }
}
